/*
 * Tests the PPR navigation and check services. It covers finding reroute candidates for a
 * reference, checking that an occurrence path alternates references and instances that really link
 * them, checking an object's type, and reading a port's direction and owner. It also turns query
 * rows (maps of physicalid, type and kind) into navigation objects. The row tests show that the
 * list, objects-only and bulk builders each treat missing objects, rows without a type and null
 * rows differently. One test removes an object from the database after building its navigation
 * object to see how existence is reported.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.ppr.model.ModelTestBase;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;

import org.junit.jupiter.api.Test;

/**
 * Reroute candidates, checks, ports and navigation objects from rows.
 */
class NavigationServicesTest extends ModelTestBase {

	private final i3DxPPRBaseNavigationSevices navigation = new i3DxPPRBaseNavigationSevices();

	/**
	 * Builds a query row with the keys the builders read. Type and kind may be null to test how
	 * missing values are handled.
	 */
	private static Map<String, Object> row(String pid, String type, String kind) {
		Map<String, Object> row = new HashMap<>();
		row.put("physicalid", pid);
		row.put("type", type);
		row.put("kind", kind);
		return row;
	}

	/**
	 * Reroute items also need a logicalid; a null logicalid or a null type makes the lookup return
	 * an empty list.
	 */
	private static Map<String, Object> item(String pid, String lid, String type) {
		Map<String, Object> item = row(pid, type, null);
		item.put("logicalid", lid);
		return item;
	}

	@Test
	void findsCandidateReferencesForAReroute() throws Exception {
		// Each candidate comes wrapped in its own one-element list; for REF1 with logical id LID1
		// the data gives REF2 and then REF3.
		List<List<INavBus>> candidates = new VPLMPPRBaseNav().getCandidateRerouteReference(context, item("REF1", "LID1", "VPMReference"));
		assertEquals(List.of(List.of(obj("REF2")), List.of(obj("REF3"))), candidates);
	}

	@Test
	void refusesIncompleteOrQuotedRerouteItems() throws Exception {
		assertTrue(new VPLMPPRBaseNav().getCandidateRerouteReference(context, item("REF1", "LID1", null)).isEmpty());
		assertTrue(new VPLMPPRBaseNav().getCandidateRerouteReference(context, item("REF1", null, "VPMReference")).isEmpty());
		// A logical id that carries a quote and an expression is refused with CommonWebException,
		// whereas missing values only give an empty result.
		assertThrows(CommonWebException.class,
				() -> new VPLMPPRBaseNav().getCandidateRerouteReference(context, item("REF1", "LID1' || type == 'x", "VPMReference")));
	}

	@Test
	void checksAnOccurrencePath() throws Exception {
		// A valid path starts and ends on a reference and alternates reference and instance, and
		// each instance must link the references on both sides of it. A single reference is valid
		// too. Swapping in INST3, which does not join REF2 to REF3, fails.
		assertDoesNotThrow(() -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF1"), cnx("INST1"), obj("REF2"), cnx("INST2"), obj("REF3"))));
		assertDoesNotThrow(() -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF4"))));
		Exception broken = assertThrows(CommonWebException.class,
				() -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF1"), cnx("INST1"), obj("REF2"), cnx("INST3"), obj("REF3"))));
		assertTrue(broken.getMessage().contains("not following the right References"));
	}

	@Test
	void refusesBadOccurrencePaths() throws Exception {
		// An empty path, a null context and a path ending on an instance are refused. The messages
		// say which end is wrong: INST1 does not start at REF4 and does not end at REF3.
		assertThrows(CommonWebException.class, () -> i3DxCheckServices.checkOccurrence(context, List.of()));
		assertThrows(CommonWebException.class, () -> i3DxCheckServices.checkOccurrence(null, List.of(obj("REF1"))));
		assertThrows(CommonWebException.class, () -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF1"), cnx("INST1"))));
		Exception first = assertThrows(CommonWebException.class,
				() -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF4"), cnx("INST1"), obj("REF2"))));
		assertTrue(first.getMessage().contains("first instance"));
		Exception last = assertThrows(CommonWebException.class,
				() -> i3DxCheckServices.checkOccurrence(context, List.of(obj("REF1"), cnx("INST1"), obj("REF3"))));
		assertTrue(last.getMessage().contains("Last instance"));
	}

	@Test
	void checksTheTypeAndSamenessOfObjects() throws Exception {
		// The check passes when the object matches any of the listed types and throws when it
		// matches none or is null.
		assertDoesNotThrow(() -> i3DxCheckServices.CheckTypeOfObject(context, obj("REF1"), List.of("DELLmiProdSystemIOPort", "PLMCoreReference")));
		assertThrows(CommonWebException.class, () -> i3DxCheckServices.CheckTypeOfObject(context, obj("REF1"), List.of("DELLmiProdSystemIOPort")));
		assertThrows(CommonWebException.class, () -> i3DxCheckServices.CheckTypeOfObject(context, null, List.of("VPMReference")));
		assertTrue(i3DxCheckServices.IsSameObject(obj("REF1"), obj("REF1")));
		assertFalse(i3DxCheckServices.IsSameObject(obj("REF1"), obj("REF2")));
	}

	@Test
	void readsAPortsDirectionAndOwner() throws Exception {
		// PORT1 is an Out port owned by REF1. An owner query on a non-port, a null context or a
		// null port gives null instead of throwing.
		assertEquals("Out", navigation.getPortDirection(context, obj("PORT1")));
		assertEquals(obj("REF1"), navigation.getPortOwner(context, obj("PORT1")));
		assertNull(navigation.getPortOwner(context, obj("REF1")));
		assertNull(navigation.getPortDirection(null, obj("PORT1")));
		assertNull(navigation.getPortOwner(context, null));
	}

	@Test
	void buildsNavigationObjectsFromRows() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>(List.of(row("REF1", "VPMReference", "businessobject"),
				row("GONE", "VPMReference", "businessobject"), row("INST1", "VPMInstance", "connection"),
				row("LOST", "VPMInstance", "connection"), row("REF2", null, "businessobject")));
		// A trailing null row is added to the list. createNavBuses drops the missing business
		// object GONE, the row REF2 without a type and the null row, but the missing connection
		// LOST keeps its slot.
		rows.add(null);
		// a connection that no longer exists leaves a null in its slot
		assertEquals(Arrays.asList(obj("REF1"), cnx("INST1"), null), navigation.createNavBuses(context, rows));
		rows.add(row("REF3", null, "businessobject"));
		rows.add(row("GONE2", null, "businessobject"));
		// Unlike createNavBuses, createNavBusObjects accepts rows without a type (REF2, REF3). It
		// drops the connection row INST1 and the missing objects GONE and GONE2.
		assertEquals(List.of(obj("REF1"), obj("REF2"), obj("REF3")), navigation.createNavBusObjects(context, rows));
		// A null row list gives an empty list from createNavBuses but null from
		// createNavBusObjects.
		assertTrue(navigation.createNavBuses(context, null).isEmpty());
		assertNull(navigation.createNavBusObjects(context, null));
	}

	@Test
	void buildsNavigationObjectsFromRowsInBulk() throws Exception {
		Map<String, List<Map<String, Object>>> rows = Map.of(
				"first", List.of(row("REF1", "VPMReference", "businessobject"), row("INST1", "VPMInstance", "connection")),
				"second", List.of(row("INST2", "VPMInstance", "connection"), row("GONE", "VPMReference", "businessobject"),
						row("LOST", "VPMInstance", "connection"), row("DANGLING", "VPMInstance", "connection"),
						row("REF1", "VPMReference", "businessobject")));
		// The bulk form keeps each key and the order inside each list. Here every unresolved row
		// becomes null in its slot, including the missing business object GONE, which the
		// single-list form drops.
		Map<String, List<INavBus>> buses = navigation.createNavBuses_bulk(context, rows);
		assertEquals(Map.of("first", List.of(obj("REF1"), cnx("INST1")),
				"second", Arrays.asList(cnx("INST2"), null, null, null, obj("REF1"))), buses);
		// A null map of rows gives an empty map.
		assertTrue(navigation.createNavBuses_bulk(context, null).isEmpty());
	}

	@Test
	void tellsWhichObjectsExist() throws Exception {
		INavBus removed = obj("REF4");
		// The object is removed after its navigation object was built, so that stale handle
		// reports false. A null entry also reports false, while an existing connection reports
		// true.
		new BusinessObject("REF4").remove(context);
		assertEquals(List.of(true, false, false, true),
				navigation.getStatusFromListOfObjects(context, Arrays.asList(obj("REF1"), removed, null, cnx("INST1"))));
		// An anonymous INavBus with no identity behind it is refused with CommonWebException.
		assertThrows(CommonWebException.class, () -> navigation.getStatusFromListOfObjects(context, List.of(new INavBus() {
		})));
	}
}
