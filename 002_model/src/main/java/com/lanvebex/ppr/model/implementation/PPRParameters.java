/*
 * Stores two boolean flags behind IPPRParameters: the execution mode and
 * authorizeAllMbomWithScope. Each setter overwrites its field and each getter returns it, with no
 * validation.
 */
package com.lanvebex.ppr.model.implementation;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.PPRBase.itf.IPPRParameters;

public class PPRParameters implements IPPRParameters{

	
	/**
	 * Starts false, so a new instance reports configuration mode until setExecutionMode(true) is
	 * called.
	 */
	private boolean iexecutionMode = false;
	private boolean authorizeAllMbomWithScope = false;
	
	@Override
	public void setExecutionMode(boolean executionMode)	throws CommonWebException, Exception 
	{
		iexecutionMode = executionMode;
	}

	@Override
	/**
	 * get the mode of execution execution or configuration
	 * @return	false if configuration
	 */
	public boolean getExecutionMode() throws CommonWebException, Exception {
		return iexecutionMode;
	}


	@Override
	public void setAuthorizeAllMbomWithScope(boolean bauthorize) throws CommonWebException, Exception 
	{
		authorizeAllMbomWithScope = bauthorize;
	}
	
	@Override
	public boolean getAuthorizeAllMbomWithScope() throws CommonWebException, Exception 
	{
		return authorizeAllMbomWithScope;
	}
	
}
