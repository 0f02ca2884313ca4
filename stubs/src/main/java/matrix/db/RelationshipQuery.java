// Stand-in for the host platform (see README): a query on the store's connections.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.StringList;

public class RelationshipQuery extends Selection {

	public void setRelationshipType(String type) {
		this.type = type;
	}

	public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize) {
		List<RelationshipWithSelect> rows = new ArrayList<>();
		entities("connection").forEach(e -> rows.add(Store.get().withSelect(e, selects)));
		return new RelationshipQueryIterator(rows.iterator());
	}
}
