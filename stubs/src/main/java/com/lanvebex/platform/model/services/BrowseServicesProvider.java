// Stand-in for the host platform (see README): reads the interfaces of the store's objects.
package com.lanvebex.platform.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.itf.IAttributesAccess;

import java.util.stream.Collectors;

import matrix.db.Store;

public class BrowseServicesProvider {

	public static IAttributesAccess getAttributesAccessServices() {
		return (context, object) -> Store.get().get(object).interfaces.stream()
				.map(name -> (IPLMDictionaryPublicInterfaceItf) Store.get().dictionary.get(name)).collect(Collectors.toList());
	}
}
