// Stand-in for the host platform (see README): an object or connection that doCreate writes to the store.
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.AttributeList;
import matrix.db.BusinessInterface;
import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A pending object (with an owner it is connected to by V_Owner) or a pending connection from one
 * object to another. Its "policy" value becomes the policy, the other values its attributes.
 */
public class LWCTemplate implements IKweInstance {

	private final Context context;
	private final String kind;
	private final String type;
	String owner;
	String from;
	String to;
	private String logicalid;
	final Map<String, Object> attributes = new LinkedHashMap<>();
	private final List<String> interfaces = new ArrayList<>();

	LWCTemplate(Context context, String kind, String type) {
		this.context = context;
		this.kind = kind;
		this.type = type;
	}

	@Override
	public void setValue(Context context, String name, IKweValue value) {
		attributes.put(name, value.toString());
	}

	@Override
	public IKweType getType() {
		return Store.get().dictionary.get(type);
	}

	public void clearAttribute(String name) {
		attributes.remove(name);
	}

	public void setLogicalid(String logicalid) {
		this.logicalid = logicalid;
	}

	/** The interfaces the template carries. */
	public IKweType[] listSupportedTypes() {
		return interfaces.stream().map(Store.get().dictionary::get).toArray(IKweType[]::new);
	}

	public void addBusinessInterface(Context context, BusinessInterface itf) {
		interfaces.add(itf.getName());
	}

	/** A value holding BEL characters is a multi-valued one. */
	public void setAttributes(Context context, AttributeList list) {
		list.forEach(a -> attributes.put(a.getAttributeType().getName(),
				a.getValue().contains("\u0007") ? new ArrayList<>(Arrays.asList(a.getValue().split("\u0007"))) : a.getValue()));
	}

	public void setAttributeValues(Context context, String name, StringList values) {
		attributes.put(name, new ArrayList<>(values));
	}

	public void setAttributeValue(Context context, String name, String value) {
		attributes.put(name, value);
	}

	/** Writes the template to the store and gives the new physicalid. */
	public String doCreate() throws MatrixException, IOException {
		Store store = Store.get();
		Entity e = kind.equals("connection") ? store.connect(type, from, to, null, context.getUser())
				: store.create(kind, type, context.getUser());
		Object policy = attributes.remove("policy");
		e.policy = policy == null ? "" : policy.toString();
		e.attributes.putAll(attributes);
		e.interfaces.addAll(interfaces);
		if (logicalid != null) {
			e.logicalid = logicalid;
		}
		if (owner != null) {
			store.connect(Store.OWNER, owner, e.id, null, context.getUser());
		}
		return e.id;
	}
}
