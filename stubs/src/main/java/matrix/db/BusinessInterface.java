// Stand-in for the host platform (see README): an interface (extension) by name.
package matrix.db;

public class BusinessInterface {

	private final String name;

	public BusinessInterface(String name, Vault vault) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
