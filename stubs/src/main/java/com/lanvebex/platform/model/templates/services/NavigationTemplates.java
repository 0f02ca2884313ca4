// Stand-in for the host platform (see README): navigation over the store's connections and semantic relations.
package com.lanvebex.platform.model.templates.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Entity.Relation;
import matrix.db.Entity.Step;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * Rows hold the values of the selects asked. A relationship or object type given as a filter
 * also lets its kinds through; a null type lets everything through.
 */
public class NavigationTemplates {

	private static final List<String> IDENTITY = List.of("physicalid", "kind", "type");

	/** For each id, the objects its connections of the relationship go to. */
	public static List<List<Map<String, Object>>> getDirectBusinessObjectsToBusinessObjects(Context context, List<String> ids, String relationship,
			String type, List<String> selects) {
		return ids.stream().map(id -> getDirectBusinessObjectToBusinessObjects(context, id, relationship, type, selects)).collect(Collectors.toList());
	}

	public static List<Map<String, Object>> getDirectBusinessObjectToBusinessObjects(Context context, String id, String relationship, String type,
			List<String> selects) {
		Store store = Store.get();
		return neighbours(id, relationship, type, true).stream().map(pair -> store.row(pair[1], selects)).collect(Collectors.toList());
	}

	/** For each id, the objects whose connections of the relationship come to it. */
	@SuppressWarnings("unchecked")
	public static <V> List<List<Map<String, V>>> getInverseBusinessObjectsToBusinessObjects(Context context, List<String> ids, String relationship,
			String type, List<String> selects) {
		Store store = Store.get();
		return ids.stream().map(id -> neighbours(id, relationship, type, false).stream()
				.map(pair -> (Map<String, V>) store.row(pair[1], selects)).collect(Collectors.toList())).collect(Collectors.toList());
	}

	/** For each id, a [connection row, object row] pair per connection of the relationship from it. */
	public static List<List<Map[]>> getDirectBusinessObjectsToBusinessObjectsWithRelInfos(Context context, List<String> ids, String relationship,
			String type, List<String> objectSelects, List<String> relationshipSelects) {
		Store store = Store.get();
		return ids.stream().map(id -> neighbours(id, relationship, type, true).stream()
				.map(pair -> new Map[] { store.row(pair[0], relationshipSelects), store.row(pair[1], objectSelects) })
				.collect(Collectors.toList())).collect(Collectors.toList());
	}

	/** The connections of the relationship from the object. */
	public static List<Map<String, Object>> getRelationshipsFrom_fromBusinessObject(Context context, String id, String relationship,
			List<String> selects) {
		Store store = Store.get();
		return neighbours(id, relationship, null, true).stream().map(pair -> store.row(pair[0], selects)).collect(Collectors.toList());
	}

	/** The selects of one connection, found by its name (its id). */
	public static Map<String, Object> getAttributesFromRelationship(Context context, String name, List<String> selects) throws MatrixException {
		return Store.get().row(Store.get().get(name), selects);
	}

	/**
	 * One level from the object, over its connections of the relationships (from it when direct,
	 * to it when inverse), to objects of the types: a connection row, then an object row, for each.
	 */
	public static List<Map<String, Object>> expand(Context context, String id, boolean direct, boolean inverse, short level, List<String> types,
			List<String> relationships, List<String> objectSelects, List<String> relationshipSelects) {
		Store store = Store.get();
		List<Entity[]> pairs = new ArrayList<>();
		for (String relationship : relationships) {
			if (direct) {
				pairs.addAll(neighbours(id, relationship, null, true));
			}
			if (inverse) {
				pairs.addAll(neighbours(id, relationship, null, false));
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Entity[] pair : pairs) {
			if (types.stream().anyMatch(type -> store.isKindOf(pair[1].type, type))) {
				rows.add(store.row(pair[0], relationshipSelects));
				rows.add(store.row(pair[1], objectSelects));
			}
		}
		return rows;
	}

	/**
	 * For each group of ids, the entities holding a semantic relation, of the relation that the
	 * code names in the dictionary, with a path through exactly those ids.
	 */
	public static List<List<Map<String, Object>>> getPointingThroughPath_fromBusOrRel_Bulk(Context context, List<List<String>> groups, String code,
			boolean unused) {
		Store store = Store.get();
		String name = store.relationCodes.get(code);
		List<List<Map<String, Object>>> result = new ArrayList<>();
		for (List<String> group : groups) {
			result.add(store.entities.values().stream()
					.filter(e -> e.relations.stream().anyMatch(r -> r.name().equals(name)
							&& r.paths().stream().anyMatch(path -> path.stream().map(Step::id).collect(Collectors.toList()).equals(group))))
					.map(e -> store.row(e, List.of("physicalid", "kind", "type", "name"))).collect(Collectors.toList()));
		}
		return result;
	}

	/**
	 * For each id, the paths of its semantic relations read under the key
	 * "SemanticRelation|" + name + role; a path element is a row of its physicalid, kind, type
	 * and proxystamp, or of its physicalid and proxystamp when the store no longer holds it.
	 */
	public static Map<String, List<List<Map<String, Object>>>> getPointedThroughPath_fromBusinessObjectsMap(Context context, List<String> ids,
			String key) {
		Store store = Store.get();
		Map<String, List<List<Map<String, Object>>>> result = new LinkedHashMap<>();
		for (String id : ids) {
			List<List<Map<String, Object>>> paths = new ArrayList<>();
			Entity e = store.find(id);
			for (Relation relation : e == null ? List.<Relation>of() : e.relations) {
				if (key.equals("SemanticRelation|" + relation.name() + relation.role())) {
					for (List<Step> path : relation.paths()) {
						paths.add(path.stream().map(step -> {
							Entity element = store.find(step.id());
							Map<String, Object> row = element == null ? new LinkedHashMap<>(Map.of("physicalid", step.id())) : store.row(element, IDENTITY);
							row.put("proxystamp", step.proxystamp());
							return row;
						}).collect(Collectors.toList()));
					}
				}
			}
			result.put(id, paths);
		}
		return result;
	}

	/** [connection, object at its other end] for the connections of a relationship from or to the object. */
	private static List<Entity[]> neighbours(String id, String relationship, String type, boolean direct) {
		Store store = Store.get();
		List<Entity[]> pairs = new ArrayList<>();
		for (Entity c : direct ? store.connections(id, null, relationship) : store.connections(null, id, relationship)) {
			Entity other = store.find(direct ? c.to : c.from);
			if (other != null && (type == null || store.isKindOf(other.type, type))) {
				pairs.add(new Entity[] { c, other });
			}
		}
		return pairs;
	}
}
