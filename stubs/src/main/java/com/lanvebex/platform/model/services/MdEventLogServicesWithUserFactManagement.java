// Stand-in for the host platform (see README): the event log of create and delete operations; the stand-in keeps no event log.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.Hashtable;

import matrix.db.Context;

public class MdEventLogServicesWithUserFactManagement {

	public static void logCreateEventWithUserFactManagement(Context context, String description, INavBusObject object, INavBusObject owner,
			Object unused1, Object unused2, boolean unused3, Hashtable<String, String> facts) {
	}

	public static void logDeleteEventWithUserFactManagement(Context context, String description, INavBusObject object, INavBusObject owner,
			Object unused1, boolean unused2, Hashtable<String, String> facts) throws CommonWebException {
	}
}
