/*
 * Creates PLM objects and duplicates PLM instance links between a new parent and a new child.
 * createObjectFromProxy writes a proxy to the database through MdProxyServices.doCreate and
 * converts the new id back into one lightweight wrapper. ClonePLMInstanceWithNewType converts its
 * navigation inputs into Kwe instances and checks that the endpoints are PLMCoreReference kinds.
 * It then builds an LWCTemplate through clonePLMInstanceTemplate, has the Kwe factory derive the
 * new instance from it, creates that instance, and wraps the new id as a connection.
 * clonePLMInstanceTemplate copies the logical id, interfaces and attributes of the source
 * relationship, using isAConfigurationInterface and isNeededToNotBeReported as filters.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.i3dx.kwe.ERKweInstanceImpl;
import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.i3dx.lwc.LWCTemplate;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.implement.MdProxyServices;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IMdConvertServices;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdConvertServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessInterface;
import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds no state apart from the logger. createObjectFromProxy is the only instance method, so a
 * caller must construct an object to use it, while the cloning entry point is static.
 */
public class i3DxPPRBaseAuthoringSevices {
	
	private static final XLogger _log = XLoggerFactory.getXLogger(i3DxPPRBaseAuthoringSevices.class);
	
	/**
	 * Create PLM Object into PLM DB from LWCWrapper proxy passed as input
	 * parameter
	 * 
	 * @param context:
	 *            Context of the user.
	 * @param instance:
	 *            LWCWrapper proxy
	 * @return : Final LWCWrapper, or null if the creation failed
	 */
	public IKweInstance createObjectFromProxy(Context context, IKweInstance instance) throws CommonWebException {
		// The catch block at the end takes every exception, including the CommonWebException
		// values thrown inside the try. As a result, each failure reaches the caller as a null
		// return rather than an exception, and callers must test the result.
		_log.entry("Enter in i3DxPPRBaseAuthoringSevices.createObjectFromProxy");

		if (null == instance) {
			_log.debug("iProxy is null");
		}

		IKweInstance lightWeightIKweInstance = null;
		try {
			// The conversion service is fetched before anything is written, so when the service is
			// missing the method returns null without creating an object.
			IMdConvertServices convertServices = MdConvertServicesProvider.getConvertServices();
			if (null == convertServices) {
				throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode,
						new String[] { "IMdConvertServices" }, "convertServices not found");
			}

			// doCreate writes the proxy to the database and returns the new object's id. A null or
			// empty id is treated as a failed creation by the check below.
			String buPLMNewOBJECTId = MdProxyServices.doCreate(context, instance);
			_log.debug("ID: " + buPLMNewOBJECTId);

			List<IKweInstance> lightWeightIKweInstances = new ArrayList<>();
			List<String> PLMNewOBJECTIds = new ArrayList<>();
			PLMNewOBJECTIds.add(buPLMNewOBJECTId);
			if(null==buPLMNewOBJECTId||buPLMNewOBJECTId.isEmpty()){
				_log.debug("ERROR: i3DxMBOMCreateDelegation.PRIVATE_createPLMObject: object creation failed");
				throw new CommonWebException(CommonWebException.creationtFailed_ErrorCode, "object creation failed");			
			}
			// One id goes in, so exactly one wrapper must come back. A null list, an empty list or
			// a list of two or more wrappers all count as a failed creation.
			lightWeightIKweInstances = convertServices.convertIDsInLWCKweKernelObjectWrappers(context, PLMNewOBJECTIds);
			if((null==lightWeightIKweInstances)||(1!=lightWeightIKweInstances.size())){
				_log.debug("ERROR: i3DxMBOMCreateDelegation.PRIVATE_createPLMObject: object creation failed");
				throw new CommonWebException(CommonWebException.creationtFailed_ErrorCode, "object creation failed");			
			}
			lightWeightIKweInstance = lightWeightIKweInstances.get(0);

			if (null == lightWeightIKweInstance) {
				_log.debug("LWCWrapper is null at end of i3DxPPRBaseAuthoringSevices.createObjectFromProxy ");
			}
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return lightWeightIKweInstance;
	}
	
	/**
	 * Clone (duplicate) PLM Instance with new type
	 * 
	 *
	 * @param iContext:
	 *            User context.
	 * @param iNewParentObject
	 * @param iNewChildObject
	 * @param iinstanceToDuplicate
	 * @param iHashTableAttributeToReplace
	 * @param iDupParam
	 * @param reportlogicalid
	 * @return INavBusConnection
	 * @exception CommonWebException
	 * @exception MatrixException
	 */
	public static INavBusConnection ClonePLMInstanceWithNewType(
			Context iContext, INavBusObject iNewParentObject, INavBusObject iNewChildObject,
			INavBusConnection iinstanceToDuplicate,
			Hashtable<String, Object> iHashTableAttributeToReplace,
			IBLParameters iDupParam, boolean reportlogicalid)
			throws CommonWebException, MatrixException {
		_log.entry("ClonePLMInstanceWithNewType");
		_log.debug("Input parameters are : ");
		_log.debug("New parent Object = {}", iNewParentObject);
		_log.debug("New Child Object = {}", iNewChildObject);
		_log.debug("Instance = {}", iinstanceToDuplicate);
		// The four mandatory inputs are checked before any conversion.
		// iHashTableAttributeToReplace and iDupParam may be null; they are handled further down
		// with an empty map or table.
		if (iContext == null)
			throw new CommonWebException(" Input parameter : iContext is mandatory");

		if (iNewParentObject == null)
			throw new CommonWebException(" Input parameter : iNewParentObject is mandatory");

		if (iNewChildObject == null)
			throw new CommonWebException(" Input parameter : iNewChildObject is mandatory");

		if (iinstanceToDuplicate == null)
			throw new CommonWebException(" Input parameter : iInstanceToDuplicate is mandatory");

		// convert parameters in IKweInstance, mandatory to call createInstance
		IKweInstance lightWeightIKweInstanceParent = null;
		IKweInstance lightWeightIKweInstanceChild = null;
		IKweInstance lightWeightIKweInstanceReference = null;
		RelationshipWithSelect rws = null;
		try {
			// The parent and child are converted as objects, and the source link first as a
			// RelationshipWithSelect and then as an IKweInstance. Any failure here, including a
			// null conversion service, is rethrown as a CommonWebException that wraps the cause.
			IMdConvertServices convertServices = MdConvertServicesProvider.getConvertServices();
			lightWeightIKweInstanceParent = convertServices
					.convertINavBusObjectInLightIKweInstance(iContext, iNewParentObject);
			lightWeightIKweInstanceChild = convertServices
					.convertINavBusObjectInLightIKweInstance(iContext, iNewChildObject);

			rws = convertServices.convertINavBusConnectionInLightRelationshipWithSelect(iContext, iinstanceToDuplicate);
			lightWeightIKweInstanceReference = convertServices
					.convertRelationshipWithSelectInIKweInstance(iContext, rws);
			
			rws.close(iContext);
		} catch (Exception e) {
			throw new CommonWebException("Failed to convert input NavBus Object to IKweInstance", e);
		}

		// check that its not a binding instance that is duplicated
		if (!iNewParentObject.equals(iinstanceToDuplicate.getFrom())) {
			// we check that father is kindOf PLMCoreReference
			if (lightWeightIKweInstanceParent.getType().isaKindOf("PLMCoreReference") == false) {
				// This is reached only when the new parent differs from the source link's father
				// and is not a PLMCoreReference kind. When the parent is unchanged, its kind is
				// not checked at all.
				String exceptionMsg = " Input parameter : iNewParentObject should be of type PLMCoreReference."
						+ " And the input father is : " + iNewParentObject.toString();
				throw new CommonWebException(CommonWebException.insertAllowOnlyIntoRef_ErrorCode, exceptionMsg);
			}
		}

		// The child must be a PLMCoreReference kind in every case, whether or not the parent
		// changes.
		if (lightWeightIKweInstanceChild.getType().isaKindOf("PLMCoreReference") == false) {
			String exceptionMsg = "Not able to insert child object which is not a reference, nor a representation : "
					+ iNewChildObject.toString();
			throw new CommonWebException(CommonWebException.insertAllowOnlyForRepOrRef_ErrorCode,exceptionMsg);
		}

		// Without iDupParam the map stays empty. The same map feeds both clonePLMInstanceTemplate
		// and createInstanceFrom, so template creation and instance derivation see identical
		// initialization values.
		Map<String, IKweValue> iRelTypeLinkedValuesMap = new HashMap<String, IKweValue>();
		if (null != iDupParam)
			iRelTypeLinkedValuesMap = iDupParam.getMapInfosForInit();

		// clonePLMInstanceTemplate wraps its own failures in CommonWebException, so the null test
		// below guards only a null result.
		LWCTemplate cloneTemplate = clonePLMInstanceTemplate(iContext, 
				rws, lightWeightIKweInstanceParent, lightWeightIKweInstanceChild, 
				iHashTableAttributeToReplace,
				iRelTypeLinkedValuesMap, reportlogicalid);

		if (cloneTemplate == null)
			throw new CommonWebException("Failed to duplicate : LWCTemplate clone failed.");
		
		// These four control and effectivity attributes are cleared on the template before the new
		// instance is derived from it, so the clone starts without them.
		cloneTemplate.clearAttribute("PLMInstance.V_isVPLMControlled");
		cloneTemplate.clearAttribute("PLMInstance.V_hasConfigEffectivity");
		cloneTemplate.clearAttribute("PLMInstance.V_hasConfigStaticMapping");
		cloneTemplate.clearAttribute("PLMInstance.V_EffectivityCompiledForm");
		
		IPLMKweFactoryWithBLs ppfFactory = KweInterfacesServices.getPLMKweFactoryWithBLs();
		if (ppfFactory==null) {
			throw new CommonWebException("Failed to retrieve the IPLMKweFactoryWithBLs.");
		}
		
		IKweInstance newIKweInstance;
		try {
			// The template is combined with the parent, child and source-link Kwe instances. The
			// cast to LWCTemplate further down requires that type; any other result raises a
			// ClassCastException, which the catch there does not handle.
			newIKweInstance = ppfFactory.createInstanceFrom(
					iContext, 
					cloneTemplate, 
					iRelTypeLinkedValuesMap,
					lightWeightIKweInstanceParent, 
					lightWeightIKweInstanceChild, 
					lightWeightIKweInstanceReference
					);
		} catch (PLMKweException e1) {
			throw new CommonWebException("Failed to duplicate : createInstanceFrom failed.",e1);
		}


		String newOID = "";
		ClientTaskList initClientTasks = null;
		try {
			
			// Save the caller's pending client tasks and start from an empty list, so that the
			// loop below sees only the tasks raised by doCreate. The saved tasks are added back at
			// the end, or before the error below is raised.
			initClientTasks = iContext.getClientTasks();
			iContext.clearClientTasks();
			// doCreate writes the new link and returns its id. That id becomes the Oxid of the
			// returned connection.
			newOID = ((LWCTemplate) newIKweInstance).doCreate();
			
			ClientTaskList clientTasks = iContext.getClientTasks();
			List<ClientTask> tasksList = clientTasks.getTypedList();
			
			// Removing possible warnings
			for (ClientTask task : tasksList) {
				String messageValue = task.getTaskData();
				int reason = task.getReason();
				if( (reason==ClientTask.reasonWarningMsg) && (messageValue.startsWith("Relationship has no attribute ")) ) {
					iContext.clearClientTasks();
					break;
				}
			}
			iContext.addClientTasks(initClientTasks);
			
		} catch (IOException | MatrixException e) {
			// initClientTasks is still null only when getClientTasks itself threw. In that case
			// the task list was never cleared, so nothing needs to be restored.
			if (null != initClientTasks) iContext.addClientTasks(initClientTasks);
			// The error arguments are the aliases of the new parent and child, resolved through
			// the identification service, rather than their raw ids.
			IAlias secuAlias = IdentificationServicesProvider.getAliasService();
			String parentFinalString = secuAlias.getAlias(iContext, iNewParentObject,null);
			String childString = secuAlias.getAlias(iContext, iNewChildObject,null);
			String[] args = new String[] {
					parentFinalString, childString };
			throw new CommonWebException(CommonWebException.duplicateDoCreateFailed_ErrorCode, args, "DoCreate on LWC Template fails");
		}

		
		// The new instance's relation type names the Oxid, and BaseKind.connection marks it as a
		// link rather than an object.
		IKweType relType = newIKweInstance.getType();
		INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
		Oxid newOxidRel = null;
		try {
			newOxidRel = new Oxid(newOID, relType.toString(), BaseKind.connection);
		} catch (MatrixException e) {
			throw new CommonWebException("Oxid creation fails",e);
		}

		// The returned connection runs from the new parent to the new child, not between the
		// endpoints of the duplicated link.
		INavBusConnection resultConnection = navBusProvider.createNavBusConnection(iContext, newOxidRel, 
				iNewParentObject, iNewChildObject);
		
		return resultConnection;
	}

	/**
	 * Creation of the LWCTemplate for the wanted clone
	 *
	 * @param iContext:
	 *            context.
	 * @param iRelationship:
	 *            The link who will be duplicated
	 * @param fatherProxy:
	 *            Proxy of the new object's father.
	 * @param childProxy:
	 *            Proxy of the new object's child.
	 * @param iHashTable:
	 *            Attribute values to set on the clone.
	 * @param values:
	 *            Values used to initialize the clone.
	 * @param reportlogicalid:
	 *            Whether the logical id of the link is reported on the clone.
	 * @return LWCTemplate
	 * @exception CommonWebException
	 */

	private static LWCTemplate clonePLMInstanceTemplate(
			Context iContext, 
			RelationshipWithSelect iRelationship,
			IKweInstance fatherProxy,
			IKweInstance childProxy,
			Hashtable<String, Object> iHashTable,
			Map<String, IKweValue> values,
			boolean reportlogicalid)
			throws CommonWebException {
		// Each proxy must be one of the two known wrapper implementations. Any other IKweInstance
		// is rejected before the dictionary or the factory is touched.
		_log.entry("clonePLMInstanceTemplate");

		if ( (!(fatherProxy instanceof LWCKweKernelObjectWrapper)) && 
				(!(fatherProxy instanceof ERKweInstanceImpl)))
			throw new CommonWebException("LightTemplateFactory.cloneRelTemplate : wrong From object type");

		if ((!(childProxy instanceof LWCKweKernelObjectWrapper)) && 
				(!(childProxy instanceof ERKweInstanceImpl)))
			throw new CommonWebException("LightTemplateFactory.cloneRelTemplate : wrong To object type");

		// The public dictionary resolves the clone's relation class and decides which interface
		// names are known interfaces.
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf oPLMDictionaryPublicItf = factory.getDictionary();

		LWCTemplateFactory lwcTemplateFactory = new LWCTemplateFactory();

		IPLMKweFactoryWithBLs ppfFactory = KweInterfacesServices.getPLMKweFactoryWithBLs();
		if (ppfFactory==null) {
			throw new CommonWebException("Failed to retrieve the IPLMKweFactoryWithBLs.");
		}
		
		
		try {

			_log.debug("we clone the instance");
		
			// The template is created from the initialization values and the father and child
			// proxies; the other arguments are passed as null.
			LWCTemplate cloneTemplate = (LWCTemplate)ppfFactory.createInstance(iContext, 
					lwcTemplateFactory, 
					values, 
					null, 
					null, 
					fatherProxy, 
					childProxy, 
					null);

			// When requested, the source relationship's selected logicalid is set on the clone, so
			// the copy shares the link's logical identity.
			if (reportlogicalid) {
				_log.debug("we report logical id");
				String logicID = iRelationship.getSelectData("logicalid");			
				cloneTemplate.setLogicalid(logicID);
			}

			// The clone's type name is used to look up its relation class. Only interfaces that
			// extend that class can be carried over.
			IKweType origRel = cloneTemplate.getType();
			String origRelTypeString = origRel.getName();
			
			IPLMDictionaryPublicRelationClassItf rclass = oPLMDictionaryPublicItf.getRelationClass(iContext, origRelTypeString);
			
			_log.debug("type of cloned instance: {}", origRelTypeString);

			List<IPLMDictionaryPublicInterfaceItf> cloneRelInterfaceItfs = rclass.getExtendingInterfaces(iContext, true);
			
			// check if a specific interface should be added in the duplicated object
			StringList busItfStringList = iRelationship.getSelectDataList("interface");
			// rels collects the names of the clone's supported types that the dictionary knows as
			// interfaces. These are the interfaces already on the clone, and they are not added a
			// second time.
			ArrayList<String> rels = new ArrayList<String>();
			// interfaces already supported by the clone
			IKweType[] supportedTypes = cloneTemplate.listSupportedTypes();
			for (int i=0; i< supportedTypes.length; i++) {
				String tmpBusItfType = supportedTypes[i].getName();
				
				IPLMDictionaryPublicInterfaceItf pbInterface = oPLMDictionaryPublicItf.getInterface(iContext, tmpBusItfType);
				if( pbInterface != null) {
					rels.add(tmpBusItfType);
				}
			}
			// A source-link interface is added to the clone only if it is in the dictionary, is not
			// a deployment interface, is not in the configuration list, extends the clone's
			// relation class and is not already on the clone.
			if (busItfStringList != null && !(busItfStringList.isEmpty())) {				
				
				// Example: a source interface that is a known, non-deployment interface, appears
				// among cloneRelInterfaceItfs and is absent from rels gets addBusinessInterface.
				// If it were CoexFilterExpression, it would stop at the isConfigItf test.
				for (Iterator iterator = busItfStringList.iterator(); iterator.hasNext();) {
					String busItfType = (String) iterator.next();
					_log.debug("current old type of interface: {}", busItfType);
					boolean isDeployInterface = false ;
					boolean isConfigItf = false;
					IPLMDictionaryPublicInterfaceItf pbInterface = oPLMDictionaryPublicItf.getInterface(iContext, busItfType);
					// Interface names unknown to the dictionary are skipped without logging,
					// before the deployment check could be called on a null.
					if (pbInterface == null) continue;
					isDeployInterface = pbInterface.isDeploymentInterface(iContext);
					isConfigItf = isAConfigurationInterface(busItfType);
					if (!isDeployInterface && !isConfigItf)
					{

						// The relation class's extending interfaces are scanned for an exact name
						// match. Only a match leads to the membership test against rels.
						Iterator extendingIteratorI = cloneRelInterfaceItfs.iterator();
			            while (extendingIteratorI.hasNext()) {

			                IPLMDictionaryPublicInterfaceItf interfaceItf =  (IPLMDictionaryPublicInterfaceItf)extendingIteratorI.next();
			                String interName = interfaceItf.getName();
			                _log.debug("type of interface supported by clone instance: {}", interName);
			                if(interName.equals(busItfType))
			                {
			                	boolean iDontHave = true;
			                	Iterator busI = rels.iterator();
			                	 while (busI.hasNext()) {
			                		 String nameOfHaveI = (String)busI.next();
					                 _log.debug("type of interface already on clone instance: {}", nameOfHaveI);
					                 if (nameOfHaveI.equals(busItfType)){
					                	 iDontHave=false; break;		                		
					                 }
			                	 }
			                 if(iDontHave)
			                 {
			                	 _log.debug("add interface {} on clone instance: {}", busItfType);
			                	 cloneTemplate.addBusinessInterface(iContext, new BusinessInterface(busItfType, new Vault("")));
			                 }
			                }
			            }
					}

				}
			}		
			
			// Attributes are set one at a time so that a failure on one is only logged and the
			// rest are still copied. For example, an attribute the new type lacks fails on its
			// own, without aborting the clone.
			AttributeList attrList = iRelationship.getAttributeValues(iContext, true);
			Iterator iter = attrList.iterator();
			while (iter.hasNext()) {
				Attribute currentAttr = (Attribute) iter.next();

				boolean attributCanBeKeeped = true;
				_log.debug("attribute {} reset on clone {} value {}", currentAttr.getAttributeType().getName(), currentAttr
						.hasResetOnClone(), currentAttr.getValue());
				AttributeList currentAttrList = new AttributeList();
				boolean needToNotBeSet = isNeededToNotBeReported(currentAttr);
				// An attribute is dropped when it is flagged reset-on-clone or named in
				// isNeededToNotBeReported. Either condition alone is enough.
				if (currentAttr.hasResetOnClone() ||  needToNotBeSet){
					attributCanBeKeeped = false;
				}
				if (attributCanBeKeeped) {
					currentAttrList.add(currentAttr);
					try {
						_log.debug("set attribute {}", currentAttr.getAttributeType().getName());
						cloneTemplate.setAttributes(iContext, currentAttrList);
					}
					catch (Exception e) {
						   String errorMsg = "attribute {} " + " value {} has failed";
						   _log.debug(errorMsg, currentAttr.getAttributeType().getName(), currentAttr.getValue());
						   _log.debug("It should doesn't exist on new instance");
						}
			}
			}

			// The table is copied before use, so the caller's table is never modified; null means
			// no substitutions. These values are applied after the copied attributes, so they
			// override them. For example, if the source has A="1" and the table maps A to "2", the
			// clone ends with "2".
			Hashtable<String, Object> iHashTableOfAttributesToSubstitute;
			if (null==iHashTable) {
				iHashTableOfAttributesToSubstitute = new Hashtable<String, Object>();
			}else {
				iHashTableOfAttributesToSubstitute = new Hashtable<String, Object>(iHashTable);
			}

			for (Map.Entry<String, Object> entry : iHashTableOfAttributesToSubstitute.entrySet()) {
			    Object value = entry.getValue();
			    // A List value becomes a multi-valued attribute built from its elements' toString
			    // forms, so [1, 2] is set as "1" and "2". Any other value is set as its single
			    // toString string.
			    if (value instanceof List<?>) {
			        StringList listObject = new StringList();
			        for (Object o : (List<?>) value) {
			            listObject.add(o.toString());
			        }
			        cloneTemplate.setAttributeValues(iContext, entry.getKey(), listObject);
			    }
			    else {
			        cloneTemplate.setAttributeValue(iContext, entry.getKey(), value.toString());
			    }
			}

			return cloneTemplate;
		} 
		catch (Exception e){
			throw new CommonWebException("Failed to clone instance with new type.",e);
		}		
	}
	
	/**
	 * The names are matched exactly and case-sensitively. A match keeps that interface off the
	 * clone even when it extends the clone's relation class.
	 */
	private static boolean isAConfigurationInterface(String busItfType){
		boolean isConfig = false;
		if(busItfType.equals("CoexApplicabilityExpression") ||
				busItfType.equals("Change Control") ||
				busItfType.equals("ConfigStaticMapping") ||
				busItfType.equals("CoexLegacyExpression") ||
				busItfType.equals("ExchangeLocationOfControl") ||
				busItfType.equals("CoexEffectivityExpression") ||
				busItfType.equals("CoexFilterExpression") ||
				busItfType.equals("CoexistenceExpressionBase") )
			isConfig = true;
			return isConfig;
	}
	
	/**
	 * The name is matched exactly against a fixed list. A true result keeps the attribute off the
	 * clone even when it is not flagged reset-on-clone.
	 */
	private static boolean isNeededToNotBeReported(Attribute currentAttr){
		// attributes that are not copied from the duplicated link
		boolean needed = false;
		String attrName = currentAttr.getAttributeType().getName();
		if(attrName.equals("PLMInstance.V_usage") ||
				attrName.equals("PLMInstance.V_hasConfigEffectivity") ||
				attrName.equals("PLMIstance.V_hasConfigStaticMapping") ||
				attrName.equals("PLMInstance.V_EffectivityCompiledForm") ||
				attrName.equals("PLMInstance.V_isPLMControlled") || 
				attrName.equals("PLMInstance.C_updatestamp") ||
				attrName.equals("PLMInstance.V_CustoDiscipline") ||
				attrName.equals("PLMInstance.V_discipline") ||
				attrName.equals("PLMInstance.V_nature") ||
				attrName.equals("PLMInstance.V_sec_level"))
			needed =  true;
		
		return needed;
	}
}
