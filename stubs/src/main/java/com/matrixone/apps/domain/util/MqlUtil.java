// Stand-in for the host platform (see README): the kernel's command language, in the one form the project sends.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MqlUtil {

	/** Runs "print expression $1 select value dump": the value of the expression. */
	public static String mqlCommand(Context context, String command, String[] args) throws MatrixException {
		if (!command.equals("print expression $1 select value dump")) {
			throw new MatrixException("Command not supported: " + command);
		}
		String value = Store.get().expressions.get(args[0]);
		if (value == null) {
			throw new MatrixException("Expression '" + args[0] + "' does not exist");
		}
		return value;
	}
}
