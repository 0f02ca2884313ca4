// Stand-in for the host platform (see README): makes pending knowledge instances.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IPLMKweFactory {

	/** A pending object of the type, owned by owner once created. */
	IKweInstance createConnection(Context context, String type, IKweInstance owner);
}
