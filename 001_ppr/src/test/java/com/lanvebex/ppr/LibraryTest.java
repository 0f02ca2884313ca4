/*
 * Calls the ppr library's public classes directly with a Context for user ppr_user, reloading the
 * Store from ppr.json before each test so every test starts from the same data. The tests check
 * the member-to-filter maps the service builds, the state, originator and TNR a PPR reports,
 * switching a context's user to the one named by the ppr.superuser property and back, and turning
 * a platform date into GMT under the ppr.timezone property. Each property a test sets is cleared
 * in a finally block so it cannot reach later tests.
 */
package com.lanvebex.ppr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.ppr.models.PPR;
import com.lanvebex.ppr.services.SERPPRCAA;
import com.lanvebex.ppr.utils.God;
import com.lanvebex.ppr.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The public classes of 001_ppr called as a caller does, with a stand-in context.
 */
class LibraryTest {

	/**
	 * JUnit builds a new test instance per method by default, so each test gets a fresh context
	 * whose user starts as ppr_user.
	 */
	private final Context context = new Context("ppr_user");

	@BeforeEach
	void load() {
		// Reloaded before every test so that writes made by one test never reach the next one.
		Store.load("src/test/resources/ppr.json");
	}

	/**
	 * Pairs alternating key and value arguments into a HashMap, which accepts null values, so an
	 * expected map can hold a member with no filter; an odd argument count would throw
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	void listsTheMembersWithTheirFilter() {
		SERPPRCAA service = new SERPPRCAA();
		// A member without a filter is kept as a key mapped to null, as PRD2 is here, and is not
		// left out; HashMap equality tells these two cases apart.
		assertEquals(map("PRD1", "FLT1", "PRD2", null), service.getProductsAlongWithFilters(context, "PPR1"));
		assertEquals(map("MBOM1", "FLT2", "MBOM2", null), service.getItemsAlongWithFilters(context, "PPR1"));
		assertEquals(map("SYS1", "FLT1", "SYS2", null), service.getSystemsAlongWithFilters(context, "PPR1"));
		assertEquals(map("RES1", "FLT2", "RES2", null), service.getResourcesAlongWithFilters(context, "PPR1"));
	}

	@Test
	void readsStateOriginatorAndTNR() throws Exception {
		PPR ppr = new PPR("PPR1");
		assertEquals("IN_WORK", ppr.getState(context));
		assertEquals("jdoe", ppr.getOriginator(context));
		assertEquals(List.of("PPRContext", "ppr-1", "A"), ppr.getTNR(context));
	}

	@Test
	void runsAsTheSuperUserAndComesBack() throws Exception {
		System.setProperty("ppr.superuser", "root_admin");
		Context admin = new Context("admin");
		// While the returned God is open, the context runs as the user named by ppr.superuser;
		// closing it at the end of the try block switches the user back.
		try (God god = Utilities.rise(context)) {
			assertEquals("root_admin", context.getUser());
		}
		// The second form builds God on one context and raises the context passed to rise, here
		// admin.
		try (God god = new God(context).rise(admin)) {
			assertEquals("root_admin", admin.getUser());
		} finally {
			System.clearProperty("ppr.superuser");
		}
		// After both blocks each context has its own user again, which only the close of each God
		// brings about.
		assertEquals("ppr_user", context.getUser());
		assertEquals("admin", admin.getUser());
	}

	@Test
	void turnsAPlatformDateIntoGMT() {
		System.setProperty("ppr.timezone", "GMT+02:00");
		try {
			// 10:00 AM at GMT+02:00 is 08:00 in UTC, written in ISO form with milliseconds and a Z
			// suffix.
			assertEquals("2026-01-15T08:00:00.000Z", Utilities.convertMQLDateToGMT(context, "01/15/2026 10:00:00 AM"));
			// An empty input gives an empty string, not an exception.
			assertEquals("", Utilities.convertMQLDateToGMT(context, ""));
		} finally {
			System.clearProperty("ppr.timezone");
		}
	}
}
