// Stand-in for the host platform (see README): a business object of the store, by id.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {

	final String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	/** Checks that the object exists; the stand-in reads the store on each call. */
	public void open(Context context) throws MatrixException {
		Store.get().get(id);
	}

	/**
	 * Does nothing in this stub, whereas the platform's BusinessObject.close releases the object
	 * that open opened; here open only checks that the id exists in the store.
	 */
	public void close(Context context) {
	}

	public boolean exists(Context context) {
		return Store.get().find(id) != null;
	}

	public String getVault() throws MatrixException {
		return Store.get().get(id).vault;
	}

	public BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		return Store.interfaces(Store.get().get(id));
	}

	public void removeBusinessInterface(Context context, BusinessInterface itf) throws MatrixException {
		Entity e = Store.get().get(id);
		e.interfaces.remove(itf.getName());
		Store.get().touch(e);
	}

	public Relationship connect(Context context, Visuals visuals, RelationshipType type, boolean fromSide, BusinessObject other,
			BusinessInterfaceList interfaces, AttributeList attributes, Object unused, String revision, String policy) throws MatrixException {
		Entity c = fromSide ? Store.get().connect(type.name, id, other.id, null, context.user)
				: Store.get().connect(type.name, other.id, id, null, context.user);
		interfaces.forEach(itf -> c.interfaces.add(itf.getName()));
		attributes.forEach(a -> c.attributes.put(a.getAttributeType().getName(), a.value));
		return new Relationship(c.id);
	}

	public void remove(Context context) throws MatrixException {
		Store.get().remove(Store.get().get(id).id);
	}
}
