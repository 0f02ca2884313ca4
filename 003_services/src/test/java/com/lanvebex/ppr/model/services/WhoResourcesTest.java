/*
 * Tests getImplementingWhoRscFromLinks, which gives one LinkRelationInformation per input link.
 * Each result holds the paths to the who resources the link reaches, the relation it used, and per
 * path a status and an up-to-date flag. The boolean pair controls those two flag lists, which come
 * back empty when both are false, and the last argument asks for the full path from the port
 * through the publication. The tests read results through paths, which flattens each result into
 * physicalid paths. They change the data through the platform or by direct removal and then check
 * how status and up-to-date react.
 */
package com.lanvebex.ppr.model.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdAuthoringBaseServices;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Relationship;

import org.junit.jupiter.api.Test;

class WhoResourcesTest extends ServicesTestBase {

	/**
	 * Relation expected for a link ending on a port (WHO) and for a deep link (TARGET).
	 */
	private static final String WHO = "SemanticRelation|DEL_RepToResourceInstanceReference6";
	private static final String TARGET = "SemanticRelation|PLM_ImplementLink_TargetReference3";
	/**
	 * Exactly two flags; an array of another length is refused.
	 */
	private static final boolean[] BOTH = { true, true };

	private final i3DxNavigationSevicesForWhoResources who = new i3DxNavigationSevicesForWhoResources();

	private static List<List<String>> paths(LinkRelationInformation info) {
		// A link with no result stays null so the outer list lines up with the input links.
		if (info == null) {
			return null;
		}
		List<List<String>> paths = new ArrayList<>();
		info.<INavBus>getPointedObjects().forEach(path -> paths.add(pids(path)));
		return paths;
	}

	private List<List<List<String>>> paths(String... links) throws Exception {
		List<List<List<String>>> result = new ArrayList<>();
		// Both flags on, short paths, one entry per link.
		who.getImplementingWhoRscFromLinks(ctx, objs(links), BOTH, false).forEach(info -> result.add(paths(info)));
		return result;
	}

	/** A change made through the platform after the link pointed at the element. */
	private void modify(INavBus bus) throws Exception {
		// Any attribute change serves; the tests only look at how it turns upToDate false while
		// status stays true.
		MdAuthoringBaseServices.setNavBusModelerAttributes(ctx, bus, Map.of("V_Name", "changed"));
	}

	private INavBusConnection cnx(String pid) throws Exception {
		return NavigationServicesProvider.getNavBusProvider().createNavBusConnection(ctx, IdentificationServicesProvider.getOxidService().getOxidFromPid(ctx, pid));
	}

	@Test
	void whoResourcesOfLinksEndingOnAPort() throws Exception {
		List<LinkRelationInformation> res = who.getImplementingWhoRscFromLinks(ctx, objs("IL1", "IL2"), BOTH, false);
		assertEquals(List.of(List.of("RI1", "WI1")), paths(res.get(0)));
		assertEquals(List.of(List.of("RI2", "WI2")), paths(res.get(1)));
		// The second element of a path is kept as a connection, so each element keeps its own
		// kind.
		assertInstanceOf(INavBusConnection.class, res.get(1).getPointedObjects().get(0).get(1));
		assertEquals(List.of(true), res.get(0).status());
		assertEquals(List.of(true), res.get(1).upToDate());
		assertEquals(WHO, res.get(0).relation());

		// with the port and the whole publication path
		res = who.getImplementingWhoRscFromLinks(ctx, objs("IL1"), new boolean[] { false, false }, true);
		// The full path runs port, instance, representation, publication, who instance; with both
		// flags false, status and upToDate are empty.
		assertEquals(List.of(List.of("PORT1", "RI1", "REP1", "PUB1", "WI1")), paths(res.get(0)));
		assertEquals(List.of(), res.get(0).status());
		assertEquals(List.of(), res.get(0).upToDate());

		// no source path; a published object without who path; two who paths; two links on one port
		assertEquals(Arrays.asList(List.of(List.of("RI1", "WI1")), null), paths("IL1", "IL4"));
		assertEquals(List.of(List.of("RI1", "WI1")), paths("IL1", "IL5").get(0));
		assertEquals(List.of(List.of(List.of("RI2", "WI2"))), paths("IL6"));
		// Two links on one port each get their own copy of the same path.
		assertEquals(List.of(List.of(List.of("RI1", "WI1")), List.of(List.of("RI1", "WI1"))), paths("IL1", "IL7"));
	}

	@Test
	void deepLinkGivesItsSourcePath() throws Exception {
		LinkRelationInformation res = who.getImplementingWhoRscFromLinks(ctx, objs("IL3"), BOTH, false).get(0);
		// A deep link yields its source path, ending on the port, in place of a who path, and
		// reports TARGET as its relation.
		assertEquals(List.of(List.of("RI3", "PORT3")), paths(res));
		assertEquals(List.of(true), res.status());
		assertEquals(List.of(true), res.upToDate());
		assertEquals(TARGET, res.relation());
		// a deep link between links ending on a port
		assertEquals(List.of(List.of(List.of("RI1", "WI1")), List.of(List.of("RI3", "PORT3")), List.of(List.of("RI2", "WI2"))), paths("IL1", "IL3", "IL2"));
	}

	@Test
	void statusAndTimestampFollowChanges() throws Exception {
		modify(cnx("WI1"));
		new Relationship("WI2").remove(ctx);
		List<LinkRelationInformation> res = who.getImplementingWhoRscFromLinks(ctx, objs("IL1", "IL2"), BOTH, false);
		assertEquals(List.of(true), res.get(0).status());
		// The modified WI1 still exists (status true) but is no longer up to date; the removed WI2
		// gives status false.
		assertEquals(List.of(false), res.get(0).upToDate());
		assertEquals(List.of(false), res.get(1).status());

		// deep case: every element of the source path counts
		modify(cnx("RI3"));
		LinkRelationInformation deep = who.getImplementingWhoRscFromLinks(ctx, objs("IL3"), BOTH, false).get(0);
		assertEquals(List.of(true), deep.status());
		assertEquals(List.of(false), deep.upToDate());
		// Removing any element of the source path, here the port at its end, makes status false.
		new BusinessObject("PORT3").remove(ctx);
		assertEquals(List.of(false), who.getImplementingWhoRscFromLinks(ctx, objs("IL3"), BOTH, false).get(0).status());
	}

	@Test
	void wrongInputsAreRefused() throws Exception {
		// neither implement link nor standard cnx, and a scope link
		assertThrows(CommonWebException.class, () -> who.getImplementingWhoRscFromLinks(ctx, objs("IL1", "RES1"), BOTH, false));
		assertThrows(CommonWebException.class, () -> who.getImplementingWhoRscFromLinks(ctx, objs("SC1"), BOTH, false));
		assertThrows(CommonWebException.class, () -> who.getImplementingWhoRscFromLinks(ctx, Arrays.asList(obj("IL1"), null), BOTH, false));
		assertThrows(CommonWebException.class, () -> who.getImplementingWhoRscFromLinks(ctx, objs("IL1"), new boolean[] { true }, false));
		assertThrows(CommonWebException.class, () -> who.getImplementingWhoRscFromLinks(ctx, List.of(), BOTH, false));
	}
}
