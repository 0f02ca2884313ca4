// Stand-in for the host platform (see README): the result of a link operation on one input.
package com.lanvebex.platform.model.services.links;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

public record LinkOutputAndErrorInfo(String error, List<INavBusObject> objects, status status, INavBusConnection connection) {

	public enum status {
		ILAlreadyExistingSolved, succeeded, failed, noIL
	}

	public LinkOutputAndErrorInfo(String error, List<INavBusObject> objects, status status) {
		this(error, objects, status, null);
	}
}
