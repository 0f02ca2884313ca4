// Stand-in for the host platform (see README): wraps a knowledge instance to be created.
package com.lanvebex.platform.model.implement;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public class MdProxy {

	private final IKweInstance instance;

	public MdProxy(Context context, IKweInstance instance, Object unused1, Object unused2, INavBusObject owner, Object unused3) {
		this.instance = instance;
	}

	public IKweInstance getKnowledgeProxy() {
		return instance;
	}
}
