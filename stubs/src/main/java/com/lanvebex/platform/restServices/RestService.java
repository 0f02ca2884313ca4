// Stand-in for the host platform (see README): the base of the platform's web services; sign-in is not rebuilt.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.db.Store;

public class RestService {

	/** A context on the store for the user that the setting "user" names. */
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean unused) {
		return new Context(Store.setting("user", "ppr_user"));
	}
}
