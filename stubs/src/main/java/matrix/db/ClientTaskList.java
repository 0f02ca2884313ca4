// Stand-in for the host platform (see README): the client tasks of a context.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class ClientTaskList extends ArrayList<ClientTask> {

	public List<ClientTask> getTypedList() {
		return this;
	}
}
