// Stand-in for the host platform (see README): the duplicate service, over the store.
package com.lanvebex.lifecycle.implementations.duplicate;

import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IOperationResult;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.OperationState;
import com.lanvebex.lifecycle.services.DefaultContext;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;

import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * Copies the object of the payload's data under a new id, its name with the payload's prefix,
 * with its attributes and interfaces, its VPMInstance connections and the objects it owns (with
 * their semantic relations). The copy's PLMReference.V_DerivedFrom is the source's physicalid.
 */
public class DuplicateService {

	public DuplicateService(String client) {
	}

	public IOperationResult executeDuplicate(DefaultContext context, String payload) throws MatrixException {
		JsonObject request = Json.createReader(new StringReader(payload)).readObject();
		String prefix = request.getJsonArray("options").getValuesAs(JsonObject.class).stream()
				.filter(option -> option.getString("key").equals("prefix")).map(option -> option.getString("value")).findFirst().orElse("");
		Store store = Store.get();
		String user = context.context().getUser();
		Entity source = store.get(request.getJsonArray("data").getJsonObject(0).getString("physicalid"));
		Entity copy = store.duplicate(source, prefix + source.name, user);
		copy.attributes.put("PLMReference.V_DerivedFrom", source.id);
		for (Entity instance : store.connections(source.id, null, "VPMInstance")) {
			store.duplicate(instance, "", user).from = copy.id;
		}
		for (Entity owned : store.connections(source.id, null, Store.OWNER)) {
			Entity target = store.get(owned.to);
			store.connect(Store.OWNER, copy.id, store.duplicate(target, prefix + target.name, user).id, null, user);
		}
		String json = Json.createObjectBuilder().add("results", Json.createArrayBuilder()
				.add(Json.createArrayBuilder().add(Json.createObjectBuilder().add("physicalid", copy.id)))).build().toString();
		return new IOperationResult() {
			@Override
			public OperationState getState() {
				return OperationState.success;
			}

			@Override
			public String toJson() {
				return json;
			}
		};
	}
}
