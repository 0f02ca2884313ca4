// Stand-in for the host platform (see README): a business object with the values of its selects.
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject {

	private final Map<String, Object> data;

	BusinessObjectWithSelect(String id, Map<String, Object> data) {
		super(id);
		this.data = data;
	}

	public String getSelectData(String select) {
		Object value = data.get(select);
		return value == null ? "" : value.toString();
	}
}
