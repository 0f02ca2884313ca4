/*
 * Implements the PPR operations behind the REST resource on top of the PPR model. Each public
 * method except getSupportedPPRTypes opens a transaction (false for reads, true for writes), works
 * through one or two PPR objects and commits, or on any exception logs it, aborts and returns
 * Responses.error with INTERNAL_SERVER_ERROR and the message. Writes set title and description and
 * then call setRelated, which parses the four related-object arrays, hands them to the PPR setters
 * and re-attaches filters per root id, answering with the PPR's physicalId.
 */
package com.lanvebex.ppr.services;

import com.lanvebex.ppr.models.PPR;
import com.lanvebex.ppr.utils.Responses;
import com.lanvebex.ppr.utils.SupportedTypesUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.search.index.IndexTimeStamp;
import com.matrixone.search.indexing.AvailableService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.StringList;

public class SERPPR {
	private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.services");
	/**
	 * Shared by all instances and built once with no configuration; the read methods take their
	 * builders from it.
	 */
	private static JsonBuilderFactory _builderFactory = Json.createBuilderFactory(null);
	
	public JsonObject retrieve(Context context, String physicalId){
		try {
			ContextUtil.startTransaction(context, false);
			PPR ppr = new PPR(physicalId);
			Map<String, List<String>> related = ppr.getRelated(context);
			JsonObjectBuilder objectBuilder = _builderFactory.createObjectBuilder();
			// Each related entry becomes a JSON array under its own key: key K with ids [a, b]
			// turns into "K": ["a", "b"]. Title, description and filters are added afterwards, so
			// they replace any related entry with the same name.
			for(Map.Entry<String, List<String>> entry : related.entrySet()){
				JsonArrayBuilder builder = _builderFactory.createArrayBuilder();
				for(String id : entry.getValue()){
					builder.add(id);
				}
				objectBuilder.add(entry.getKey(), builder);
			}
			objectBuilder.add("title", ppr.getTitle(context));
			objectBuilder.add("description", ppr.getDescription(context));
			// The related map already read above is passed in, so getFilters works from the same
			// relations that were just serialized.
			objectBuilder.add("filters", ppr.getFilters(context, related));
		    ContextUtil.commitTransaction(context);				
			return Responses.ok(objectBuilder.build());
		}
		catch(Exception exception){
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");
		}
	}
	
	public JsonObject retrieveFilterInfo(Context context, String physicalId){
		try {
			ContextUtil.startTransaction(context, false);
			JsonObjectBuilder objectBuilder = _builderFactory.createObjectBuilder();
			PPR ppr = new PPR(physicalId);
			// The relations are read only to feed getFilters; the ids themselves are not returned.
			objectBuilder.add("filters", ppr.getFilters(context, ppr.getRelated(context)));
		    ContextUtil.commitTransaction(context);				
			return Responses.ok(objectBuilder.build());
		}
		catch(Exception exception){
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");
		}
	}
	
    /**
     * Reports indexed true only when the latest recorded change of the object is strictly earlier
     * than the last indexing time under the vplm entry for the EXPAND service; a missing timestamp
     * map or vplm entry leaves it false.
     */
    public JsonObject isIndexed(Context context, String physicalId) {
        try {
            ContextUtil.startTransaction(context, false);
            JsonObjectBuilder object = _builderFactory.createObjectBuilder();

			PPR ppr = new PPR(physicalId);
			String modified = ppr.getModified(context);
			StringList historyLogList = (StringList) UINavigatorUtil.getHistoryData(context, physicalId).get("time");
	        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
	        // Latest of all history entries and the modification date
	        Date[] dates = new Date[historyLogList.size()+1];
            // Each history entry is stored as "time: " followed by the date; the prefix is removed
            // before parsing, and a string that does not fit the 12-hour pattern with AM/PM marker
            // throws ParseException into the catch.
            for (int i = 0; i < historyLogList.size(); i++) {
            	dates[i] = formatter.parse(((String)(historyLogList.get(i))).replace("time: ", "").trim());                    	
            }
            // The last slot always holds the modification date, so the array is never empty; with
            // no history entries endDate is simply the modified date, and after sorting the last
            // element is the latest date.
            dates[dates.length-1] = formatter.parse(modified);
            Arrays.sort(dates);        
        	Date endDate = dates[dates.length-1];
        	
            Date lastIndexingDate = null;
            Object indexingServer = null;
            Map timeStamps = IndexTimeStamp.getLastIndexingDate(context, AvailableService.Service.EXPAND);
            if (timeStamps != null) {
                indexingServer = timeStamps.get("vplm");
            }
            Long currentTime = null;
            if (null != indexingServer) {
                // Index timestamp is in seconds
                currentTime = (Long) indexingServer * 1000L;
                lastIndexingDate = new Date(currentTime);
            }

            boolean isIndexed = false;
            if (null != lastIndexingDate) {
                // The comparison is strict: a change at exactly the indexing instant counts as not
                // indexed.
                if (endDate.compareTo(lastIndexingDate) < 0) {
                	isIndexed = true;
                }
            }
            object.add("indexed", isIndexed);
            ContextUtil.commitTransaction(context);
            return Responses.ok(object.build());
        } catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
		    ContextUtil.abortTransaction(context);            
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, ex.getMessage(), "");
        }
    }	
	
	/**
	 * Create a new PPR based on an existing one
	 */
	public JsonObject create(Context context, String physicalId, JsonObject jsonObject){
		// The PPR for the source id is constructed before the title check, but duplication starts
		// only after it, so a missing title aborts the transaction without producing a copy.
		try {
			ContextUtil.startTransaction(context, true);
			PPR ppr = new PPR(physicalId);
			if(!jsonObject.containsKey("title")){
				throw new Exception("Title is mandatory to create a new PPR");
			}
			String title = jsonObject.getString("title");
			// Description is always written, as an empty string when the key is absent, and title
			// and description go onto the copy before its relations are set.
			String description = jsonObject.containsKey("description") ? jsonObject.getString("description") : "";
			// Launch the duplication
			PPR newPPR = ppr.duplicate(context);
			newPPR.setTitle(context, title);
			newPPR.setDescription(context, description);
			setRelated(context, newPPR, jsonObject);
		    ContextUtil.commitTransaction(context);				
			return Responses.ok(Json.createObjectBuilder()
					.add("physicalId", newPPR.getPhysicalId(context)).build());
		}
		catch(Exception exception){
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");
		}
	}
	
	/**
	 * Create a new PPR from scratch
	 */
	public JsonObject create(Context context, JsonObject jsonObject){
		try {
			// Creation of the object from context and title runs in the same write transaction as
			// setRelated, so a failure there aborts the whole creation.
			ContextUtil.startTransaction(context, true);
			if(!jsonObject.containsKey("title")){
				throw new Exception("Title is mandatory to create a new PPR");
			}
			String title = jsonObject.getString("title");
			PPR ppr = new PPR(context, title);
			ppr.setDescription(context, jsonObject.containsKey("description") ? jsonObject.getString("description") : "");
			setRelated(context, ppr, jsonObject);
		    ContextUtil.commitTransaction(context);				
			return Responses.ok(Json.createObjectBuilder()
					.add("physicalId", ppr.getPhysicalId(context)).build());			
		}
		catch(Exception exception){			
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");		
		}
	}	
	
	public JsonObject update(Context context, String physicalId, JsonObject jsonObject){
		try {
			ContextUtil.startTransaction(context, true);			
			PPR ppr = new PPR(physicalId);
			// Title and description change only when their keys are present, whereas setRelated
			// always runs and handles each related key on its own.
			if(jsonObject.containsKey("title")){
				ppr.setTitle(context, jsonObject.getString("title"));
			}
			if(jsonObject.containsKey("description")){
				ppr.setDescription(context, jsonObject.getString("description"));
			}
			setRelated(context, ppr, jsonObject);			
		    ContextUtil.commitTransaction(context);				
			return Responses.ok(Json.createObjectBuilder()
					.add("physicalId", ppr.getPhysicalId(context)).build());			
		}
		catch(Exception exception){
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");
		}
	}
	
	/**
	 * Each of the four lists is null when its key is absent and an empty list when the key holds
	 * []; null lists reach the PPR setters as is and are skipped by AttachOrRemoveFilters.
	 */
	private void setRelated(Context context, PPR ppr, JsonObject jsonObject) throws Exception{
		// get products
		List<String> products = new ArrayList<String>(); 
		if(jsonObject.containsKey("products")){
			JsonArray productArray = jsonObject.getJsonArray("products");
			for(int index = 0; index < productArray.size(); index++){
				// getString throws ClassCastException for a non-string element, which propagates
				// to the calling method and aborts its transaction.
				products.add(productArray.getString(index));							
			}
		}
		else{
			products = null;
		}
		
		// get resources
		List<String> resources = new ArrayList<String>(); 
		if(jsonObject.containsKey("resources")){
			JsonArray resourceArray = jsonObject.getJsonArray("resources");
			for(int index = 0; index < resourceArray.size(); index++){
				resources.add(resourceArray.getString(index));							
			}	
		}
		else{
			resources = null;
		}
		
		// get systems
		List<String> systems = new ArrayList<String>(); 
		if(jsonObject.containsKey("systems")){
			JsonArray systemArray = jsonObject.getJsonArray("systems");
			for(int index = 0; index < systemArray.size(); index++){
				systems.add(systemArray.getString(index));							
			}	
		}
		else{
			systems = null;
		}
		
		List<String> manufacturedItems = new ArrayList<String>(); 
		if(jsonObject.containsKey("manufacturedItems")){
			JsonArray miArray = jsonObject.getJsonArray("manufacturedItems");
			for(int index = 0; index < miArray.size(); index++){
				manufacturedItems.add(miArray.getString(index));							
			}	
		}else{
			manufacturedItems = null;
		}
		
		ppr.setProducts(context, products);
		ppr.setResources(context, resources);
		ppr.setSystems(context, systems);
		ppr.setManufacturedItems(context, manufacturedItems);
		
		// "filters" must be a JSON string whose text is itself a JSON array, e.g.
		// "[{\"rootid\":\"X\", ...}]"; without the key it stays empty, so existing filters are
		// only removed.
		String filterString = "";
		if(jsonObject.containsKey("filters")){
			filterString = jsonObject.getString("filters");
		}
		AttachOrRemoveFilters(context, ppr, products, filterString, "products");
		AttachOrRemoveFilters(context, ppr, resources, filterString, "resources");
		AttachOrRemoveFilters(context, ppr, systems, filterString, "systems");
		AttachOrRemoveFilters(context, ppr, manufacturedItems, filterString, "manufacturedItems");
	}
	
	/**
	 * For every root id the existing filters of the given kind are removed first, then each
	 * element of the filter array whose rootid matches the id, ignoring case, is attached with
	 * that kind.
	 */
	private void AttachOrRemoveFilters(Context context, PPR ppr, List<String> rootids, String filterString, String type) throws Exception{
		if(null == rootids) {
			_logger.info("No objects to be set to the PPR");
			return;
		}		
		
		for(String id : rootids){
			ppr.removeFilters(context, id, type);
			// contains is a case-sensitive substring pre-check that skips parsing when the id does
			// not occur in the text; the array is re-parsed for each id that passes, and an
			// element without rootid throws.
			if(filterString.contains(id)){
				JsonReader filterReader = Json.createReader(new StringReader(filterString));							
				JsonArray filterList = filterReader.readArray();
				for(int index = 0; index < filterList.size(); index++){
					JsonObject filter = filterList.getJsonObject(index);
					if(id.equalsIgnoreCase(filter.getString("rootid"))){
						ppr.setFilters(context, filter, type);							
					}
				}
			}
		}		
	}
	
	public JsonObject reset(Context context, String physicalId){
		try {
			ContextUtil.startTransaction(context, true);
			PPR ppr = new PPR(physicalId);
			String derivedFrom = ppr.getDerivedFrom(context);
			// A PPR without a source cannot be reset: the transaction is aborted here and an error
			// payload is returned without going through the catch.
			if(derivedFrom == null || derivedFrom.isEmpty()){
				ContextUtil.abortTransaction(context);
				return Responses.error(Responses.INTERNAL_SERVER_ERROR, "This PPR was not duplicated from another PPR, impossible to reset it", "");
			}
			PPR derivedPPR = new PPR(derivedFrom);
			// Only the four related lists are copied from the source; title and description stay
			// as they are, and no filters are re-attached.
			List<String> products = derivedPPR.getProducts(context);
			List<String> resources = derivedPPR.getResources(context);
			List<String> systems = derivedPPR.getSystems(context);
			List<String> manufacturedItems = derivedPPR.getManufacturedItems(context);
			
			ppr.setProducts(context, products);
			ppr.setResources(context, resources);
			ppr.setSystems(context, systems);
			ppr.setManufacturedItems(context, manufacturedItems);

		    ContextUtil.commitTransaction(context);				
			return Responses.ok(Json.createObjectBuilder()
					.add("physicalId", ppr.getPhysicalId(context)).build());						
		}
		catch(Exception exception){			
			_logger.log(Level.SEVERE, exception.getMessage(), exception);
		    ContextUtil.abortTransaction(context);			
			return Responses.error(Responses.INTERNAL_SERVER_ERROR, exception.getMessage(), "");		
		}
	}
	
	public Response getSupportedPPRTypes(Context context){
		// Delegates without a transaction or error wrapping; the Response from SupportedTypesUtil
		// is returned unchanged.
		return SupportedTypesUtil.getSupportedPPRTypes(context);
	}
}
