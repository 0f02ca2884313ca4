// Stand-in for the host platform (see README): the search services of the platform.
package com.matrixone.search.indexing;

public class AvailableService {

	public enum Service {
		EXPAND
	}
}
