/*
 * Builds JSON envelopes and turns them into JAX-RS responses. ok() wraps a body as {success:true,
 * code:"200", body}, and error() builds {success:false, code, error:{code, internal, message,
 * help}}. getResponse maps the envelope's code string to an HTTP status, and getError does the
 * same for an exception. Every status helper here sends no-cache headers.
 */
package com.lanvebex.ppr.utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.stream.JsonParsingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.util.Date;

public class Responses {

	/**
	 * Codes are strings because they are written into the JSON "code" field and read back from it
	 * by the switch in getResponse.
	 */
	public static final String OK = "200";
	public static final String BAD_REQUEST = "400";
	public static final String UNAUTHORIZED = "401";
	public static final String NOT_FOUND = "404";
	public static final String TOO_MANY_REQUESTS = "429";
	public static final String INTERNAL_SERVER_ERROR = "500";
	public static final String NOT_IMPLEMENTED = "501";
	
	private static JsonBuilderFactory _builderFactory = Json.createBuilderFactory(null);
	
	/**
	 * Adds no headers itself, so any caching directive must already be on the builder, for example
	 * one set by CacheControlManagement.addCacheControl.
	 */
	public static Response buildWithCache(ResponseBuilder response) {
		return response.build();
	}
	
	public static Response buildWithoutCache(ResponseBuilder response) {
		return response
				.header(HttpHeaders.CACHE_CONTROL, "max-age=0, no-cache, no-store, must-revalidate")
				.header("Pragma", "no-cache")
				.expires(new Date(0))
				.build();
	}

	public static Response badRequest(JsonObject error) {
		return buildWithoutCache(
				Response.status(400).entity(error.toString()));
	}

	public static Response unauthorized(JsonObject error) {
		return buildWithoutCache(
				Response.status(401).entity(error.toString()));
	}

	public static Response notFound(JsonObject error) {
		return buildWithoutCache(
				Response.status(404).entity(error.toString()));
	}
	
	public static Response tooManyRequests(JsonObject error) {
		return buildWithoutCache(
				Response.status(429).entity(error.toString()));
	}

	public static Response internalServerError(JsonObject error) {
		return buildWithoutCache(
				Response.status(500).entity(error.toString()));
	}

	public static Response notImplemented(JsonObject error) {
		return buildWithoutCache(
				Response.status(501).entity(error.toString()));
	}

	public static JsonObject ok(JsonObject response) {
		JsonObjectBuilder okBuilder = _builderFactory.createObjectBuilder();
		okBuilder.add("success", true);
		okBuilder.add("code", Responses.OK);
		okBuilder.add("body", response);
		return okBuilder.build();
	}
	
	public static JsonObject ok(JsonObjectBuilder response) {
		return ok(response.build());
	}

	public static JsonObject ok(JsonArray response) {
		JsonObjectBuilder okBuilder = _builderFactory.createObjectBuilder();
		okBuilder.add("success", true);
		okBuilder.add("code", Responses.OK);
		okBuilder.add("body", response);
		return okBuilder.build();
	}

	public static JsonObject ok(JsonArrayBuilder response) {
		return ok(response.build());
	}

	/**
	 * Null inputs become empty strings, and an empty message falls back to the internal text:
	 * error("404", "no object", null) gives internal and message both "no object".
	 */
	public static JsonObject error(String type, String internal, String message) {
		String _internal = (internal == null) ? "" : internal;
		String _message = (message == null) ? "" : message;
				
		_message = _message.isEmpty() ? _internal : _message;
		
		JsonObjectBuilder errorBuilder = _builderFactory.createObjectBuilder();
		errorBuilder.add("code", type);
		errorBuilder.add("internal", _internal);
		errorBuilder.add("message", _message);
		errorBuilder.add("help", "");
		
		JsonObjectBuilder builder = _builderFactory.createObjectBuilder();
		builder.add("success", false);	
		builder.add("code", type);
		builder.add("error", errorBuilder);
		
		return builder.build();
	}
	
	public static Response getResponse(JsonObject obj) {
		// JsonObject.getBoolean throws when "success" is absent, so obj must be an envelope built
		// by ok() or error().
		if(obj.getBoolean("success") == false) {
			String code = obj.getString("code");
			switch(code) {
				case BAD_REQUEST:
					return badRequest(obj);
				case UNAUTHORIZED:
					return unauthorized(obj);
				case NOT_FOUND:
					return notFound(obj);
				case TOO_MANY_REQUESTS:
					return tooManyRequests(obj);
				// Any other code falls through to 500, including "501" and "200" carried in a
				// failure envelope, so notImplemented is never reached from here.
				case INTERNAL_SERVER_ERROR:
				default:
					return internalServerError(obj);
			}
		}
		else {
			// Success envelopes are sent with status 200 as JSON, and they are also uncached.
			return buildWithoutCache(
					Response.ok(obj.toString(), MediaType.APPLICATION_JSON));
		}
	}

	public static Response getError(Exception ex) {
		// a WebApplicationException already carries its own response
		if(ex instanceof WebApplicationException) {
			return ((WebApplicationException)ex).getResponse();
		}
		
		// Malformed JSON becomes a 400; the parser message is the internal text and, through
		// error(), also the message.
		if(ex instanceof JsonParsingException) {
			return badRequest(error(BAD_REQUEST, ex.getMessage(), ""));
		}
		
		// default is INTERNAL_SERVER_ERROR
		return internalServerError(error(INTERNAL_SERVER_ERROR, ex.getMessage(), ""));
	}
}
