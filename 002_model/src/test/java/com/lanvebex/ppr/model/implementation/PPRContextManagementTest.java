/*
 * Checks the PPR context service against objects from model.json. It covers attaching MBOM and
 * process references to contexts, listing them from both sides, detaching them, and attaching,
 * reading and removing filters on MBOM, process, resource and product references. The helpers turn
 * physicalids into navigation objects and turn results back into physicalids or status lists, so
 * each assertion compares plain ids. Some checks query the store's raw connections by relation
 * name, to show that a detach or a refused call leaves no link behind rather than only hiding it
 * from the getters.
 */
package com.lanvebex.ppr.model.implementation;

import static com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo.status.ILAlreadyExistingSolved;
import static com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo.status.noIL;
import static com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo.status.succeeded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PPRContext.services.IPPRContextManagementProvider;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.ppr.model.ModelTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Store;

import org.junit.jupiter.api.Test;

/**
 * Attachments and filters of PPR contexts, through the service the provider hands out.
 */
class PPRContextManagementTest extends ModelTestBase {

	/**
	 * Obtained through the provider, as callers get it, rather than by building the implementation
	 * directly.
	 */
	private final IPPRContextManagementItf manager = IPPRContextManagementProvider.getIPPRContextManagementItf();

	/**
	 * Keeps argument order, which matters because the bulk calls pair their lists by index.
	 */
	private List<INavBusObject> navs(String... ids) throws Exception {
		INavBusObject[] objects = new INavBusObject[ids.length];
		for (int i = 0; i < ids.length; i++) {
			objects[i] = obj(ids[i]);
		}
		return Arrays.asList(objects);
	}

	private static String id(Object object) {
		// Reads the physicalid through IOxIdentifiable, and keeps null as null so that a pair
		// without a filter shows as a null entry.
		return object == null ? null : ((IOxIdentifiable) object).getOxid().getPhysicalid();
	}

	private static List<LinkOutputAndErrorInfo.status> statuses(List<LinkOutputAndErrorInfo> results) {
		return results.stream().map(LinkOutputAndErrorInfo::status).collect(Collectors.toList());
	}

	private static Set<String> pointed(List<LinkRelationInformation> links) {
		// Takes the first object of each link's first pointed list, which is the attached target,
		// and collects the targets into a set so link order does not matter.
		return links.stream().map(link -> id(link.getPointedObjects().get(0).get(0))).collect(Collectors.toSet());
	}

	private List<String> ids(List<INavBusObject> objects) {
		return objects.stream().map(PPRContextManagementTest::id).collect(Collectors.toList());
	}

	@Test
	void attachesListsAndDetachesMBOMsAndProcesses() throws Exception {
		assertEquals(List.of(succeeded, succeeded), statuses(manager.attachMBOMReferenceToPPRContext(context, navs("M1", "M2"), obj("CTX1"))));
		// Attaching M1 a second time reports ILAlreadyExistingSolved; it neither adds a second
		// link nor fails.
		assertEquals(List.of(ILAlreadyExistingSolved), statuses(manager.attachMBOMReferenceToPPRContext(context, navs("M1"), obj("CTX1"))));
		assertEquals(List.of(succeeded, succeeded), statuses(manager.attachProcessReferenceToPPRContext(context, navs("P1", "P2"), obj("CTX1"))));
		// Touching M2 after it was attached makes its link report not up to date, while M1's link
		// stays current.
		Store.get().touch(Store.get().find("M2"));

		// Both flags are set to true so that each link carries its status and upToDate lists.
		List<LinkRelationInformation> mboms = manager.getAttachedMBOMs(context, obj("CTX1"), new boolean[] { true, true });
		assertEquals(Set.of("M1", "M2"), pointed(mboms));
		for (LinkRelationInformation link : mboms) {
			assertEquals(List.of(true), link.status());
			// The expected upToDate is true for every link except the one to M2.
			assertEquals(List.of(!"M2".equals(id(link.getPointedObjects().get(0).get(0)))), link.upToDate());
		}
		// With both flags false, the links still name their targets.
		assertEquals(Set.of("P1", "P2"), pointed(manager.getAttachedProcesses(context, obj("CTX1"), new boolean[] { false, false })));

		// Detaching one MBOM and one process leaves the other target of each kind attached, as the
		// two reads below show.
		assertEquals(List.of(succeeded), statuses(manager.deleteAttachementBetweenMBOMAndPPRContext(context, navs("M1"), navs("CTX1"))));
		assertEquals(List.of(succeeded), statuses(manager.deleteAttachementBetweenProcessAndPPRContext(context, navs("P2"), navs("CTX1"))));
		assertEquals(Set.of("M2"), pointed(manager.getAttachedMBOMs(context, obj("CTX1"), new boolean[] { false, false })));
		assertEquals(Set.of("P1"), pointed(manager.getAttachedProcesses(context, obj("CTX1"), new boolean[] { false, false })));
		// CTX3 goes through the same attach and detach steps, each reporting a single succeeded
		// status.
		assertEquals(List.of(succeeded), statuses(manager.attachMBOMReferenceToPPRContext(context, navs("M1"), obj("CTX3"))));
		assertEquals(List.of(succeeded), statuses(manager.attachProcessReferenceToPPRContext(context, navs("P1"), obj("CTX3"))));
		assertEquals(List.of(succeeded), statuses(manager.deleteAttachementBetweenMBOMAndPPRContext(context, navs("M1"), navs("CTX3"))));
		assertEquals(List.of(succeeded), statuses(manager.deleteAttachementBetweenProcessAndPPRContext(context, navs("P1"), navs("CTX3"))));
	}

	@Test
	void findsTheContextsATargetIsAttachedTo() throws Exception {
		manager.attachMBOMReferenceToPPRContext(context, navs("M1", "M2"), obj("CTX1"));
		manager.attachMBOMReferenceToPPRContext(context, navs("M1"), obj("CTX2"));
		manager.attachProcessReferenceToPPRContext(context, navs("P1"), obj("CTX2"));
		// The result lists follow input order; M3 was never attached, so index 2 holds an empty
		// list.
		List<List<INavBusObject>> contexts = manager.getListPPRContextAttachedToMBOMRef(context, navs("M1", "M2", "M3"));
		// Set.copyOf is used because the order of M1's two contexts is not fixed.
		assertEquals(Set.of("CTX1", "CTX2"), Set.copyOf(ids(contexts.get(0))));
		assertEquals(List.of(List.of("CTX1"), List.of()), List.of(ids(contexts.get(1)), ids(contexts.get(2))));
		assertEquals(List.of("CTX2"), ids(manager.getListPPRContextAttachedToProcessRef(context, navs("P1")).get(0)));
	}

	@Test
	void detachesEveryMBOMOrProcessOfAContext() throws Exception {
		manager.attachMBOMReferenceToPPRContext(context, navs("M1", "M2"), obj("CTX1"));
		manager.attachProcessReferenceToPPRContext(context, navs("P1"), obj("CTX1"));
		// A filter is placed on M1 so that the detach-all below can be seen to remove it too.
		manager.attachFilterToMBOMReference(context, navs("CTX1"), navs("M1"), navs("F1"));
		// One status for each attached MBOM; the raw DELIsFilteredBy check just below shows M1's
		// filter went as well.
		assertEquals(List.of(succeeded, succeeded), statuses(manager.deleteAllAttachementToMBOM(context, obj("CTX1"))));
		assertTrue(manager.getAttachedMBOMs(context, obj("CTX1"), new boolean[] { false, false }).isEmpty());
		assertTrue(Store.get().connections(null, null, "DELIsFilteredBy").isEmpty());
		// Detaching all MBOMs leaves the process attachment in place.
		assertEquals(Set.of("P1"), pointed(manager.getAttachedProcesses(context, obj("CTX1"), new boolean[] { false, false })));
		assertEquals(List.of(succeeded), statuses(manager.deleteAllAttachementToProcess(context, obj("CTX1"))));
		// Checks the store itself, not only the getters, for connections from CTX1 after both
		// detach-all calls.
		assertTrue(Store.get().connections("CTX1", null, "VPLMrel/PLMConnection/V_Owner").isEmpty());
	}

	@Test
	void attachesReadsAndRemovesFilters() throws Exception {
		manager.attachMBOMReferenceToPPRContext(context, navs("M1", "M2"), obj("CTX1"));
		manager.attachProcessReferenceToPPRContext(context, navs("P1"), obj("CTX1"));
		// Three parallel lists form two entries: CTX1, M1 and F1, then CTX1, M2 and F2.
		assertEquals(List.of(succeeded, succeeded), statuses(manager.attachFilterToMBOMReference(context, navs("CTX1", "CTX1"), navs("M1", "M2"), navs("F1", "F2"))));
		// M3 is not attached to CTX1, yet the read does not throw; it gives null at that index.
		assertEquals(Arrays.asList("F1", "F2", null), ids(manager.getFilterAttachedToMBOMReference(context, navs("CTX1", "CTX1", "CTX1"), navs("M1", "M2", "M3"))));
		// Removing where there is no filter, as for M3, reports noIL.
		assertEquals(List.of(succeeded, noIL), statuses(manager.removeFilterFromMBOMReference(context, navs("CTX1", "CTX1"), navs("M1", "M3"))));
		// Removing M1's filter leaves M2's filter in place.
		assertEquals(Arrays.asList(null, "F2"), ids(manager.getFilterAttachedToMBOMReference(context, navs("CTX1", "CTX1"), navs("M1", "M2"))));

		manager.attachFilterToProcessReference(context, navs("CTX1"), navs("P1"), navs("F2"));
		assertEquals(List.of("F2"), ids(manager.getFilterAttachedToProcessReference(context, navs("CTX1"), navs("P1"))));
		assertEquals(List.of(succeeded), statuses(manager.removeFilterFromProcessReference(context, navs("CTX1"), navs("P1"))));
		// Arrays.asList with the cast builds a one-element list that holds null, which List.of
		// would reject.
		assertEquals(Arrays.asList((String) null), ids(manager.getFilterAttachedToProcessReference(context, navs("CTX1"), navs("P1"))));

		assertEquals(List.of(succeeded), statuses(manager.attachFilterToResourceReference(context, navs("CTX1"), navs("R1"), navs("F1"))));
		assertEquals(List.of(succeeded), statuses(manager.attachFilterToProductReference(context, navs("CTX1"), navs("D1"), navs("F2"))));
		// The resource getter also reads the filter set on D1 through the product call, returning
		// F2.
		assertEquals(List.of("F1", "F2"), ids(manager.getFilterAttachedToResourceReference(context, navs("CTX1", "CTX1"), navs("R1", "D1"))));
		// CTX2 has no filter for D1, so that pair reports noIL while CTX1's filter is removed.
		assertEquals(List.of(succeeded, noIL), statuses(manager.removeFilterFromProductReference(context, navs("CTX1", "CTX2"), navs("D1", "D1"))));
		// After the removal, D1 reads null and R1 keeps F1.
		assertEquals(Arrays.asList("F1", null), ids(manager.getFilterAttachedToProductReference(context, navs("CTX1", "CTX1"), navs("R1", "D1"))));
	}

	@Test
	void refusesWrongTypesAndUnpairedLists() throws Exception {
		// A process passed as an MBOM, an MBOM passed as a process, and a resource passed as the
		// context are all refused.
		assertThrows(Exception.class, () -> manager.attachMBOMReferenceToPPRContext(context, navs("P1"), obj("CTX1")));
		assertThrows(Exception.class, () -> manager.attachProcessReferenceToPPRContext(context, navs("M1"), obj("CTX1")));
		assertThrows(Exception.class, () -> manager.getAttachedMBOMs(context, obj("R1"), new boolean[] { false, false }));
		manager.attachMBOMReferenceToPPRContext(context, navs("M1"), obj("CTX1"));
		// Lists of different lengths are refused.
		assertThrows(Exception.class, () -> manager.attachFilterToMBOMReference(context, navs("CTX1"), navs("M1"), navs("F1", "F2")));
		// An object that is not a filter, here an MBOM, is refused in the filter position.
		assertThrows(Exception.class, () -> manager.attachFilterToMBOMReference(context, navs("CTX1"), navs("M1"), navs("M2")));
		// M3 was never attached to CTX1, so the pair fails the link check.
		Exception unlinked = assertThrows(Exception.class, () -> manager.attachFilterToMBOMReference(context, navs("CTX1"), navs("M3"), navs("F1")));
		assertTrue(unlinked.getMessage().endsWith("one of the couples are not linked"));
		// The resource getter refuses an MBOM, although it accepted a product above.
		assertThrows(Exception.class, () -> manager.getFilterAttachedToResourceReference(context, navs("CTX1"), navs("M1")));
		// None of the refused attach calls left a DELIsFilteredBy connection in the store.
		assertTrue(Store.get().connections(null, null, "DELIsFilteredBy").isEmpty());
	}
}
