// Stand-in for the host platform (see README): the two kinds of stored entity.
package com.lanvebex.platform.model;

public enum BaseKind {
	businessobject, connection;

	public static BaseKind fromString(String kind) {
		return valueOf(kind);
	}
}
