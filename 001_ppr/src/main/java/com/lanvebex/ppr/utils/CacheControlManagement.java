/*
 * Adds a Cache-Control max-age directive to a JAX-RS response builder, and returns null when given
 * a null builder.
 */
package com.lanvebex.ppr.utils;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response.ResponseBuilder;

public class CacheControlManagement {
	/**
	 * Value in seconds, where 3600 is one hour, read again on each call.
	 */
	public static int maxAge = 3600;
	
	 
	public static ResponseBuilder addCacheControl (ResponseBuilder response) {
		ResponseBuilder responseBuilderWithCache = null;
		CacheControl cacheControl = new CacheControl();
		cacheControl.setMaxAge(maxAge);
		if(response != null) {
			responseBuilderWithCache = response.cacheControl(cacheControl);
		}
		return responseBuilderWithCache;
	}
}
