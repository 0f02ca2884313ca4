// Stand-in for the host platform (see README): reads attributes of the store's objects and connections.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MdNavigationBaseServices {

	/**
	 * For each object, its values of the attributes, keyed by the names asked; a bare name is
	 * resolved against the qualified ones, and an unset attribute reads as "".
	 */
	@SuppressWarnings("unchecked")
	public static <K extends INavBus, V> Map<K, Map<String, V>> getNavBusModelerAttributes(Context context, List<K> objects, List<String> names)
			throws MatrixException {
		Map<K, Map<String, V>> result = new LinkedHashMap<>();
		for (K object : objects) {
			result.put(object, (Map<String, V>) getNavBusModelerAttribute(context, object, names));
		}
		return result;
	}

	public static Map<String, Object> getNavBusModelerAttribute(Context context, INavBus object, List<String> names) throws MatrixException {
		Store store = Store.get();
		Entity e = store.get(object);
		Map<String, Object> values = new LinkedHashMap<>();
		for (String name : names) {
			Object value = store.select(e, name);
			values.put(name, value == null ? "" : value);
		}
		return values;
	}

	/** One map per id the store holds: its physicalid and the values asked, e.g. "updatestamp". */
	public static List<Map<String, Object>> getAttributesFromRelationships(Context context, List<String> ids, List<String> names) {
		Store store = Store.get();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : ids) {
			Entity e = store.find(id);
			if (e != null) {
				Map<String, Object> row = store.row(e, names);
				row.put("physicalid", e.id);
				rows.add(row);
			}
		}
		return rows;
	}
}
