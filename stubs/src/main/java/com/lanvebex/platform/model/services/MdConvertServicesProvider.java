// Stand-in for the host platform (see README): gives the convert services of the store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.implement.MdConvertServices;
import com.lanvebex.platform.model.itf.IMdConvertServices;

public class MdConvertServicesProvider {

	public static IMdConvertServices getConvertServices() {
		return new MdConvertServices();
	}
}
