/*
 * Finds the objects reached from operations, parameter plans, resource connections, resources and
 * parameter lists, and returns them either keyed by the input objects or in lists aligned with
 * them. Most queries first check their input. They then run a NavigationTemplates or
 * CapableAndAllocatedResourceNav navigation and drop rows whose kind is connection. Some also
 * order the remaining rows by the numeric V_CnxTreeOrder attribute through the shared comparator.
 * Surviving physical-id/kind rows become navigation objects or connections through
 * createNavBusObjectsFromMapList and createNavBusConnectionsFromMapList. Those converters use the
 * Oxid service and navigation bus provider that the constructor looks up. The private helpers read
 * physical id and type from an object's Oxid and test type inheritance through the dictionary.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.templates.services.NavigationTemplates;
import com.lanvebex.vplm.CapableAndAllocatedResourceAuthAndNav.implementation.CapableAndAllocatedResourceNav;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * i3Dx internal navigation sevices for resource parameter purpose<BR>
 * <li>Get the parameter plan for an operation</li><br>
 * <li>Get the parameters from a parameter plan</li><br>
 * <li>Get the pointed resources from a resource connection</li>
 * 
 */

public class i3DxNavigationSevicesForResourceParameter {

    private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());

    /**
     * Static, so one dictionary is shared by every instance; it answers the isKindOf checks in
     * _checkType, GetParameterListsFromRsc and GetParametersFromParameterList.
     */
    private static final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();

    /**
     * Set in the constructor and used only by the two map-list converters to turn physical ids and
     * kinds into Oxids.
     */
    private IOxidService _oxidservice = null;
    /**
     * Set in the constructor; the converters use it to build navigation objects and connections
     * from the Oxids.
     */
    private INavBusProvider _navbusProvider = null;

    /**
     * Orders row maps by their V_CnxTreeOrder value; built once in the constructor and reused by
     * both parameter-plan and parameter queries.
     */
    private Comparator<Map<String, Object>> _comp = null;

    private static final String _type_HeaderOperationReference = "DELLmiHeaderOperationReference";
    public static final String _typeParamPlanRef = "DELResourceParameterPlanReference";
    private static final String _type_ParamPlanInst = "DELResourceParameterPlanInstance";
    public static final String _typeRscParamGet = "DELResourcePrmPlanGET";
    public static final String _typeRscParamSet = "DELResourcePrmPlanSET";
    /**
     * getPointedResources follows only connections whose Oxid type is one of these two; any other
     * connection yields an empty list at its position.
     */
    public static final String _typeRscCnx1 = "DELAsmProcessCanUseCnx";
    public static final String _typeRscCnx2 = "SecondaryCandidateResourceLink";
    
    private static final String _type_OperationRoot = "DELLmiOperationReference";
    
    /**
     * Attribute holding a connection's tree position as a decimal string; _getParameters selects
     * it so that _comp has something to compare.
     */
    private static final String _TreeOrder = "V_CnxTreeOrder";
    
    /**
     * Owner relationship path: traversed as an inverse relation when listing parameters of a plan,
     * forward in PRIVATE_getCnxUnderRef, and inversely to find link owners in
     * getCapRscLinkThatLinksBothOcc.
     */
    private static final String _RelPLMConnection_Owner= "VPLMrel/PLMConnection/V_Owner";
    
    private static final String _PID = "physicalid";
    private static final String _Kind = "kind";
    private static final String _Type = "type";
    private static final String _Name = "name";
    
    /**
     * Values of the kind column: rows marked connection are filtered out before object conversion,
     * and the connection converter refuses rows marked businessobject.
     */
    private static final String _Connection= "connection";
    private static final String _BusinessObject= "businessobject";
    

    /*******************************************************
     *  Constructor
     ********************************************************/
    public i3DxNavigationSevicesForResourceParameter() {
        // Any exception during lookup is only printed; the constructor still returns, leaving
        // unset whichever of the fields below had not yet been assigned.
        try {
        	
        	_oxidservice = IdentificationServicesProvider.getOxidService();
            _navbusProvider = NavigationServicesProvider.getNavBusProvider();
            
            // Positions are parsed as doubles, so ordering is numeric rather than textual: "10"
            // sorts after "9", and "2.5" sorts between "2" and "3".
            _comp = new Comparator<Map<String, Object>>() {

                @Override
                public int compare(Map<String, Object> elt1, Map<String, Object> elt2) {

                    // if no objects, we accept it...
                    if (null == elt1 && null == elt2) {
                        return 0;
                    }

                    // The values are cast to String, so the tree order must be stored as text in
                    // the row map.
                    String pos1 = (String) elt1.get(_TreeOrder);
                    String pos2 = (String) elt2.get(_TreeOrder);

                    // If we don't have a position here either, we accept as well...
                    if (null == pos1 || pos1.isEmpty() || null == pos2 || pos2.isEmpty()) {
                        return 0;
                    }


                    // Example: pos1 "3" and pos2 "1.5" give 3.0 and 1.5, so the method returns 1
                    // and the first row sorts after the second.
                    double o1 = Double.parseDouble(pos1);
                    double o2 = Double.parseDouble(pos2);

                    // Returns only -1, 0 or 1; comparing with == means two positions equal as
                    // doubles, such as "2" and "2.0", are treated as the same slot.
                    return (o1 == o2) ? 0 : (o1 > o2) ? 1 : -1;
                }
            };

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one list per input connection at the same index, holding the resources that the
     * connection points to; an empty inner list means the connection was not of an accepted type
     * or pointed at nothing usable.
     */
    public List<List<INavBusObject>> getPointedResources(final Context context,final List<INavBusObject> iResCnxList) throws Exception 
    {
        _log.entry(new Object[] {iResCnxList});
        // Null or empty input is rejected before any navigation, so the result is never an empty
        // outer list.
        if (null == iResCnxList || iResCnxList.isEmpty()) {
            throw new Exception("i3DxNavigationSevicesForResourceParameter.getPointedResources - Wrong input: the Resource Connection cannot be null");
        }

        // Built once per call and consulted for every connection through indexOf, where -1 means
        // the type is not accepted.
        StringList acceptedTypes = StringList.create(new String[] {_typeRscCnx1, _typeRscCnx2});
        List<List<INavBusObject>> toreturn = new ArrayList<List<INavBusObject>>();
        CapableAndAllocatedResourceNav car = new CapableAndAllocatedResourceNav();
		try {
			// One batched call for all connections; the loop below pairs its results with the
			// inputs by index, so it must return exactly one entry per connection in input order.
			List<LinkRelationInformation> resources = car.getResourceRefORPathofInstList(context, iResCnxList, new boolean[]{false, false, false}); 
			// A count mismatch would break the index pairing, so the whole call fails instead of
			// returning misaligned lists.
			if (iResCnxList.size() != resources.size()) {
				throw new Exception("i3DxNavigationSevicesForResourceParameter.getPointedResources - Retrieving the resources from their connection failed");
			}

			int iSize = iResCnxList.size();
			for (int i=0; i<iSize; i++) {
				List<INavBusObject> resourceToAdd = new ArrayList<INavBusObject>();
				LinkRelationInformation lri = resources.get(i);
				//Retrieves the resource from the connection itself
				INavBusObject inav = iResCnxList.get(i);
				// A null entry or one without an Oxid is not skipped from the result; it still
				// gets an empty list so later positions stay aligned.
				if (null != inav && inav instanceof IOxIdentifiable) {
					Oxid connectionOxid = ((IOxIdentifiable)inav).getOxid();
					// Only the Oxid's type is checked, not dictionary inheritance, so a subtype of
					// the accepted connection types is not followed.
					if (null != connectionOxid && -1 != acceptedTypes.indexOf(connectionOxid.getType())) {
						//Retrieving the pointed resources
						List<List<INavBus>> pointed = lri.getPointedObjects();
						for (List<INavBus> path : pointed) {
							int pathsize = path.size();
							if (pathsize > 0) {
								// Each pointed path runs from the connection towards the resource,
								// and only its last element is kept; for a path [A, B, R] the
								// result gains R, while empty paths and ends that are not
								// INavBusObject are ignored.
								INavBus target = path.get(pathsize-1);
								if (target instanceof INavBusObject) {
									resourceToAdd.add((INavBusObject)target);
								}
							}
						}
					}
				}
				// Added for every index, filled or not, which keeps the output the same length as
				// the input.
				toreturn.add(resourceToAdd);
			}
		} catch (CommonWebException e) {
			// Only CommonWebException is logged before rethrowing; the plain Exceptions thrown
			// above propagate without this log entry.
			_log.catching(e);
			throw e;
		}
        
        return toreturn;
    }
    
    /**
     * Maps each operation reference to its parameter plans, sorted by tree order; every input
     * element, including a null one, ends up as a key, with an empty list when nothing was found.
     */
    public Map<INavBusObject, List<INavBusObject>> getParameterPlans(final Context context,final List<INavBusObject> iOperationReferences) throws Exception
    {
        _log.entry(new Object[] {iOperationReferences});
        // An empty input is refused rather than answered with an empty map.
        if (null == iOperationReferences || iOperationReferences.isEmpty()) {
            throw new Exception("i3DxNavigationSevicesForResourceParameter.getParameterPlans - invalid inputs: iOperationReferences null or empty");
        }

        Map<INavBusObject, List<INavBusObject>> toReturn = new HashMap<INavBusObject, List<INavBusObject>>();
        
        //Retrieve all ParameterPlans
        for (INavBusObject iOpeRef : iOperationReferences) {
        	// Set only when plans were found and converted, so every path that finds nothing falls
        	// through to the empty-list entry below.
        	boolean isFilled = false;
        	if (null != iOpeRef) {
        		String iOpePid = _getPID(iOpeRef);
        		//checking if is an operation root
                if (_checkType(context, iOpeRef, StringList.create(new String[] {_type_OperationRoot}))) {
                	
                	// One-level expand from the operation: the plan reference type goes in the
                	// first relation filter list and the plan instance type in the second, and
                	// both sides select pid, kind, type and name.
                	List<String> expand_relsdir = new ArrayList<String>();
                	List<String> expand_relsinv = new ArrayList<String>();
                	List<String> types_dir = new ArrayList<String>();
                	List<String> types_inv = new ArrayList<String>();
                	
                	expand_relsdir.add(_typeParamPlanRef);
                	expand_relsinv.add(_type_ParamPlanInst);
                	
                	types_dir.add(_PID);
                	types_dir.add(_Kind);
                	types_dir.add(_Type);
                	types_dir.add(_Name);
                	
                	types_inv.add(_PID);
                	types_inv.add(_Kind);
                	types_inv.add(_Type);
                	types_inv.add(_Name);
                	
                	
                	// The call receives the operation's physical id as read by _getPID, which is
                	// the empty string when the object has no Oxid.
                	List<Map<String, Object>> parameterplans = NavigationTemplates.expand(context, iOpePid, true, false, (short) 1, expand_relsdir, expand_relsinv, types_dir, types_inv);
                	if (null != parameterplans) {
                		int size = parameterplans.size();
                		if (size > 0) {
                			List<Map<String, Object>> toRetrieve = null;
                			for (int i=0; i<size; i++) {
                				Map<String, Object> parameterInfos = parameterplans.get(i);
                				if (null != parameterInfos) {
                					//Check if the objects are Connections (relations) or not
                					String kind = (String)parameterInfos.get(_Kind);
                					// Rows with no kind, an empty kind or kind connection are
                					// dropped; only business-object rows reach the converter,
                					// which would otherwise throw on a connection row.
                					if (null != kind && !kind.isEmpty() && !kind.equals(_Connection)) {
                						if (null == toRetrieve) {
                							toRetrieve = new ArrayList<Map<String, Object>>();
                						}
                						toRetrieve.add(parameterInfos);
                					}
                				}
                			}
                			// toRetrieve is created lazily, so null here means every row was a
                			// connection or lacked a kind, and the operation gets the empty list
                			// instead.
                			if (null != toRetrieve) {
                				//There is everything inside this list: We sort the elements
                				toRetrieve.sort(_comp);
                				//Creates the navbusobject 
                				List<INavBusObject> iParamPlans = createNavBusObjectsFromMapList(context, toRetrieve);
                				isFilled = true;
                				toReturn.put(iOpeRef, iParamPlans);
                			}
                		}
                	}
                	
                }
        	}
        	
        	//There is nothing valuable for this iOpeRef -> we put an empty list
        	if (!isFilled) {
        		// A null operation reference becomes a null key, which HashMap accepts; repeated
        		// references simply overwrite their earlier entry.
        		toReturn.put(iOpeRef, new ArrayList<INavBusObject>());
        	}
        }
        
        return toReturn;
    }
    
    /**
     * Same lookup as the private list overload, always sorting each plan's parameters by tree
     * order.
     */
    public Map<INavBusObject, List<INavBusObject>> getResourceParametersFromPrmPlan(final Context context,final List<INavBusObject> iParameterPlan) throws Exception
    {
        _log.entry(new Object[] {iParameterPlan});
        return _getParameters(context, iParameterPlan, true);
    }
    
    /**
     * returns the list of all resource parameter lists attached to a resource
     * 
     * This method returns a Map
     *    - Key : Resource Object passed as argument     
     *    - Value : Map of the resource parameter lists attached to the Key resource, or null if none is found
     *             - Key is the ResourceParameterList Object
     *             - Value is the ResourceParameterList Connection
     *
     * @param context          
     * @param ResourceObjectList List of resource objects to navigate from
     * @return Map<INavBusObject, Map<INavBusObject, INavBusConnection>> Map of all resource parameter lists attached to the resource objects.
     * @throws CommonWebException on null, empty or wrongly typed inputs
     * @throws Exception 
     */
    public Map<INavBusObject, Map<INavBusObject, INavBusConnection>>  GetParameterListsFromRsc(Context context, List<INavBusObject> ResourceObjectList) throws CommonWebException, Exception
    {
        // Both checks throw the same message, so callers cannot tell a null context from an empty
        // list.
        if (context == null)
        {
            throw new CommonWebException("[VPLMRscParameterListMngt::GetParameterLists] : Null or empty input arguments");
        }
        if (ResourceObjectList == null || ResourceObjectList.isEmpty())
        {
            throw new CommonWebException("[VPLMRscParameterListMngt::GetParameterLists] : Null or empty input arguments");
        }
        
        // Validation runs over the whole list before any navigation, so one null or wrongly typed
        // resource fails the call with no partial result.
        for (int i=0;i<ResourceObjectList.size();i++)
        {
        	INavBusObject Resource = ResourceObjectList.get(i);
        	if (Resource == null)
        	{
        		throw new CommonWebException("[VPLMRscParameterListMngt::GetParameterLists] : null input argument");
        	}
            String type = _getType(Resource);
            IPLMDictionaryPublicClassItf klass=_dico.getClass(context,type);
            // Type acceptance uses dictionary inheritance: any type that is a kind of VPMReference
            // passes, and a type unknown to the dictionary is refused.
            if (null == klass || ! klass.isKindOf(context,"VPMReference"))
            {
        	throw new CommonWebException("[VPLMRscParameterListMngt::GetParameterLists] : input argument is not of right type");   
            }
        }
        
        // Each valid resource becomes a key; its value is a map from parameter list to the
        // connection that attaches it, or null when nothing usable was found.
        Map<INavBusObject, Map<INavBusObject, INavBusConnection>> ToReturn = new HashMap<INavBusObject, Map<INavBusObject, INavBusConnection>>();
        
        // Keeps track of the null inputs
        List<INavBusObject> TempObjectList = new ArrayList<INavBusObject>();
        
        for (int i=0;i<ResourceObjectList.size();i++)
        {
        	INavBusObject Resource = ResourceObjectList.get(i);
        	if (Resource == null)
        	{
        		TempObjectList.add(null);
        	}
        	else
        	{
        		// Navigation is done one resource at a time with a single-element pid list, so
        		// only the first outer result entry is read below.
        		String Resource_ID = _getPID(Resource);
        		List<String> listRefPIDs = new ArrayList<String>();
        		listRefPIDs.add(Resource_ID);
        		
        		List<String> selectRepInstAttr = new ArrayList<String>();
        		selectRepInstAttr.add(_PID);
        		selectRepInstAttr.add(_Kind);
        		selectRepInstAttr.add(_Type);
        		
        		// Navigate from the resource reference to its parameter lists, keeping the connection infos
        		List<List<Map[]>> resultirdr = NavigationTemplates.getDirectBusinessObjectsToBusinessObjectsWithRelInfos(context, listRefPIDs,"DELResourceParameterListRel","DELResourceParameterListReference",selectRepInstAttr,selectRepInstAttr);
        		
	            // Any of three empty cases, namely no outer result, no first entry or an empty
	            // first entry, stores null for the resource rather than an empty map.
	            if (resultirdr != null && resultirdr.size()>0)
	            {
	        	List<Map[]> secondlevelresultirdr = resultirdr.get(0);
	        	
	        	if (secondlevelresultirdr != null && secondlevelresultirdr.size()>0)
	        	{
	        	    List<Map<String, Object>> parameterListInfos = new ArrayList<Map<String, Object>>();
	        	    List<Map<String, Object>> connectionInfos = new ArrayList<Map<String, Object>>();
	        	    
	        	    // First element is the connection, second one is the parameter list
	        	    for (Map[] relMap: secondlevelresultirdr)
	        	    {
	        		// A pair is kept only when both sides are present, so the two info lists grow
	        		// together and index j in one matches index j in the other.
	        		if (relMap[0] != null &&  relMap[1] != null)
	        		{
	        		    connectionInfos.add(relMap[0]);
	        		    parameterListInfos.add(relMap[1]);
	        		}
	        	    }
	        	    
	        	    // Objects and connections are converted separately and paired again by
	        	    // position, which holds only if neither converter drops a row.
	        	    List<INavBusObject> ParameterListList = this.createNavBusObjectsFromMapList(context, parameterListInfos);
	        	    List<INavBusConnection> ParameterListConnList = this.createNavBusConnectionsFromMapList(context, connectionInfos);
	        	    
	        	    Map<INavBusObject, INavBusConnection> parameterListatRsc = new HashMap<INavBusObject, INavBusConnection>();
	        	    // When the two converted lists differ in length, for example three lists but
	        	    // two connections, the pairing cannot be trusted and the resource is mapped to
	        	    // null.
	        	    if (ParameterListList != null && ParameterListList.size()>0 && ParameterListConnList !=null && ParameterListConnList.size()>0
	        		    && ParameterListConnList.size() == ParameterListList.size())
	        	    {
	        		for (int j=0;j<ParameterListList.size();j++)
	        		{
	        		    parameterListatRsc.put(ParameterListList.get(j), ParameterListConnList.get(j));
	        		}
	        		ToReturn.put(Resource, parameterListatRsc);
	        	    }
	        	    else
	        	    {
	        		// Also reached when conversion yields null or empty lists, so null covers both
	        		// "nothing attached" and "could not convert".
	        		ToReturn.put(Resource, null);
	        	    }
	        	}
	        	else
	        	{
	        	    ToReturn.put(Resource, null);
	        	}
	            }
	            else
	            {
	        	ToReturn.put(Resource, null);
	            }
        	}
        }
        return ToReturn;
    }

    /**
     * Maps each parameter list reference to the parameters it owns, found through the owner
     * relationship and limited to types under DELResourcePrmAbstract.
     */
    public Map<INavBusObject, List<INavBusObject>> GetParametersFromParameterList(Context context, List<INavBusObject> ParameterListTarget) throws CommonWebException, Exception
    {
        if (context == null)
        {
            throw new CommonWebException("[VPLMRscParameterListMngt::GetParameters] : Null or empty input arguments");
        }
        if (ParameterListTarget == null || ParameterListTarget.isEmpty())
        {
            throw new CommonWebException("[VPLMRscParameterListMngt::GetParameters] : Null or empty input arguments");
        }
        
        List<String> paramRefList = new ArrayList<String>();
        // Validation checks every entry before any navigation: nulls and types that are not a kind
        // of DELResourceParameterListReference fail the whole call.
        for (int i=0;i<ParameterListTarget.size();i++)
        {		
        	INavBusObject ParamList = ParameterListTarget.get(i);
        	if (ParamList == null)
        	{
        		throw new CommonWebException("[VPLMRscParameterListMngt::GetParameters] : null input argument");
        	}

        	String pid = _getPID(ParamList);
        	paramRefList.add(pid);

        	String type = _getType(ParamList);

        	IPLMDictionaryPublicClassItf klass=_dico.getClass(context,type);
        	// A type the dictionary does not know gives a null class and is refused the same way
        	// as a wrong type.
        	if (null == klass || ! klass.isKindOf(context, "DELResourceParameterListReference")) {
        		throw new CommonWebException("[VPLMRscParameterListMngt::GetParameters] : input argument is not of right type");   
        	}
        }
        
        Map<INavBusObject, List<INavBusObject>> ToReturn = new HashMap<INavBusObject, List<INavBusObject>>();
        
        // Each list is navigated separately; PRIVATE_getCnxUnderRef always returns a list, so
        // values here are never null but may be empty.
        for (int i=0;i<ParameterListTarget.size();i++)
        {
        	INavBusObject ParamList = ParameterListTarget.get(i);
        	// Parameters owned by the given parameter list
        	List<INavBusObject> Parameters= PRIVATE_getCnxUnderRef(context,ParamList,"DELResourcePrmAbstract");
        	// A parameter list given twice is navigated twice and its key simply keeps the later
        	// identical result.
        	ToReturn.put(ParameterListTarget.get(i), Parameters);
        }
        return ToReturn;
    }

    
    
    //INTERNAL

    private Map<INavBusObject,List<INavBusObject>> _getParameters(final Context context,final List<INavBusObject> iParameterPlan,boolean TreeOrderForResPrm) throws Exception 
    {
        // The map is created on the first element, and the list is known to be non-empty, so a
        // normal return always gives a non-null map.
        Map<INavBusObject,List<INavBusObject>> toreturn = null;
        //Test the inputs
        if (null == iParameterPlan || 0 == iParameterPlan.size()) {
            throw new Exception("i3DxNavigationSevicesForResourceParameter._getParameters - invalid arguments: iParameterPlan null or empty");
        }

        for (INavBusObject inav : iParameterPlan) {
            // Duplicates are detected with equals through indexOf and lastIndexOf; the first
            // repeated element aborts the call even if earlier plans were already navigated.
            if (iParameterPlan.indexOf(inav) != iParameterPlan.lastIndexOf(inav)) {
                throw new Exception("i3DxNavigationSevicesForResourceParameter._getParameters - Duplicates are not allowed in the list of iParameterPlan");
            }
            // The value stored may be null when a plan has no Oxid or no non-connection rows.
            List<INavBusObject> iParamRef = _getParameters(context,inav,TreeOrderForResPrm );
            if (null == toreturn) {
                toreturn = new HashMap<INavBusObject,List<INavBusObject>>();
            }
            toreturn.put(inav, iParamRef);
        }
        return toreturn;
    }
    
    
    /**
     * Lists the parameters under one plan: follows the GET and SET plan relations directly and the
     * owner relation inversely, keeps business-object rows, optionally orders them, and converts
     * them; returns null for a null plan, a plan without Oxid, or a plan with no rows.
     */
    private List<INavBusObject> _getParameters(final Context context,final INavBusObject iParameterPlan,boolean TreeOrderForResPrm) throws Exception
    {
        _log.entry(new Object[] {iParameterPlan,TreeOrderForResPrm});
        try {
        	List<INavBusObject> toreturn = null;
        	if (null != iParameterPlan && iParameterPlan instanceof IOxIdentifiable) {
        		Oxid plan_oxid = ((IOxIdentifiable)iParameterPlan).getOxid();

        		//Verifications
        		if (null != plan_oxid) {

        			// The physical id is read straight from the Oxid rather than through _getPID,
        			// so the instanceof and null checks above guard it.
        			String plan_pid = plan_oxid.getPhysicalid();

        			List<String> relationsdir = new ArrayList<String>();
        			List<String> relationsinv = new ArrayList<String>();
        			List<String> typesdir = new ArrayList<String>();
        			List<String> typesinv = new ArrayList<String>();

        			// Both GET and SET relation types are followed, so input and output parameters
        			// come back together in one list.
        			relationsdir.add(_typeRscParamGet);
        			relationsdir.add(_typeRscParamSet);
        			relationsinv.add(_RelPLMConnection_Owner);

        			typesdir.add(_PID);
        			typesdir.add(_Kind);
        			typesdir.add(_Type);
        			typesdir.add(_Name);

        			typesinv.add(_PID);
        			typesinv.add(_Kind);
        			typesinv.add(_Type);
        			typesinv.add(_Name);

        			// These extra attributes are selected only on the direct side; the inverse
        			// side keeps the four basic columns.
        			typesdir.add("V_PSRichText");
        			typesdir.add("V_PSTypeMagnitudeUnitOrFormat");
        			typesdir.add("RepoPrivilege");
        			typesdir.add("StreamDescriptors");
        			typesdir.add("C_updatestamp");
        			typesdir.add("V_Name");
        			typesdir.add("V_isUptodate");
        			typesdir.add("PLM_ExternalID");
        			typesdir.add("V_description");
        			typesdir.add("V_discipline");
        			typesdir.add("V_usage");
        			typesdir.add("V_nature");
        			typesdir.add("V_CustoDiscipline");
        			typesdir.add("V_sec_level");
        			typesdir.add("workspaceid");
        			typesdir.add("V_isVPLMControlled");
        			// Selected so that _comp can order the returned rows; without it every
        			// comparison would return 0 and the navigation order would stand.
        			typesdir.add(_TreeOrder);

        			// Depth 1 keeps the navigation to objects directly under the plan.
        			List<Map<String, Object>> parameterRows = NavigationTemplates.expand(context, plan_pid, true, false, (short) 1, relationsdir, relationsinv, typesdir, typesinv);

        			if (null != parameterRows) {
        				int size = parameterRows.size();
                            if (size > 0) {
			            	List<Map<String, Object>> toRetrieve = null;
			            	for (int i=0; i<size; i++) {
				                    Map<String, Object> parameterInfos = parameterRows.get(i);
				                    if (null != parameterInfos) {
				                        //Check if the objects are Connections (relations) or not
				                        String kind = (String)parameterInfos.get(_Kind);
				                        // Connection rows are removed here because
				                        // createNavBusObjectsFromMapList throws on a row whose
				                        // kind is connection.
				                        if (null != kind && !kind.isEmpty() && !kind.equals(_Connection)) {
				                    	//Retrieved object is not a connection
				                    	if (null == toRetrieve) {
				                    	    toRetrieve = new ArrayList<Map<String, Object>>();
				                    	}
				                    	toRetrieve.add(parameterInfos);
				                        }
				                    }
				            		}
			            	/// There is anything inside this list: We sort the elements
			            	if(TreeOrderForResPrm && null != toRetrieve)
			            	{
			            	    	// Sorting happens only when the caller asks for tree order and
			            	    	// at least one row survived.
			            	    	toRetrieve.sort(_comp);
			            	}
			            	/// Creates the navbusobject              	
			            	toreturn = createNavBusObjectsFromMapList(context, toRetrieve);
			            	
                            }
        			}
        			
        		}
        	}

        	// When every row was filtered out, toRetrieve is null and the converter returns null,
        	// so callers can receive null rather than an empty list.
        	return toreturn;
        }
        catch (Exception e) {
        	_log.catching(e);
        	// Every failure, including CommonWebException, is rethrown as a plain Exception whose
        	// message carries the original one, so the original exception type is not kept.
        	throw new Exception("i3DxNavigationSevicesForResourceParameter._getParameters Exception error\n" + e.getMessage());
        }
    }

    /**
     * 
     * @param context
     * @param iListMapToFill
     * @return the filled list
     * @throws Exception
     */
    public List<INavBusObject> createNavBusObjectsFromMapList(final Context context,final List<Map<String,Object>> iListMapToFill) throws Exception {
        // Returns null for null or empty input; otherwise a list in the Oxid service's returned
        // order, holding only the rows that had both pid and kind and resolved to business-object
        // Oxids.
        _log.entry(new Object[] {iListMapToFill});
        List<INavBusObject> toReturn = null;
        
        //Do the job
        if (null != iListMapToFill) {
            int size_k=iListMapToFill.size();
            // The output list exists as soon as there is at least one row, even if every row is
            // later skipped.
            if (size_k > 0) {
                toReturn = new ArrayList<INavBusObject>();
                //Collect all the pids and kinds in order to get the corresponding Oxid
                List<String> pids = new ArrayList<String>();
                List<BaseKind> kinds = new ArrayList<BaseKind>();
                //Collect the Oxid
                for (int i=0; i<size_k; i++) {
                    Map<String, Object> ResourceInfo = iListMapToFill.get(i);
                    if (null != ResourceInfo) {
                        String pid = (String)ResourceInfo.get(_PID);
                        String kind = (String)ResourceInfo.get(_Kind);
                        // Any row marked connection aborts the whole conversion, which is why the
                        // callers filter such rows first.
                        if (null != kind && kind.equals(_Connection)) {
                        	throw new Exception("i3DxNavigationSevicesForResourceParameter.createNavBusObjectsFromMapList: A connection should never have been retrieved in this service");
                        }
                        //Check that the pid is not null and not empty
                        if (null != pid && null != kind && !pid.isEmpty() && !kind.isEmpty()) {
                            // Every accepted row is requested as businessobject, whatever kind
                            // text it carried, so the two lists passed to the Oxid service always
                            // have equal length.
                            pids.add(pid);
                            kinds.add(BaseKind.businessobject);
                        }
                    }
                }
                // One batched lookup for all rows; rows skipped above are absent, so output
                // positions need not match input positions.
                List<Oxid> oxids = _oxidservice.getOxidsFromPidsAndKinds(context, pids, kinds);
                int size_p = oxids.size();
                for (int i=0; i<size_p; i++) {
                    Oxid ox = oxids.get(i);
                    // Oxids that come back null or of another kind are dropped silently, as are
                    // rows for which the provider builds no object.
                    if (null != ox && ox.getKind().equals(BaseKind.businessobject)) {
                        INavBusObject inav = _navbusProvider.createNavBusObject(context, ox);
                        if (null != inav) {
                            toReturn.add(inav);
                        }
                    }
                }
            }
        }
        
        // May be shorter than the input list, which GetParameterListsFromRsc detects by comparing
        // sizes.
        return toReturn;
    }
    
    /**
     * @param context
     * @param iListMapToFill
     * @return the filled list
     * @throws Exception
     */
    public List<INavBusConnection> createNavBusConnectionsFromMapList(final Context context,final List<Map<String,Object>> iListMapToFill) throws Exception {
        // Mirrors the object converter for connections: null for null or empty input, otherwise
        // the rows with pid and kind that resolve to connection Oxids.
        _log.entry(new Object[] {iListMapToFill});
        List<INavBusConnection> toReturn = null;
        
        //Do the job
        if (null != iListMapToFill) {
            int size_k=iListMapToFill.size();
            if (size_k > 0) {
                toReturn = new ArrayList<INavBusConnection>();
                //Collect all the pids and kinds in order to get the corresponding Oxid
                List<String> pids = new ArrayList<String>();
                List<BaseKind> kinds = new ArrayList<BaseKind>();
                //Collect the Oxid
                for (int i=0; i<size_k; i++) {
                    Map<String, Object> ResourceInfo = iListMapToFill.get(i);
                    if (null != ResourceInfo) {
                        String pid = (String)ResourceInfo.get(_PID);
                        String kind = (String)ResourceInfo.get(_Kind);
                        // Any row marked businessobject aborts the conversion, keeping objects and
                        // connections from being mixed.
                        if (null != kind && kind.equals(_BusinessObject)) {
                            throw new Exception("i3DxNavigationSevicesForResourceParameter.createNavBusObjectsFromMapList: A BusinessObject should never have been retrieved in this service");
                        }
                        //Check that the pid is not null and not empty
                        if (null != pid && null != kind && !pid.isEmpty() && !kind.isEmpty()) {
                            pids.add(pid);
                            // Every accepted row is requested with kind connection, so the kinds
                            // list always matches the pids list in length.
                            kinds.add(BaseKind.connection);
                        }
                    }
                }
                List<Oxid> oxids = _oxidservice.getOxidsFromPidsAndKinds(context, pids, kinds);
                int size_p = oxids.size();
                for (int i=0; i<size_p; i++) {
                    Oxid ox = oxids.get(i);
                    // Only Oxids that are connections become INavBusConnection; others are
                    // skipped, shortening the result.
                    if (null != ox && ox.getKind().equals(BaseKind.connection)) {
                        INavBusConnection inav = _navbusProvider.createNavBusConnection(context, ox);
                        if (null != inav) {
                            toReturn.add(inav);
                        }
                    }
                }
            }
        }
        
        return toReturn;
    }    

    /** 
     * returns, for each pair of paths, the Capable Resource Links whose owner is part of the parameter list path
     * 
     * @param context     the session context from where the request is triggered.
     * @param listParmListTplPathes  List of parameter list occurrence paths
     * @param VpmPathes  List of paths whose second last element is the target resource
     * @return            List of List of CapRscLink objects   
     * @throws Exception       
     */
    public List<List<INavBusObject>> getCapRscLinkThatLinksBothOcc(Context context,List<List<INavBus>> listParmListTplPathes,List<List<INavBus>> VpmPathes) throws Exception 
    {
        // One inner list is added per path pair, so the result is aligned by index with both input
        // lists.
        List<List<INavBusObject>> ToReturn = new ArrayList<List<INavBusObject>>();
        
        // The two path lists are read in parallel by index, so their sizes must match.
        if (listParmListTplPathes.size() != VpmPathes.size()) {
            throw new CommonWebException("[VPLMRscParameterListMngt::IsOccurrencesLinkedByCapRscLink] : lists dont have the same size");
        }
        
        List<List<INavBus>> TargetOfInterestList = new ArrayList<List<INavBus>>();
        // Each path must have at least two elements, because its second-to-last element is the
        // resource the links are searched from.
        for ( List<INavBus> path : VpmPathes ) {
           if ( path.size() < 2 )
           {
               throw new CommonWebException("[VPLMRscParameterListMngt::IsOccurrencesLinkedByCapRscLink] : ParamListOcc not valid, size should be at least 2");
           }
           List<INavBus> item = new ArrayList<INavBus>();
           // Example: for a path [P, R, X] the resource R is used; each target is wrapped in its
           // own single-element path.
           item.add(path.get(path.size()-2)); // second last is the target (last is parameter)
           TargetOfInterestList.add(item);
        }

        
        
        CapableAndAllocatedResourceNav car = new CapableAndAllocatedResourceNav();
        // Primary and secondary links are fetched in two batched calls for all targets, each
        // returning one list per target in order.
        List<List<INavBusObject>> primaryLinks=car.getPrimaryLinkFromTargetResources(context,TargetOfInterestList);
        List<List<INavBusObject>> secondaryLinks = car.getSecondaryLinkFromTargetResources(context, TargetOfInterestList);
        
        // A size mismatch would misalign links with paths, so the call fails instead.
        if (primaryLinks.size() != VpmPathes.size() || VpmPathes.size() != secondaryLinks.size()) {
            throw new CommonWebException("[VPLMRscParameterListMngt::IsOccurrencesLinkedByCapRscLink] : navigation to CapRscLink failed");
        }
        List<String> selects = new ArrayList<String>();
        selects.add("physicalid");
        
        // Shared across all iterations and keyed by physical id, so a link found for several paths
        // maps to the same object.
        Map<String, INavBusObject> mapNavBus = new HashMap<String, INavBusObject>();  
        
    	// we have the caprsc objects associated with each occurrence of the list
       for (int i=0;i<VpmPathes.size();i++)
        {
       	   // switch from occurrences to pids
    	   List<INavBus> listOccParLstOcc = listParmListTplPathes.get(i);
    	   if (listOccParLstOcc == null ) {
    	       throw new CommonWebException("[VPLMRscParameterListMngt::IsOccurrencesLinkedByCapRscLink] : one the ParameterPlan occurrence is not correct");
    	   }
    	   
    	   List<String> listOcc =  new ArrayList<String>();
    	   // The path is walked from its end to its start, skipping null elements and empty ids;
    	   // only membership in listOcc is used later, so the order has no effect.
    	   for (int j=listOccParLstOcc.size()-1;j>=0;j--) {
    		   INavBus iNav = listOccParLstOcc.get(j);
    		   if (iNav != null) {
    			   String ParameterListOccPid = _getPID(iNav);
    			   if (ParameterListOccPid != null && !ParameterListOccPid.isEmpty())
    			   {
    			       listOcc.add(ParameterListOccPid);
    			   }
    			   
    		   } 
    	   }
    	    
    	   // A path with no usable ids could match no owner, so it is refused.
    	   if (listOcc.size()<1) {
    	       // list must contain at least one element
    	       throw new CommonWebException("[VPLMRscParameterListMngt::IsOccurrencesLinkedByCapRscLink] : one of the ParameterPlan occurrence isn't right...");
    	   }
    	   
    	   // Holds primary link ids followed by secondary link ids; its positions are matched with
    	   // the owner lists returned below.
    	   List<String> listParamCnx =  new ArrayList<String>();

    	   List<INavBusObject> capLkTab = primaryLinks.get(i);
    	   for (INavBusObject  itf: capLkTab)
    	   {
    		   listParamCnx.add(_getPID(itf));
    		   mapNavBus.put(_getPID(itf), itf);
    	   }
    	   // Secondary links are appended after the primary ones, so both kinds are tested against
    	   // the same owner set.
    	   List<INavBusObject>  capsecLkTab = secondaryLinks.get(i);
    	   for (INavBusObject itf: capsecLkTab) {
    		   listParamCnx.add(_getPID(itf));
    		   mapNavBus.put(_getPID(itf), itf);
    	   }
    	   
    	   // get the "owner" of the capacity resource link
    	   List<List<Map<String, String>>> listReverseOfParamCnx =  NavigationTemplates.getInverseBusinessObjectsToBusinessObjects(context, listParamCnx, "VPLMrel/PLMConnection/V_Owner" , null, selects);

    	   List<INavBusObject> ToReturnOne = new ArrayList<INavBusObject>();
    	   
    	   // A null navigation result leaves this path with an empty list rather than failing.
    	   if (listReverseOfParamCnx != null)
    	   {
		   
    		   for (int k = 0; k< listReverseOfParamCnx.size();k++)
    		   {
    			   List<Map<String, String>> owners = listReverseOfParamCnx.get(k);
			   
    			   if (owners!= null && owners.size() > 0)
    			   {
    				   // Only the first owner of each link is compared; links with no owner are
    				   // skipped.
    				   String ownerPid = owners.get(0).get("physicalid");

    				   if ( ownerPid != null && listOcc.contains(ownerPid))
    				   {
    					   // Owner lists are read by the same index as listParamCnx. Example:
    					   // links L1 and L2 with owners O1 and O9, and listOcc holding O1, give
    					   // the list [L1].
    					   ToReturnOne.add(mapNavBus.get(listParamCnx.get(k)));
    				   }
    			   }
    		   }
    	   }
    	   // Added even when empty, keeping the output aligned with the input paths.
    	   ToReturn.add(ToReturnOne);
        }
        
        return ToReturn;
    }

    
    
    /**
     * 
     * @param iNavBusObject
     * @return the PID of the input iNavBusObject but an empty one in case of problem
     * @throws Exception
     */
    private String _getPID(final INavBus iNavBusObject) throws Exception
    {
        // Null input throws, but an object that is not IOxIdentifiable or has no Oxid yields the
        // empty string rather than an error.
        _log.entry(new Object[] {iNavBusObject});
        if (null == iNavBusObject) {
            //throw an exception
            throw new Exception("i3DxNavigationSevicesForResourceParameter._getPID - Wrong inputs: iNavBus cannot be null");
        }

        // The empty default is what callers receive in the non-identifiable case; several callers
        // skip such empty ids.
        String pid = "";
        if ( null != iNavBusObject && iNavBusObject instanceof IOxIdentifiable) {
            Oxid iOxid = ((IOxIdentifiable)iNavBusObject).getOxid();
            if (null != iOxid) {
                pid = iOxid.getPhysicalid();
            }
        }
        return pid;
    }

    /**
     * 
     * @param iNavBusObject
     * @return the Type of the input iNavBusObject but an empty one in case of problem
     * @throws Exception
     */
    private String _getType(final INavBus iNavBusObject) throws Exception
    {
        // Same contract as _getPID: null input throws, and missing identity gives the empty
        // string.
        _log.entry(new Object[] {iNavBusObject});
        if (null == iNavBusObject) {
            //throw an exception
            throw new Exception("i3DxNavigationSevicesForResourceParameter._getType - Wrong inputs: iNavBus cannot be null");
        }

        String type = "";
        if ( null != iNavBusObject && iNavBusObject instanceof IOxIdentifiable) {
            Oxid iOxid = ((IOxIdentifiable)iNavBusObject).getOxid();
            if (null != iOxid) {
                type = iOxid.getType();
            }
        }
        return type;
    }

    /**
     * 
     * @param iNavBusObject
     * @param iTypes
     * @return if yes, the input iNavBusObject is a kind of the iTypes
     * @throws Exception
     */
    private boolean _checkType(final Context context,final INavBusObject iNavBusObject, final StringList iTypes) throws Exception
    {
        // Returns true as soon as the object's dictionary class is a kind of any listed type; a
        // type unknown to the dictionary gives false.
        _log.entry(new Object[] {iNavBusObject,iTypes});
        if (null == iNavBusObject) {
            //throw an exception
            throw new Exception("i3DxNavigationSevicesForResourceParameter._checkType - Wrong inputs: iNavBus cannot be null");
        }


        String type=_getType(iNavBusObject);
        boolean toReturn = false;
        // The type comes from _getType, so an object without an Oxid is looked up with the empty
        // string.
        IPLMDictionaryPublicClassItf klass=_dico.getClass(context, type);
        if (null != klass) {
            boolean search=true;
            int iSize = iTypes.size();
            // The search flag ends the loop on the first match, so later types are not queried.
            for (int i=0; i<iSize && search; i++) {
                if (klass.isKindOf(context, iTypes.get(i))) {
                    search = false;
                    toReturn = true;
                }
            }
        }
        return toReturn;
    }
    
    private List<INavBusObject>  PRIVATE_getCnxUnderRef(Context context,INavBusObject rootObject,String underType) throws CommonWebException,Exception
    {
        // Always returns a non-null list, empty when navigation finds nothing or only connection
        // rows.
        List<INavBusObject> ToReturn = new ArrayList<INavBusObject>();

        if (context == null || rootObject == null)
        {
            // Input faults are reported as CommonWebException with the bad-input code rather than
            // as a plain Exception.
            throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[PRIVATE_getCnxUnderRef] null input args");
        }
        
        List<String> selects = new ArrayList<String>();
        selects.add("physicalid");
        selects.add("kind");
        selects.add("type");
        selects.add("name");
        
	String physicalid=null;
	
	try {
	    // _getOxid throws when there is no Oxid; that failure is replaced by a bad-input
	    // CommonWebException with its own message.
	    physicalid = _getOxid(rootObject).getPhysicalid();
	}
	catch (Exception e)
	{
	    throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[PRIVATE_getCnxUnderRef] not able to get the PID");
	}        

        List<String> pids = new ArrayList<String>();
        pids.add(physicalid);
        
	// Follows the owner relationship from the root and keeps only targets under the given type,
	// selecting pid, kind, type and name.
	List<List<Map<String, Object>>> allTab= NavigationTemplates.getDirectBusinessObjectsToBusinessObjects(context, pids, _RelPLMConnection_Owner , underType, selects);

        // A single pid was sent, so exactly one result entry is expected; any other count leaves
        // the list empty.
        if(allTab!= null && allTab.size() == 1 ) 
        {
        	List<Map<String, Object>> deepTab = allTab.get(0); 
               
        	//Do the job
        	if (null != deepTab) {
        		int size_k=deepTab.size();
        		if (size_k > 0) {

		            	List<Map<String, Object>> toRetrieve = null;
		            	for (int i=0; i<size_k; i++) {
			                    Map<String, Object> objInfos = deepTab.get(i);
			                    if (null != objInfos) {
			                        //Check if the objects are Connections (relations) or not
			                        String kind = (String)objInfos.get(_Kind);
			                        // Connection rows are skipped here because the converter below
			                        // throws on them.
			                        if (null != kind && !kind.isEmpty() && !kind.equals(_Connection)) {
			                    	//Retrieved object is not a connection
			                    	if (null == toRetrieve) {
			                    	    toRetrieve = new ArrayList<Map<String, Object>>();
			                    	}
			                    	toRetrieve.add(objInfos);
			                        }
			                    }
			            		}
		            	            	
		            	if (null != toRetrieve) {
		            	    // toRetrieve is non-empty here, so the converter returns a list rather
		            	    // than null and addAll receives a valid argument.
		            	    ToReturn.addAll(createNavBusObjectsFromMapList(context, toRetrieve));
		            	}
                }
        	}

        }
        
        // Rows that could not be resolved are missing from this list without any error.
        return ToReturn;
    }
    
    
    private Oxid _getOxid(final INavBus iNavBusObject) throws CommonWebException
    {
        // Unlike _getPID and _getType, this helper has no empty fallback: any missing identity
        // ends in an exception.
        Oxid oxid = null;
        
        if ( null != iNavBusObject && iNavBusObject instanceof IOxIdentifiable) 
        {
            IOxIdentifiable oxid_interface = (IOxIdentifiable)iNavBusObject;
            oxid = oxid_interface.getOxid();
        }
        
        // Covers null input, objects that are not IOxIdentifiable, and identifiable objects whose
        // Oxid is null.
        if (oxid == null)
        {
            throw new CommonWebException("Unable to get the Oxid of input object");
        }

        return oxid;
    }    
    
}
