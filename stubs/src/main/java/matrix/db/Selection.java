// Stand-in for the host platform (see README): what the store's queries share.
package matrix.db;

import java.util.Iterator;

/** A query's patterns: a type ("*" for all), a vault ("*" for all) and a where clause. */
abstract class Selection {

	String type = "*";
	private String vault = "*";
	private String where = "";

	public void setVaultPattern(String vault) {
		this.vault = vault;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	Iterable<Entity> entities(String kind) {
		return Store.get().query(kind, type, vault, where);
	}

	/** The rows of a query. */
	abstract static class Rows<T> {

		private final Iterator<T> rows;

		Rows(Iterator<T> rows) {
			this.rows = rows;
		}

		public boolean hasNext() {
			return rows.hasNext();
		}

		public T next() {
			return rows.next();
		}

		public void close() {
		}
	}
}
