// Stand-in for the host platform (see README): the rows of a connection query.
package matrix.db;

import java.util.Iterator;

public class RelationshipQueryIterator extends Selection.Rows<RelationshipWithSelect> {

	RelationshipQueryIterator(Iterator<RelationshipWithSelect> rows) {
		super(rows);
	}
}
