/*
 * Reloads services.json and opens a context before each test, so removals and attribute edits made
 * by one test do not carry into the next. obj resolves a physicalid to a navigation object through
 * the platform providers, and the pid helpers map navigation objects back to physicalids so tests
 * compare plain strings.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;

/** Loads the test data and builds navigation objects from physicalids as a caller does. */
abstract class ServicesTestBase {

	Context ctx;

	@BeforeEach
	void load() {
		Store.load("src/test/resources/services.json");
		ctx = new Context("ppr_user");
	}

	INavBusObject obj(String pid) throws Exception {
		return NavigationServicesProvider.getNavBusProvider().createNavBusObject(ctx, IdentificationServicesProvider.getOxidService().getOxidFromPid(ctx, pid));
	}

	List<INavBusObject> objs(String... pids) throws Exception {
		List<INavBusObject> list = new ArrayList<>();
		for (String pid : pids) {
			list.add(obj(pid));
		}
		return list;
	}

	static String pid(INavBus bus) {
		// A null bus maps to null, so result lists holding missing objects can still be compared.
		return bus == null ? null : ((IOxIdentifiable) bus).getOxid().getPhysicalid();
	}

	static List<String> pids(List<? extends INavBus> buses) {
		if (buses == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		buses.forEach(b -> list.add(pid(b)));
		return list;
	}

	/**
	 * A null list value stays null in the result, and keys follow the source map's iteration
	 * order.
	 */
	static Map<String, List<String>> pids(Map<? extends INavBus, ? extends List<? extends INavBus>> map) {
		Map<String, List<String>> result = new LinkedHashMap<>();
		map.forEach((k, v) -> result.put(pid(k), pids(v)));
		return result;
	}
}
