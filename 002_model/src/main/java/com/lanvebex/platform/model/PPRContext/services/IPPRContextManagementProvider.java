/*
 * Builds a new PPRContextManagementImpl on every call and hands it out typed as
 * IPPRContextManagementItf; no instance is cached.
 */
package com.lanvebex.platform.model.PPRContext.services;

import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.ppr.model.implementation.PPRContextManagementImpl;

/**
 * Hands out the PPR context management service.
 */
public class IPPRContextManagementProvider {

	public static IPPRContextManagementItf getIPPRContextManagementItf() {
		return new PPRContextManagementImpl();
	}
}
