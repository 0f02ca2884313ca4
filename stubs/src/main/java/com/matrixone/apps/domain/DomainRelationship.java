// Stand-in for the host platform (see README): connections of the store seen through the domain layer.
package com.matrixone.apps.domain;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class DomainRelationship {

	/** Connects the object to each id, the object being the from end when isFrom. */
	public static void connect(Context context, DomainObject object, String relationship, boolean isFrom, String[] ids, boolean unused)
			throws MatrixException {
		for (String id : ids) {
			Store.get().connect(relationship, isFrom ? object.id : id, isFrom ? id : object.id, null, context.getUser());
		}
	}

	public static void disconnect(Context context, String[] ids) throws MatrixException {
		for (String id : ids) {
			Store.get().remove(Store.get().get(id).id);
		}
	}
}
