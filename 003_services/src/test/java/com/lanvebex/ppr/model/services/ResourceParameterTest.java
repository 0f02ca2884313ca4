/*
 * Tests the resource-parameter navigation service over the services.json data. It covers resources
 * pointed by resource links, parameter plans of operations and each plan's parameters in numeric
 * tree order, parameter lists of resources and the parameters they hold, capable-resource links
 * that join a parameter-list path with a resource path, and building typed lists from query rows.
 * Results are compared as physicalid lists through the base class's pids helpers, so identity and
 * order are what is checked. Inputs of the wrong type either yield an empty entry or fail the
 * whole call, and null, empty or duplicate input lists throw.
 */
package com.lanvebex.ppr.model.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ResourceParameterTest extends ServicesTestBase {

	private final i3DxNavigationSevicesForResourceParameter nav = new i3DxNavigationSevicesForResourceParameter();

	/**
	 * Row with only physicalid and kind; these builders need no type.
	 */
	private static Map<String, Object> row(String pid, String kind) {
		Map<String, Object> row = new HashMap<>();
		row.put("physicalid", pid);
		row.put("kind", kind);
		return row;
	}

	/**
	 * Copying into a new ArrayList turns the objects into a List<INavBus>, the element type
	 * getCapRscLinkThatLinksBothOcc takes, since List<INavBusObject> is not a List<INavBus> in
	 * Java generics.
	 */
	private List<INavBus> path(String... pids) throws Exception {
		return new ArrayList<>(objs(pids));
	}

	/**
	 * Passes when any exception is thrown and its message contains the text; the same text is the
	 * assertion's failure message.
	 */
	private static void refused(Executable call, String message) {
		assertTrue(assertThrows(Exception.class, call).getMessage().contains(message), message);
	}

	@Test
	void pointedResources() throws Exception {
		// One inner list per link, in input order: LNK1 points at RES3 and LNK4 at RES2.
		List<List<INavBusObject>> res = nav.getPointedResources(ctx, objs("LNK1", "LNK4"));
		assertEquals(List.of(List.of("RES3"), List.of("RES2")), res.stream().map(ServicesTestBase::pids).toList());
	}

	@Test
	void parameterPlansAndParametersInTreeOrder() throws Exception {
		// Plans are keyed by operation. The LinkedHashMap that pids returns equals Map.of by
		// content.
		assertEquals(Map.of("OP1", List.of("PP1", "PP2"), "OP2", List.of("PP3")), pids(nav.getParameterPlans(ctx, objs("OP1", "OP2"))));
		// numeric order: 2.5 < 3 < 10, and 1 < 2
		assertEquals(Map.of("PP1", List.of("PS1", "PG2", "PG1"), "PP2", List.of("PG3", "PS2")),
				pids(nav.getResourceParametersFromPrmPlan(ctx, objs("PP1", "PP2"))));
	}

	@Test
	void parameterListsOfResourcesAndTheirParameters() throws Exception {
		// Each resource maps to its parameter lists, each paired with the connection that holds
		// it. RES2 has no lists: its key is present (the size is 2) but its value is null.
		Map<INavBusObject, Map<INavBusObject, INavBusConnection>> lists = nav.GetParameterListsFromRsc(ctx, objs("RES1", "RES2"));
		Map<String, String> res1 = new HashMap<>();
		lists.get(obj("RES1")).forEach((list, cnx) -> res1.put(pid(list), pid(cnx)));
		assertEquals(Map.of("PL1", "C1", "PL2", "C2"), res1);
		assertEquals(2, lists.size());
		assertNull(lists.get(obj("RES2")));

		// A parameter list without parameters gives an empty list under its key.
		assertEquals(Map.of("PL1", List.of("LP1", "LP2"), "PL2", List.of()), pids(nav.GetParametersFromParameterList(ctx, objs("PL1", "PL2"))));
	}

	@Test
	void capableResourceLinksOwnedByTheParameterListPath() throws Exception {
		// RES3 is pointed by LNK1 and LNK2 (owned by PL1) and by LNK3 (owned by OP2)
		List<List<INavBus>> listPaths = List.of(path("RES1", "PL1"), path("PL2"), path("OP2"));
		List<List<INavBus>> rscPaths = List.of(path("RES1", "RES3", "LP1"), path("RES3", "LP1"), path("RES3", "LP1"));
		// Paths are paired by index, and a link counts when it points at the resource path's
		// target and is owned by the list path's last element. So pair one yields LNK1 and LNK2,
		// PL2 owns no such link, and OP2 owns LNK3.
		List<List<INavBusObject>> links = nav.getCapRscLinkThatLinksBothOcc(ctx, listPaths, rscPaths);
		assertEquals(List.of(List.of("LNK1", "LNK2"), List.of(), List.of("LNK3")), links.stream().map(ServicesTestBase::pids).toList());
	}

	@Test
	void navBusesFromRows() throws Exception {
		// Rows resolve by physicalid and kind into typed lists in input order.
		List<INavBusObject> objects = nav.createNavBusObjectsFromMapList(ctx, List.of(row("RES1", "businessobject"), row("PL2", "businessobject")));
		assertEquals(objs("RES1", "PL2"), objects);

		List<INavBusConnection> cnx = nav.createNavBusConnectionsFromMapList(ctx, List.of(row("C1", "connection"), row("RI1", "connection")));
		assertEquals(List.of("C1", "RI1"), pids(cnx));
		// RI1 is built as a connection because its row says so.
		assertEquals(BaseKind.connection, ((IOxIdentifiable) cnx.get(1)).getOxid().getKind());
	}

	@Test
	void rowsThatCannotBeBuiltAreDroppedOrRefused() throws Exception {
		// unknown pid, pid of the other kind, row without kind, null row: dropped
		List<Map<String, Object>> rows = Arrays.asList(row("GONE", "businessobject"), row("C1", "businessobject"), row("RES2", null), null,
				row("RES1", "businessobject"));
		assertEquals(List.of("RES1"), pids(nav.createNavBusObjectsFromMapList(ctx, rows)));
		// A row whose pid belongs to the other kind is dropped quietly, but a row whose kind field
		// names the other kind throws, with a message naming that kind.
		rows = Arrays.asList(row("GONE", "connection"), row("RES1", "connection"), null, row("C2", "connection"));
		assertEquals(List.of("C2"), pids(nav.createNavBusConnectionsFromMapList(ctx, rows)));

		// a row of the other kind is refused, no rows give null
		refused(() -> nav.createNavBusObjectsFromMapList(ctx, List.of(row("RES1", "businessobject"), row("C1", "connection"))), "A connection");
		refused(() -> nav.createNavBusConnectionsFromMapList(ctx, List.of(row("RES1", "businessobject"))), "A BusinessObject");
		// An empty row list and a null row list both give null.
		assertNull(nav.createNavBusObjectsFromMapList(ctx, List.of()));
		assertNull(nav.createNavBusConnectionsFromMapList(ctx, null));
	}

	@Test
	void inputsOfTheWrongTypeGetNothingOrAreRefused() throws Exception {
		// IL1 points at a port but is no resource link; RES1 has a plan instance but is no operation
		assertEquals(List.of(List.of(), List.of("RES3")), nav.getPointedResources(ctx, objs("IL1", "LNK2")).stream().map(ServicesTestBase::pids).toList());
		// RES1 is no operation, yet it gets an empty list under its key rather than being refused
		// or left out.
		Map<String, List<String>> plans = new LinkedHashMap<>();
		plans.put("RES1", List.of());
		plans.put("OP2", List.of("PP3"));
		assertEquals(plans, pids(nav.getParameterPlans(ctx, objs("RES1", "OP2"))));

		// one entry of the wrong type fails the whole call
		assertThrows(CommonWebException.class, () -> nav.GetParameterListsFromRsc(ctx, objs("RES1", "PL1")));
		assertThrows(CommonWebException.class, () -> nav.GetParametersFromParameterList(ctx, objs("PL1", "RES1")));
		// A null entry also counts as the wrong type.
		assertThrows(CommonWebException.class, () -> nav.GetParameterListsFromRsc(ctx, Arrays.asList(obj("RES1"), null)));
	}

	@Test
	void inputsBreakingTheRulesAreRefused() throws Exception {
		// A repeated plan, an empty list and a null list each throw, with messages naming
		// duplicates, nulls or emptiness.
		refused(() -> nav.getResourceParametersFromPrmPlan(ctx, objs("PP1", "PP2", "PP1")), "Duplicates");
		refused(() -> nav.getPointedResources(ctx, List.of()), "cannot be null");
		refused(() -> nav.getParameterPlans(ctx, null), "null or empty");
		assertThrows(CommonWebException.class, () -> nav.GetParametersFromParameterList(ctx, List.of()));

		// paths paired by index; a resource path needs its target and its last element
		List<List<INavBus>> listPaths = List.of(path("PL1"));
		// Two resource paths for one list path break the pairing by index; a one-element resource
		// path has no target before its last element; an empty list path has no last element.
		assertThrows(CommonWebException.class, () -> nav.getCapRscLinkThatLinksBothOcc(ctx, listPaths, List.of(path("RES1", "RES3"), path("RES3", "LP1"))));
		assertThrows(CommonWebException.class, () -> nav.getCapRscLinkThatLinksBothOcc(ctx, listPaths, List.of(path("RES3"))));
		assertThrows(CommonWebException.class, () -> nav.getCapRscLinkThatLinksBothOcc(ctx, List.of(List.of()), List.of(path("RES3", "LP1"))));
	}
}
