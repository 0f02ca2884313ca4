// Stand-in for the host platform (see README): a business object of the store seen through the domain layer.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.MapList;

import java.io.Serializable;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.StateList;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject implements Serializable {

	public static final String ATTRIBUTE_ORIGINATOR = "Originator";

	String id;

	public DomainObject() {
	}

	public DomainObject(String id) {
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private Entity entity() throws MatrixException {
		return Store.get().get(id);
	}

	/** The value of a select ("name", "attribute[X]"...); "" when unset. */
	public String getInfo(Context context, String select) throws MatrixException {
		Object value = Store.get().select(entity(), select);
		return value == null ? "" : value.toString();
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws MatrixException {
		MapList rows = new MapList();
		for (String id : ids) {
			rows.add(Store.get().row(Store.get().get(id), selects));
		}
		return rows;
	}

	/**
	 * The objects one level away over connections of the relationship: connections to this
	 * object when getTo, from it when getFrom. A row holds the object selects and the connection
	 * selects ("id[connection]" is the connection's id).
	 */
	public MapList getRelatedObjects(Context context, String relationship, String typePattern, StringList objectSelects, StringList relationshipSelects,
			boolean getTo, boolean getFrom, short level, String objectWhere, String relationshipWhere, int limit) throws MatrixException {
		Store store = Store.get();
		Entity me = entity();
		MapList rows = new MapList();
		for (Entity c : store.connections(null, null, relationship)) {
			Entity other = store.find(getFrom && me.id.equals(c.from) ? c.to : getTo && me.id.equals(c.to) ? c.from : null);
			if (other != null && ("*".equals(typePattern) || store.isKindOf(other.type, typePattern)) && store.matches(other, objectWhere)
					&& store.matches(c, relationshipWhere)) {
				rows.add(store.row(other, objectSelects));
				rows.get(rows.size() - 1).putAll(store.row(c, relationshipSelects));
			}
		}
		return rows;
	}

	/** The objects matching the patterns, where "*" or null matches all and expand takes the type's kinds. */
	public static MapList findObjects(Context context, String type, String name, String revision, String owner, String vault, String where,
			boolean expand, StringList selects) {
		Store store = Store.get();
		MapList rows = new MapList();
		for (Entity e : store.query("businessobject", "*", "*", where)) {
			if ((expand ? store.isKindOf(e.type, type) : matches(type, e.type)) && matches(name, e.name) && matches(revision, e.revision)
					&& matches(owner, e.owner) && matches(vault, e.vault)) {
				rows.add(store.row(e, selects));
			}
		}
		return rows;
	}

	private static boolean matches(String pattern, String value) {
		return pattern == null || pattern.equals("*") || pattern.equals(value);
	}

	public void setAttributeValue(Context context, String name, String value) throws MatrixException {
		Entity e = entity();
		e.attributes.put(name, value);
		Store.get().touch(e);
	}

	public void setOwner(Context context, String owner) throws MatrixException {
		Entity e = entity();
		e.owner = owner;
		Store.get().touch(e);
	}

	public String getName() throws MatrixException {
		return entity().name;
	}

	public StateList getStates(Context context) throws MatrixException {
		return Store.get().states(entity());
	}

	public String getModified(Context context) throws MatrixException {
		return entity().modified;
	}

	public String getDescription(Context context) throws MatrixException {
		return entity().description;
	}

	public void setDescription(Context context, String description) throws MatrixException {
		Entity e = entity();
		e.description = description;
		Store.get().touch(e);
	}
}
