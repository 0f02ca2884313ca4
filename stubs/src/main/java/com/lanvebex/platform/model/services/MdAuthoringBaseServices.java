// Stand-in for the host platform (see README): writes attributes and interfaces of the store's objects and connections.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MdAuthoringBaseServices {

	public static void setNavBusModelerAttributes(Context context, Map<? extends INavBus, ? extends Map<String, ?>> values) throws MatrixException {
		for (Map.Entry<? extends INavBus, ? extends Map<String, ?>> entry : values.entrySet()) {
			setNavBusModelerAttributes(context, entry.getKey(), entry.getValue());
		}
	}

	/** Lists become multi-valued attributes, other values their text. */
	public static void setNavBusModelerAttributes(Context context, INavBus object, Map<String, ?> values) throws MatrixException {
		Entity e = Store.get().get(object);
		values.forEach((name, value) -> e.attributes.put(name, value instanceof List ? new ArrayList<>((List<?>) value) : value.toString()));
		Store.get().touch(e);
	}

	/** Adds an interface of the dictionary. */
	public static void addInterfaceOnNavBus(Context context, String name, INavBus object) throws MatrixException {
		if (!Store.get().dictionary.containsKey(name)) {
			throw new MatrixException("Interface '" + name + "' does not exist");
		}
		Entity e = Store.get().get(object);
		e.interfaces.add(name);
		Store.get().touch(e);
	}
}
