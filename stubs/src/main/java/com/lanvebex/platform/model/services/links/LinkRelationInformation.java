// Stand-in for the host platform (see README): what a link points at, with its status and up-to-date flags.
package com.lanvebex.platform.model.services.links;

import com.lanvebex.platform.model.itf.nav.INavBus;

import java.util.List;

public record LinkRelationInformation(List<? extends List<? extends INavBus>> pointed, List<Boolean> status, List<Boolean> upToDate,
		List<?> attributes, String relation) {

	/** The pointed paths, typed as the caller reads them. */
	@SuppressWarnings("unchecked")
	public <T extends INavBus> List<List<T>> getPointedObjects() {
		return (List<List<T>>) pointed;
	}
}
