// Stand-in for the host platform (see README): a connection of the store, by id.
package matrix.db;

import matrix.util.MatrixException;

public class Relationship {

	final String id;

	public Relationship(String id) {
		this.id = id;
	}

	/** The connection's name is its id. */
	public String getName() {
		return id;
	}

	public BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		return Store.interfaces(Store.get().get(id));
	}

	public void remove(Context context) throws MatrixException {
		Store.get().remove(Store.get().get(id).id);
	}
}
