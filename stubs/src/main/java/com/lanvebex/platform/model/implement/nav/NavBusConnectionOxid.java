// Stand-in for the host platform (see README): a connection to navigate; its ends are read from the store unless given.
package com.lanvebex.platform.model.implement.nav;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class NavBusConnectionOxid extends NavBusOxid implements INavBusConnection {

	private final INavBusObject from;
	private final INavBusObject to;

	NavBusConnectionOxid(Oxid oxid, INavBusObject from, INavBusObject to) {
		super(oxid);
		this.from = from;
		this.to = to;
	}

	@Override
	public INavBusObject getFrom() throws MatrixException {
		return from != null ? from : end(Store.get().get(getOxid().getPhysicalid()).from);
	}

	@Override
	public INavBusObject getTo() throws MatrixException {
		return to != null ? to : end(Store.get().get(getOxid().getPhysicalid()).to);
	}

	private static INavBusObject end(String id) throws MatrixException {
		Entity e = Store.get().find(id);
		return e == null ? null : (INavBusObject) of(e);
	}
}
