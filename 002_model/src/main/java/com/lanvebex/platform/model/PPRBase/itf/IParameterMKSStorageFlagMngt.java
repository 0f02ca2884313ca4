/*
 * Declares setting and reading the MKS storage flag, and reading the stack flag, of a parameter
 * object. PrmValueKind selects the value a call works on: the value itself, its minimum and
 * maximum, or its control minimum and control maximum.
 */
package com.lanvebex.platform.model.PPRBase.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

/**
 * MKS storage and stack flags of the values of a parameter.
 */
public interface IParameterMKSStorageFlagMngt {

	enum PrmValueKind { Value, Min, Max, CtrlMin, CtrlMax }

	void SetMKSStorageFlag(Context context, INavBusObject iobj, PrmValueKind kind) throws CommonWebException, Exception;

	boolean GetMKSStorageFlag(Context context, INavBusObject iobj, PrmValueKind kind) throws CommonWebException, Exception;

	String GetStackFlag(Context context, INavBusObject iobj, PrmValueKind kind) throws CommonWebException, Exception;
}
