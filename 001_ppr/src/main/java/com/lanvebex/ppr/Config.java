/*
 * Registers the JAX-RS application under /resources/ppr and gives the platform base class the two
 * resource classes that serve its endpoints.
 */
package com.lanvebex.ppr;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.ppr.resources.RESClassification;
import com.lanvebex.ppr.resources.RESPPR;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/ppr")
public class Config extends ModelerBase {

    @Override
    public Class<?>[] getServices() {
        return new Class<?>[]{
                RESPPR.class,
                RESClassification.class
        };
    }
}
