// Stand-in for the host platform (see README): the lifecycle states of an object.
package matrix.db;

import java.util.ArrayList;

public class StateList extends ArrayList<State> {
}
