package com.lanvebex.ppr.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.templates.services.NavigationTemplates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.Vault;
import matrix.db.Visuals;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Base Services Java for manipulating Product specific Navigation INavBusConnection.
 * 
 **/
public final class MdRelationshipBaseServices {

	/**
	 * Java Log manipulator. Initialized on Class load.
	 */
	private static final XLogger _log = XLoggerFactory.getXLogger(MdRelationshipBaseServices.class);

	/**
	 * To make it easy, this service returns directly the INavBusConnection from
	 * 
	 * @param iContext
	 *            - Context : the context
	 * @param iType
	 *            - String : the type of the relationship to create
	 * @param iFrom
	 *            - INavBusObject : from object
	 * @param iTo
	 *            - INavBusObject : to object
	 * @param iInterfaces
	 *            - List of post connect inteface (can be null)
	 * @param iAttributes
	 *            - Map : hash map of input attributes (can be null)
	 * @return INavBusConnection the relationship created
	 * @throws MatrixException
	 *             - if something goes wrong DB side
	 * @throws CommonWebException
	 *             - if something goes wrong unexpectedly
	 */
	public static INavBusConnection createRelationship(Context iContext, String iType, INavBusObject iFrom, INavBusObject iTo, List<String> iInterfaces, Map<String, Object> iAttributes) throws MatrixException, CommonWebException {

		INavBusConnection tyRes = null;

		INavBusProvider tyNavBusProvider = NavigationServicesProvider.getNavBusProvider();

		if (null == tyNavBusProvider) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: INavBusProvider cannot be retrieved");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "INavBusProvider" }, "INavBusProvider cannot be retrieved");
		}

		if (null == iType || iType.isEmpty()) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: iType is null");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "iType" }, "iType is null or empty");
		}

		if (null == iFrom || null == iTo) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: iFrom and/or iTo is null");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "iFrom", "iTo" }, "iFrom and/or iTo is null");
		}

		IOxIdentifiable lfrom = (IOxIdentifiable) iFrom;
		IOxIdentifiable lto = (IOxIdentifiable) iTo;
		if (null == lfrom || null == lto) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: oxidentFrom and/or oxidentTo is null");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "oxidentFrom", "oxidentTo" }, "oxidentFrom and/or oxidentTo is null");
		}

		Oxid ltypeFrom = lfrom.getOxid();
		Oxid ltypeTo = lto.getOxid();
		if (null == ltypeFrom || null == ltypeTo) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: oxidFrom and/or oxidTo is null");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "oxidFrom", "oxidTo" }, "oxidFrom and/or oxidTo is null");
		}

		String idFrom = ltypeFrom.getPhysicalid();
		String idTo = ltypeTo.getPhysicalid();
		if (null == idFrom || idFrom.isEmpty() || null == idTo || idTo.isEmpty()) {
			_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: idFrom and/or idTo is null or empty");
			throw new CommonWebException(CommonWebException.badInput_ErrorCode, new String[] { "idFrom", "idTo" }, "idFrom and/or idTo is null or empty");
		}

		List lfields = new ArrayList(1);
		lfields.add("physicalid");

		try {
			// Create a navigation connection and it's related objects
			BusinessObject sbObject = new BusinessObject(idFrom);
			String tyVault = sbObject.getVault();

			// Create To Object
			BusinessObject tyToObj = new BusinessObject(idTo);

			// create interface list
			BusinessInterfaceList tyIntfList = new BusinessInterfaceList();
			if (null != iInterfaces) {
				for (String strIntfName : iInterfaces) {
					BusinessInterface tyIntf = new BusinessInterface(strIntfName, new Vault(tyVault));
					tyIntfList.add(tyIntf);
				}
			}

			// create connection
			Visuals tyDeprecatedArg = new Visuals();
			RelationshipType tyRelType = new RelationshipType(iType);
			boolean fromSide = true;
			AttributeList tyAttrList = new AttributeList();

			// Set attribute if any
			List lattrNames = (null == iAttributes) ? new ArrayList() : Arrays.asList(iAttributes.keySet().toArray());
			for (Object lo : lattrNames) {
				String lattrName = (String) lo;
				tyAttrList.add(convertToAttribute(lattrName, iAttributes.get(lattrName)));
			}

			String revision = "";
			String policy = "";

			ArrayList seltmp = (null == lfields) ? new ArrayList() : (ArrayList) lfields;

			// Je connecte les deux objets métiers
			String connName = sbObject.connect(iContext, tyDeprecatedArg, tyRelType, fromSide, tyToObj, tyIntfList, tyAttrList, null, revision, policy).getName();

			// ********** Je vais chercher les informations sur la relation métier créée *************
			Map tyMapRes = NavigationTemplates.getAttributesFromRelationship(iContext, connName, seltmp);
			if (null == tyMapRes || 0 == tyMapRes.size()) {
				_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: the creation of the relationship failed");
				throw new CommonWebException(CommonWebException.creationtFailed_ErrorCode, new String[] { "newRel" }, "the creation of the relationship failed");
			}
			// ********  J'ajoute la relation métier à l'objet navBus tyRes ************
			String idNewBo = (String) tyMapRes.get("physicalid");
			if (null == idNewBo || idNewBo.isEmpty()) {
				_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: the creation of the relationship failed");
				throw new CommonWebException(CommonWebException.creationtFailed_ErrorCode, new String[] { "pid" }, "the creation of the relationship failed");
			}
			Relationship tyNewBoRel = new Relationship(idNewBo);

			tyRes = tyNavBusProvider.createNavBusConnection(iContext, tyNewBoRel);
			if (null == tyRes) {
				_log.debug("ERROR: MdRelationshipBaseServices.createRelationship: the creation of the relationship failed");
				throw new CommonWebException(CommonWebException.creationtFailed_ErrorCode, new String[] { "relationship" }, "the creation of the relationship failed");
			}

		} catch (MatrixException exc) {
			throw exc;
		}
		return tyRes;
	}// createRelationship

	/**
	 * SERVICE PRIVE pour l'intrenal de cette classe.
	 * @param iTag String : l'attribut à renseigner
	 * @param iValue Object : sa valeur
	 * @return Attribute : son format BO
	 * @throws MatrixException : si un problème DB side
	 */
	private static Attribute convertToAttribute(String iTag, Object iValue) throws MatrixException {

		Attribute tyRes = null;

		String valueStr = null;
		StringList valueStrList = null;

		if (iValue instanceof String ) {
			java.lang.String[] values = ((java.lang.String) iValue).split("\u0007");
			if (values.length == 1) {
				valueStr = (java.lang.String) iValue;
			}
			else {
				valueStrList = new StringList();
				for (String aValue : values)
					valueStrList.add(aValue);
			}
		} else if (iValue instanceof List ) {
			valueStrList = new StringList();
			for (Object val : ((List) iValue))
				valueStrList.add(val.toString());
		} else if (iValue instanceof Object[]) {
			valueStrList = new StringList();
			for (Object val : ((Object[]) iValue))
				valueStrList.add(val.toString());
		} else if (iValue instanceof Double ) {
			valueStr = String.valueOf(iValue);
		} else {
			valueStr = iValue.toString();
		}
		if (valueStr != null)
			tyRes = new Attribute(new AttributeType(iTag), valueStr);
		else
			tyRes = new Attribute(new AttributeType(iTag), valueStrList);
		return tyRes;

	}// convertToAttribute

}
