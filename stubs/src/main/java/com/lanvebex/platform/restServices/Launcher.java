// Stand-in for the host platform (see README): starts a JAX-RS application on a servlet container on localhost, as the platform's web server would.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.ApplicationPath;

import matrix.db.Store;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.servlet.ServletRegistration;
import org.glassfish.grizzly.servlet.WebappContext;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Usage: Launcher APPLICATION_CLASS. Serves it under its ApplicationPath at the port of the
 * setting "port", with the store loaded from the data file of the setting "store".
 */
public final class Launcher {

	public static void main(String[] args) throws Exception {
		Store.get();
		String path = Class.forName(args[0]).getAnnotation(ApplicationPath.class).value();
		HttpServer server = HttpServer.createSimpleServer(null, "localhost", Integer.parseInt(Store.setting("port", "8080")));
		WebappContext webapp = new WebappContext("ppr", "");
		ServletRegistration servlet = webapp.addServlet("ppr", ServletContainer.class);
		servlet.setInitParameter("jakarta.ws.rs.Application", args[0]);
		servlet.addMapping(path + "/*");
		webapp.deploy(server);
		server.start();
		System.out.println("Serving http://localhost:" + Store.setting("port", "8080") + path);
		Thread.currentThread().join();
	}
}
