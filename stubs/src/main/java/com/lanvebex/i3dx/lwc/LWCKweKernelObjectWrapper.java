// Stand-in for the host platform (see README): a stored object or connection seen by the knowledge layer.
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class LWCKweKernelObjectWrapper implements IKweInstance {

	final String id;

	public LWCKweKernelObjectWrapper(String id) {
		this.id = id;
	}

	@Override
	public void setValue(Context context, String name, IKweValue value) throws MatrixException {
		Entity e = Store.get().get(id);
		e.attributes.put(name, value.toString());
		Store.get().touch(e);
	}

	@Override
	public IKweType getType() throws MatrixException {
		return Store.get().dictionary.get(Store.get().get(id).type);
	}
}
