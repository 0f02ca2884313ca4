/*
 * Finds, for a batch of implement links or standard production-system connections, the object path
 * that leads from each link to its resources, with optional status and timestamp checks. The
 * public method checks each link's type against the shared dictionary and then navigates in bulk
 * from the links to their sources. A link whose source path is a single port goes on from the port
 * to its publication, and from that publication to the who resource. A deeper source path is
 * returned as it is. Results are collected in a map keyed by physical id and returned in input
 * order, using private helpers that read the physical id and type from an object's Oxid.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.MdNavigationBaseServices;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.templates.services.NavigationTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Keeps no per-call state: each call builds its own lists and maps, and only the logger and the
 * static dictionary are held in fields.
 */
public class i3DxNavigationSevicesForWhoResources
{

	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	/**
	 * Static dictionary shared by all instances; it turns a type name into a class description so
	 * that isKindOf can test it against the link and port types.
	 */
	private static final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();

	private static final String _typeRscRef = "VPMReference";
	private static final String _typeProcessRef = "DELLmiProductionSystemReference";
	private static final String _typeRscInst = "VPMInstance";
	/**
	 * Together with _typeCnxStandard and _typeCnxScope, this drives the input check: an implement
	 * link is always accepted, and a standard cnx is accepted only when it is not a scope link.
	 */
	private static final String _typeCnxIL = "DELSysImplementLinksDiscipline";
	private static final String _typePort = "DELCtrlPortExt_PLMPort";
	private static final String _typeCnxScope = "DELSysSpecificationLinksDiscipline";
	private static final String _typeCnxStandard = "PLMDELProdSysImplCnx";

	/**
	 * Relation name stored in results built from a deep source path.
	 */
	private static final String _SRTarget = "SemanticRelation|PLM_ImplementLink_TargetReference3";
	/**
	 * Followed from each input cnx to reach its source objects.
	 */
	private static final String _SRSource = "SemanticRelation|PLM_ImplementLink_SourceReference5";
	private static final String _SRWhereRsc = "SemanticRelation|DEL_LinkToWhereObjectReference";
	private static final String _SRWithRsc = "SemanticRelation|DEL_LinkToWithObjectsReference";
	/**
	 * Followed from a published object to the who resource, and stored as the relation name of
	 * single-port results.
	 */
	private static final String _SRWhoRsc = "SemanticRelation|DEL_RepToResourceInstanceReference6";
	/**
	 * Followed from a single port to its publication.
	 */
	private static final String _SRPublish = "SemanticRelation|PublishReference3";

	private static final String _PID = "physicalid";

	private static final String _Kind = "kind";

	private static final String _Type = "type";

	private static final String _updatestamp = "updatestamp";

	private static final String _proxystamp = "proxystamp";

	private static final String _BusinessObject = "businessobject";

	/**
	 * Selectables built by concatenation, giving for example owner.type.admintype and
	 * owner.physicalid.
	 */
	protected static final String _SEL_OWNER_TYPE_ADMINTYPE = "owner." + _Type + ".admintype";
	protected static final String _SEL_OWNER_TYPE = "owner." + _Type;
	protected static final String _SEL_OWNER_LOGICALLID = "owner." + "logicalid";
	protected static final String _SEL_OWNER_MAJORID = "owner." + "majorid";
	protected static final String _SEL_OWNER_PHYSICALID = "owner." + _PID;


	/**
	 * Returns one entry per input cnx, in input order, and that entry may be null.
	 * iRetrieveFlags[0] asks for a status check and iRetrieveFlags[1] for a timestamp check.
	 * bIncludeSrcAndTargetResources decides whether the port and the tail of the publication path
	 * are kept in single-port results.
	 */
	public List<LinkRelationInformation> getImplementingWhoRscFromLinks(Context iContext, List<INavBusObject> iCnxNavBusArray, boolean[] iRetrieveFlags, boolean bIncludeSrcAndTargetResources) throws CommonWebException, Exception
	{
		_log.entry(iContext , iCnxNavBusArray , iRetrieveFlags );
		List<LinkRelationInformation> returnedLinks_PPR =  new ArrayList<>();
		System.out.println("[i3DxNavigationSevicesForWhoResources.getImplementingWhoRscFromLinks] Begin");
		// The flags array must have exactly two entries, because index 0 and index 1 are read
		// unconditionally further down.
		if ( iContext == null || iCnxNavBusArray == null || iCnxNavBusArray.isEmpty() || iRetrieveFlags == null || iRetrieveFlags.length != 2 )
		{
			throw new CommonWebException("VPLMRscImplLinkNav.getImplementingWhoRscFromLinks : Null or empty input arguments");
		}
		//----- check input arguments and collect other needed informations -----//
		List<String> srcPidArray = new ArrayList<String>();
		List<String> tgtPidArrayDirect = new ArrayList<String>();
		List<String> intermediatePidsArray = new ArrayList<String>();
		List<INavBus> tgtResource = new ArrayList<INavBus>();
		// Gets the physical id of the published object for each port cnx that has exactly one
		// publication path. Its order matches listChildPathEquip.
		List<String> tgtPidArray = new ArrayList<String>();

		//Check the input
		for (int i=0; i<iCnxNavBusArray.size(); i++)
		{
			INavBusObject aCnxNavBus = iCnxNavBusArray.get(i);
			if ( aCnxNavBus == null )
			{
				throw new CommonWebException("VPLMRscImplLinkNav.getImplementingWhoRscFromLinks : null input argument");
			}

			//Check that the input is an implement link or a standard cnx which is not a scope link
			String type = getType(aCnxNavBus);
			IPLMDictionaryPublicClassItf cnxType = _dico.getClass(iContext,type);

			// Operator precedence makes this reject null, or a type that is neither an implement
			// link nor a non-scope standard cnx. A type that is both an implement link and a scope
			// link is accepted, because the first isKindOf test succeeds.
			if (null == cnxType || !cnxType.isKindOf(iContext,_typeCnxIL) && (!cnxType.isKindOf(iContext,_typeCnxStandard) || cnxType.isKindOf(iContext,_typeCnxScope)))
			{
				throw new CommonWebException("VPLMRscImplLinkNav.getImplementingWhoRscFromLinks : input argument is not of right type");
			}

			// This physical id is the key in every map below, so duplicated inputs share one
			// result entry.
			String pid = getPID(aCnxNavBus);
			srcPidArray.add(pid);
		}

		//----- get the source of each cnx -----//

		//Bulk management
		List<String> listChildPathEquip = new ArrayList<String>();
		// These four maps are keyed by cnx physical id and filled only for cnx whose source is a
		// single port.
		Map<String,List<INavBus>> mapIntermediateCnxNavBus = new HashMap<String,List<INavBus>>();
		Map<String,List<Boolean>> mapIntermediateCnxStatusArray = new HashMap<String, List<Boolean>>(); 
		Map<String,List<Boolean>> mapIntermediateCnxTimeStampArray = new HashMap<String, List<Boolean>>();
		Map<String,List<Double>> mapIntermediateCnxDistanceArray = new HashMap<String, List<Double>>();

		// Each pid maps to a list of paths, and each path is a list of attribute maps, one per
		// object along it.
		Map<String, List<List<Map<String, Object>>>> sourceMap = NavigationTemplates.getPointedThroughPath_fromBusinessObjectsMap(iContext, srcPidArray, _SRSource);
		Map<String, List<Map<String, Object>>> sourceInputMap = new HashMap<String, List<Map<String, Object>>>();
		// Only the first path of each cnx is turned into nav buses, and a cnx with no path gets no
		// entry.
		for (String key : sourceMap.keySet())
			if (!sourceMap.get(key).isEmpty())
				sourceInputMap.put(key, sourceMap.get(key).get(0));
		i3DxPPRBaseNavigationSevices navServices = new i3DxPPRBaseNavigationSevices();
		Map<String, List<INavBus>> sourceMapNavBus = navServices.createNavBuses_bulk(iContext, sourceInputMap);
		Map<String, LinkRelationInformation> linkRelationMap = new HashMap<String, LinkRelationInformation>();

		// Set for each cnx: true when its source path is deeper than a single port.
		boolean bDeepPath = false;

		for (int i=0; i<srcPidArray.size(); i++)
		{
			List<List<INavBus>> navBusVector = new ArrayList<List<INavBus>>();
			List<Boolean> statusVector = new ArrayList<Boolean>();
			List<Boolean> timeStampVector = new ArrayList<Boolean>();
			List<Double> edgeDistanceVector = new ArrayList<Double>();
			INavBus resourceBusD;

			String pid = srcPidArray.get(i);
			List<List<Map<String, Object>>> objVector = sourceMap.get(pid);
			List<INavBus> navBusVector_initial = sourceMapNavBus.get(pid);

			// An empty path list stores nothing, so the final loop returns null for that cnx.
			if (!objVector.isEmpty())
			{

				//Only the first level is kept
				if (objVector.size()==1)
				{
					navBusVector.add(navBusVector_initial);
					resourceBusD = navBusVector_initial.get(0);

					// Test if the source of the cnx is a single port (cnx ending directly on equipment) or a deeper path.

					String type2 = getType(resourceBusD);

					IPLMDictionaryPublicClassItf inputTypeClassItf = _dico.getClass(iContext, type2);
					// Example: a path of one object whose type is kind of VPMPort gives false,
					// which is the single-port case. A path of two objects, or one non-port
					// object, gives true.
					bDeepPath = navBusVector_initial.size() != 1 || ! inputTypeClassItf.isKindOf(iContext, "VPMPort");//depth > 1

					if (bDeepPath == false) // case of cnx ending directly on equipement
					{
						String pidSrc = getPID(resourceBusD);
						// intermediatePidsArray, tgtResource and tgtPidArrayDirect grow together.
						// Index i refers to the same cnx in all three, which the use of
						// tgtResource.get(i) and tgtPidArrayDirect.get(i) below relies on.
						intermediatePidsArray.add(pidSrc);
						tgtResource.add(resourceBusD);
						tgtPidArrayDirect.add(pid);
					}
					else // case of cnx not ending on equipment
					{
						if (iRetrieveFlags[0]==true) //Status required
						{

							// The loop stops at the first false status, so bStatus is true only if
							// every object on the path reports true.
							List<Boolean> navBusVectorStatus = navServices.getStatusFromListOfObjects(iContext, navBusVector_initial);
							boolean bStatus = true;
							for (int j=0; j<navBusVectorStatus.size() && bStatus; j++)
							{
								bStatus &= navBusVectorStatus.get(j);
							}

							statusVector.add(bStatus);
						}
						if (iRetrieveFlags[1]==true) // Time stamp required
						{

							Map<String, String> mapproxyTime = new HashMap<String, String>();
							List<List<Map<String, Object>>> pSrcObj2 = sourceMap.get(pid);
							// The proxystamps come from the same first path that produced
							// navBusVector_initial, so their physical ids match the pids read
							// below.
							List<Map<String, Object>> pSrcObj3 = pSrcObj2.get(0);

							for (int ii=0; ii<pSrcObj3.size(); ii++)
							{
								String pproxyTime = (String) pSrcObj3.get(ii).get("proxystamp");
								mapproxyTime.put((String) pSrcObj3.get(ii).get("physicalid"), pproxyTime);
							}
							boolean allPidsRead = true;
							List <String> pidsList = new ArrayList<String>();

							for (int ii=0; ii<navBusVector_initial.size() && allPidsRead; ii++)
							{
								String pidObject = null;
								try
								{
									pidObject = getPID(navBusVector_initial.get(ii));
								}
								catch (CommonWebException e){allPidsRead=false;}

								if (pidObject != null)
									pidsList.add(pidObject);
							}

							if(allPidsRead)
							{
								Map<String ,String> mapUpdateTime = new HashMap<String ,String>();
								List<String> attributeList = new ArrayList<String>();
								attributeList.add("updatestamp");

								// The j-th response entry is paired with the j-th pid, so the code
								// relies on the response keeping the order of pidsList.
								List<?> response = MdNavigationBaseServices.getAttributesFromRelationships(iContext,pidsList,attributeList);
								if (response.size()!=pidsList.size())
									throw new CommonWebException("[VPLMRscImplLinkNav.getImplementedFromLinks]","Problem while retrieving updatestamp"); // error while retrieving updatetime.
								else{
									for (int j=0; j<response.size(); j++)
									{
										Map<?, ?> updateStampMap = (Map<?, ?>) response.get(j);
										mapUpdateTime.put(pidsList.get(j),(String) updateStampMap.get("updatestamp"));
									}

									Boolean isSynchro = true;
									for (int ik=0, lenik=pidsList.size(); ik<lenik && isSynchro;ik++)
									{
										String key = pidsList.get(ik);
										String updVal = mapUpdateTime.get(key);
										String proxVal = mapproxyTime.get(key);
										// An object with no proxystamp is skipped. Example:
										// proxystamp "A" with updatestamp "A" stays in sync, while
										// "A" against "B" sets false and ends the loop.
										if (proxVal!= null && !(proxVal.equals(updVal)))
											isSynchro = false;
									}
									timeStampVector.add(isSynchro);
								}
							}else{
								timeStampVector.add(false);
							}
						}

						//	If no deepest equipment, create a LinkRelationInformation

						LinkRelationInformation linkRel = new LinkRelationInformation(navBusVector,statusVector,timeStampVector, edgeDistanceVector,_SRTarget);
						linkRelationMap.put(pid, linkRel);

					}
				}
				else
				{
					// More than one source path yields an explicit null result for that cnx.
					linkRelationMap.put(pid, null);
				}
			}
		}									

		// Runs for the cnx that end on a single port. Each of them goes from port to publication,
		// and then from the published object to the who resource.
		if (!intermediatePidsArray.isEmpty()) // case of cnx ending directly on equipment
		{
			// Navigate from the ports to their publications
			Map<String, List<List<Map<String, Object>>>> pidRepToPublishMap = NavigationTemplates.getPointedThroughPath_fromBusinessObjectsMap(iContext, intermediatePidsArray, _SRPublish);
			Map<String, List<Map<String, Object>>> publishInputMap = new HashMap<String, List<Map<String, Object>>>();
			for (String key : pidRepToPublishMap.keySet())
				if (!pidRepToPublishMap.get(key).isEmpty())
					publishInputMap.put(key, pidRepToPublishMap.get(key).get(0));
			Map<String, List<INavBus>> publishMapNavBus = navServices.createNavBuses_bulk(iContext, publishInputMap);

			for (int i=0; i<intermediatePidsArray.size(); i++)
			{
				String pid = intermediatePidsArray.get(i);
				List<List<Map<String, Object>>> pubVector = pidRepToPublishMap.get(pid);
				List<INavBus> pubNavBus = publishMapNavBus.get(pid);
				// Only a port with exactly one publication path continues, and the other ports get
				// no path in mapIntermediateCnxNavBus.
				if (!pubVector.isEmpty() && pubVector.size()==1)
				{
					List<INavBus> cnxNavBus = new ArrayList<INavBus>();
					// Example: a publication path of 3 objects gives a cnx path of 4 objects (the
					// port, then the 3) when the flag is set. Without the flag it keeps only the
					// first object. A path shorter than 3 yields an empty cnx path.
					if (bIncludeSrcAndTargetResources)
					{
						cnxNavBus.add(tgtResource.get(i));
						for (int j=0; j<pubNavBus.size(); j++)
						{
							cnxNavBus.add(pubNavBus.get(j));
						}
					}
					else
					{
						// the last two objects of the publication path are left out
						for (int j=0; j<pubNavBus.size()-2; j++)
						{
							cnxNavBus.add(pubNavBus.get(j));
						}
					}
					mapIntermediateCnxNavBus.put(tgtPidArrayDirect.get(i), cnxNavBus);
					// The last object of the publication path is the published object, and it
					// becomes the start of the who navigation.
					String pidWho = getPID(pubNavBus.get(pubNavBus.size()-1));
					tgtPidArray.add(pidWho);
					// This records the cnx of each published pid, at the same index as in tgtPidArray.
					listChildPathEquip.add(tgtPidArrayDirect.get(i));
				}
			}

			// Navigate from the published objects to the who resources
			Map<String, List<List<Map<String, Object>>>> pidPubToWhoMap = NavigationTemplates.getPointedThroughPath_fromBusinessObjectsMap(iContext, tgtPidArray, _SRWhoRsc);
			Map<String, List<Map<String, Object>>> whoInputMap = new HashMap<String, List<Map<String, Object>>>();
			for (String key : pidPubToWhoMap.keySet())
				if (!pidPubToWhoMap.get(key).isEmpty())
					whoInputMap.put(key, pidPubToWhoMap.get(key).get(0));
			Map<String, List<INavBus>> whoMapNavBus = navServices.createNavBuses_bulk(iContext, whoInputMap);

			// Index i is shared with listChildPathEquip, which maps each published pid back to its
			// cnx.
			for (int i=0; i<tgtPidArray.size(); i++)
			{
				String pid = tgtPidArray.get(i);
				List<List<Map<String, Object>>> whoVector = pidPubToWhoMap.get(pid);
				List<INavBus> navBusWho = whoMapNavBus.get(pid);
				if (!whoVector.isEmpty())
				{
					// Only the first who path is turned into nav buses, so it is the only one appended.
					List<Boolean> statusVector = new ArrayList<Boolean>();
					List<Boolean> timeStampVector = new ArrayList<Boolean>();
					List<Double> edgeDistanceVector = new ArrayList<Double>();

					if (iRetrieveFlags[0]==true) //Status required
					{
						// The status and timestamp checks run over the who path only, not over the
						// port or publication objects.
						List<Boolean> navBusWhoStatus = navServices.getStatusFromListOfObjects(iContext, navBusWho);
						boolean bStatus = true;
						for (int ii=0; ii<navBusWhoStatus.size() && bStatus; ii++)
						{
							bStatus &= navBusWhoStatus.get(ii);
						}

						statusVector.add(bStatus);
					}
					if (iRetrieveFlags[1]==true) // Time stamp required
					{
						Map<String, String> mapproxyTime = new HashMap<String, String>();
						List<Map<String, Object>> pWhoObj = whoVector.get(0);

						for (int ii=0; ii<pWhoObj.size(); ii++)
						{
							String pproxyTime = (String) pWhoObj.get(ii).get("proxystamp");
							mapproxyTime.put((String) pWhoObj.get(ii).get("physicalid"), pproxyTime);
						}
						boolean allPidsRead = true;
						List <String> pidsList = new ArrayList<String>();

						for (int ii=0; ii<navBusWho.size() && allPidsRead; ii++)
						{
							String pidObject = null;
							try
							{
								pidObject = getPID(navBusWho.get(ii));
							}
							catch (CommonWebException e){allPidsRead=false;}

							if (pidObject != null)
								pidsList.add(pidObject);
						}

						if(allPidsRead)
						{
							Map<String ,String> mapUpdateTime = new HashMap<String ,String>();
							List<String> attributeList = new ArrayList<String>();
							attributeList.add("updatestamp");

							List<?> response = MdNavigationBaseServices.getAttributesFromRelationships(iContext,pidsList,attributeList);
							if (response.size()!=pidsList.size())
								throw new CommonWebException("[VPLMRscImplLinkNav.getImplementingWhoRscFromLinks]","Problem while retrieving updatestamp"); // error while retrieving updatetime.
							else{
								for (int ii=0; ii<response.size(); ii++)
								{
									Map<?, ?> updateStampMap = (Map<?, ?>) response.get(ii);
									mapUpdateTime.put(pidsList.get(ii),(String) updateStampMap.get("updatestamp"));
								}

								Boolean isSynchro = true;
								for (int ik=0, lenik=pidsList.size(); ik<lenik && isSynchro;ik++)
								{
									String key = pidsList.get(ik);
									String updVal = mapUpdateTime.get(key);
									String proxVal = mapproxyTime.get(key);
									if (proxVal!= null && !(proxVal.equals(updVal)))
										isSynchro = false;
								}
								timeStampVector.add(isSynchro);
							}
						}else{
							timeStampVector.add(false);
						}
					}

					// Append the who resource path to the path of the originating cnx
					String cnxPid = listChildPathEquip.get(i);
					// cnxNavBus is the list stored in mapIntermediateCnxNavBus and is extended
					// in place.
					List<INavBus> cnxNavBus = mapIntermediateCnxNavBus.get(cnxPid);
					if (cnxNavBus != null)
					{
						for (int k=0; k<navBusWho.size(); k++)
						{
							// Every object on the who path must be an INavBusConnection, or the
							// cast throws a ClassCastException.
							cnxNavBus.add((INavBusConnection) navBusWho.get(k));
						}
						mapIntermediateCnxNavBus.put(cnxPid, cnxNavBus);
						// The vectors are recorded only when the cnx path exists, so a missing
						// path also leaves them null.
						mapIntermediateCnxStatusArray.put(cnxPid, statusVector);
						mapIntermediateCnxTimeStampArray.put(cnxPid, timeStampVector);
						mapIntermediateCnxDistanceArray.put(cnxPid, edgeDistanceVector);
					}
				}
			}

			// A direct cnx that never received a who path is still given a
			// LinkRelationInformation, holding null vectors and the path built up to its
			// publication, or a null path without one.
			for (int i=0; i<tgtPidArrayDirect.size(); i++)
			{
				String cnxPid = tgtPidArrayDirect.get(i);
				List<List<INavBus>> navBusVector = new ArrayList<List<INavBus>>();
				LinkRelationInformation linkRel = null;
				// When the map has no path for this cnx, the list holds one null element rather
				// than being empty.
				navBusVector.add(mapIntermediateCnxNavBus.get(cnxPid));
				List<Boolean> statusVector = mapIntermediateCnxStatusArray.get(cnxPid);
				List<Boolean> timeStampVector = mapIntermediateCnxTimeStampArray.get(cnxPid);
				List<Double> edgeDistanceVector = mapIntermediateCnxDistanceArray.get(cnxPid);
				linkRel = new LinkRelationInformation(navBusVector,statusVector,timeStampVector, edgeDistanceVector,_SRWhoRsc);
				linkRelationMap.put(cnxPid, linkRel);
			}
		}

		//	Build the result in the order of the input
		for (String pid : srcPidArray)
		{
			// A cnx with no entry in linkRelationMap gives null here. This happens when it has no
			// source path or more than one source path.
			returnedLinks_PPR.add(linkRelationMap.get(pid));
		}

		return returnedLinks_PPR;
	}

	/**
	 * Returns the Oxid only when the bus implements IOxIdentifiable and yields a non-null Oxid.
	 * Otherwise it throws, and this is how getPID and getType fail on null or unidentifiable
	 * input.
	 */
	private Oxid getOxid (INavBus navBO) throws CommonWebException
	{
		Oxid oxid = null;
		if ( null != navBO &&  navBO instanceof IOxIdentifiable  ) {
			IOxIdentifiable navBOIdentifiable = (IOxIdentifiable) navBO ;
			oxid = navBOIdentifiable.getOxid();
		}
		if ( null == oxid ) {
			throw new CommonWebException("Unable to get the Oxid of input object");
		}
		return oxid;
	}

	/**
	 * Throws CommonWebException when the bus has no Oxid, and the timestamp checks catch that to
	 * mark a path as unsynchronized.
	 */
	private String getPID (INavBus iBus) throws CommonWebException {
		return getOxid(iBus).getPhysicalid();
	}

	/**
	 * Supplies the type name that the dictionary checks in the input validation and the port test.
	 */
	private String getType (INavBus iBus) throws CommonWebException {
		return getOxid(iBus).getType();
	}
}
