/*
 * Base class for the model tests. Before each test it reloads the store from model.json, and it
 * turns a physicalid into a navigation object or connection the way callers do: through
 * getOxidFromPid, then the NavBus provider. Subclasses share one context for ppr_user and a helper
 * that reads single-quoted JSON.
 */
package com.lanvebex.ppr.model;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the module's test data and builds navigation objects from physicalids as a caller does.
 */
public abstract class ModelTestBase {

	/**
	 * A fresh context per test instance, used both by the lookups below and by every service call
	 * in the subclasses.
	 */
	protected final Context context = new Context("ppr_user");

	@BeforeEach
	void load() {
		Store.load("src/test/resources/model.json");
	}

	protected INavBusObject obj(String pid) throws Exception {
		return NavigationServicesProvider.getNavBusProvider().createNavBusObject(context,
				IdentificationServicesProvider.getOxidService().getOxidFromPid(context, pid));
	}

	protected INavBusConnection cnx(String pid) throws Exception {
		return NavigationServicesProvider.getNavBusProvider().createNavBusConnection(context,
				IdentificationServicesProvider.getOxidService().getOxidFromPid(context, pid));
	}

	/** A JSON object written with single quotes. */
	protected static JsonObject json(Object text) {
		// Every single quote becomes a double quote, so {'a':'b'} reads as {"a":"b"}, and no value
		// may contain an apostrophe. The argument's toString is parsed, which lets a raw attribute
		// value from the store be passed in directly.
		return Json.createReader(new StringReader(text.toString().replace('\'', '"'))).readObject();
	}
}
