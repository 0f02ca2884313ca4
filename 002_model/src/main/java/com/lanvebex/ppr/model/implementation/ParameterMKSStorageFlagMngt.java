/*
 * Reads and writes per-parameter flags kept in a JSON attribute of an extension on a PPR
 * connection object. Each public method first classifies the object with
 * DataCollectServices.GetTypeOfCnx. It then turns the value kind into a JSON key, and turns the
 * connection type into an extension and view name; for plan rows, this also depends on whether
 * target values exist. The setter and _GetStringFromJson build that location by the same rules, so
 * a flag written by SetMKSStorageFlag is found again by the getters, and a change to one selection
 * must be made in the other. The class holds only static constants, so instances keep no state
 * between calls.
 */
package com.lanvebex.ppr.model.implementation;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.PPRBase.itf.IParameterMKSStorageFlagMngt;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.ppr.model.services.DataCollectServices;
import com.lanvebex.ppr.model.services.DataCollectServices.PPRCnxType;
import com.lanvebex.ppr.model.services.i3DxJsonMngtServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

public class ParameterMKSStorageFlagMngt implements IParameterMKSStorageFlagMngt 
{
	private static final String _DCPlanRow						= "PLMSpecifyHowToCollectDataCnx";
	private static final String _ResourceParameterPlanGet		= "DELResourcePrmPlanGET";
	private static final String _ResourceParameterPlanSet		= "DELResourcePrmPlanSET";

	private static final String _keyValueEditionInfo			= "ValueEditionInfo";
	private static final String _keyMinValueEditionInfo			= "MinValueEditionInfo";
	private static final String _keyMaxValueEditionInfo			= "MaxValueEditionInfo";
	private static final String _keyMKSStorage					= "MKSStorage";
	private static final String _keyStack						= "Stack";
	
	private static final String _TRUE							= "TRUE";
	
	private static final String _DELResourcePrmINPUT			= "DELResourcePrmINPUT";
	private static final String _DELResourcePrmOUTPUT			= "DELResourcePrmOUTPUT";
	
	
	
	/**
	 * 
	 * @param context
	 * @param iobj
	 * @param kind
	 * @throws Exception 
	 */
	@Override
	public void SetMKSStorageFlag(Context context, INavBusObject iobj, PrmValueKind kind) throws CommonWebException, Exception 
	{
		// All three arguments must be non-null; otherwise the final else branch throws before any
		// lookup.
		if (context != null && iobj != null && kind != null)
		{
			// GetTypeOfCnx throws for any object type outside the five names it maps, so past this
			// call cnxType is one of the four enum values.
			PPRCnxType cnxType = new DataCollectServices().GetTypeOfCnx(iobj);
			if (cnxType == PPRCnxType.DCPR)
			{
				throw new Exception("ParameterMKSStorageFlagMngt.SetMKSStorageFlag - Storage Flag not supported for DCPR");
			}
			
			// RP connections accept only Min and Max, so those are the only kinds that reach the
			// RP branch below.
			if ((cnxType == PPRCnxType.RP) && ((kind == PrmValueKind.Value)||(kind == PrmValueKind.CtrlMax)||(kind == PrmValueKind.CtrlMin)))
			{
				throw new Exception("ParameterMKSStorageFlagMngt.SetMKSStorageFlag - Value, CtrlMin and CtrlMax is not supported for RP");
			}
			
			String key = "";
			// Control limits share the keys of the plain bounds: Min and CtrlMin both map to
			// MinValueEditionInfo, and Max and CtrlMax both map to MaxValueEditionInfo. They are
			// told apart only by the extension chosen below.
			if (kind == PrmValueKind.Min)
			{
				key = _keyMinValueEditionInfo;
			}
			else if (kind == PrmValueKind.Max)
			{
				key =  _keyMaxValueEditionInfo;
			}
			else if (kind == PrmValueKind.Value)
			{
				key =  _keyValueEditionInfo;
			}
			else if (kind == PrmValueKind.CtrlMax)
			{
				key =  _keyMaxValueEditionInfo;
			}
			else if (kind == PrmValueKind.CtrlMin)
			{
				key =  _keyMinValueEditionInfo;
			}
			
			String extensionName = "";
			String viewName = "";
			
			// As in _GetStringFromJson, non-control kinds on RPP_Get and RPP_Set go to
			// DELExtTargetValuesWithRangeAbstract, or to the plan extension without
			// DELExtTargetValuesAbstract.
			if ((cnxType == PPRCnxType.RPP_Set)||(cnxType == PPRCnxType.RPP_Get))
			{
				if ((kind != PrmValueKind.CtrlMax) && (kind != PrmValueKind.CtrlMin))
				{
					if (_HasTargetValues(context, iobj))
					{
						extensionName = "DELExtTargetValuesWithRangeAbstract";
						viewName = "V_TargetValuesMngt";
					}
					else
					{
						extensionName = "DELResourcePrmPlanAbstract";
						viewName = "V_PSTypeMagnitudeUnitOrFormat";
					}
				}
				else
				{
					// On plan rows, CtrlMin and CtrlMax always use the control-limits extension,
					// whether or not target values exist.
					extensionName = "DELExtControlLimitsAbstract";
					viewName = "V_ControlLimitsMngt";
				}
			}
			else if (cnxType == PPRCnxType.RP)
			{
				extensionName = "DELResourcePrmAbstract";
				viewName = "V_PSTypeMagnitudeUnitOrFormat";
			}

			// DCPR and unknown types have already thrown, so extensionName is never empty here.
			// Example: kind Max on an RPP_Get row that has DELExtTargetValuesAbstract writes
			// "TRUE" as a string at MaxValueEditionInfo.MKSStorage in view V_TargetValuesMngt of
			// DELExtTargetValuesWithRangeAbstract.
			i3DxJsonMngtServices.SetValueInJsonObject(context, iobj, extensionName, viewName, key +"."+_keyMKSStorage, _TRUE, i3DxJsonMngtServices.PPRJsonObjectType.String);
		}
		else
		{
			throw new Exception("ParameterMKSStorageFlagMngt.SetMKSStorageFlag - input param should not be null");
		}
			
	}	

	/**
	 * 
	 * @param context
	 * @param iobj
	 * @param kind
	 * @return
	 * @throws Exception 
	 */
	@Override
	public boolean GetMKSStorageFlag(Context context, INavBusObject iobj, PrmValueKind kind)throws CommonWebException, Exception 
	{
		String storeFlag = _GetStringFromJson(context, iobj, kind, _keyMKSStorage);
		
		// Only the exact string "TRUE" counts; a null value, "true" or any other text yields
		// false.
		if ((storeFlag != null)&&(storeFlag.equals(_TRUE)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * GetStackFlag
	 * 
	 * @param context
	 * @param iobj
	 * @param kind
	 * @return
	 * @throws Exception 
	 */
	@Override
	public String GetStackFlag(Context context, INavBusObject iobj, PrmValueKind kind)throws CommonWebException, Exception 
	{
		String stackFlag = "";
		
		// Reads the Stack entry under the same edition-info key as the storage flag. A null or
		// unrecognized value is reported as "NotExist" rather than null.
		String stack = _GetStringFromJson(context, iobj, kind, _keyStack);
		if ((stack != null)&&(stack.equals("WIN")))
		{
			stackFlag = "WIN";
		}
		else if ((stack != null)&&(stack.equals("WEB")))
		{
			stackFlag = "WEB";
		}
		else
		{
			stackFlag = "NotExist";
		}
		
		return stackFlag;
	}


	
	
	
	

	
	/**
	 * Whether the object carries DELExtTargetValuesAbstract. hasExtension takes a list, so the
	 * object is wrapped in a one-element list; a null or empty result counts as no extension.
	 */
	private boolean _HasTargetValues(Context context, INavBusObject iobj) throws Exception
	{
		List<Boolean> nBoolList = new DataCollectServices().hasExtension(context, new ArrayList<INavBusObject>(Arrays.asList(iobj)), "DELExtTargetValuesAbstract");
		return nBoolList != null && !nBoolList.isEmpty() && nBoolList.get(0);
	}

	/**
	 * private
	 * _GetStringFromJson
	 * 
	 * @param context
	 * @param iobj
	 * @param kind
	 * @param keyAttribute
	 * @return
	 * @throws Exception
	 */
	private String _GetStringFromJson(Context context, INavBusObject iobj, PrmValueKind kind, String keyAttribute) throws CommonWebException, Exception
	{
		
		// Applies the same validation and location rules as SetMKSStorageFlag, so reads hit the
		// path that was written. keyAttribute selects the leaf, for example MKSStorage or Stack,
		// giving a path such as MinValueEditionInfo.Stack.
		if (context != null && iobj != null && kind != null)
		{
			DataCollectServices services = new DataCollectServices();
			PPRCnxType cnxType = services.GetTypeOfCnx(iobj);
			if (cnxType == PPRCnxType.DCPR)
			{
				throw new Exception("ParameterMKSStorageFlagMngt.GetMKSStorageFlag - Storage Flag not supported for DCPR");
			}
			
			if ((cnxType == PPRCnxType.RP) && ((kind == PrmValueKind.Value)||(kind == PrmValueKind.CtrlMax)||(kind == PrmValueKind.CtrlMin)))
			{
				throw new Exception("ParameterMKSStorageFlagMngt.SetMKSStorageFlag - Value, CtrlMin and CtrlMax is not supported for RP");
			}
			
			String key = "";
			if (kind == PrmValueKind.Min)
			{
				key = _keyMinValueEditionInfo;
			}
			else if (kind == PrmValueKind.Max)
			{
				key =  _keyMaxValueEditionInfo;
			}
			else if (kind == PrmValueKind.Value)
			{
				key =  _keyValueEditionInfo;
			}
			else if (kind == PrmValueKind.CtrlMax)
			{
				key =  _keyMaxValueEditionInfo;
			}
			else if (kind == PrmValueKind.CtrlMin)
			{
				key =  _keyMinValueEditionInfo;
			}
			
			String extensionName = "";
			String viewName = "";
			
			if ((cnxType == PPRCnxType.RPP_Set)||(cnxType == PPRCnxType.RPP_Get))
			{
				if ((kind != PrmValueKind.CtrlMax) && (kind != PrmValueKind.CtrlMin))
				{
					// The target-values test runs at read time, so the extension consulted depends
					// on the object's current extensions, not on those present when the flag was
					// written.
					if (_HasTargetValues(context, iobj))
					{
						extensionName = "DELExtTargetValuesWithRangeAbstract";
						viewName = "V_TargetValuesMngt";
					}
					else
					{
						extensionName = "DELResourcePrmPlanAbstract";
						viewName = "V_PSTypeMagnitudeUnitOrFormat";
					}
				}
				else
				{
					extensionName = "DELExtControlLimitsAbstract";
					viewName = "V_ControlLimitsMngt";
				}
			}
			else if (cnxType == PPRCnxType.RP)
			{
				extensionName = "DELResourcePrmAbstract";
				viewName = "V_PSTypeMagnitudeUnitOrFormat";
			}
			
			// The value is cast to String; SetMKSStorageFlag stores it with
			// PPRJsonObjectType.String.
			String storeFlag = (String) i3DxJsonMngtServices.GetValueFromJsonObject(context, iobj, extensionName, viewName, key +"."+keyAttribute);
			return storeFlag;
		}
		else
		{
			throw new Exception("ParameterMKSStorageFlagMngt.GetMKSStorageFlag - input param should not be null");
		}
	
	}



}
