// Stand-in for the host platform (see README): a stored connection seen by the knowledge layer.
package com.lanvebex.i3dx.kwe;

import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;

public class ERKweInstanceImpl extends LWCKweKernelObjectWrapper {

	public ERKweInstanceImpl(String id) {
		super(id);
	}
}
