// Stand-in for the host platform (see README): an object or connection to navigate.
package com.lanvebex.platform.model.itf.nav;

public interface INavBus {
}
