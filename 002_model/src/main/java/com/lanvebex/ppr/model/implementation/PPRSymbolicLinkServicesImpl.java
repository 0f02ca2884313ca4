package com.lanvebex.ppr.model.implementation;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.PPRBase.itf.IPPRSymbolicLinkServicesItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.ppr.model.services.i3DxSymbolicLinkServices;

import matrix.db.Context;

/**
 * Stateless delegate to the static i3DxSymbolicLinkServices.
 */
public class PPRSymbolicLinkServicesImpl implements IPPRSymbolicLinkServicesItf {

	/**
	 * Return or create symbolic id for given dataelement.
	 * 
	 * @param context
	 * @param ds	busObject for symbolic id
	 * @return symbolic ID
	 * @throws Exception
	 */
	public String getOrCreateSymbolicID(Context context, INavBus ds) throws CommonWebException, Exception 
	{
		// Whether an ID is reused or created, and any failure, comes from this call; nothing is
		// caught here.
		String symbolicID = i3DxSymbolicLinkServices
				.getOrCreateSymbolicIDOnObject(context, ds);
	
		return symbolicID;
	}
}
