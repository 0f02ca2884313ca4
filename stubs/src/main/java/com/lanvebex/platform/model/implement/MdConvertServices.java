// Stand-in for the host platform (see README): converts between navigation and knowledge objects of the store.
package com.lanvebex.platform.model.implement;

import com.lanvebex.i3dx.kwe.ERKweInstanceImpl;
import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.itf.IMdConvertServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MdConvertServices implements IMdConvertServices {

	@Override
	public List<IKweInstance> convertINavBusObjectsInLWCKweKernelObjectWrappers(Context context, List<INavBusObject> objects) {
		return objects.stream().map(o -> convertINavBusObjectInLightIKweInstance(context, o)).collect(Collectors.toList());
	}

	@Override
	public List<IKweInstance> convertIDsInLWCKweKernelObjectWrappers(Context context, List<String> ids) {
		return ids.stream().filter(id -> Store.get().find(id) != null).map(LWCKweKernelObjectWrapper::new).collect(Collectors.toList());
	}

	@Override
	public IKweInstance convertINavBusObjectInLightIKweInstance(Context context, INavBusObject object) {
		return new LWCKweKernelObjectWrapper(((IOxIdentifiable) object).getOxid().getPhysicalid());
	}

	@Override
	public RelationshipWithSelect convertINavBusConnectionInLightRelationshipWithSelect(Context context, INavBusConnection connection)
			throws MatrixException {
		Store store = Store.get();
		return store.withSelect(store.get(connection),
				List.of("physicalid", "type", "logicalid", "interface"));
	}

	@Override
	public IKweInstance convertRelationshipWithSelectInIKweInstance(Context context, RelationshipWithSelect relationship) {
		return new ERKweInstanceImpl(relationship.getName());
	}
}
