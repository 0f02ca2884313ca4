// Stand-in for the host platform (see README): makes navigation objects.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;

public interface INavBusProvider {

	/** The object, or null when the store no longer holds it. */
	INavBusObject createNavBusObject(Context context, Oxid oxid);

	/** The connection; throws when the store no longer holds it. */
	INavBusConnection createNavBusConnection(Context context, Oxid oxid) throws CommonWebException;

	INavBusConnection createNavBusConnection(Context context, Relationship relationship) throws MatrixException;

	INavBusConnection createNavBusConnection(Context context, Oxid oxid, INavBusObject from, INavBusObject to);

	Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) throws CommonWebException;
}
