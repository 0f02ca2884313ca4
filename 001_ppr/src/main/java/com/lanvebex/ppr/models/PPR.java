/*
 * Wraps a PPR context business object that is created, duplicated or opened by physical id; the id
 * is kept in physicalId, and many methods turn it back into a navigation object before calling the
 * PPR context management interface. Related roots come in four kinds. Products and resources share
 * the VPMInstance relationship and differ only in whether the object has a Resource-kind
 * interface. Systems and manufactured items use process and MBOM attachments. The four setters
 * compare the wanted list with the current one, detach what is gone and attach what is new.
 * Filters are handled per root, keyed by the kind names getRelated returns.
 */
package com.lanvebex.ppr.models;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.lifecycle.implementations.duplicate.DuplicateService;
import com.lanvebex.lifecycle.implementations.duplicate.NullOperationResult;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IOperationResult;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.OperationState;
import com.lanvebex.lifecycle.services.DefaultContext;
import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PPRContext.services.IPPRContextManagementProvider;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.ppr.utils.Utilities;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MapList;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.db.State;
import matrix.db.StateList;
import matrix.util.StringList;

public class PPR extends DomainObject {
    
    /**
     * Logger in the models category, used for info messages on creation, on filter lookup and when
     * a setter gets a null list.
     */
    private final Logger _logger = Logger.getLogger("com.lanvebex.ppr.models");
    private static final long serialVersionUID = 1L;

    /**
     * Physical id of the wrapped object. It stays empty after the no-argument constructor, and it
     * is the id that duplicate, getSystems, getManufacturedItems and the filter methods resolve.
     */
    private String physicalId = "";

    public PPR() {
    	super();
    }

    /**
     * Creating a PPR from physicalId
     * @param physicalId
     * @throws Exception
     */
    public PPR(String physicalId) throws Exception {
        // The superclass constructor binds the domain object to the id, and the same string is
        // kept here for the navigation-interface calls.
        super(physicalId);
        this.physicalId = physicalId;
    }

    /**
     * Creates a new PPRContext object and fills its base attributes. The title must not be empty;
     * a null title throws NullPointerException from isEmpty.
     */
    public PPR(Context ctx, String pprTitle) throws Exception {
        if (pprTitle.isEmpty()) {
            throw new IllegalArgumentException("The title cannot be empty");
        }

        // 1. Create PPRContext
        IMdBusinessObjectFactory sdkBOFactory = AuthoringServicesProvider.getBusinessObjectFactory();
        IPLMDictionaryPublicItf dictIPLM = new IPLMDictionaryPublicFactory().getDictionary();
        // One attribute table stands for one object to create, so the factory is asked for exactly
        // one object. Its attributes are set afterwards through this domain object.
        List<Hashtable<String, Object>> lAttributeContainer = new ArrayList<Hashtable<String, Object>>(1);
        Hashtable<String, Object> tmpAttr1 = new Hashtable<>();
        lAttributeContainer.add(tmpAttr1);

        // Requests objects of the dictionary class named PPRContext, one for each table in
        // lAttributeContainer.
        List<INavBusObject> nboList = sdkBOFactory.newBusinessObjectsFromType(ctx, null, dictIPLM.getClass(ctx, "PPRContext"), null, null, null, lAttributeContainer, null);

        // Any count other than one aborts with an Error, not an Exception, so callers that catch
        // only Exception will not catch it.
        if (nboList.size() != 1)
            throw new Error("Could not create PPRContext using newBusinessObjectsFromType");

        // 2. Get back physical id
        this.physicalId = Utilities.getPIDFromNBO(nboList.get(0));

        String discipline = "PPRContext";
        // The id must be bound before the attribute and owner calls below, because those calls act
        // on this domain object.
        this.setId(this.physicalId);
        _logger.info("Physical id is " + this.physicalId);

        // Setup title
        setAttributeValue(ctx, "PLMEntity.V_Name", pprTitle);

        // Setup owner
        this.setOwner(ctx, ctx.getUser());

        // getName reads the name of the object just bound, so the external id matches the name the
        // new object was given.
        String externalId = this.getName();

        setAttributeValue(ctx, "PLMEntity.PLM_ExternalID", externalId);

        // Set discipline
        setAttributeValue(ctx, "PLMEntity.V_discipline", discipline);
        // The security level, update stamp and order attributes get fixed starting values of 0, -1
        // and 1.
        setAttributeValue(ctx, "PLMEntity.V_sec_level", "0");

        setAttributeValue(ctx, "PLMEntity.C_updatestamp", "-1");
        setAttributeValue(ctx, "PLMReference.V_order", "1");
    }

    /**
     * Copies this PPR through the duplicate service with the DUP_ prefix and without the whole
     * structure, then returns a new PPR bound to the copy's physical id. A non-success state
     * throws, with this object's id in the message.
     */
    public PPR duplicate(Context ctx) throws Exception {
        DuplicateService duplicateService = new DuplicateService("Web");
        String prefix = "DUP_";
        IOperationResult duplicateResult = new NullOperationResult();

        duplicateResult = duplicateService.executeDuplicate(new DefaultContext(ctx), getDuplicatePayload(this.physicalId, prefix));

        if (duplicateResult.getState() != OperationState.success) {
            throw new Exception("The PPR " + this.physicalId + " could not be duplicated");
        }

        // The copy's id is read from the first object of the first entry of results in the
        // service's JSON answer, as getDuplicateResponse shows.
        return new PPR(getDuplicateResponse(duplicateResult));
    }

    /**
     * Gathers the four related lists under the keys products, resources, systems and
     * manufacturedItems; getFilters branches on these same keys. Products and resources each run
     * their own relationship expansion, so the VPMInstance neighbours are queried twice.
     */
    public Map<String, List<String>> getRelated(Context ctx) throws Exception {
        List<String> products = getProducts(ctx);
        List<String> resources = getResources(ctx);
        List<String> systems = getSystems(ctx);
        List<String> manufacturedItems = getManufacturedItems(ctx);
        Map<String, List<String>> related = new HashMap<>();
        related.put("products", products);
        related.put("resources", resources);
        related.put("systems", systems);
        related.put("manufacturedItems", manufacturedItems);

        return related;
    }

    /**
     * Expands one level of VPMInstance relationships in both directions, reads each neighbour's
     * physical id and keeps only the ids whose object is not a Resource kind. Example: three
     * neighbours, one of them a resource, give two ids.
     */
    public List<String> getProducts(Context ctx) throws Exception {
        StringList objectSelects = new StringList();
        objectSelects.add("physicalid");
        MapList mapList = getRelatedObjects(ctx, "VPMInstance", "*", objectSelects, new StringList(), true, true, (short) 1, "", null, 0);

        ArrayList<String> physicalIdsArray = new ArrayList<String>();
        for (int i = 0; i < mapList.size(); i++) {
            physicalIdsArray.add((String) ((Map<?, ?>) mapList.get(i)).get("physicalid"));
        }

        // Get object type to filter only products
        objectSelects.add("interface");
        // All collected ids are looked up in one getInfo call, and the result order sets the
        // output order. isResource then runs once per id, with one interface query each.
        MapList objectTypesMapList = DomainObject.getInfo(ctx, physicalIdsArray.stream().toArray(String[]::new), objectSelects);
        ArrayList<String> toReturn = new ArrayList<String>();
        for (int i = 0; i < objectTypesMapList.size(); i++) {
            String physicalId = (String) ((Map<?, ?>) objectTypesMapList.get(i)).get("physicalid");
            if (!isResource(ctx,physicalId)) {
                // Ignore this entry if it is a resource
                toReturn.add(physicalId);
            }
        }
        
        return toReturn;
    }

    /**
     * Return a list of resources attached to the PPR object
     * @param ctx Context
     * @return List of physicalId of Resources
     * @throws Exception
     */
    public List<String> getResources(Context ctx) throws Exception {
        StringList objectSelects = new StringList();
        objectSelects.add("physicalid");
        // Same one-level expansion as getProducts. The two methods split the neighbours by
        // isResource, so each neighbour id goes into one list or the other.
        MapList mapList = getRelatedObjects(ctx, "VPMInstance", "*", objectSelects, new StringList(), true, true, (short) 1, "", null, 0);

        ArrayList<String> physicalIdsArray = new ArrayList<String>();
        for (int i = 0; i < mapList.size(); i++) {
            physicalIdsArray.add((String) ((Map<?, ?>) mapList.get(i)).get("physicalid"));
        }

        // Get object type to filter only resources
        objectSelects.add("interface");
        MapList objectTypesMapList = DomainObject.getInfo(ctx, physicalIdsArray.stream().toArray(String[]::new), objectSelects);
        ArrayList<String> toReturn = new ArrayList<String>();
        for (int i = 0; i < objectTypesMapList.size(); i++) {
            String physicalId = (String) ((Map<?, ?>) objectTypesMapList.get(i)).get("physicalid");
            if (isResource(ctx,physicalId)) {
                // Ignore this entry if it is not a resource
                toReturn.add(physicalId);
            }
        }

        return toReturn;
    }

    /**
     * Only the first object of the first pointed list of each relation is taken. Relations that
     * point at nothing or at several paths are skipped.
     */
    public List<String> getSystems(Context ctx) throws Exception {
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);
        // Each returned relation describes one attached process. Its pointed objects are nested
        // lists, which the loop below reduces to a single id.
        List<LinkRelationInformation> relations = manitf.getAttachedProcesses(ctx, nboPPR, new boolean[] { false, false });
        ArrayList<String> toReturn = new ArrayList<String>();
        for (LinkRelationInformation info : relations) {
            // Null entries in the relation list are skipped, not reported.
            if (null == info) continue;
            List<List<INavBus>> objects = info.getPointedObjects();
            if (objects.size() > 0) {
                List<INavBus> obj = objects.get(0);
                if (obj.size() > 0) {
                    // Example: a relation whose pointed objects are [[A, B], [C]] adds only A, and
                    // a relation pointing at [] adds nothing.
                    String systemPId = Utilities.getPIDFromNBO(obj.get(0));
                    toReturn.add(systemPId);
                }
            }
        }
        return toReturn;
    }

    /**
     * Same traversal as getSystems, but over MBOM attachments: each relation gives at most one id,
     * taken from the first object of its first pointed list.
     */
    public List<String> getManufacturedItems(Context ctx) throws Exception {
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);
        List<LinkRelationInformation> relations = manitf.getAttachedMBOMs(ctx, nboPPR, new boolean[] { false, false });
        ArrayList<String> toReturn = new ArrayList<String>();
        for (LinkRelationInformation info : relations) {
            if (null == info) continue;
            List<List<INavBus>> objects = info.getPointedObjects();
            if (objects.size() > 0) {
                List<INavBus> obj = objects.get(0);
                if (obj.size() > 0) {
                    String miPId = Utilities.getPIDFromNBO(obj.get(0));
                    toReturn.add(miPId);
                }
            }
        }
        return toReturn;
    }

    /**
     * Builds a JSON array text of rootid and filterwebid pairs. There is one pair for each root in
     * related whose filter lookup gives a non-null first object with a non-empty id. The map key
     * picks which attached-filter query runs for that root.
     */
    public String getFilters(Context ctx, Map<String, List<String>> related) throws Exception {
        JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);
        ArrayList<INavBusObject> pprArray = new ArrayList<INavBusObject>();
        pprArray.add(nboPPR);

        if (ctx != null && pprArray != null) {
            for (Map.Entry<String, List<String>> entry : related.entrySet()) {
                for (String rootId : entry.getValue()) {
                    INavBusObject nboRoot = Utilities.getNBOFromPID(ctx, rootId);
                    ArrayList<INavBusObject> rootArray = new ArrayList<INavBusObject>();
                    rootArray.add(nboRoot);
                    List<INavBusObject> filters = new ArrayList<INavBusObject>();
                    if ("products".equals(entry.getKey())) {
                        filters = manitf.getFilterAttachedToProductReference(ctx, pprArray, rootArray);
                    }
                    else if ("manufacturedItems".equals(entry.getKey())) {
                        filters = manitf.getFilterAttachedToMBOMReference(ctx, pprArray, rootArray);
                    }
                    else if ("systems".equals(entry.getKey())) {
                        filters = manitf.getFilterAttachedToProcessReference(ctx, pprArray, rootArray);
                    }
                    else if ("resources".equals(entry.getKey())) {
                        filters = manitf.getFilterAttachedToResourceReference(ctx, pprArray, rootArray);
                    }

                    // Only the first filter returned for a root is used.
                    INavBusObject nboFilter = filters.get(0);
                    if (nboFilter != null) {
                        String filterId = Utilities.getPIDFromNBO(nboFilter);
                        if (!filterId.isEmpty()) {
                            // Example: a product root P with filter F gives
                            // [{"rootid":"P","filterwebid":"F"}].
                            jsonArrayBuilder.add(Json.createObjectBuilder().add("rootid", rootId).add("filterwebid", filterId));
                            _logger.info("[PPR.getFilters] Root id is " + rootId + " and Fitler id is " + filterId);
                        }
                    }
                }
            }
            return jsonArrayBuilder.build().toString();
        }
        else {
            throw new Exception("[PPR.getFilters] one of the input for getFilter is null or empty");
        }
    }

    /**
     * Attaches the filter named by filterwebid to the root named by rootid within this PPR.
     * objType is compared case-insensitively with the four kind keys to pick the attach call, and
     * any other value attaches nothing. Both JSON fields must be present strings, since
     * JsonObject.getString throws otherwise.
     */
    public void setFilters(Context ctx, JsonObject filter, String objType) throws Exception {
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);
        ArrayList<INavBusObject> pprArray = new ArrayList<INavBusObject>();
        pprArray.add(nboPPR);
        INavBusObject nboRoot = Utilities.getNBOFromPID(ctx, filter.getString("rootid"));
        ArrayList<INavBusObject> rootArray = new ArrayList<INavBusObject>();
        rootArray.add(nboRoot);
        INavBusObject nboFilter = Utilities.getNBOFromPID(ctx, filter.getString("filterwebid"));
        ArrayList<INavBusObject> filterArray = new ArrayList<INavBusObject>();
        filterArray.add(nboFilter);

        if (ctx == null || pprArray == null || rootArray == null || filterArray == null || pprArray.size() < 1 || rootArray.size() < 1 || filterArray.size() < 1) {
            throw new Exception("[PPR.setFilters] one of the input for attachFilter is null or empty");
        }
        // A null objType throws NullPointerException here.
        if (objType.equalsIgnoreCase("products")) {
            manitf.attachFilterToProductReference(ctx, pprArray, rootArray, filterArray);
        }
        else if (objType.equalsIgnoreCase("manufacturedItems")) {
            manitf.attachFilterToMBOMReference(ctx, pprArray, rootArray, filterArray);
        }
        else if (objType.equalsIgnoreCase("systems")) {
            manitf.attachFilterToProcessReference(ctx, pprArray, rootArray, filterArray);
        }
        else if (objType.equalsIgnoreCase("resources")) {
            manitf.attachFilterToResourceReference(ctx, pprArray, rootArray, filterArray);
        }
    }

    /**
     * Detaches the filter from the given root within this PPR, choosing the call by objType the
     * same way setFilters does. An objType that matches none of the keys removes nothing.
     */
    public void removeFilters(Context ctx, String rootId, String objType) throws Exception {
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);
        ArrayList<INavBusObject> pprArray = new ArrayList<INavBusObject>();
        pprArray.add(nboPPR);
        INavBusObject nboRoot = Utilities.getNBOFromPID(ctx, rootId);
        ArrayList<INavBusObject> rootArray = new ArrayList<INavBusObject>();
        rootArray.add(nboRoot);

        if (ctx == null || pprArray == null || rootArray == null || pprArray.size() < 1 || rootArray.size() < 1) {
            throw new Exception("[PPR.removeFilters] one of the input for removeFilter is null or empty");
        }

        if (objType.equalsIgnoreCase("products")) {
            manitf.removeFilterFromProductReference(ctx, pprArray, rootArray);
        }
        else if (objType.equalsIgnoreCase("manufacturedItems")) {
            manitf.removeFilterFromMBOMReference(ctx, pprArray, rootArray);
        }
        else if (objType.equalsIgnoreCase("systems")) {
            manitf.removeFilterFromProcessReference(ctx, pprArray, rootArray);
        }
        else if (objType.equalsIgnoreCase("resources")) {
            manitf.removeFilterFromResourceReference(ctx, pprArray, rootArray);
        }  
    }

    /**
     * Makes the attached products equal to the given list. It returns false with no change on null
     * and true otherwise. Example: current [A, B] and wanted [B, C] remove A and add C. Removals
     * run before additions are checked, so a rejected addition still leaves the removals done.
     */
    public boolean setProducts(Context ctx, List<String> products) throws Exception {
        if (products == null) {
            _logger.info("No products to be set to the PPR");
            return false;
        }

        List<String> initialProducts = getProducts(ctx);

        List<String> productsToRemove = new ArrayList<String>(initialProducts);
        // removeAll drops every occurrence of a matching id. Duplicates of a new id in the wanted
        // list stay in productsToAdd and are all passed to connect.
        productsToRemove.removeAll(products);

        List<String> productsToAdd = new ArrayList<String>(products);
        productsToAdd.removeAll(initialProducts);

        // Removes products
        if (!productsToRemove.isEmpty()) {
            StringList objectSelects = new StringList(1);
            objectSelects.add("physicalid");

            StringList relationshipSelects = new StringList(1);
            relationshipSelects.add("id[connection]");

            // Builds an OR of equality tests. For [A, C] the clause is physicalid == 'A' ||
            // physicalid == 'C', so one query finds every connection to remove.
            StringBuffer objectWhereClause = new StringBuffer();
            for (int i = 0; i < productsToRemove.size(); i++) {
                String product = productsToRemove.get(i);
                objectWhereClause.append("physicalid");
                objectWhereClause.append(" == '");
                objectWhereClause.append(product);
                objectWhereClause.append("'");
                if (i < productsToRemove.size() - 1) {
                    objectWhereClause.append(" || ");
                }
            }
            // Only the from direction is expanded here, while getProducts expands both;
            // id[connection] gives the relationship id to disconnect.
            MapList relatedProductsMapList = this.getRelatedObjects(ctx, "VPMInstance", "*", objectSelects, relationshipSelects, false, true, (short) 1, objectWhereClause.toString(), null, 0);

            int relatedProductsSize = relatedProductsMapList.size();
            String[] connectionsToDelete = new String[relatedProductsSize];
            
            for (int i = 0; i < relatedProductsSize; i++) {
                connectionsToDelete[i] = (String) ((Map<?, ?>) relatedProductsMapList.get(i)).get("id[connection]");
            }

            // All matched connections are removed in a single disconnect call.
            DomainRelationship.disconnect(ctx, connectionsToDelete);
        }

        // Add products
        if (!productsToAdd.isEmpty()) {
            String physicalIds[] = productsToAdd.stream().toArray(String[]::new);
            for (String physicalId : physicalIds) {
                // Every id is checked before any connect, so one resource in the list blocks all
                // additions.
                if (isResource(ctx, physicalId)) {
                    throw new Exception("You are trying to attach a resource as a product. At least one of the given physicalId is a resource (" + physicalId +")");
                }
            }            
            DomainRelationship.connect(ctx, this, "VPMInstance", true, physicalIds, false);
            
        }

        return true;
    }

    /**
     * Mirrors setProducts for resources, with the same comparison and the same OR-clause removal.
     * Every added id must be a Resource kind, or the whole addition is rejected after the removals
     * have already run.
     */
    public boolean setResources(Context ctx, List<String> resources) throws Exception {
        if (resources == null) {
            _logger.info("No resources to be set to the PPR");
            return false;
        }

        List<String> initialResources = getResources(ctx);

        List<String> resourcesToRemove = new ArrayList<String>(initialResources);
        resourcesToRemove.removeAll(resources);

        List<String> resourcesToAdd = new ArrayList<String>(resources);
        resourcesToAdd.removeAll(initialResources);

        // Remove resources
        if (!resourcesToRemove.isEmpty()) {
            StringList objectSelects = new StringList(1);
            objectSelects.add("physicalid");

            StringList relationshipSelects = new StringList(1);
            relationshipSelects.add("id[connection]");

            StringBuffer objectWhereClause = new StringBuffer();
            for (int i = 0; i < resourcesToRemove.size(); i++) {
                String resource = resourcesToRemove.get(i);
                objectWhereClause.append("physicalid");
                objectWhereClause.append(" == '");
                objectWhereClause.append(resource);
                objectWhereClause.append("'");
                if (i < resourcesToRemove.size() - 1) {
                    objectWhereClause.append(" || ");
                }
            }
            MapList relatedResourcesMapList = this.getRelatedObjects(ctx, "VPMInstance", "*", objectSelects, relationshipSelects, false, true, (short) 1, objectWhereClause.toString(), null, 0);

            int relatedResourcesSize = relatedResourcesMapList.size();
            String[] connectionsToDelete = new String[relatedResourcesSize];
            
            for (int i = 0; i < relatedResourcesSize; i++) {
                connectionsToDelete[i] = (String) ((Map<?, ?>) relatedResourcesMapList.get(i)).get("id[connection]");
            }

            DomainRelationship.disconnect(ctx, connectionsToDelete);
        }

        // Add resources
        if (!resourcesToAdd.isEmpty()) {
            String physicalIds[] = resourcesToAdd.stream().toArray(String[]::new);
            // Check is it a resource ?
            for (String physicalId : physicalIds) {
                if (!isResource(ctx, physicalId)) {
                    throw new Exception("You are trying to attach a resource that is not one. At least one of the given physicalId is not a resource (" + physicalId +")");
                }
            }
            DomainRelationship.connect(ctx, this, "VPMInstance", true, physicalIds, false);
        }

        return true;
    }

    /**
     * Reconciles attached systems with the given list through the PPR context management
     * interface, not through relationship connects. Each removal detaches one system in its own
     * call, while all new systems are attached in one call. It returns false on null input and
     * true otherwise.
     */
    public boolean setSystems(Context ctx, List<String> systems) throws Exception {
        if (systems == null) {
            _logger.info("No systems to be set to the PPR");
            return false;
        }

        List<String> initialSystems = getSystems(ctx);

        List<String> systemsToRemove = new ArrayList<String>(initialSystems);
        systemsToRemove.removeAll(systems);

        List<String> systemsToAdd = new ArrayList<String>(systems);
        systemsToAdd.removeAll(initialSystems);

        // Add relations manually
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);

        // Remove systems
        if (!systemsToRemove.isEmpty()) {
            for (String system : systemsToRemove) {
                INavBusObject nboSystem = Utilities.getNBOFromPID(ctx, system);
                ArrayList<INavBusObject> nboSystemArray = new ArrayList<INavBusObject>();
                nboSystemArray.add(nboSystem);
                // Arrays.asList wraps the single PPR object to fit the list parameter.
                manitf.deleteAttachementBetweenProcessAndPPRContext(ctx, nboSystemArray, Arrays.asList(nboPPR));
            }
        }

        // Add systems
        if (!systemsToAdd.isEmpty()) {
            ArrayList<INavBusObject> nboSystems = new ArrayList<INavBusObject>();
            for (String system : systemsToAdd) {
                nboSystems.add(Utilities.getNBOFromPID(ctx, system));
            }
            manitf.attachProcessReferenceToPPRContext(ctx, nboSystems, nboPPR);
        }     
        
        return true;
    }

    /**
     * Same pattern as setSystems, using the MBOM detach and attach calls: one call per removed
     * item, and one call for all added items.
     */
    public boolean setManufacturedItems(Context ctx, List<String> manufacturedItems) throws Exception {
        if (manufacturedItems == null) {
            _logger.info("No manufactured items to be set to the PPR");
            return false;
        }

        List<String> initialManufacturedItems = getManufacturedItems(ctx);

        List<String> manufacturedItemsToRemove = new ArrayList<String>(initialManufacturedItems);
        manufacturedItemsToRemove.removeAll(manufacturedItems);

        List<String> manufacturedItemsToAdd = new ArrayList<String>(manufacturedItems);
        manufacturedItemsToAdd.removeAll(initialManufacturedItems);

        // Add relations manually
        IPPRContextManagementItf manitf = IPPRContextManagementProvider.getIPPRContextManagementItf();
        INavBusObject nboPPR = Utilities.getNBOFromPID(ctx, this.physicalId);

        // Remove manufactured items
        if (!manufacturedItemsToRemove.isEmpty()) {
            for (String manufacturedItem : manufacturedItemsToRemove) {
                INavBusObject nboMfgItem = Utilities.getNBOFromPID(ctx, manufacturedItem);
                ArrayList<INavBusObject> nboMfgItemArray = new ArrayList<INavBusObject>();
                nboMfgItemArray.add(nboMfgItem);
                manitf.deleteAttachementBetweenMBOMAndPPRContext(ctx, nboMfgItemArray, Arrays.asList(nboPPR));
            }
        }

        // Add manufactured items
        if (!manufacturedItemsToAdd.isEmpty()) {
            ArrayList<INavBusObject> nboMfgItems = new ArrayList<INavBusObject>();
            for (String manufacturedItem : manufacturedItemsToAdd) {
                nboMfgItems.add(Utilities.getNBOFromPID(ctx, manufacturedItem));
            }
            manitf.attachMBOMReferenceToPPRContext(ctx, nboMfgItems, nboPPR);
        }    
        
        return true;
    }

    // General methods

    public void setTitle(Context ctx, String title) throws Exception {
        setAttributeValue(ctx, "PLMEntity.V_Name", title);
    }

    /**
     * Reads the V_Name attribute that the creating constructor and setTitle write.
     */
    public String getTitle(Context ctx) throws Exception {
        return getInfo(ctx, "attribute[PLMEntity.V_Name]");
    }

    public String getDerivedFrom(Context ctx) throws Exception {
        return getInfo(ctx, "attribute[PLMReference.V_DerivedFrom]");
    }

    /**
     * Scans the policy states and returns the name of the one flagged current, or an empty string
     * if none is. If several were flagged, the last one in the list wins.
     */
    public String getState(Context ctx) throws Exception {
        StateList states = getStates(ctx);
        String currentState = "";
        for (Iterator<State> iterator = states.iterator(); iterator.hasNext();) {
            State state = iterator.next();
            if (state.isCurrent()) {
                currentState = state.getName();
            }
        }
        return currentState;
    }

    public String getOriginator(Context ctx) throws Exception {
        // ATTRIBUTE_ORIGINATOR is an inherited constant that holds the attribute name.
        return getInfo(ctx, "attribute[" + ATTRIBUTE_ORIGINATOR + "]");
    }

    /**
     * The context is not used; the method returns the id held since construction.
     */
    public String getPhysicalId(Context ctx) {
        return this.physicalId;
    }

    /**
     * Returns the type, name and revision in that order, with one getInfo lookup for each.
     */
    public List<String> getTNR(Context ctx) throws Exception {
        ArrayList<String> toReturn = new ArrayList<String>();

        toReturn.add(getInfo(ctx, "type"));
        toReturn.add(getInfo(ctx, "name"));
        toReturn.add(getInfo(ctx, "revision"));

        return toReturn;
    }

    // Private methods
    private String getDuplicatePayload(String physicalId, String prefix) {
        // Builds the request for the duplicate service. It holds one data entry with the physical
        // id, sets NLVEnabled and folderid to JSON null, turns drawings off and adds two options:
        // the name prefix, and a whole-structure checkbox set to false. Example: for id X and
        // prefix DUP_, data is [{"physicalid":"X"}] and the prefix option's value is DUP_.
        JsonObjectBuilder builder = Json.createObjectBuilder();
        builder.addNull("NLVEnabled");
        builder.addNull("folderid");
        builder.add("includeDrawings", false);
        builder.add("data", Json.createArrayBuilder().add(Json.createObjectBuilder().add("physicalid", physicalId)));

        // Options
        JsonArrayBuilder optionsBuilder = Json.createArrayBuilder();
        optionsBuilder.add(Json.createObjectBuilder().add("nlsKey", "Prefix:").add("type", "text").add("value", prefix).add("key", "prefix"));
        optionsBuilder.add(Json.createObjectBuilder().add("nlsKey", "Whole Structure").add("type", "checkbox").add("value", false).add("key", "wholeStructure"));

        builder.add("options", optionsBuilder);

        return builder.build().toString();
    }

    /**
     * Serialises the result to JSON and reads results[0][0].physicalid. If any level is missing or
     * empty, the JSON accessors throw.
     */
    private String getDuplicateResponse(IOperationResult duplicateResult) {
        // Convert to Json
        String jsonString = duplicateResult.toJson();

        // Parse the Json string to get the physical id
        JsonReader reader = Json.createReader(new StringReader(jsonString));
        JsonObject object = reader.readObject();
        // Closing the reader is fine here, because readObject has already built the whole object
        // in memory.
        reader.close();

        return object.getJsonArray("results").getJsonArray(0).getJsonObject(0).getString("physicalid");
    }

    /**
     * Returns true as soon as one interface on the object is a kind of Resource. It returns false
     * when the attribute service is unavailable or no interface matches.
     */
    private boolean isResource(Context ctx, String physicalId) throws Exception {
        IAttributesAccess attributeService = BrowseServicesProvider.getAttributesAccessServices();
        if (null != attributeService) {
            // The cast through List<?> reinterprets the returned list as dictionary interfaces,
            // with no check at compile time.
            List<IPLMDictionaryPublicInterfaceItf> interfaces = (List<IPLMDictionaryPublicInterfaceItf>) (List<?>) attributeService.getAssociatedInterfaces(ctx, Utilities.getNBOFromPID(ctx, physicalId));

            for (IPLMDictionaryPublicInterfaceItf itf : interfaces) {
                if (null != itf) {
                    if (itf.isKindOf(ctx, "Resource")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
