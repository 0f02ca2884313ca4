// Stand-in for the host platform (see README): creates what a proxy describes.
package com.lanvebex.platform.model.implement;

import com.lanvebex.i3dx.lwc.LWCTemplate;
import com.lanvebex.knowledge_itfs.IKweInstance;

import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MdProxyServices {

	/** Writes the proxy's template to the store and gives the new physicalid. */
	public static String doCreate(Context context, IKweInstance proxy) throws MatrixException, IOException {
		return ((LWCTemplate) proxy).doCreate();
	}
}
