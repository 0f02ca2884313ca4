// Stand-in for the host platform (see README): the context a lifecycle service runs in.
package com.lanvebex.lifecycle.services;

import matrix.db.Context;

public record DefaultContext(Context context) {
}
