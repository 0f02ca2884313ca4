/*
 * Drives RESPPR and RESClassification as a web client would, passing null for every argument
 * except the id and the JSON body, and parsing each Response entity as JSON. Reads go through
 * retrieve, whose body object holds the member lists, the title, the description and a filters
 * field that is itself a JSON array serialized into a string. Writes go through create and update
 * with a JSON body string. The store is reloaded from ppr.json before each test, so creations and
 * edits never carry over. The tests cover reading, creating, deriving, updating, resetting, the
 * indexed flag, the type-to-modeler map, the default classifications and the refused requests.
 */
package com.lanvebex.ppr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.ppr.models.PPR;
import com.lanvebex.ppr.resources.RESClassification;
import com.lanvebex.ppr.resources.RESPPR;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The web service's jobs through the resource classes that Config serves, on the stand-in's store.
 */
class RESPPRTest {

	private final RESPPR service = new RESPPR();

	@BeforeEach
	void load() {
		Store.load("src/test/resources/ppr.json");
	}

	/**
	 * Each entity is cast to String and parsed as one JSON object; success and error responses
	 * both arrive in this form.
	 */
	private static JsonObject json(Response response) {
		return Json.createReader(new StringReader((String) response.getEntity())).readObject();
	}

	/**
	 * Returns the body object of a retrieve response; an error response has no body, and
	 * getJsonObject then gives null.
	 */
	private JsonObject get(String id) {
		return json(service.retrieve(null, null, id, null)).getJsonObject("body");
	}

	private String post(String body) {
		// Gives back the physicalId that create reports for the new PPR, which the caller then
		// reads with get.
		return json(service.create(null, null, null, body)).getJsonObject("body").getString("physicalId");
	}

	private static Set<String> list(JsonObject ppr, String key) {
		// Turns a member list into a set, so the assertions ignore order.
		return ppr.getJsonArray(key).getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(Collectors.toSet());
	}

	/** The filters as "root>filter" pairs. */
	private static Set<String> filters(JsonObject body) {
		// The filters value is a string holding JSON, so it is parsed a second time; an entry with
		// rootid PRD1 and filterwebid FLT1 becomes PRD1>FLT1.
		return Json.createReader(new StringReader(body.getString("filters"))).readArray().getValuesAs(JsonObject.class).stream()
				.map(f -> f.getString("rootid") + ">" + f.getString("filterwebid")).collect(Collectors.toSet());
	}

	/**
	 * The parameters follow the order products, resources, systems, items, and the last one is
	 * read from the manufacturedItems key.
	 */
	private static void assertLists(JsonObject ppr, Set<String> products, Set<String> resources, Set<String> systems, Set<String> items) {
		assertEquals(products, list(ppr, "products"));
		assertEquals(resources, list(ppr, "resources"));
		assertEquals(systems, list(ppr, "systems"));
		assertEquals(items, list(ppr, "manufacturedItems"));
	}

	@Test
	void readsAPPR() {
		JsonObject ppr = get("PPR1");
		assertLists(ppr, Set.of("PRD1", "PRD2"), Set.of("RES1", "RES2"), Set.of("SYS1", "SYS2"), Set.of("MBOM1", "MBOM2"));
		assertEquals("Body PPR", ppr.getString("title"));
		assertEquals("Line", ppr.getString("description"));
		// Only members that have a filter appear here; PRD2, RES2, SYS2 and MBOM2 are members with
		// none.
		assertEquals(Set.of("PRD1>FLT1", "RES1>FLT2", "SYS1>FLT1", "MBOM1>FLT2"), filters(ppr));
	}

	@Test
	void readsTheFilters() {
		// retrieveFilterInfo returns the same filters that retrieve embeds in a full read.
		JsonObject body = json(service.retrieveFilterInfo(null, null, "PPR1", null)).getJsonObject("body");
		assertEquals(Set.of("PRD1>FLT1", "RES1>FLT2", "SYS1>FLT1", "MBOM1>FLT2"), filters(body));
	}

	@Test
	void tellsWhetherTheLatestChangeIsIndexed() {
		assertTrue(json(service.isIndexed(null, null, "PPR1", null)).getJsonObject("body").getBoolean("indexed"));
		// Right after an update, even one that changes only the title, isIndexed reports false.
		service.update(null, null, "PPR1", null, "{\"title\":\"Changed\"}");
		assertFalse(json(service.isIndexed(null, null, "PPR1", null)).getJsonObject("body").getBoolean("indexed"));
	}

	@Test
	void createsAPPR() {
		// The filters field in the request is an escaped JSON string of the same shape that
		// retrieve returns; a filter may be rooted on any listed member, here a product and an
		// item.
		String id = post("{\"title\":\"New\",\"description\":\"d\",\"products\":[\"PRD1\"],\"resources\":[\"RES2\"],\"systems\":[\"SYS2\"],"
				+ "\"manufacturedItems\":[\"MBOM1\",\"MBOM2\"],"
				+ "\"filters\":\"[{\\\"rootid\\\":\\\"PRD1\\\",\\\"filterwebid\\\":\\\"FLT2\\\"},{\\\"rootid\\\":\\\"MBOM2\\\",\\\"filterwebid\\\":\\\"FLT1\\\"}]\"}");
		JsonObject ppr = get(id);
		assertLists(ppr, Set.of("PRD1"), Set.of("RES2"), Set.of("SYS2"), Set.of("MBOM1", "MBOM2"));
		assertEquals("New", ppr.getString("title"));
		assertEquals("d", ppr.getString("description"));
		assertEquals(Set.of("PRD1>FLT2", "MBOM2>FLT1"), filters(ppr));
	}

	@Test
	void createsAPPRDerivedFromAnother() throws Exception {
		// With derivedFrom and no lists, create copies every member of the source into a PPR with
		// a new id and the given title, and records the source, which getDerivedFrom then reads.
		String id = post("{\"title\":\"Copy\",\"derivedFrom\":\"PPR1\"}");
		assertNotEquals("PPR1", id);
		JsonObject copy = get(id);
		assertLists(copy, Set.of("PRD1", "PRD2"), Set.of("RES1", "RES2"), Set.of("SYS1", "SYS2"), Set.of("MBOM1", "MBOM2"));
		assertEquals("Copy", copy.getString("title"));
		assertEquals("PPR1", new PPR(id).getDerivedFrom(new Context("ppr_user")));
	}

	@Test
	void updatesAPPR() {
		// Each list given replaces the stored one, so an empty manufacturedItems empties it, and
		// the filters string replaces every filter.
		service.update(null, null, "PPR1", null, "{\"title\":\"T2\",\"description\":\"D2\",\"products\":[\"PRD2\"],\"resources\":[\"RES1\"],"
				+ "\"systems\":[\"SYS2\"],\"manufacturedItems\":[],\"filters\":\"[{\\\"rootid\\\":\\\"PRD2\\\",\\\"filterwebid\\\":\\\"FLT2\\\"}]\"}");
		JsonObject ppr = get("PPR1");
		assertLists(ppr, Set.of("PRD2"), Set.of("RES1"), Set.of("SYS2"), Set.of());
		assertEquals("T2", ppr.getString("title"));
		assertEquals("D2", ppr.getString("description"));
		assertEquals(Set.of("PRD2>FLT2"), filters(ppr));
	}

	@Test
	void resetsADerivedPPRToItsSource() {
		String id = post("{\"title\":\"Copy\",\"derivedFrom\":\"PPR1\"}");
		// A derived PPR's lists can be edited freely; reset then restores the members of its
		// source.
		service.update(null, null, id, null, "{\"products\":[],\"resources\":[\"RES1\"],\"systems\":[],\"manufacturedItems\":[\"MBOM1\"]}");
		assertLists(get(id), Set.of(), Set.of("RES1"), Set.of(), Set.of("MBOM1"));
		assertEquals(200, service.reset(null, null, id, null).getStatus());
		assertLists(get(id), Set.of("PRD1", "PRD2"), Set.of("RES1", "RES2"), Set.of("SYS1", "SYS2"), Set.of("MBOM1", "MBOM2"));
	}

	@Test
	void listsTheSupportedTypesWithTheirModeler() {
		// This method's entity is the type-to-modeler map itself, not wrapped in a body; a type
		// the service does not support, such as Assembly, is absent.
		JsonObject types = Json.createReader(new StringReader((String) service.getSupportedPPRTypes(null, null, null).getEntity())).readObject();
		assertEquals("Product", types.getString("Part"));
		assertEquals("Resource", types.getString("ArcRobot"));
		assertEquals("ManufacturedItem", types.getString("CreateAssembly"));
		assertEquals("System", types.getString("DELLmiGeneralSystemReference"));
		assertFalse(types.containsKey("Assembly"));
	}

	@Test
	void listsTheDefaultClassifications() {
		// The classification body is an array of objects, each holding physicalId, name and title.
		JsonObject body = json(new RESClassification().retrieve(null, null, null));
		assertEquals(Json.createReader(new StringReader("[{\"physicalId\":\"GC1\",\"name\":\"Tooling\",\"title\":\"Tooling class\"}]")).readArray(),
				body.getJsonArray("body"));
	}

	@Test
	void refusesWhatTheCodeChecks() {
		// A body that is not JSON gives 400, while checks that run after parsing give 500 with an
		// error object that carries the message.
		assertEquals(400, service.create(null, null, null, "not json").getStatus());
		Response untitled = service.create(null, null, null, "{\"description\":\"x\"}");
		assertEquals(500, untitled.getStatus());
		assertEquals("Title is mandatory to create a new PPR", json(untitled).getJsonObject("error").getString("message"));
		// A resource id in the product list, or a product id in the resource list, is refused, and
		// the read that follows shows PPR1 unchanged, so the refused updates wrote nothing.
		assertEquals(500, service.update(null, null, "PPR1", null, "{\"products\":[\"PRD1\",\"RES2\"]}").getStatus());
		assertEquals(500, service.update(null, null, "PPR1", null, "{\"resources\":[\"RES1\",\"PRD1\"]}").getStatus());
		assertLists(get("PPR1"), Set.of("PRD1", "PRD2"), Set.of("RES1", "RES2"), Set.of("SYS1", "SYS2"), Set.of("MBOM1", "MBOM2"));
		// Reset is refused for a PPR that was not derived from another.
		Response reset = service.reset(null, null, "PPR1", null);
		assertEquals(500, reset.getStatus());
		assertTrue(json(reset).getJsonObject("error").getString("message").startsWith("This PPR was not duplicated"));
		// An unknown id gives 500, not 404.
		assertEquals(500, service.retrieve(null, null, "NOPE", null).getStatus());
	}
}
