/*
 * Builds the default classification list: the value of the expression MSM_Default_Classification
 * is read as comma-separated names, each name is resolved to the physical id of a General Class
 * object, and the array of {physicalId, name, title} entries is wrapped by Responses.ok. On any
 * exception it logs, aborts the transaction and returns an internal-server-error payload carrying
 * the message.
 */
package com.lanvebex.ppr.services;

import com.lanvebex.ppr.utils.Responses;
import com.lanvebex.ppr.utils.Utilities;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;

public class SERClassification {
	private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.services");
	private static JsonBuilderFactory _builderFactory = Json.createBuilderFactory(null);
			
	public JsonObject retrieve(Context context){
		try {
			JsonArrayBuilder arrayBuilder = _builderFactory.createArrayBuilder();
			String classifications = MqlUtil.mqlCommand(context, "print expression $1 select value dump", new String[] { "MSM_Default_Classification"}).trim();
			// An empty value returns an empty array before any transaction is opened.
			if(null == classifications || classifications.isEmpty()){
				return Responses.ok(arrayBuilder.build());
			}
		    ContextUtil.startTransaction(context, false);
			String[] classification = classifications.split(",");
			// Example: "A, B" splits into "A" and " B", and each is trimmed before lookup; a name
			// that resolves to an empty id adds nothing to the array.
			for(String name : classification){
				String physicalId = Utilities.getPhysicalIdFromTNR(context, "General Class", name.trim(), "*");
				JsonObjectBuilder objectBuilder = _builderFactory.createObjectBuilder();
				if(!physicalId.isEmpty()){
					objectBuilder.add("physicalId", physicalId);
					DomainObject object = new DomainObject(physicalId);
					objectBuilder.add("name", object.getInfo(context, "name"));
					objectBuilder.add("title", object.getInfo(context, "attribute[Title]"));
					arrayBuilder.add(objectBuilder);
				}
			}
		    ContextUtil.commitTransaction(context);			
			return Responses.ok(arrayBuilder.build());
		}
		catch(Exception exception){
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");
		}
	}
}
