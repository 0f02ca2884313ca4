package com.lanvebex.ppr.model.services;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.MdNavigationBaseServices;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class i3DxPPRBaseNavigationSevices {

	private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());

	private static final String _BusinessObject = "businessobject";
	private static final String _PID = "physicalid";
	private static final String _Kind = "kind";
	private static final String _Type = "type";

	private final static String _connection = "connection";

	/**
	 * Returns the port's DELLmiProdSystemIOPort.V_PathDirection value. Returns null when either
	 * argument is null or the attribute is not returned. The value is cast to String as is.
	 */
	public String getPortDirection(Context context, INavBus NavBus) throws CommonWebException, Exception {

		String result = null;

		if (context == null || NavBus == null) {
			return result;
		}
		String attrName = "DELLmiProdSystemIOPort.V_PathDirection";
		List<String> attributesName = new ArrayList<String>();
		attributesName.add(attrName);

		Map<String, Object> resultMap = MdNavigationBaseServices.getNavBusModelerAttribute(context, NavBus, attributesName);

		if (resultMap != null && !resultMap.isEmpty()) {

			Object navBusModelerAttribute = resultMap.get(attrName);
			if (navBusModelerAttribute != null) {

				result = (String) navBusModelerAttribute;
			}
		}

		return result;
	}
	
	/**
	 * Returns null unless the bus is a DELLmiProdSystemIOPort and the owner lookup yields exactly
	 * one owner. The type is compared ignoring case, and zero or several owners both give null.
	 */
	public INavBus getPortOwner(Context context, INavBus NavBus) throws Exception {

		INavBus result = null;

		// The cast to IOxIdentifiable runs only after the null checks, so a non-null bus must
		// implement it. It must also be an INavBusObject for the list below.
		if (context == null || NavBus == null || !((IOxIdentifiable) NavBus).getOxid().getType().equalsIgnoreCase("DELLmiProdSystemIOPort")) {
			return result;
		}
				
		List<INavBusObject> portAsNavBus = new ArrayList<INavBusObject>(1);
		portAsNavBus.add((INavBusObject) NavBus);
		
		List<INavBus> Owner = MdExpandBaseServicesProvider.getMdExpandBaseServices().getOwnerFromPortList(context, portAsNavBus);
		
		if (Owner.size()==1)
			result = Owner.get(0);
		
		return result;
	}

	/**
	 * Return list of boolean where each boolean make correspond to the objects in the list if this object is exists or not
	 * @param context
	 * @param navBusList
	 * @return 
	 * @throws Exception 
	 */
	public List<Boolean> getStatusFromListOfObjects(Context context, List<? extends INavBus> navBusList) throws CommonWebException, Exception {
		// One entry per input bus, in input order. Null buses report false, business objects
		// report whether they exist, and connections report true without any lookup.
		List<Boolean> results = new ArrayList<Boolean>();
		for (int i = 0; i < navBusList.size(); i++) {
			INavBus navBus = navBusList.get(i);

			// if navBus is null add false to the list result
			if (navBus != null) {
				// Throws CommonWebException when the bus carries no Oxid.
				Oxid oxid = getOxid(navBus);
				BaseKind kind = oxid.getKind();
				try {
					if (kind.equals(BaseKind.businessobject)) {
						BusinessObject object = new BusinessObject(oxid.getPhysicalid());
						if (object.exists(context)) {
							results.add(true);
						} else {
							results.add(false);
						}
					} else if (kind.equals(BaseKind.connection)) {
						// connections are always reported as existing
						results.add(true);
					}
				} catch (Exception ex) {
					throw ex;
				}
			} else {
				results.add(false);
			}

		}
		return results;
	}
	
	/**
	 * Create Navigation Buses from a list of maps of field name to field value.
	 * The following fields are mandatory:
	 * 	 - physicalid,
	 * 	 - type,
	 * 	 - kind.
	 * 
	 * @param context
	 * @param buses
	 * @return
	 * @throws Exception
	 */
	
	public List<INavBus> createNavBuses(Context context, List<Map<String, Object>> buses) throws Exception {

		// Entries that are null or lack a non-empty physicalid, kind or type are skipped, so
		// result positions do not follow input positions. A null input gives an empty list.
		List<INavBus> result = new ArrayList<INavBus>();

		if (null == buses) {
			return result;
		}
		int nbNavBus = buses.size();

		if (0 < nbNavBus) {
			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

			List<String> physicalIds = new ArrayList<>();
			List<BaseKind> kinds = new ArrayList<>();
			List<String> types = new ArrayList<>();

			for (int i = 0; i < nbNavBus; i++) {
				Map<String, Object> objectValues = buses.get(i);

				if (null == objectValues) {
					continue;
				}
				String physicalId = (String) objectValues.get(_PID);
				String kind = (String) objectValues.get(_Kind);
				String type = (String) objectValues.get(_Type);

				if (null == physicalId || null == kind || null == type || physicalId.isEmpty() || kind.isEmpty() || type.isEmpty()) {
					continue;
				}

				physicalIds.add(physicalId);
				// Any kind other than "businessobject" is taken as a connection here.
				kinds.add(kind.equals(_BusinessObject) ? BaseKind.businessobject : BaseKind.connection);
				types.add(type);

			}
			List<Oxid> oxidToProcess = new ArrayList<>();
			for (int i = 0; i < physicalIds.size(); i++) {
				Oxid oxid = new Oxid(physicalIds.get(i), types.get(i), kinds.get(i));
				oxidToProcess.add(oxid);
			}

			int nbOxid = oxidToProcess.size();
			for (int i = 0; i < nbOxid; i++) {
				Oxid oxid = oxidToProcess.get(i);
				if (null == oxid) {
					continue;
				}

				if (oxid.getKind().equals(BaseKind.businessobject)) {
					// A null business-object bus is dropped, whereas a connection failing with
					// CommonWebException below leaves a null in its slot.
					INavBusObject navBusObject = navBusProvider.createNavBusObject(context, oxid);

					if (null != navBusObject) {
						result.add(navBusObject);
					}
				} else if (oxid.getKind().equals(BaseKind.connection)) {

					try {
						INavBusConnection navBusConnection = navBusProvider.createNavBusConnection(context, oxid);

						if (null != navBusConnection) {
							result.add(navBusConnection);
						}
					} catch (CommonWebException cwe) {
						result.add(null);

					}

				}
			}
		}

		return result;
	}
	/* this method uses the same logic as createNavBuses, in bulk.
	 * the goal is to create list of INavBus not one by one.
	 * Arguments :
	 * context : the user context,
	 * buses : for each key, the list of field maps of the input.
	 * this method return back, for each key, the list of INavBus    */
	
	public Map<String, List<INavBus>> createNavBuses_bulk(Context context, Map<String, List<Map<String, Object>>> buses) throws Exception {

		// Maps each input key to its buses, looked up by physical id. An id that was skipped, not
		// created, or whose relationship was filtered out comes back as null in that key's list.
		Map<String, List<INavBus>> result = new HashMap<>();
		if (buses == null || buses.isEmpty()) {
			return result;
		}

		List<Oxid> oxidToProbeToBusinessObjects = new ArrayList<>();
		List<Oxid> oxidToProbeToRelationships = new ArrayList<>();

		// Keyed by physical id alone; the per-key lists at the end are rebuilt from this map.
		Map<String, INavBus> oxidPIDtoNavBus = new HashMap<>();
		for (String key : buses.keySet()) {
			List<Map<String, Object>> bulkBus = buses.get(key);
			for (int i = 0; i < bulkBus.size(); i++) {
				Map<String, Object> buss = bulkBus.get(i);
				if (buss == null || buss.isEmpty()) {
					continue;
				}
				String pid = (String) buss.get(_PID);
				String type = (String) buss.get(_Type);
				String sKind = (String) buss.get(_Kind);

				if (pid == null || pid.isEmpty() || type == null || type.isEmpty() || sKind == null || sKind.isEmpty()) {
					continue;
				}
				BaseKind kind = null;
				if (sKind.equals(_BusinessObject)) {
					kind = BaseKind.businessobject;
				} else if (sKind.equals(_connection)) {
					kind = BaseKind.connection;
				}
				Oxid oxid = new Oxid(pid, type, kind);

				if (kind.equals(BaseKind.businessobject)) {
					// The same Oxid may appear under several keys; it is probed once and shared
					// through the physical-id map.
					if (!oxidToProbeToBusinessObjects.contains(oxid)) {
						oxidToProbeToBusinessObjects.add(oxid);
					}
				} else if (kind.equals(BaseKind.connection)) {
					if (!oxidToProbeToRelationships.contains(oxid)) {
						oxidToProbeToRelationships.add(oxid);
					}
				}

			}

		}
		// we need to probe Businessobjects and relationship separately.
		INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

		if (navBusProvider != null) {

			for (int i = 0; i < oxidToProbeToBusinessObjects.size(); i++) {
				Oxid oxid = oxidToProbeToBusinessObjects.get(i);
				INavBusObject navBusObject = navBusProvider.createNavBusObject(context, oxid);
				String id = oxid.getPhysicalid();
				if (navBusObject != null) {
					oxidPIDtoNavBus.put(id, navBusObject);
				}
			}

			//for relashionship, we have to make it by oxid of each relship
			List<Oxid> toSendToCreateNavBus = private_getOnlyExistingRelationship(context, oxidToProbeToRelationships);

			for (Oxid oxid : oxidToProbeToRelationships) {
				if (!toSendToCreateNavBus.contains(oxid)) {

					String id = oxid.getPhysicalid();
					// Filtered-out relationships map to null, so callers still get a slot for
					// them.
					oxidPIDtoNavBus.put(id, null);
				}
			}

			Map<Oxid, INavBusConnection> navbuslinkmap = navBusProvider.createNavBusConnections(context, toSendToCreateNavBus);
			for (Oxid ds : navbuslinkmap.keySet()) {

				String id = ds.getPhysicalid();
				oxidPIDtoNavBus.put(id, navbuslinkmap.get(ds));

			}

		}

		for (String key : buses.keySet()) {
			List<Map<String, Object>> bulkBus = buses.get(key);
			List<String> pidList = new ArrayList<>();
			for (int i = 0; i < bulkBus.size(); i++) {
				Map<String, Object> buss = bulkBus.get(i);
				if (buss == null || buss.isEmpty()) {
					continue;
				}
				String pid = (String) buss.get(_PID);

				// Pids are re-read here without the type and kind checks of the first pass. An
				// entry skipped there still gets a slot, and that slot holds null.
				if (pid == null || pid.isEmpty()) {
					continue;
				}
				pidList.add(pid);
			}
			List<INavBus> navBusList = new ArrayList<>();
			for (int i = 0; i < pidList.size(); i++) {
				String pid = pidList.get(i);
				navBusList.add(oxidPIDtoNavBus.get(pid));
			}
			result.put(key, navBusList);

		}

		return result;
	}

	/* this method use the same logic as createNavBuses method.
	 * the goal will be to create INavBusObject from list of oxid
	 * */
	
	public List<INavBusObject> createNavBusObjects(Context context, List<Map<String, Object>> buses) throws Exception {

		// Returns null, not an empty list, when buses is null. Only business objects are returned;
		// connections are dropped.
		List<INavBusObject> result = null;

		if (null == buses) {
			return result;
		}
		result = new ArrayList<INavBusObject>();
		int nbNavBus = buses.size();

		if (0 < nbNavBus) {
			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

			List<String> physicalIds = new ArrayList<>();
			List<BaseKind> kinds = new ArrayList<>();
			List<String> types = new ArrayList<>();
			List<String> pidWithoutType = new ArrayList<>();
			List<BaseKind> kindWithoutType = new ArrayList<>();

			for (int i = 0; i < nbNavBus; i++) {
				Map<String, Object> objectValues = buses.get(i);

				if (null == objectValues) {
					continue;
				}
				String physicalId = (String) objectValues.get(_PID);
				String kind = (String) objectValues.get(_Kind);
				String type = (String) objectValues.get(_Type);

				if (null == physicalId || null == kind || null == type || physicalId.isEmpty() || kind.isEmpty() || type.isEmpty()) {

					// An entry with physicalid and kind but no type is kept aside so its Oxid can
					// be resolved from those two.
					if (null != physicalId && null != kind && !physicalId.isEmpty() && !kind.isEmpty()) {

						pidWithoutType.add(physicalId);
						kindWithoutType.add(kind.equals(_BusinessObject) ? BaseKind.businessobject : BaseKind.connection);
					}

					continue;
				}
				physicalIds.add(physicalId);
				kinds.add(kind.equals(_BusinessObject) ? BaseKind.businessobject : BaseKind.connection);
				types.add(type);

			}
			List<Oxid> oxidToProcess = new ArrayList<>();
			for (int i = 0; i < physicalIds.size(); i++) {
				Oxid oxid = new Oxid(physicalIds.get(i), types.get(i), kinds.get(i));
				oxidToProcess.add(oxid);
			}
			// objects given without type are resolved from their physical id and kind
			if (kindWithoutType.size() > 0 && kindWithoutType.size() == pidWithoutType.size()) {

				// Resolved Oxids are appended after the typed ones, so typed entries come first in
				// the result.
				oxidToProcess.addAll(IdentificationServicesProvider.getOxidService().getOxidsFromPidsAndKinds(context, pidWithoutType, kindWithoutType));
			}

			int nbOxid = oxidToProcess.size();

			for (int i = 0; i < nbOxid; i++) {
				Oxid oxid = oxidToProcess.get(i);
				if (null == oxid) {
					continue;
				}

				if (oxid.getKind().equals(BaseKind.businessobject)) {
					INavBusObject navBusObject = navBusProvider.createNavBusObject(context, oxid);

					if (null != navBusObject) {
						result.add(navBusObject);
					}
				}

			}
		}

		return result;
	}
	private Oxid getOxid(INavBus bus) throws CommonWebException {

		Oxid result = null;

		if (null != bus && bus instanceof IOxIdentifiable) {
			result = ((IOxIdentifiable) bus).getOxid();
		}

		if (null == result) {
			throw new CommonWebException("Unable to get the Oxid of input object");
		}

		return result;
	}


	/**
	 * Returns a connection Oxid for each relationship found by physical id whose to-side business
	 * object also exists. Ids unfit for a matchlist are left out, and a failed slice query throws.
	 */
	private List<Oxid> private_getOnlyExistingRelationship(Context ctx, List<Oxid> oxids) throws MatrixException {

		List<Oxid> result = new ArrayList<Oxid>();

		List<String> relTypes = new ArrayList<String>();
		List<String> relPids = new ArrayList<String>();
		List<String> toPids = new ArrayList<String>();

		List<String> pids = new ArrayList<String>();

		for (Oxid oxi : oxids) {
			String pid = oxi.getPhysicalid();
			if (isMatchlistItem(pid)) {
				pids.add(pid);
			}
		}

		Integer size = pids.size();

		// Ids are queried in slices of 512. For 1100 ids the queries cover [0,512), [512,1024) and
		// [1024,1100). With no ids the loop still runs once, with an empty list.
		Integer sizeLimit = 512, start = 0, end = sizeLimit;

		if (end > size)
			end = size;

		Boolean lastSlice = false;

		//query the relationships by slices of 512 physical ids
		while (!lastSlice) {

			// The flag is set before the query, so the slice that reaches the end still runs
			// before the loop stops.
			if (end.equals(size))
				lastSlice = true;

			RelationshipQuery relQuery = new RelationshipQuery();
			relQuery.setRelationshipType("*"); //type

			relQuery.setVaultPattern("*");

			//fill the list of relationship physical ids of the slice
			String postClause = "physicalid matchlist \'";
			for (Integer i = start; i < end; i = i + 1) {
				String pid = pids.get(i);

				boolean bFirst = i == start;

				if (bFirst)
					postClause += pid;
				else
					postClause += "," + pid;

			}

			//give the list of GUID to the request
			relQuery.setWhereExpression(postClause + "\' \',\'");

			//prepare the result request
			StringList slRelationshipSelectables = new StringList();
			slRelationshipSelectables.add(_PID);
			slRelationshipSelectables.add(_Type);
			
			slRelationshipSelectables.add("to.physicalid");

			//launch the request
			RelationshipQueryIterator RQI = null;
			try {
				RQI = relQuery.getIterator(ctx, slRelationshipSelectables, (short) 20);

				//fill the result
				if (null != RQI) {
					while (RQI.hasNext()) {
						RelationshipWithSelect Rel = (RelationshipWithSelect) RQI.next();
						String relTypeName = new String(),
								relPid = "",
								toPid = "";

						relPid = Rel.getSelectData(_PID);
						toPid = Rel.getSelectData("to.physicalid");
						relTypeName = Rel.getSelectData(_Type);

						// toPids, relPids and relTypes grow together, so one index names the
						// same relationship in all three.
						if (!toPid.isEmpty()) {
							toPids.add(toPid);
							relPids.add(relPid);
							relTypes.add(relTypeName);

						}

					}
				}
			} catch (Exception e) {
				String error = e.getMessage();
				_log.debug("==== query relationship failed: {}", error);
				throw new MatrixException(error);
			} finally {
				// The iterator is also closed when reading it failed.
				if (null != RQI) {
					RQI.close();
				}
			}

			//take the following slice
			start = end;
			end = end + sizeLimit;
			if (end > size)
				end = size;
		}

		// To-side ids may repeat here; the existence check returns each id once.
		List<String> busids = private_getOnlyExistingBusinessObject(ctx, toPids);

		for (int indice = 0; indice < toPids.size(); ++indice) {
			//if the existing busId contains the pid from relationship then the corresponding oxid is valid
			if (busids.indexOf(toPids.get(indice)) > -1) {
				String rel = relPids.get(indice);
				String relType = relTypes.get(indice);
				Oxid relOxid = new Oxid(rel, relType, BaseKind.connection);
				result.add(relOxid);
			}
		}

		return result;
	}

	/**
	 * A quote, backslash or comma would break the quoted, comma-separated matchlist, so such ids
	 * are never put into a query.
	 */
	private static boolean isMatchlistItem(String pid) {
		return pid != null && pid.indexOf('\'') < 0 && pid.indexOf('\\') < 0 && pid.indexOf(',') < 0;
	}

	/**
	 * Returns each existing business-object physical id once, queried in the same 512-id slices as
	 * the relationship lookup. Unfit ids are dropped, and a failed slice throws.
	 */
	private List<String> private_getOnlyExistingBusinessObject(Context ctx, List<String> busids) throws MatrixException {

		List<String> result = new ArrayList<String>();

		List<String> pids = new ArrayList<String>();
		for (String busid : busids) {
			if (isMatchlistItem(busid)) {
				pids.add(busid);
			}
		}

		Integer size = pids.size();

		Integer sizeLimit = 512, start = 0, end = sizeLimit;

		if (end > size)
			end = size;

		Boolean lastSlice = false;

		//query the business objects by slices of 512 physical ids
		while (!lastSlice) {

			if (end.equals(size))
				lastSlice = true;

			Query busQuery = new Query();
			busQuery.setBusinessObjectType("*"); //type

			busQuery.setVaultPattern("*");

			//fill the list of business object physical ids of the slice
			String postClause = "physicalid matchlist \'";
			for (Integer i = start; i < end; i = i + 1) {
				String pid = pids.get(i);

				boolean bFirst = i == start;

				if (bFirst)
					postClause += pid;
				else
					postClause += "," + pid;

			}

			//give the list of GUID to the request
			busQuery.setWhereExpression(postClause + "\' \',\'");

			//prepare the result request
			StringList slBusinessObjectSelectables = new StringList();
			slBusinessObjectSelectables.add(_PID);

			//launch the request
			QueryIterator queryIterator = null;
			try {
				queryIterator = busQuery.getIterator(ctx, slBusinessObjectSelectables, (short) 20);

				//fill the result
				if (null != queryIterator) {
					while (queryIterator.hasNext()) {
						BusinessObjectWithSelect busObj = (BusinessObjectWithSelect) queryIterator.next();
						String id = busObj.getSelectData(_PID);
						// Keeps ids unique across slices.
						if (!result.contains(id)) {
							_log.debug("Existing relship: {}", id);
							result.add(id);
						}
					}
				}
			} catch (Exception e) {
				String error = e.getMessage();
				_log.debug("==== query relationship failed: {}", error);
				throw new MatrixException(error);
			} finally {
				if (null != queryIterator) {
					queryIterator.close();
				}
			}

			//take the following slice
			start = end;
			end = end + sizeLimit;
			if (end > size)
				end = size;
		}

		return result;
	}

}
