// Stand-in for the host platform (see README): the platform's JAX-RS application of a modeler.
package com.lanvebex.platform.restServices;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;

/**
 * Serves the classes of getServices(); their methods carry the paths, so each class is served
 * at the application's root.
 */
public abstract class ModelerBase extends ResourceConfig {

	protected ModelerBase() {
		for (Class<?> service : getServices()) {
			registerResources(Resource.builder(service).path("/").build());
		}
	}

	public abstract Class<?>[] getServices();
}
