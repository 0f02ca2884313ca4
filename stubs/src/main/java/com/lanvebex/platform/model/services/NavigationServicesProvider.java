// Stand-in for the host platform (see README): gives the navigation object provider of the store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.implement.nav.NavBusProvider;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

public class NavigationServicesProvider {

	public static INavBusProvider getNavBusProvider() {
		return new NavBusProvider();
	}
}
