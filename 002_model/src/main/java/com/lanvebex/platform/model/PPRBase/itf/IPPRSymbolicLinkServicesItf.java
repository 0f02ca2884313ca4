/*
 * Declares a single call that returns the symbolic ID of a navigation bus element, creating that
 * ID when the element has none.
 */
package com.lanvebex.platform.model.PPRBase.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.db.Context;

/**
 * Symbolic IDs of PPR data elements.
 */
public interface IPPRSymbolicLinkServicesItf {

	String getOrCreateSymbolicID(Context context, INavBus ds) throws CommonWebException, Exception;
}
