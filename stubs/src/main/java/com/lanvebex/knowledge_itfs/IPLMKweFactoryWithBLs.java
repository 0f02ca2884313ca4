// Stand-in for the host platform (see README): makes pending knowledge instances under the business logic.
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public interface IPLMKweFactoryWithBLs {

	/**
	 * A pending instance of the type given by the init value "type": a connection from father to
	 * child when they are given, else an object. The other init values become its attributes.
	 */
	IKweInstance createInstance(Context context, IPLMKweFactory factory, Map<String, IKweValue> values, Object unused1,
			Object unused2, IKweInstance father, IKweInstance child, Object unused3);

	/** The pending template, set to go from parent to child. */
	IKweInstance createInstanceFrom(Context context, IKweInstance template, Map<String, IKweValue> values, IKweInstance parent,
			IKweInstance child, IKweInstance reference) throws PLMKweException;
}
