// Stand-in for the host platform (see README): one path of a semantic relation.
package com.lanvebex.platform.model;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

public record PathHolder(List<INavBusObject> path) {
}
