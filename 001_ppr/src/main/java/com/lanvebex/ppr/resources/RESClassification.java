/*
 * Serves a GET endpoint that returns the default classification list: it opens an authenticated
 * context for the request, switches its role when a non-empty securityContext is given, delegates
 * to SERClassification and wraps the JSON result, while any exception is logged at SEVERE and
 * returned through Responses.getError.
 */
package com.lanvebex.ppr.resources;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.ppr.services.SERClassification;
import com.lanvebex.ppr.utils.Responses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RESClassification extends RestService {
	private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.resources");
	
	@Path("/classification/default")
	@GET
	@Produces( {"application/json", "application/ds-json"} )
	public Response retrieve(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "DS-API-Version") String clientVersion,
			@QueryParam(value = "securityContext") String securityContext) {
		// try-with-resources closes the context once the response is built, on success and on
		// failure alike.
		try(matrix.db.Context context = getAuthenticatedContext(httpRequest, true)){
			if(securityContext != null && !securityContext.isEmpty()){
				context.resetRole(securityContext);
			}
			return Responses.getResponse(new SERClassification().retrieve(context));			
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
			return Responses.getError(e);
		}				
	}		
}
