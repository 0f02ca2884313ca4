/*
 * Declares a getter and a setter for each of two boolean session flags: the execution mode, and
 * whether all MBOMs with a scope are authorized.
 */
package com.lanvebex.platform.model.PPRBase.itf;

import com.lanvebex.platform.model.CommonWebException;

/**
 * The execution-mode and MBOM-scope parameters of a PPR session.
 */
public interface IPPRParameters {

	void setExecutionMode(boolean executionMode) throws CommonWebException, Exception;

	boolean getExecutionMode() throws CommonWebException, Exception;

	void setAuthorizeAllMbomWithScope(boolean bauthorize) throws CommonWebException, Exception;

	boolean getAuthorizeAllMbomWithScope() throws CommonWebException, Exception;
}
