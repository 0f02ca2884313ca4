// Stand-in for the host platform (see README): one business object or connection of the store.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A business object (kind "businessobject") or a connection (kind "connection", with from and to
 * or fromrel). Attribute values are strings, or lists of strings when multi-valued.
 */
public final class Entity {

	public String id, kind, type, name, revision, policy, vault, owner, logicalid, description, current, modified;
	public String from, to, fromrel;
	public Map<String, Object> attributes = new LinkedHashMap<>();
	public List<String> interfaces = new ArrayList<>(), states = new ArrayList<>(), history = new ArrayList<>();
	public List<Relation> relations = new ArrayList<>();
	public int updatestamp;

	/** One element of a semantic relation path, with the updatestamp it had when it was pointed. */
	public record Step(String id, String proxystamp) {
	}

	/** A semantic relation: read back under "SemanticRelation|" + name + role. */
	public record Relation(String name, String role, List<List<Step>> paths) {
	}

	Entity copy() {
		Entity copy = new Entity();
		copy.id = id; copy.kind = kind; copy.type = type; copy.name = name; copy.revision = revision;
		copy.policy = policy; copy.vault = vault; copy.owner = owner; copy.logicalid = logicalid;
		copy.description = description; copy.current = current; copy.modified = modified;
		copy.from = from; copy.to = to; copy.fromrel = fromrel; copy.updatestamp = updatestamp;
		copy.attributes = new LinkedHashMap<>(attributes);
		copy.interfaces = new ArrayList<>(interfaces);
		copy.states = new ArrayList<>(states);
		copy.history = new ArrayList<>(history);
		copy.relations = new ArrayList<>(relations);
		return copy;
	}
}
