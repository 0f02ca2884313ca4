// Stand-in for the host platform (see README): the kernel's list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public static StringList create(String[] values) {
		StringList list = new StringList(values.length);
		list.addAll(Arrays.asList(values));
		return list;
	}
}
