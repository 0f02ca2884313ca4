// Stand-in for the host platform (see README): gives the expand services of the store.
package com.lanvebex.platform.model.services;

public class MdExpandBaseServicesProvider {

	public static MdExpandBaseServices getMdExpandBaseServices() {
		return new MdExpandBaseServices();
	}
}
