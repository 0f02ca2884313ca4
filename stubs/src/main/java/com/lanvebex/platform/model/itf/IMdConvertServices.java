// Stand-in for the host platform (see README): converts between navigation and knowledge objects.
package com.lanvebex.platform.model.itf;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

public interface IMdConvertServices {

	List<IKweInstance> convertINavBusObjectsInLWCKweKernelObjectWrappers(Context context, List<INavBusObject> objects);

	/** One wrapper per id that the store holds. */
	List<IKweInstance> convertIDsInLWCKweKernelObjectWrappers(Context context, List<String> ids);

	IKweInstance convertINavBusObjectInLightIKweInstance(Context context, INavBusObject object);

	RelationshipWithSelect convertINavBusConnectionInLightRelationshipWithSelect(Context context, INavBusConnection connection) throws MatrixException;

	IKweInstance convertRelationshipWithSelectInIKweInstance(Context context, RelationshipWithSelect relationship);
}
