// Stand-in for the host platform (see README): a business object to navigate.
package com.lanvebex.platform.model.implement.nav;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public class NavBusObjectOxid extends NavBusOxid implements INavBusObject {

	public NavBusObjectOxid(Context context, Oxid oxid) {
		super(oxid);
	}
}
