// Stand-in for the host platform (see README): gives the display name of an object.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IAlias {

	String getAlias(Context context, INavBusObject object, Object unused) throws MatrixException;
}
