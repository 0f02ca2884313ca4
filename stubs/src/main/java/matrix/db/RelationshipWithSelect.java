// Stand-in for the host platform (see README): a connection with the values of its selects.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/** The selected values are read when it is made and stay readable after close. */
public class RelationshipWithSelect extends Relationship {

	private final Map<String, Object> data;
	private final AttributeList attributes;

	RelationshipWithSelect(String id, Map<String, Object> data, AttributeList attributes) {
		super(id);
		this.data = data;
		this.attributes = attributes;
	}

	public String getSelectData(String select) {
		Object value = data.get(select);
		return value == null ? "" : value.toString();
	}

	public StringList getSelectDataList(String select) {
		return (StringList) data.get(select);
	}

	public AttributeList getAttributeValues(Context context, boolean unused) {
		return attributes;
	}

	public void close(Context context) {
	}
}
