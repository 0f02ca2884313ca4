// Stand-in for the host platform (see README): creates business objects in the store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.implement.nav.NavBusOxid;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import matrix.db.Entity;
import matrix.db.Store;

public class AuthoringServicesProvider {

	public static IMdBusinessObjectFactory getBusinessObjectFactory() {
		return (context, unused1, type, unused2, unused3, unused4, attributes, unused5) -> {
			List<INavBusObject> created = new ArrayList<>();
			for (Hashtable<String, Object> values : attributes) {
				Entity e = Store.get().create("businessobject", type.getName(), context.getUser());
				values.forEach((name, value) -> e.attributes.put(name, value.toString()));
				created.add((INavBusObject) NavBusOxid.of(e));
			}
			return created;
		};
	}
}
