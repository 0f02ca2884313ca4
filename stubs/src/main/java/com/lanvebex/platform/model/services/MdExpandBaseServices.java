// Stand-in for the host platform (see README): expands objects over the store's connections.
package com.lanvebex.platform.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.implement.nav.NavBusOxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MdExpandBaseServices {

	/** For each object that has some, its connections of the relationship type (or its kinds). */
	public Map<INavBusObject, List<INavBusConnection>> getConnectionsFrom(Context context, List<INavBusObject> objects,
			IPLMDictionaryPublicRelationClassItf relation) throws MatrixException {
		Map<INavBusObject, List<INavBusConnection>> result = new LinkedHashMap<>();
		for (INavBusObject object : objects) {
			List<INavBusConnection> connections = new ArrayList<>();
			for (Entity c : Store.get().connections(((IOxIdentifiable) object).getOxid().getPhysicalid(), null, relation.getName())) {
				connections.add((INavBusConnection) NavBusOxid.of(c));
			}
			if (!connections.isEmpty()) {
				result.put(object, connections);
			}
		}
		return result;
	}

	/** The owners of the ports, through the owner relationship. */
	public List<INavBus> getOwnerFromPortList(Context context, List<INavBusObject> ports) throws MatrixException {
		List<INavBus> owners = new ArrayList<>();
		for (INavBusObject port : ports) {
			for (Entity c : Store.get().connections(null, ((IOxIdentifiable) port).getOxid().getPhysicalid(), Store.OWNER)) {
				owners.add(NavBusOxid.of(Store.get().get(c.from)));
			}
		}
		return owners;
	}
}
