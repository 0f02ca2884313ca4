// Stand-in for the host platform (see README): a connection to navigate, with its ends.
package com.lanvebex.platform.model.itf.nav;

import matrix.util.MatrixException;

public interface INavBusConnection extends INavBus {

	INavBusObject getFrom() throws MatrixException;

	INavBusObject getTo() throws MatrixException;
}
