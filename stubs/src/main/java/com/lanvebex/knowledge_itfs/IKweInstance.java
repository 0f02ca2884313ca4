// Stand-in for the host platform (see README): an object, connection or pending template seen by the knowledge layer.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IKweInstance {

	void setValue(Context context, String name, IKweValue value) throws MatrixException;

	IKweType getType() throws MatrixException;
}
