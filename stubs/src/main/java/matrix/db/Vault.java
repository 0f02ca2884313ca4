// Stand-in for the host platform (see README): a vault by name; the store has one vault space.
package matrix.db;

public class Vault {

	public Vault(String name) {
	}
}
