// Stand-in for the host platform (see README): gives the identification services of the store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.implement.OxidService;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IOxidService;

import matrix.db.Store;

public class IdentificationServicesProvider {

	public static IOxidService getOxidService() {
		return new OxidService();
	}

	/** The alias of an object is its name. */
	public static IAlias getAliasService() {
		return (context, object, unused) -> Store.get().get(object).name;
	}
}
