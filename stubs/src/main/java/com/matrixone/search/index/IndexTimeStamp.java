// Stand-in for the host platform (see README): the time of the last indexing run of each index, from the store.
package com.matrixone.search.index;

import com.matrixone.search.indexing.AvailableService;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class IndexTimeStamp {

	/** Index name to the last run's time, in seconds since the epoch. */
	public static Map<String, Long> getLastIndexingDate(Context context, AvailableService.Service service) {
		return new HashMap<>(Store.get().indexTimes);
	}
}
