// Stand-in for the host platform (see README): a relationship type by name.
package matrix.db;

public class RelationshipType {

	final String name;

	public RelationshipType(String name) {
		this.name = name;
	}
}
