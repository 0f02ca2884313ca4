/*
 * Exposes the PPR endpoints: read by physical id, filter info, index status, creation, update,
 * reset and the list of supported types. Every handler runs the same sequence: open an
 * authenticated context in try-with-resources so it is closed on every exit, reset its role only
 * when securityContext is non-empty, call a fresh SERPPR, and wrap the JSON it returns with
 * Responses.getResponse. Exceptions are logged at SEVERE and mapped by Responses.getError. The
 * DS-API-Version header is bound in each signature, but no handler reads it.
 */
package com.lanvebex.ppr.resources;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.ppr.services.SERPPR;
import com.lanvebex.ppr.utils.Responses;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RESPPR extends RestService {
	private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.resources");

	/**
	 * Returns the full PPR description: related ids grouped by key, title, description and
	 * filters.
	 */
	@Path("/{physicalId}")
	@GET
	@Produces( {"application/json", "application/ds-json"} )
	public Response retrieve(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,
			@PathParam(value = "physicalId") String physicalId,
			@QueryParam(value = "securityContext") String securityContext) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			return Responses.getResponse(new SERPPR().retrieve(context, physicalId));			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}				
	}
	
	/**
	 * Returns only the filters part, for clients that do not need the related ids, title or
	 * description.
	 */
	@Path("/{physicalId}/FilterInfo")
	@GET
	@Produces( {"application/json", "application/ds-json"} )
	public Response retrieveFilterInfo(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,
			@PathParam(value = "physicalId") String physicalId,
			@QueryParam(value = "securityContext") String securityContext) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			return Responses.getResponse(new SERPPR().retrieveFilterInfo(context, physicalId));			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}				
	}
	
	/**
	 * Answers whether the PPR's latest change predates the last search indexing run; the decision
	 * is made in SERPPR.isIndexed.
	 */
	@Path("/{physicalId}/indexed")
	@GET
	@Produces( {"application/json", "application/ds-json"} )
	public Response isIndexed(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,
			@PathParam(value = "physicalId") String physicalId,
			@QueryParam(value = "securityContext") String securityContext) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			return Responses.getResponse(new SERPPR().isIndexed(context, physicalId));			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}				
	}			

	/**
	 * The body chooses the creation path: with a derivedFrom key the PPR is duplicated from the
	 * one it names, otherwise it is built from scratch. In both cases the same body also supplies
	 * title, description, related lists and filters.
	 */
	@Path("/")
	@POST
	@Produces( {"application/json", "application/ds-json"} )	
	public Response create(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,  
			@QueryParam(value = "securityContext") String securityContext,
			String body) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){ 
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			// readObject throws on malformed JSON or a non-object body; that exception, like a
			// non-string derivedFrom in getString, lands in the catch below and becomes an error
			// response.
			JsonReader jsonReader = Json.createReader(new StringReader(body));
			JsonObject requestObj = jsonReader.readObject();
			SERPPR serPPR = new SERPPR();			
			JsonObject response = null;
			if(requestObj.containsKey("derivedFrom")){
				response = serPPR.create(context, requestObj.getString("derivedFrom"), requestObj);
			}
			else{
				response = serPPR.create(context, requestObj);
			}			
			return Responses.getResponse(response);	
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}					
	}
	
	/**
	 * The body is parsed the same way as for creation; only the title and description keys present
	 * in it are changed, while related lists and filters go through the service's shared handling.
	 */
	@Path("/{physicalId}")
	@PUT
	@Produces( {"application/json", "application/ds-json"} )	
	public Response update(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion, 		
			@PathParam(value = "physicalId") String physicalId,
			@QueryParam(value = "securityContext") String securityContext,
			String body) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){ 
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			JsonReader jsonReader = Json.createReader(new StringReader(body));
			JsonObject requestObj = jsonReader.readObject();						
			return Responses.getResponse(new SERPPR().update(context, physicalId, requestObj));	
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}					
	}
	
	/**
	 * Copies the related lists back from the PPR this one was duplicated from; a PPR with no such
	 * source yields an error payload.
	 */
	@Path("/{physicalId}/reset")
	@PUT
	@Produces( {"application/json", "application/ds-json"} )		
	public Response reset(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion, 			
			@PathParam(value = "physicalId") String physicalId,
			@QueryParam(value = "securityContext") String securityContext) {
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			return Responses.getResponse(new SERPPR().reset(context, physicalId));			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}				
	}
	
	/**
	 * This literal path is a single segment like /{physicalId}; JAX-RS prefers the template with
	 * more literal characters, so this GET is not taken as a physical id.
	 */
	@Path("/getSupportedPPRTypes")
	@GET	
	@Produces( {"application/json", "application/ds-json"} )
	public Response getSupportedPPRTypes(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,			
			@QueryParam(value = "securityContext") String securityContext){
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			// The service already returns a built Response, so it is passed back as is rather than
			// through Responses.getResponse.
			return new SERPPR().getSupportedPPRTypes(context);			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}						
	}
}
