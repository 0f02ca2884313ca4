// Stand-in for the host platform (see README): the rows of a business object query.
package matrix.db;

import java.util.Iterator;

public class QueryIterator extends Selection.Rows<BusinessObjectWithSelect> {

	QueryIterator(Iterator<BusinessObjectWithSelect> rows) {
		super(rows);
	}
}
