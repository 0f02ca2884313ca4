// Stand-in for the host platform (see README): a semantic relation to create: its paths, role and name.
package com.lanvebex.platform.model;

import java.util.List;

public record SRHolder(List<PathHolder> paths, String role, String name) {
}
