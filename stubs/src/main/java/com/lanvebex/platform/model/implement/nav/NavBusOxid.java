// Stand-in for the host platform (see README): the navigation objects of the store, equal when their Oxids are.
package com.lanvebex.platform.model.implement.nav;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Entity;
import matrix.util.MatrixException;

public abstract class NavBusOxid implements INavBus, IOxIdentifiable {

	private final Oxid oxid;

	NavBusOxid(Oxid oxid) {
		this.oxid = oxid;
	}

	/** The navigation object of a stored entity. */
	public static INavBus of(Entity e) throws MatrixException {
		Oxid oxid = new Oxid(e.id, e.type, BaseKind.fromString(e.kind));
		return oxid.getKind() == BaseKind.businessobject ? new NavBusObjectOxid(null, oxid) : new NavBusConnectionOxid(oxid, null, null);
	}

	@Override
	public Oxid getOxid() {
		return oxid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IOxIdentifiable && oxid.equals(((IOxIdentifiable) o).getOxid());
	}

	@Override
	public int hashCode() {
		return oxid.hashCode();
	}

	@Override
	public String toString() {
		return oxid.toString();
	}
}
