/*
 * Helpers over PPR data-collection objects: they test and remove extensions (business interfaces)
 * on business objects, convert values between units of a knowledge-dictionary magnitude, and
 * classify connection objects by their Oxid type. Extension lookups go from an INavBusObject to
 * its physical id, open a BusinessObject on it, scan its interfaces with _getExtension and close
 * it again. The unit helpers share one pattern: fetch the magnitude's units from the shared static
 * dictionary, sort them longest symbol first, and take the first unit whose symbol or name ends
 * the input. The only instance state is the logger, so instances can be created per call and hold
 * nothing between calls.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class DataCollectServices 
{
	private final XLogger       _log = XLoggerFactory.getXLogger(getClass());

	/**
	 * Fetched once at class load and shared by all instances; every type and unit lookup below
	 * goes through it.
	 */
	private static final IKweDictionary _kweDico = KweInterfacesServices.getKweDictionary();
	
	private static final String _DCPlanRow						= "PLMSpecifyHowToCollectDataCnx";
	private static final String _ResourceParameterPlanGet		= "DELResourcePrmPlanGET";
	private static final String _ResourceParameterPlanSet		= "DELResourcePrmPlanSET";
	private static final String _DELResourcePrmINPUT			= "DELResourcePrmINPUT";
	private static final String _DELResourcePrmOUTPUT			= "DELResourcePrmOUTPUT";

	/**
	 * GetTypeOfCnx maps each supported type name to one of these; both the INPUT and the OUTPUT
	 * parameter types map to RP.
	 */
	public enum PPRCnxType {DCPR, RPP_Get, RPP_Set, RP};
	
	
	
	

	/**
	 * hasExtension
	 * 
	 * @param context
	 * @param objList
	 * @param rootInterfaceName
	 * @return
	 * @throws Exception
	 */
	public List<Boolean> hasExtension(Context context, List<INavBusObject> objList, String rootInterfaceName) throws Exception 
	{
		_log.entry(new Object[] { objList, rootInterfaceName});
		
		List<Boolean> extensionList = null;
		
		// Returns one Boolean per input object, in input order. A null or empty list, or a null or
		// empty interface name, throws instead of returning an empty list.
		if ((null != objList) && (0 != objList.size()) && (null != rootInterfaceName) && !rootInterfaceName.isEmpty())
		{
			// Output list
			extensionList = new ArrayList<Boolean>();
			
			for (INavBusObject iObjectNav : objList)
			{
				// Oxid
				String sObxid = i3DxSymbolicLinkServices.getOxid(iObjectNav).getPhysicalid();
				// Setup.
				BusinessObject bo = new BusinessObject(sObxid);
				// Open the business object in the context
				bo.open(context);
				
				BusinessInterface interf = null;
				
				// extension search
				try
				{
					// Failures inside the search, including the throw when the object reports no
					// interface list, are swallowed and recorded as false, so one such object does
					// not abort the whole batch.
					interf = _getExtension(context, bo, rootInterfaceName);
				}
				catch (Exception e)
				{
					// Do Nothing
				}
				// clean bo
				bo.close(context);
				
				if (null == interf)
				{
					extensionList.add(false);
				}
				else
				{
					extensionList.add(true);
				}
			}
		}
		else
		{
			throw new Exception("DataCollectServices.hasExtension: invalid arguments - null INavBusObject or null root extension name");
		}
		
		return extensionList;
	}
	
	/**
	 * removeExtension
	 * 
	 * @param context
	 * @param iObjectNav
	 * @param rootInterfaceName
	 * @throws Exception
	 */
	public void removeExtension(Context context, INavBusObject iObjectNav, String rootInterfaceName) throws Exception 
	{
		_log.entry(new Object[] { iObjectNav, rootInterfaceName});
		
		// Unlike hasExtension, a missing matching interface is an error here. The finally block
		// closes the opened object whether removal succeeds or throws.
		if ((null != iObjectNav) && (null != rootInterfaceName) && !rootInterfaceName.isEmpty())
		{
			// Oxid
			String sObxid = i3DxSymbolicLinkServices.getOxid(iObjectNav).getPhysicalid();
			// Setup.
			BusinessObject bo = new BusinessObject(sObxid);
			// Open the business object in the context
			bo.open(context);
			try
			{
				// Only the first interface matching the root name is removed; any further matching
				// interfaces stay on the object.
				BusinessInterface interf = _getExtension(context, bo, rootInterfaceName);
				if (null == interf)
				{
					throw new Exception("DataCollectServices.removeExtension: not any interface found on this BO");
				}
				// remove
				bo.removeBusinessInterface(context, interf);
			}
			finally
			{
				// clean bo
				bo.close(context);
			}
		}
		else
		{
			throw new Exception("DataCollectServices.removeExtension: invalid arguments - null INavBusObject or null root extension name");
		}
	}
	
	
	/**
	 * _getExtension
	 * 
	 * @param context
	 * @param bo
	 * @param rootInterfaceName
	 * @return
	 * @throws Exception
	 */
	private BusinessInterface _getExtension(Context context, BusinessObject bo, String rootInterfaceName) throws Exception
	{
		_log.entry(new Object[] { bo, rootInterfaceName});
		
		BusinessInterface matchingBI = null;
		
		// Returns null when no interface matches, but throws when the object is null or reports no
		// interface list at all; hasExtension turns both outcomes into false.
		if (null != bo)
		{
			//  get Interface List
			BusinessInterfaceList lExtList = bo.getBusinessInterfaces(context);
			
			if (null != lExtList)
			{
				boolean notFound = true;
				
				int extSize = lExtList.size();
				
				// Stops at the first interface whose dictionary type passes
				// isaKindOf(rootInterfaceName), not at the first one whose name is equal.
				// Interfaces with an empty name or no dictionary type are skipped.
				for(int j=0; ((j<extSize) && notFound); j++)
				{
					BusinessInterface businessInterface = (BusinessInterface) lExtList.get(j);
					if (null != businessInterface)
					{
						String interfaceName = businessInterface.getName();
						if (null != interfaceName && !interfaceName.isEmpty())
						{
							// get type
							IKweType kwetypeInterf= _kweDico.findType(context,interfaceName);
							if (null != kwetypeInterf)
							{
								if (kwetypeInterf.isaKindOf(rootInterfaceName))
								{
									notFound = false;
									matchingBI = businessInterface;
								}
							}
						}
					}
				}
			}
			else
			{
				throw new Exception("DataCollectServices._getExtension: not any interface found on this BO");
			}
		}
		else
		{
			throw new Exception("DataCollectServices._getExtension: invalid arguments - null BusinessObject");
		}
		
		return matchingBI;
	}
	
	/**
	 * 
	 * @param iUnit
	 * @param sValue
	 * @return
	 * @throws Exception 
	 */
	public String convertToUnit(IKweUnit iUnit, String sValue) throws Exception 
	{
		// Parses sValue as a plain double, so text such as "12 mm" throws NumberFormatException
		// and null throws too. The parsed value goes through the unit's value, is rounded to 9
		// decimals half-up, and the result gets a space and the unit symbol appended.
		String valueConverted = "";
		
		if (null != iUnit)
		{
			double parseVal = Double.parseDouble(sValue);
			
			BigDecimal bd = BigDecimal.valueOf(iUnit.value(parseVal));
			// Example: 0.1234567895 rounds half-up to 0.123456790, which prints as 0.12345679, so
			// the result is "0.12345679 " followed by the symbol.
			bd = bd.setScale(9, BigDecimal.ROUND_HALF_UP);
			Double dValueConverted = bd.doubleValue();
			
			valueConverted = String.valueOf(dValueConverted).concat(" ").concat(iUnit.getSymbol());
		}
		else
		{
			throw new Exception("DataCollectServices.convertToUnit: IKweUnit is null");
		}
		
		return valueConverted;
	}
	
	/**
	 * 
	 * @param iUnit
	 * @param dValue
	 * @return
	 * @throws Exception 
	 */
	public Double convertToUnit(IKweUnit iUnit, double dValue) throws Exception 
	{
		// Same rounding as the String overload, without parsing and without the symbol; a null
		// unit throws instead of returning the 0.0 default.
		Double valueConverted = 0.0;
		
		if (null != iUnit)
		{
			BigDecimal bd = BigDecimal.valueOf(iUnit.value(dValue));
			bd = bd.setScale(9, BigDecimal.ROUND_HALF_UP);
			valueConverted = bd.doubleValue();
		}
		else
		{
			throw new Exception("DataCollectServices.convertToUnit: iUnit is null");
		}
		
		return valueConverted;
	}

	/**
	 * 
	 * @param sValue
	 * @param sMagnitude
	 * @return
	 * @throws Exception 
	 */
	public String convertToMKS(Context context, String sValue, String sMagnitude) throws Exception 
	{
		String valueConverted = "";
		
		if ((null != sValue) && (null != sMagnitude) 
				&& !sValue.isEmpty() && !sMagnitude.isEmpty())
		{
			// Trimmed so trailing spaces do not defeat the endsWith tests; the numeric part is
			// trimmed again after splitting.
			sValue = sValue.trim();
			boolean notFound = true;
			IKweMagnitude iMagnitude = _kweDico.findMagnitude(context, sMagnitude);
			if (null != iMagnitude)
			{
				IKweUnit[] tabUnits = iMagnitude.getUnits();
				if (null != tabUnits)
				{
					int unitSize = tabUnits.length;
					
					List<IKweUnit> unitList = new ArrayList<>();
					
					for (int i=0; i<unitSize; i++)
					{
						unitList.add(tabUnits[i]);
					}
					
					// Orders units longest symbol first, with ties in descending lexical order, so
					// the most specific symbol is tried first when several end the value. With
					// both mm and m present, "12 mm" matches mm rather than m.
					unitList.sort(new Comparator<IKweUnit>()
					{
						@Override
						public int compare(IKweUnit iUnit, IKweUnit iOtherUnit)
						{
							int res = 0;
							
							if ((null != iUnit) && (null != iOtherUnit))
							{
								// values
								String sSymbol = iUnit.getSymbol();
								String sOtherSymbol = iOtherUnit.getSymbol();
								
								int length = 0;
								int otherLength = 0;
								if (null != sSymbol)
								{
									length = sSymbol.length();
								}
								if (null != sOtherSymbol)
								{
									otherLength = sOtherSymbol.length();
								}
								
								if (otherLength > length)
								{
									res = 1;
								}
								else if (otherLength < length)
								{
									res = -1;
								}
								else
								{
									res = sOtherSymbol.compareTo(sSymbol);
								}
							}
							
							return res;
						}
						
					});
					
					for (int i = 0; (i<unitSize && notFound); i++)
					{
						IKweUnit iUnit = unitList.get(i);
						if (null != iUnit)
						{
							// values
							String sSymbol = iUnit.getSymbol();
							String sName = iUnit.getName();
							
							boolean boolSymbol = sValue.endsWith(sSymbol);
							boolean boolName = sValue.endsWith(sName);
							
							// check if the string contains one of unit name or symbol
							if (boolSymbol || boolName)
							{
								// The split point is the first occurrence of the symbol, or of the
								// name when the symbol does not occur. It must be above 0 so that
								// some text precedes the unit; otherwise the next unit is tried.
								// Example: "12 mm" gives index 3, substring "12 ", value 12, which
								// is handed to the unit's convert.
								int indexUnit = sValue.indexOf(sSymbol);
								if (indexUnit < 0)
								{
									indexUnit = sValue.indexOf(sName);
								}
								
								// index should be positive  and cannot be 0
								if (indexUnit > 0)
								{
									notFound = false;
								String sDoubleVal = sValue.substring(0, indexUnit);
								double valueDo = Double.parseDouble(sDoubleVal.trim());
								valueConverted = String.valueOf(iUnit.convert(valueDo));
								}
							}
						}
					}
				}
			}
			// Reached when no unit ends the value with text before it, or when the magnitude or
			// its unit list is missing.
			if(notFound)
			{
				throw new Exception("DataCollectServices.convertToMKS" + " - " 
									+ "invalid input value: a double with or without a unit is expected");
			}
		}
		else
		{
			throw new Exception("DataCollectServices.convertToMKS" + " - " 
					+ "invlaud inputs: objects are null");
		}
		
		
		return valueConverted;
	}
	
	/**
	 * convertToMKS
	 * 
	 * @param context
	 * @param dValue
	 * @param sMagnitude
	 * @param sUnit
	 * @return
	 * @throws Exception
	 */
	public double convertToMKS(Context context, double dValue, String sMagnitude, String sUnit) throws Exception 
	{
		// Here the unit comes separately and is matched only against unit symbols. dValue is
		// replaced by the first matching unit's convert result, and a missing magnitude or no
		// match throws.
		if ((null != sMagnitude) && (null != sUnit) 
				&& !sMagnitude.isEmpty() && !sUnit.isEmpty())
		{
			boolean notFound = true;
			IKweMagnitude iMagnitude = _kweDico.findMagnitude(context, sMagnitude);
			if (null != iMagnitude)
			{
				IKweUnit[] tabUnits = iMagnitude.getUnits();
				if (null != tabUnits)
				{
					int unitSize = tabUnits.length;
					
					List<IKweUnit> unitList = new ArrayList<>();
					
					for (int i=0; i<unitSize; i++)
					{
						unitList.add(tabUnits[i]);
					}
					
					unitList.sort(new Comparator<IKweUnit>()
					{
						@Override
						public int compare(IKweUnit iUnit, IKweUnit iOtherUnit)
						{
							int res = 0;
							
							if ((null != iUnit) && (null != iOtherUnit))
							{
								// values
								String sSymbol = iUnit.getSymbol();
								String sOtherSymbol = iOtherUnit.getSymbol();
								
								int length = 0;
								int otherLength = 0;
								if (null != sSymbol)
								{
									length = sSymbol.length();
								}
								if (null != sOtherSymbol)
								{
									otherLength = sOtherSymbol.length();
								}
									
								if (otherLength > length)
								{
									res = 1;
								}
								else if (otherLength < length)
								{
									res = -1;
								}
								else
								{
									res = sOtherSymbol.compareTo(sSymbol);
								}
							}
							
							return res;
						}
						
					});
					
					for (int i = 0; (i<unitSize && notFound); i++)
					{
						IKweUnit iUnit = unitList.get(i);
						// Matching uses endsWith, so sUnit may be a longer string ending in the
						// symbol; the longest-first order makes mm win over m.
						if (null != iUnit && sUnit.endsWith(iUnit.getSymbol()))
						{
							notFound = false;
							dValue = iUnit.convert(dValue);
						}
					}
				}
			}
			if(notFound)
			{
				throw new Exception("DataCollectServices.convertToMKS" + " - " 
									+ "invalid input value: a double with or without a unit is expected");
			}
		}
		else
		{
			throw new Exception("DataCollectServices.convertToMKS" + " - " 
					+ "invlaud inputs: objects are null");
		}
		
		return dValue;
	}

	/**
	 * 
	 * @param context
	 * @param value
	 * @param sMagnitude
	 * @param sUnit
	 * @return
	 * @throws Exception 
	 */
	public boolean isRightUnit(Context context, String value, String sMagnitude, String sUnit) throws Exception 
	{
		// Returns true only when the first unit, in longest-symbol order, whose symbol or name
		// ends value is the same unit, by name, as sUnit. sUnit is looked up by name first, then
		// by symbol. The search stops at that first match, so another unit there gives false
		// without trying further units; an unknown magnitude or no match also gives false.
		boolean notFound = true;
		IKweMagnitude iMagnitude = _kweDico.findMagnitude(context, sMagnitude);
		if (null != iMagnitude)
		{
			IKweUnit[] tabUnits = iMagnitude.getUnits();
			if (null != tabUnits)
			{
				int unitSize = tabUnits.length;
				
				List<IKweUnit> unitList = new ArrayList<>();
				
				for (int i=0; i<unitSize; i++)
				{
					unitList.add(tabUnits[i]);
				}
				
				unitList.sort(new Comparator<IKweUnit>()
				{
					@Override
					public int compare(IKweUnit iUnit, IKweUnit iOtherUnit)
					{
						int res = 0;
						
						if ((null != iUnit) && (null != iOtherUnit))
						{
							// values
							String sSymbol = iUnit.getSymbol();
							String sOtherSymbol = iOtherUnit.getSymbol();
							
							int length = 0;
							int otherLength = 0;
							if (null != sSymbol)
							{
								length = sSymbol.length();
							}
							if (null != sOtherSymbol)
							{
								otherLength = sOtherSymbol.length();
							}
								
							if (otherLength > length)
							{
								res = 1;
							}
							else if (otherLength < length)
							{
								res = -1;
							}
							else
							{
								res = sOtherSymbol.compareTo(sSymbol);
							}
						}
						
						return res;
					}
					
				});
				
				for (int i = 0; (i<unitSize && notFound); i++)
				{
					IKweUnit iUnit = unitList.get(i);
					if (null != iUnit)
					{
						// values
						String sSymbol = iUnit.getSymbol();
						String sName = iUnit.getName();
						
						boolean boolSymbol = value.endsWith(sSymbol);
						boolean boolName = value.endsWith(sName);
						
						// check if the string contains one of unit name or symbol
						if (boolSymbol || boolName)
						{
							notFound = false;
							IKweUnit iNeededKweUnit = _kweDico.findUnit(context, sUnit);
							if (null == iNeededKweUnit)
							{
								iNeededKweUnit = _kweDico.findUnitBySymbol(context, sUnit);
							}
							
							if (null != iNeededKweUnit && iUnit.getName().equals(iNeededKweUnit.getName()))
							{
								return true;
							}
							
							
						}
					}
				}
			}
		}
		return false;
	}
	
	
  	/**
  	 * Classifies by the type in the object's Oxid. Any type other than the five listed throws, as
  	 * does an object without an Oxid (through getOxid).
  	 */
  	public PPRCnxType GetTypeOfCnx(INavBusObject iobj)throws CommonWebException, Exception 
	{
		String type = getOxid(iobj).getType();
		
		if (_DCPlanRow.equals(type))
		{
			return PPRCnxType.DCPR;
		}
		else if (_ResourceParameterPlanGet.equals(type))
		{
			return PPRCnxType.RPP_Get;
		}
		else if (_ResourceParameterPlanSet.equals(type))
		{
			return PPRCnxType.RPP_Set;
		}
		else if (_DELResourcePrmINPUT.equals(type))
		{
			return PPRCnxType.RP;
		}
		else if (_DELResourcePrmOUTPUT.equals(type))
		{
			return PPRCnxType.RP;
		}
		else
		{
			throw new Exception("ParameterMKSStorageFlagMngt.GetTypeOfCnx - input param is unsuported type");
		}
	}

	private Oxid getOxid(INavBus iObjectNav)throws CommonWebException
	{
		Oxid oid = null;
		
		// Only objects implementing IOxIdentifiable carry an Oxid. Null input, other
		// implementations and a null Oxid all end in CommonWebException, so callers never receive
		// null.
		if (null != iObjectNav && iObjectNav instanceof IOxIdentifiable)
		{
			oid = ((IOxIdentifiable)iObjectNav).getOxid();	
		}
		
		if (null == oid)
		{
			throw new CommonWebException("Unable to get the Oxid of this object");
		}
		
		return oid;
	}
  	
}
