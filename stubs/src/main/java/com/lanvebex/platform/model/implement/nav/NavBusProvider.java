// Stand-in for the host platform (see README): makes navigation objects of the store's entities.
package com.lanvebex.platform.model.implement.nav;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.Store;
import matrix.util.MatrixException;

public class NavBusProvider implements INavBusProvider {

	@Override
	public INavBusObject createNavBusObject(Context context, Oxid oxid) {
		return Store.get().find(oxid.getPhysicalid()) == null ? null : new NavBusObjectOxid(context, oxid);
	}

	@Override
	public INavBusConnection createNavBusConnection(Context context, Oxid oxid) throws CommonWebException {
		if (Store.get().find(oxid.getPhysicalid()) == null) {
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, "Connection " + oxid.getPhysicalid() + " does not exist");
		}
		return new NavBusConnectionOxid(oxid, null, null);
	}

	@Override
	public INavBusConnection createNavBusConnection(Context context, Relationship relationship) throws MatrixException {
		return (INavBusConnection) NavBusOxid.of(Store.get().get(relationship.getName()));
	}

	@Override
	public INavBusConnection createNavBusConnection(Context context, Oxid oxid, INavBusObject from, INavBusObject to) {
		return new NavBusConnectionOxid(oxid, from, to);
	}

	@Override
	public Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) throws CommonWebException {
		Map<Oxid, INavBusConnection> connections = new LinkedHashMap<>();
		for (Oxid oxid : oxids) {
			connections.put(oxid, createNavBusConnection(context, oxid));
		}
		return connections;
	}
}
