/*
 * Maps each member of a PPR to the filter attached to it in the PPR's context, with one method per
 * member kind: products, manufactured items, systems and resources. Every method follows the same
 * path: open a transaction on the caller's context, list the members through PPR, resolve the PPR
 * and each member to navigation objects, and ask the PPR context manager for the filters linking
 * them. Each method commits when the loop finishes and aborts on any exception. Keys and values
 * are physical id strings, and a member whose first filter entry is null maps to null.
 */
package com.lanvebex.ppr.services;

import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PPRContext.services.IPPRContextManagementProvider;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.ppr.models.PPR;
import com.lanvebex.ppr.utils.Utilities;
import com.matrixone.apps.domain.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;

public class SERPPRCAA {

	/**
	 * Shared by all four methods, which log each failure at SEVERE with its stack trace.
	 */
	private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.services");
	
	/**
	 * Example: products P1 and P2 whose lookups return [F1] and [null] give {P1=F1, P2=null}.
	 */
	public Map<String, String> getProductsAlongWithFilters(Context context, String pprPIDStr) {
		Map<String, String> productFilterMap = new HashMap<>();
		try {
			// The transaction opened here ends either with the commit after the loop or with the
			// abort in the catch, and every lookup below runs inside it.
			ContextUtil.startTransaction(context, false);
			PPR ppr = new PPR(pprPIDStr);
			List<String> products = ppr.getProducts(context);

			IPPRContextManagementItf contextManager = IPPRContextManagementProvider.getIPPRContextManagementItf();
			INavBusObject pprNBO = Utilities.getNBOFromPID(context, pprPIDStr);
			// The PPR is wrapped once in a single-element list and reused for every member,
			// because the context-manager query takes lists on both sides.
			List<INavBusObject> pprNBOs = new ArrayList<>();
			pprNBOs.add(pprNBO);

			for (String product : products) {
				List<INavBusObject> productNBOs = new ArrayList<>();
				INavBusObject productNBO = Utilities.getNBOFromPID(context, product);
				productNBOs.add(productNBO);

				List<INavBusObject> filters = new ArrayList<>();
				filters = contextManager.getFilterAttachedToProductReference(context, pprNBOs, productNBOs);

				String filterPID = null;

				// Only the first element of the returned list is read, so any further filters for
				// the same member are ignored.
				INavBusObject filter = filters.get(0);
				if (filter != null) {
					filterPID = Utilities.getPIDFromNBO(filter);
				}

				// Storing null keeps the member as a key, so callers see every member even when it
				// has no filter; a repeated member id keeps only the last lookup's result.
				productFilterMap.put(product, filterPID);
			}
			ContextUtil.commitTransaction(context);
		}
		catch(Exception ex) {
			// The exception is not rethrown, so the caller gets back whatever entries were added
			// before the failure.
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			ContextUtil.abortTransaction(context);
		}
		return productFilterMap;
	}

	/**
	 * Same steps as getProductsAlongWithFilters, but over manufactured items, with filters found
	 * through the MBOM reference query.
	 */
	public Map<String, String> getItemsAlongWithFilters(Context context, String pprPIDStr) {
		Map<String, String> itemFilterMap = new HashMap<>();
		try {
			ContextUtil.startTransaction(context, false);
			PPR ppr = new PPR(pprPIDStr);
			List<String> items = ppr.getManufacturedItems(context);

			IPPRContextManagementItf contextManager = IPPRContextManagementProvider.getIPPRContextManagementItf();
			INavBusObject pprNBO = Utilities.getNBOFromPID(context, pprPIDStr);
			List<INavBusObject> pprNBOs = new ArrayList<>();
			pprNBOs.add(pprNBO);

			for (String item : items) {
				List<INavBusObject> itemNBOs = new ArrayList<>();
				INavBusObject itemNBO = Utilities.getNBOFromPID(context, item);
				itemNBOs.add(itemNBO);

				List<INavBusObject> filters = new ArrayList<>();
				filters = contextManager.getFilterAttachedToMBOMReference(context, pprNBOs, itemNBOs);

				String filterPID = null;

				INavBusObject filter = filters.get(0);
				if (filter != null) {
					filterPID = Utilities.getPIDFromNBO(filter);
				}

				itemFilterMap.put(item, filterPID);
			}
			ContextUtil.commitTransaction(context);
		}
		catch(Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			ContextUtil.abortTransaction(context);
		}
		return itemFilterMap;
	}

	/**
	 * Same steps over systems, with filters found through the process reference query.
	 */
	public Map<String, String> getSystemsAlongWithFilters(Context context, String pprPIDStr) {
		Map<String, String> systemFilterMap = new HashMap<>();
		try {
			ContextUtil.startTransaction(context, false);
			PPR ppr = new PPR(pprPIDStr);
			List<String> systems = ppr.getSystems(context);

			IPPRContextManagementItf contextManager = IPPRContextManagementProvider.getIPPRContextManagementItf();
			INavBusObject pprNBO = Utilities.getNBOFromPID(context, pprPIDStr);
			List<INavBusObject> pprNBOs = new ArrayList<>();
			pprNBOs.add(pprNBO);

			for (String system : systems) {
				List<INavBusObject> systemNBOs = new ArrayList<>();
				INavBusObject systemNBO = Utilities.getNBOFromPID(context, system);
				systemNBOs.add(systemNBO);

				List<INavBusObject> filters = new ArrayList<>();
				filters = contextManager.getFilterAttachedToProcessReference(context, pprNBOs, systemNBOs);

				String filterPID = null;

				INavBusObject filter = filters.get(0);
				if (filter != null) {
					filterPID = Utilities.getPIDFromNBO(filter);
				}

				systemFilterMap.put(system, filterPID);
			}
			ContextUtil.commitTransaction(context);
		}
		catch(Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			ContextUtil.abortTransaction(context);
		}
		return systemFilterMap;
	}

	/**
	 * Same steps over resources, with filters found through the resource reference query.
	 */
	public Map<String, String> getResourcesAlongWithFilters(Context context, String pprPIDStr) {
		Map<String, String> resourceFilterMap = new HashMap<>();
		try {
			ContextUtil.startTransaction(context, false);
			PPR ppr = new PPR(pprPIDStr);
			List<String> resources = ppr.getResources(context);

			IPPRContextManagementItf contextManager = IPPRContextManagementProvider.getIPPRContextManagementItf();
			INavBusObject pprNBO = Utilities.getNBOFromPID(context, pprPIDStr);
			List<INavBusObject> pprNBOs = new ArrayList<>();
			pprNBOs.add(pprNBO);

			for (String resource : resources) {
				List<INavBusObject> resourceNBOs = new ArrayList<>();
				INavBusObject resourceNBO = Utilities.getNBOFromPID(context, resource);
				resourceNBOs.add(resourceNBO);

				List<INavBusObject> filters = new ArrayList<>();
				filters = contextManager.getFilterAttachedToResourceReference(context, pprNBOs, resourceNBOs);

				String filterPID = null;

				INavBusObject filter = filters.get(0);
				if (filter != null) {
					filterPID = Utilities.getPIDFromNBO(filter);
				}

				resourceFilterMap.put(resource, filterPID);
			}
			ContextUtil.commitTransaction(context);
		}
		catch(Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			ContextUtil.abortTransaction(context);
		}
		return resourceFilterMap;
	}
}
