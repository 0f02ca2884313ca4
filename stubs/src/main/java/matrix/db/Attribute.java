// Stand-in for the host platform (see README): an attribute value, single or multi-valued.
package matrix.db;

import java.util.ArrayList;

import matrix.util.StringList;

public class Attribute {

	private final AttributeType type;
	final Object value;
	boolean resetOnClone;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value;
	}

	public Attribute(AttributeType type, StringList values) {
		this.type = type;
		this.value = new ArrayList<>(values);
	}

	public AttributeType getAttributeType() {
		return type;
	}

	public boolean hasResetOnClone() {
		return resetOnClone;
	}

	/** A multi-valued attribute gives its values joined by the BEL character. */
	public String getValue() {
		return value instanceof String ? (String) value : String.join("\u0007", (ArrayList<String>) value);
	}
}
