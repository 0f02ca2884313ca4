// Stand-in for the host platform (see README): a query on the store's business objects.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.StringList;

public class Query extends Selection {

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public QueryIterator getIterator(Context context, StringList selects, short pageSize) {
		List<BusinessObjectWithSelect> rows = new ArrayList<>();
		entities("businessobject").forEach(e -> rows.add(new BusinessObjectWithSelect(e.id, Store.get().row(e, selects))));
		return new QueryIterator(rows.iterator());
	}
}
