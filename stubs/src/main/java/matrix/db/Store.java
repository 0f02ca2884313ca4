// Stand-in for the host platform (see README): the one in-memory store behind every stand-in class.
package matrix.db;

import com.lanvebex.knowledge_itfs.KweUnit;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.Entity.Relation;
import matrix.db.Entity.Step;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

/**
 * The platform's database, dictionary and settings as one in-memory store, loaded from the JSON
 * file named by the setting "store". A setting "x" is read from the system property ppr.x, else
 * from the environment variable PPR_X. Every write stamps the written entity: modified date,
 * history entry and updatestamp.
 */
public final class Store {

	public static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss aa";
	public static final String OWNER = "VPLMrel/PLMConnection/V_Owner";

	private static Store current;

	public final Map<String, Entity> entities = new LinkedHashMap<>();
	public final Map<String, DictType> dictionary = new HashMap<>();
	public final Map<String, List<KweUnit>> magnitudes = new HashMap<>();
	public final Map<String, String> expressions = new HashMap<>();
	public final Map<String, String> relationCodes = new HashMap<>();
	public final Map<String, Long> indexTimes = new HashMap<>();
	public final List<String> resetOnClone;
	private int counter;

	private static final Pattern MATCHLIST = Pattern.compile("(\\S+)\\s+matchlist\\s+'([^']*)'\\s+'([^']*)'");
	private static final Pattern EQUALS = Pattern.compile("(\\S+)\\s*==\\s*'?([^']*?)'?");

	public static String setting(String name, String fallback) {
		String value = System.getProperty("ppr." + name, System.getenv("PPR_" + name.toUpperCase()));
		return value == null ? fallback : value;
	}

	/** The store, loaded on first use from the data file that the setting "store" names. */
	public static synchronized Store get() {
		if (current == null) {
			String path = setting("store", null);
			if (path == null) {
				throw new IllegalStateException("No data file: set the system property ppr.store or PPR_STORE");
			}
			load(path);
		}
		return current;
	}

	/** Replaces the store with the content of a data file. */
	public static synchronized Store load(String path) {
		try (JsonReader reader = Json.createReader(new FileReader(path))) {
			current = new Store(reader.readObject());
			return current;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Store(JsonObject data) {
		JsonObject dict = object(data, "dictionary");
		for (String kind : List.of("types", "relationships", "interfaces")) {
			object(dict, kind).forEach((name, value) -> {
				JsonObject def = value.asJsonObject();
				dictionary.put(name, new DictType(name, kind, def.getString("parent", null),
						def.getBoolean("abstract", false), def.getBoolean("deployment", false), strings(def, "scope")));
			});
		}
		resetOnClone = strings(dict, "resetOnClone");
		object(dict, "relationCodes").forEach((code, name) -> relationCodes.put(code, ((JsonString) name).getString()));
		object(data, "magnitudes").forEach((name, units) -> magnitudes.put(name, units.asJsonArray().stream()
				.map(JsonValue::asJsonObject)
				.map(u -> new KweUnit(u.getString("name"), u.getString("symbol"), u.getJsonNumber("factor").doubleValue()))
				.collect(Collectors.toList())));
		object(data, "expressions").forEach((name, value) -> expressions.put(name, ((JsonString) value).getString()));
		object(data, "indexTimes").forEach((name, value) -> indexTimes.put(name, Long.valueOf(value.toString())));
		for (String kind : List.of("objects", "connections")) {
			if (data.containsKey(kind)) {
				data.getJsonArray(kind).forEach(value -> read(value.asJsonObject(), kind.equals("objects") ? "businessobject" : "connection"));
			}
		}
		counter = entities.size();
	}

	private void read(JsonObject o, String kind) {
		Entity e = new Entity();
		e.kind = kind;
		e.id = o.getString("physicalid");
		e.type = o.getString("type");
		e.name = o.getString("name", "");
		e.revision = o.getString("revision", "");
		e.policy = o.getString("policy", "");
		e.vault = o.getString("vault", "vplm");
		e.owner = o.getString("owner", "");
		e.logicalid = o.getString("logicalid", e.id);
		e.description = o.getString("description", "");
		e.current = o.getString("current", "");
		e.modified = o.getString("modified", now());
		e.from = o.getString("from", null);
		e.to = o.getString("to", null);
		e.fromrel = o.getString("fromrel", null);
		object(o, "attributes").forEach((name, value) -> e.attributes.put(name,
				value instanceof JsonString ? ((JsonString) value).getString() : strings(o.getJsonObject("attributes"), name)));
		e.interfaces.addAll(strings(o, "interfaces"));
		e.states.addAll(strings(o, "states"));
		e.history.addAll(strings(o, "history"));
		if (o.containsKey("semanticRelations")) {
			for (JsonValue value : o.getJsonArray("semanticRelations")) {
				JsonObject sr = value.asJsonObject();
				List<List<Step>> paths = sr.getJsonArray("paths").stream()
						.map(path -> path.asJsonArray().getValuesAs(JsonString.class).stream()
								.map(id -> new Step(id.getString(), "0")).collect(Collectors.toList()))
						.collect(Collectors.toList());
				e.relations.add(new Relation(sr.getString("name"), sr.getString("role"), paths));
			}
		}
		entities.put(e.id, e);
	}

	private static JsonObject object(JsonObject o, String key) {
		return o.containsKey(key) ? o.getJsonObject(key) : JsonValue.EMPTY_JSON_OBJECT;
	}

	private static List<String> strings(JsonObject o, String key) {
		return o.containsKey(key) ? o.getJsonArray(key).getValuesAs(JsonString.class).stream()
				.map(JsonString::getString).collect(Collectors.toList()) : new ArrayList<>();
	}

	public static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public Entity find(String id) {
		return id == null ? null : entities.get(id);
	}

	/** The entity of a navigation object. */
	public Entity get(INavBus bus) throws MatrixException {
		return get(((IOxIdentifiable) bus).getOxid().getPhysicalid());
	}

	public Entity get(String id) throws MatrixException {
		Entity e = find(id);
		if (e == null) {
			throw new MatrixException("'" + id + "' does not exist");
		}
		return e;
	}

	/** Stamps a write on the entity. */
	public void touch(Entity e) {
		e.modified = now();
		e.history.add(e.modified);
		e.updatestamp++;
	}

	public Entity create(String kind, String type, String user) {
		Entity e = new Entity();
		e.id = UUID.getNewUUIDHEXString();
		e.kind = kind;
		e.type = type;
		e.name = kind.equals("connection") ? "" : type + "-" + String.format("%08d", ++counter);
		e.revision = kind.equals("connection") ? "" : "A";
		e.policy = "";
		e.vault = "vplm";
		e.owner = user;
		e.logicalid = e.id;
		e.description = "";
		e.current = "";
		entities.put(e.id, e);
		touch(e);
		return e;
	}

	/** Connects from (or fromrel, a connection) to an object; both ends must exist. */
	public Entity connect(String type, String from, String to, String fromrel, String user) throws MatrixException {
		Entity start = get(from != null ? from : fromrel);
		Entity end = get(to);
		Entity c = create("connection", type, user);
		c.from = from;
		c.to = to;
		c.fromrel = fromrel;
		touch(start);
		touch(end);
		return c;
	}

	/** Removes an entity with every connection that starts or ends on it. */
	public void remove(String id) {
		Entity e = entities.remove(id);
		if (e == null) {
			return;
		}
		for (String end : Arrays.asList(e.from, e.fromrel, e.to)) {
			if (find(end) != null) {
				touch(find(end));
			}
		}
		for (Entity c : new ArrayList<>(entities.values())) {
			if (id.equals(c.from) || id.equals(c.to) || id.equals(c.fromrel)) {
				remove(c.id);
			}
		}
	}

	/** A copy of an entity under a new id, logical id and name. */
	public Entity duplicate(Entity source, String name, String user) {
		Entity copy = source.copy();
		copy.id = UUID.getNewUUIDHEXString();
		copy.logicalid = copy.id;
		copy.name = name;
		copy.owner = user;
		copy.history = new ArrayList<>();
		entities.put(copy.id, copy);
		touch(copy);
		return copy;
	}

	/** The connections of a type (or its kinds), from and to the given ends when they are given. */
	public List<Entity> connections(String from, String to, String type) {
		return entities.values().stream().filter(c -> c.kind.equals("connection")
				&& (from == null || from.equals(c.from) || from.equals(c.fromrel)) && (to == null || to.equals(c.to))
				&& (type == null || isKindOf(c.type, type))).collect(Collectors.toList());
	}

	public List<Entity> query(String kind, String type, String vault, String where) {
		return entities.values().stream().filter(e -> e.kind.equals(kind) && ("*".equals(type) || e.type.equals(type))
				&& ("*".equals(vault) || e.vault.equals(vault)) && matches(e, where)).collect(Collectors.toList());
	}

	/** Whether a type is the ancestor itself or has it in its dictionary parent chain. */
	public boolean isKindOf(String type, String ancestor) {
		for (String t = type; t != null; t = dictionary.containsKey(t) ? dictionary.get(t).parent() : null) {
			if (t.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a select on an entity: its id, kind, type, name, revision or logicalid, "interface", "updatestamp",
	 * "attribute[name]", "to.", "from." or "fromrel." followed by a select, or an attribute name,
	 * qualified or bare.
	 */
	public Object select(Entity e, String select) {
		if (e == null) {
			return null;
		}
		switch (select) {
			case "physicalid": case "id": case "id[connection]": return e.id;
			case "kind": return e.kind;
			case "type": return e.type;
			case "name": return e.name;
			case "revision": return e.revision;
			case "logicalid": return e.logicalid;
			case "updatestamp": return String.valueOf(e.updatestamp);
			case "interface":
				StringList interfaces = new StringList();
				interfaces.addAll(e.interfaces);
				return interfaces;
			default:
		}
		if (select.startsWith("attribute[")) {
			Object value = attribute(e, select.substring(10, select.length() - 1));
			return value == null ? "" : value;
		}
		for (String end : List.of("to", "from", "fromrel")) {
			if (select.startsWith(end + ".")) {
				return select(find((String) select(e, end)), select.substring(end.length() + 1));
			}
		}
		switch (select) {
			case "to": return e.to;
			case "from": return e.from;
			case "fromrel": return e.fromrel;
			default: return attribute(e, select);
		}
	}

	/** An attribute by its qualified name, or by a bare name that ends one. */
	public Object attribute(Entity e, String name) {
		if (e.attributes.containsKey(name)) {
			return e.attributes.get(name);
		}
		return e.attributes.entrySet().stream().filter(a -> a.getKey().endsWith("." + name))
				.map(Map.Entry::getValue).findFirst().orElse(null);
	}

	public Map<String, Object> row(Entity e, List<String> selects) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String select : selects) {
			row.put(select, select(e, select));
		}
		return row;
	}

	/**
	 * The where clauses the project writes: terms joined by "||" of conditions joined by "&&",
	 * each "select == value" or "select matchlist 'a,b' ','".
	 */
	public boolean matches(Entity e, String where) {
		if (where == null || where.isBlank()) {
			return true;
		}
		for (String alternative : where.split("\\|\\|")) {
			boolean all = true;
			for (String condition : alternative.split("&&")) {
				all &= test(e, condition.trim());
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private boolean test(Entity e, String condition) {
		Matcher m = MATCHLIST.matcher(condition);
		if (m.matches()) {
			return Arrays.asList(m.group(2).split(Pattern.quote(m.group(3)))).contains(String.valueOf(select(e, m.group(1))));
		}
		m = EQUALS.matcher(condition);
		if (m.matches()) {
			return m.group(2).equals(String.valueOf(select(e, m.group(1))));
		}
		throw new IllegalArgumentException("Where clause not supported: " + condition);
	}

	/** Opens a transaction on a context: what it writes until commit can be undone. */
	public void begin(Context context) {
		Map<String, Entity> saved = new LinkedHashMap<>();
		entities.forEach((id, e) -> saved.put(id, e.copy()));
		context.saved = saved;
	}

	/** Ends the context's transaction; without commit, the store goes back to its start. */
	public void end(Context context, boolean commit) {
		if (context.saved != null && !commit) {
			entities.clear();
			entities.putAll(context.saved);
		}
		context.saved = null;
	}

	/** Makes the context act as the super user, keeping its user on a stack. */
	public static void push(Context context) {
		context.users.push(context.user);
		context.user = setting("superuser", "admin_platform");
	}

	public static void pop(Context context) {
		context.user = context.users.pop();
	}

	public static BusinessInterfaceList interfaces(Entity e) {
		BusinessInterfaceList list = new BusinessInterfaceList();
		e.interfaces.forEach(name -> list.add(new BusinessInterface(name, null)));
		return list;
	}

	/** The attributes of an entity, flagged as the dictionary resets them on clone. */
	public AttributeList attributes(Entity e) {
		AttributeList list = new AttributeList();
		e.attributes.forEach((name, value) -> {
			Attribute a = value instanceof List ? new Attribute(new AttributeType(name), StringList.create(((List<?>) value).toArray(new String[0])))
					: new Attribute(new AttributeType(name), (String) value);
			a.resetOnClone = resetOnClone.contains(name);
			list.add(a);
		});
		return list;
	}

	public RelationshipWithSelect withSelect(Entity e, List<String> selects) {
		return new RelationshipWithSelect(e.id, row(e, selects), attributes(e));
	}

	public StateList states(Entity e) {
		StateList states = new StateList();
		e.states.forEach(name -> states.add(new State(name, name.equals(e.current))));
		return states;
	}
}
