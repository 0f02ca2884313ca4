// Stand-in for the host platform (see README): a business object to navigate.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject extends INavBus {
}
