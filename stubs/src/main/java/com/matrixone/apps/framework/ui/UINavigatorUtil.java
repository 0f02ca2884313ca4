// Stand-in for the host platform (see README): the history of the store's objects.
package com.matrixone.apps.framework.ui;

import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class UINavigatorUtil {

	/** Under "time", one "time: <date>" per history entry of the object. */
	public static Map<String, StringList> getHistoryData(Context context, String id) throws MatrixException {
		StringList times = new StringList();
		Store.get().get(id).history.forEach(time -> times.add("time: " + time));
		return Map.of("time", times);
	}
}
