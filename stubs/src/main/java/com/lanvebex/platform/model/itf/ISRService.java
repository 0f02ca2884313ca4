// Stand-in for the host platform (see README): writes semantic relations.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.SRHolder;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface ISRService {

	void createSR(Context context, Oxid owner, SRHolder relation) throws MatrixException;
}
