// Stand-in for the host platform (see README): transactions and the super user on a context.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;

public class ContextUtil {

	public static void startTransaction(Context context, boolean update) {
		Store.get().begin(context);
	}

	public static void commitTransaction(Context context) {
		Store.get().end(context, true);
	}

	/** Undoes what the transaction wrote; without a transaction it does nothing. */
	public static void abortTransaction(Context context) {
		Store.get().end(context, false);
	}

	/** The context acts as the super user that the setting "superuser" names, until popContext. */
	public static void pushContext(Context context) {
		Store.push(context);
	}

	public static void popContext(Context context) {
		Store.pop(context);
	}
}
