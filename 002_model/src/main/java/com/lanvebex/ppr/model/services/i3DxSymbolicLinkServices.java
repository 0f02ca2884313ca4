package com.lanvebex.ppr.model.services;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.MdAuthoringBaseServices;
import com.lanvebex.platform.model.services.MdNavigationBaseServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.UUID;

/*
 * Define the method to create extensions
 *
 */

public final class i3DxSymbolicLinkServices {

	/**
	 * Synchronized on the class, so within one JVM two calls cannot both see the SymbolicID
	 * extension missing and both add it.
	 */
	public static synchronized String getOrCreateSymbolicIDOnObject(Context ctx, INavBus obj) throws CommonWebException, Exception {
		/**
		 * <b>description(getOrCreateSymbolicIDOnObject): </b> </br>
		 * 
		 * @param obj
		 *            : the object on which the SymbolicID is wanted
		 * @return :
		 *         <ul>
		 *         <li>if the SymbolicID Extension doesn't exist, the SymbolicID is created,
		 *         set to a value and its value is return</li>
		 *         <li>if the SymbolicID Extension exists, his value is return</li>
		 *         </ul>
		 * @throws CommonWebException
		 *             throw again all the exceptions
		 */

		boolean hasExtension = false;
		BusinessInterfaceList objectExtensionList = null;
		String physicalid = i3DxSymbolicLinkServices.getOxid(obj).getPhysicalid();
		BaseKind kind = i3DxSymbolicLinkServices.getOxid(obj).getKind();
		if (kind.equals(BaseKind.businessobject)) {
			BusinessObject bo = new BusinessObject(physicalid);
			objectExtensionList = bo.getBusinessInterfaces(ctx);
		} else if (kind.equals(BaseKind.connection)) {
			Relationship relationship = new Relationship(physicalid);
			objectExtensionList = relationship.getBusinessInterfaces(ctx);
		}

		IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();
		// isaKindOf also matches extensions derived from SymbolicID.
		for (int i = 0; i < objectExtensionList.size(); i++)// find the Right extension
		{
			if (kweDico.findType(ctx, ((BusinessInterface) objectExtensionList.get(i)).getName()).isaKindOf("SymbolicID")) {
				hasExtension = true;

			}
		}

		String stringOutput = "";

		// A new extension gets a fresh hex UUID, and the value returned is the one read back after
		// writing.
		if (hasExtension == false) {
			// create the extension with a attribute.
			stringOutput = PRIVATE_AddExtensionWithAttrValue(ctx, obj, "SymbolicID", "SymbolicID.V_SymbolicID",  UUID.getNewUUIDHEXString());
		} else {

			List<INavBus> navBusList = new ArrayList<INavBus>();
			navBusList.add(obj);

			List<String> slAttribut_SymbolicID = new ArrayList<String>();
			slAttribut_SymbolicID.add("SymbolicID.V_SymbolicID");

			Map<INavBus, Map<String, Object>> attributeMap = MdNavigationBaseServices.getNavBusModelerAttributes(ctx, navBusList, slAttribut_SymbolicID);

			// If an existing extension holds an empty or no value, a new UUID is written and read back.
			// The method returns "" if the read-back is still empty or missing.
			if (attributeMap != null && !attributeMap.isEmpty() && attributeMap.get(obj).get("SymbolicID.V_SymbolicID") != null && !attributeMap.get(obj).get("SymbolicID.V_SymbolicID").toString().isEmpty())
				stringOutput = (String) attributeMap.get(obj).get("SymbolicID.V_SymbolicID");
			else //if attrs is null we add a new UUID and return it.
			{

				String sItfSymbolicId = UUID.getNewUUIDHEXString();
				Map<String, Object> mapInputAttributes = new HashMap<String, Object>(1);
				mapInputAttributes.put("SymbolicID.V_SymbolicID", sItfSymbolicId);

				MdAuthoringBaseServices.setNavBusModelerAttributes(ctx, obj, mapInputAttributes);
				attributeMap = MdNavigationBaseServices.getNavBusModelerAttributes(ctx, navBusList, slAttribut_SymbolicID);

				if (attributeMap != null && !attributeMap.isEmpty() && attributeMap.get(obj).get("SymbolicID.V_SymbolicID") != null && !attributeMap.get(obj).get("SymbolicID.V_SymbolicID").toString().isEmpty())
					stringOutput = attributeMap.get(obj).get("SymbolicID.V_SymbolicID").toString();
				else
					stringOutput = "";
			}
		}
		return stringOutput;
	}

	/**
	 * Synchronized like getOrCreateSymbolicIDOnObject. The value is always written, whether the
	 * extension is added or already present. The returned string is the read-back value, or ""
	 * when that is empty or missing.
	 */
	public static synchronized String PRIVATE_CreateOrSetIsPositioning(Context ctx, INavBus obj, String positioning) throws CommonWebException, Exception {
		/**
		 * <b>description(PRIVATE_CreateOrSetIsPositioning): </b> </br>
		 *
		 * @param obj
		 *            : the object on which the IsPositioning value is set
		 * @param positioning
		 *            : Set this value 
		 * @return :
		 *         <ul>
		 *         <li>if the DELLmiIsPositioning Extension doesn't exist, it is created,
		 *         set to the value and its value is return</li>
		 *         <li>if the DELLmiIsPositioning Extension exists, it is set to the value and its value is return</li>
		 *         </ul>
		 * @throws CommonWebException
		 *             throw again all the exceptions
		 */

		boolean hasExtension = false;
		BusinessInterfaceList objectExtensionList = null;
		String physicalid = i3DxSymbolicLinkServices.getOxid(obj).getPhysicalid();
		BaseKind kind = i3DxSymbolicLinkServices.getOxid(obj).getKind();
		if (kind.equals(BaseKind.businessobject)) {
			BusinessObject bo = new BusinessObject(physicalid);
			objectExtensionList = bo.getBusinessInterfaces(ctx);
		} else if (kind.equals(BaseKind.connection)) {
			Relationship relationship = new Relationship(physicalid);
			objectExtensionList = relationship.getBusinessInterfaces(ctx);
		}

		IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();
		for (int i = 0; i < objectExtensionList.size(); i++)// find the Right extension
		{
			// isaKindOf also matches extensions derived from DELLmiIsPositioning.
			if (kweDico.findType(ctx, ((BusinessInterface) objectExtensionList.get(i)).getName()).isaKindOf("DELLmiIsPositioning")) {
				hasExtension = true;

			}
		}

		String stringOutput = "";

		if (hasExtension == false) {
			//create the extension and fill its attribute
			stringOutput = PRIVATE_AddExtensionWithAttrValue(ctx, obj, "DELLmiIsPositioning", "DELLmiIsPositioning.V_IsPositioning", positioning);
		} else {

			Map<String, Object> mapInputAttributes = new HashMap<String, Object>(1);

			mapInputAttributes.put("DELLmiIsPositioning.V_IsPositioning", positioning);

			MdAuthoringBaseServices.setNavBusModelerAttributes(ctx, obj, mapInputAttributes);
			// try to get some attribute linked to this INavBus object

			List<INavBus> navBusList = new ArrayList<INavBus>();
			navBusList.add(obj);

			List<String> slAttributeTest = new ArrayList<String>();
			String attr = "DELLmiIsPositioning.V_IsPositioning";
			slAttributeTest.add(attr);

			Map<INavBus, Map<String, Object>> attributeMap = MdNavigationBaseServices.getNavBusModelerAttributes(ctx, navBusList, slAttributeTest);

			if (attributeMap != null && !attributeMap.isEmpty() && attributeMap.get(obj).get(attr) != null && !attributeMap.get(obj).get(attr).toString().isEmpty()) {
				stringOutput = attributeMap.get(obj).get(attr).toString();
			}
		}
		return stringOutput;
	}
	/**
	 * Get Oxid of INavBus object in parameter
	 * @param navbus
	 * @return 
	 * @throws CommonWebException
	 */
	public static Oxid getOxid(INavBus navbus) throws CommonWebException {

		// Throws instead of returning null, so callers can chain getPhysicalid and getKind
		// directly.
		Oxid oxid = null;

		if (null != navbus && navbus instanceof IOxIdentifiable) {
			oxid = ((IOxIdentifiable) navbus).getOxid();
		}

		if (null == oxid) {
			throw new CommonWebException("Unable to get the Oxid of input object");
		}

		return oxid;
	}
	/* only used as the internal method*/
	private static String PRIVATE_AddExtensionWithAttrValue(Context ctx, INavBus obj, String extension, String extAttr, String extAttrValue) throws CommonWebException, Exception {
		// Adds the extension, writes one attribute, and returns that attribute as read back, or ""
		// when the read-back is empty.
		String stringOutput = null;
		try {
			MdAuthoringBaseServices.addInterfaceOnNavBus(ctx, extension, obj);

		} catch (Exception E) {
			// Any failure adding the extension becomes this CommonWebException, and the original
			// exception is not attached.
			throw new CommonWebException("i3DxMdCapableRscPositioningAuth.PRIVATE_AddExtensionWithAttrValue : the Extension can't be created");
		}

		//fill the attribute of the new object
		Map<String, Object> mapInputAttributes = new HashMap<String, Object>(1);
		mapInputAttributes.put(extAttr, extAttrValue);
		MdAuthoringBaseServices.setNavBusModelerAttributes(ctx, obj, mapInputAttributes);

		List<INavBus> navBusList = new ArrayList<INavBus>();
		navBusList.add(obj);

		List<String> slAttribute = new ArrayList<String>();
		slAttribute.add(extAttr);
		Map<INavBus, Map<String, Object>> attributeMap = MdNavigationBaseServices.getNavBusModelerAttributes(ctx, navBusList, slAttribute);

		if (attributeMap != null && !attributeMap.isEmpty() && attributeMap.get(obj).get(extAttr) != null && !attributeMap.get(obj).get(extAttr).toString().isEmpty()) {
			stringOutput = attributeMap.get(obj).get(extAttr).toString();
		} else {
			stringOutput = "";
		}

		return stringOutput;
	}
}
