/*
 * Manages the links between a PPR context and MBOM references, process or system references, and
 * filter objects. It creates, lists and deletes the discipline connections a context owns, and it
 * attaches, reads and removes DELIsFilteredBy relationships that run to filters from those
 * connections, or from a context's VPMInstance connections. Public methods check input types with
 * the knowledge dictionary's isaKindOf and throw before any data is touched; the paired methods
 * treat their lists as index-aligned. Reads go through PRIVATE_getCnxUnderRef, which finds a
 * context's connections of one type over the owner relationship, and through
 * PRIVATE_GetListOfAggregatedCnxWithPointedObjects, which maps each connection to the single
 * object its semantic relation points at; links are then picked by comparing that object's
 * physical id with the input's. The class keeps no mutable state between calls.
 */
package com.lanvebex.ppr.model.implementation;

import com.lanvebex.i3dx.lwc.LWCTemplate;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PathHolder;
import com.lanvebex.platform.model.SRHolder;
import com.lanvebex.platform.model.implement.MdProxy;
import com.lanvebex.platform.model.implement.nav.NavBusObjectOxid;
import com.lanvebex.platform.model.itf.IMdConvertServices;
import com.lanvebex.platform.model.itf.ISRService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdConvertServicesProvider;
import com.lanvebex.platform.model.services.MdEventLogServicesWithUserFactManagement;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.MdNavigationBaseServices;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.SemanticRelationsServices;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo.status;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.templates.services.NavigationTemplates;
import com.lanvebex.ppr.model.services.MdRelationshipBaseServices;
import com.lanvebex.ppr.model.services.i3DxPPRBaseNavigationSevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The only instance field is the logger, and every other field is a static final string, so one
 * instance can serve any number of calls. Each method receives its Context and objects as
 * arguments and fetches the dictionary and services again on each call.
 */
public class PPRContextManagementImpl implements IPPRContextManagementItf {

    /**
     * Used only for debug messages written just before a CommonWebException is thrown, when the
     * knowledge dictionary is missing or the knowledge proxy comes back null.
     */
    private final XLogger _log = XLoggerFactory.getXLogger(getClass());

    /**
     * Knowledge type names that inputs are checked against with isaKindOf, so derived types pass
     * too. A process input passes when it derives from either of the two DELLmi types.
     */
    private static final String type_DELLmiPPRSystemReference = "DELLmiPPRSystemReference";
    private static final String type_DELLmiPPRHeaderProcessReferenceAbstract = "DELLmiPPRHeaderProcessReferenceAbstract";
    private static final String type_DELFmiFunctionReference = "DELFmiFunctionReference";
    private static final String type_PPRContext = "PPRContext";
    /**
     * Resource inputs must derive from this type, and so must product inputs, since the product
     * methods delegate to the resource ones.
     */
    private static final String type_ResourceRef = "VPMReference";
    /**
     * Select keys for navigation rows. The same strings are read back from the row maps
     * (physicalid in the stamp logic, kind in PRIVATE_getCnxUnderRef), so a change here must match
     * what the navigation returns.
     */
    private static final String _PID = "physicalid";
    private static final String _Kind = "kind";
    private static final String _Type = "type";
    private static final String _Name = "name";
    /**
     * Owner relationship, followed forward from a PPR context to find its discipline connections
     * and backward from pointing objects to find their owning PPR contexts.
     */
    private static final String _RelPLMConnection_Owner = "VPLMrel/PLMConnection/V_Owner";
    /**
     * Kind value that PRIVATE_getCnxUnderRef drops from its rows. It is also the fixed kind
     * assumed for the DELIsFilteredBy rows read in the resource methods.
     */
    private static final String _connection = "connection";
    /**
     * Kind used to build the Oxid of a filter reached from a resource connection, because that
     * query selects no kind for the far end.
     */
    private static final String _BusinessObject = "businessobject";
    /**
     * These two stamps are compared for each pointed object to decide whether a link is up to
     * date. The proxystamp comes from the pointed-path rows, and the updatestamp is read
     * separately for the same physical id.
     */
    private static final String _proxystamp = "proxystamp";
    private static final String _updatestamp = "updatestamp";
    /**
     * Relation name used to navigate MBOM links. Its text after the bar is the semantics
     * PLM_PPRContextLink_Process followed by the role Reference4, the same pair
     * attachMBOMReferenceToPPRContext hands to SRHolder, so links created there are the ones found
     * here.
     */
    private static final String _SRMBOM = "SemanticRelation|PLM_PPRContextLink_ProcessReference4";
    /**
     * Relation name for process links. Its text after the bar joins PLM_PPRContextLink_System and
     * Reference4, the pair given to SRHolder in attachProcessReferenceToPPRContext.
     */
    private static final String _SRPROCESS = "SemanticRelation|PLM_PPRContextLink_SystemReference4";
    /**
     * Description written to the event log before each connection is deleted in the four
     * connection delete methods.
     */
    private static final String EVENT_DELETE_DESC = "A  Delete operation has been performed.";

    /**
     * Type of the connection created under a PPR context for each linked MBOM reference. The same
     * string is stored in its V_discipline attribute and used to find MBOM links again.
     */
    private static final String type_MBOM_Cnx = "PPRContextProcessCnxDisc";
    /**
     * Process counterpart of the MBOM connection type, used for creation, for the V_discipline
     * value and for lookup of process links.
     */
    private static final String type_Process_Cnx = "PPRContextSystemCnxDisc";
    /**
     * Filter type that MBOM and process filters must derive from. It is also the target type when
     * those filters are read back over DELIsFilteredBy.
     */
    private static final String type_Filter = "ENOStrRefinementSpecification";
    /**
     * Relationship type that links a connection to its filter. The connection is a business object
     * for MBOM and process links and a VPMInstance relationship for resource and product links.
     */
    private static final String type_RelationShip = "DELIsFilteredBy";

    /**
     * Links each MBOM reference to the PPR context and returns one LinkOutputAndErrorInfo per
     * input, in input order. The status is ILAlreadyExistingSolved when a connection already
     * points at that physical id, succeeded when a new PPRContextProcessCnxDisc connection and its
     * semantic relation were created, and failed when doCreate returned no id. Every type check
     * runs before anything is written, so a wrong type anywhere in the list aborts with nothing
     * created.
     */
    public List<LinkOutputAndErrorInfo> attachMBOMReferenceToPPRContext(Context context, List<INavBusObject> iMboms, INavBusObject iPPRContext) throws CommonWebException, Exception {
        // An empty list is rejected the same way as a null one, with a plain Exception rather than
        // a CommonWebException.
        if (context == null || iMboms == null || iMboms.size() < 1 || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        // The direct cast throws ClassCastException for an object that is not IOxIdentifiable,
        // before any dictionary lookup happens.
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        IKweType ktype1 = kdic.findType(context, sType1);
        // isaKindOf accepts PPRContext itself and any type derived from it.
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not a PPRContext");

        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();
        // Fetched once and reused for every semantic relation created in the loop below.
        ISRService isrService = SemanticRelationsServices.getSRServices();

        // Check that the object of MBOMs are from the expected type
        INavBusObject iMBOM = null;
        // Validates every MBOM before the creation loop starts, so a single input of the wrong
        // type aborts the call with nothing created.
        for (int i = 0; i < iMboms.size(); i++) {
            iMBOM = iMboms.get(i);
            Oxid oxid2 = ((IOxIdentifiable) iMBOM).getOxid();
            String sType2 = oxid2.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELFmiFunctionReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref does not derive from DELFmiFunctionReference");
        }

        // Check if we have already an MBOM link or not for each MBOM reference
        // retrieve existing function reference linked to the PPR Context
        List<LinkRelationInformation> functionReferences = getAttachedMBOMs(context, iPPRContext, new boolean[] { true, true });
        // functionReferences comes from getAttachedMBOMs, the same navigation the filter methods
        // use. This list collects the physical id of the single object each existing connection
        // points at, and inputs are matched against those ids.
        List<String> functionExisting = new ArrayList<String>();
        for (LinkRelationInformation information : functionReferences) {
            // Uses the first object of the single pointed list that links from
            // PRIVATE_GetListOfAggregatedCnxWithPointedObjects carry; links pointing at no path or
            // at several come as null and are skipped.
            if (null == information) continue;
            INavBusObject iPointedObject = information.<INavBusObject>getPointedObjects().get(0).get(0);
            functionExisting.add(getPID(iPointedObject));
        }
        // Now go through the MBOM objects and check if there is already a
        // existing link or not
        for (int i = 0; i < iMboms.size(); i++) {
            iMBOM = iMboms.get(i);
            String mbomRefPid = getPID(iMBOM);
            // Matching is by physical id, so a different wrapper of an already linked MBOM still
            // counts as existing. The list is not updated after a creation, so an MBOM listed
            // twice in iMboms is linked twice.
            if (functionExisting.contains(mbomRefPid)) {
                List<INavBusObject> objectInput = new ArrayList<INavBusObject>();
                objectInput.add(iMBOM);
                // The first argument is null in every result of this method; only the input object
                // and the status are filled.
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, objectInput, status.ILAlreadyExistingSolved);
                oResult.add(info);
            }
            else {
                // there is no link existing
                // Create a LWCKweKernelUniqueContainer corresponding
                IPLMKweFactory factoryCnx = new LWCTemplateFactory();
                // Get the conversion service
                IMdConvertServices iConvertServices = MdConvertServicesProvider.getConvertServices();
                // Checked only in the branch that creates a link, so a missing conversion service
                // fails the call only when at least one MBOM is not yet linked.
                if (null == iConvertServices) throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IMdConvertServices" }, "convertServices not found");
                List<INavBusObject> inputObjects = new ArrayList<INavBusObject>();
                inputObjects.add(iPPRContext);
                // Converts the PPR context, not the MBOM. The first wrapper is passed to
                // createConnection together with type_MBOM_Cnx.
                List<?> lWCKweKernelObjectWrappers = iConvertServices.convertINavBusObjectsInLWCKweKernelObjectWrappers(context, inputObjects);
                IKweInstance instanceData = (IKweInstance) lWCKweKernelObjectWrappers.get(0);
                IKweInstance ikweInstance1 = factoryCnx.createConnection(context, type_MBOM_Cnx, instanceData);// the connection created

                // And now set up the default attributes
                IKweValueFactory valuefactory = KweInterfacesServices.getKweValueFactory();
                // Both attributes are set on the kernel instance before doCreate, so they belong
                // to the created object. V_discipline stores the connection type name itself.
                ikweInstance1.setValue(context, "policy", valuefactory.createString(context, "VPLM_SMB_CX_Definition"));
                ikweInstance1.setValue(context, "V_discipline", valuefactory.createString(context, type_MBOM_Cnx));

                // The proxy wraps the new instance together with iPPRContext. Its knowledge proxy
                // must be an LWCTemplate: a non-null proxy of another type makes the cast throw
                // ClassCastException before the null check is reached.
                MdProxy obj = new MdProxy(context, ikweInstance1, null, null, iPPRContext, null);

                LWCTemplate template = (LWCTemplate) obj.getKnowledgeProxy();
                if (null == template) {
                    _log.debug("[attachMBOMReferenceToPPRContext] template is not a LWCTemplate");
                    throw new CommonWebException(CommonWebException.castFailed_ErrorCode, new String[] { "IKweInstance", "LWCTemplate" }, "template is not a LWCTemplate");
                }
                // doCreate persists the connection and returns its physical id. A null or empty id
                // is treated as a failed creation, and no semantic relation is made.
                String newPpridPid = template.doCreate();
                if (null != newPpridPid && !newPpridPid.isEmpty()) {
                    // record creation event in event log
                    Oxid pidToOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, newPpridPid);
                    // The creation is logged with the new connection as subject and the PPR
                    // context alongside it, before the semantic relation is attached.
                    MdEventLogServicesWithUserFactManagement.logCreateEventWithUserFactManagement(context, "PPRContextProcessCnxDisc created", NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, pidToOxid), iPPRContext, null, null, false, new Hashtable<String, String>());
                    // Now we have to put the link in a semantic data link
                    // through the method
                    List<PathHolder> localPathes1 = new ArrayList<PathHolder>(1);
                    // path 1
                    List<INavBusObject> path1 = new ArrayList<INavBusObject>(1);

                    // A single path holding only the MBOM. This is the one-path, one-object shape
                    // that PRIVATE_GetListOfAggregatedCnxWithPointedObjects and the delete and
                    // filter methods accept when they read links back.
                    path1.add(iMBOM);
                    localPathes1.add(new PathHolder(path1));

                    // parameters to the newly created semantic relation
                    SRHolder srHolder = new SRHolder(localPathes1, "Reference4", "PLM_PPRContextLink_Process");
                    // The semantic relation is owned by the new connection's Oxid and points at
                    // the MBOM path.
                    isrService.createSR(context, pidToOxid, srHolder);
                    // end of link
                    List<INavBusObject> disciplineIn = new ArrayList<INavBusObject>();
                    disciplineIn.add(iMBOM);
                    // The result carries the MBOM, not the created connection, so callers cannot
                    // get the new connection from it.
                    LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, disciplineIn, status.succeeded);
                    oResult.add(info);
                }
                else {
                    // creation of the connection has failed
                    List<INavBusObject> disciplineIn = new ArrayList<INavBusObject>();
                    disciplineIn.add(iMBOM);
                    // A failure is reported for this MBOM only, and the loop goes on with the next
                    // input.
                    LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, disciplineIn, status.failed);
                    oResult.add(info);
                }
            }
        }
        // One entry per input, in the same order as iMboms.
        return oResult;
    }

    /**
     * Process counterpart of attachMBOMReferenceToPPRContext. Each process or system reference is
     * linked through a PPRContextSystemCnxDisc connection carrying a PLM_PPRContextLink_System
     * semantic relation, and the method returns ILAlreadyExistingSolved, succeeded or failed per
     * input, in input order.
     */
    public List<LinkOutputAndErrorInfo> attachProcessReferenceToPPRContext(Context context, List<INavBusObject> iProcesses, INavBusObject iPPRContext) throws CommonWebException, Exception {
        // Null or empty inputs throw a plain Exception before any lookup.
        if (context == null || iProcesses == null || iProcesses.size() < 1 || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.attachProcessReferenceToPPRContext] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.attachProcessReferenceToPPRContext] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        IKweType ktype1 = kdic.findType(context, sType1);
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachProcessReferenceToPPRContext] one of the inputs ref is not a PPRContext");

        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();
        ISRService isrService = SemanticRelationsServices.getSRServices();

        // Check that the object of Processes are from the expected type
        INavBusObject iProcess = null;
        for (int i = 0; i < iProcesses.size(); i++) {
            iProcess = iProcesses.get(i);
            Oxid oxid2 = ((IOxIdentifiable) iProcess).getOxid();
            String sType2 = oxid2.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.attachProcessReferenceToPPRContext] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            // An input derived from either DELLmiPPRHeaderProcessReferenceAbstract or
            // DELLmiPPRSystemReference is accepted, and both kinds go through the same connection
            // type.
            isAKindOf = ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract) || ktype2.isaKindOf(type_DELLmiPPRSystemReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachProcessReferenceToPPRContext] one of the inputs ref does not derive from DELLmiPPRSystemReference or DELLmiPPRHeaderProcessReferenceAbstract");
        }

        // Check if we have already an Process link or not for each Process
        // reference
        // retrieve existing system reference linked to the PPR Context
        List<LinkRelationInformation> systemReferences = getAttachedProcesses(context, iPPRContext, new boolean[] { true, true });
        // Holds the physical ids of the objects already linked, taken from getAttachedProcesses.
        // An input whose id is in here is reported as existing and is not linked again.
        List<String> processExisting = new ArrayList<String>();
        for (LinkRelationInformation information : systemReferences) {
            // A null entry stands for a connection that points at no path or at several, so it
            // contributes no id.
            if (null == information) continue;
            // Non-null entries are built only for connections pointing at exactly one path, so the
            // first get(0) takes that path and the second takes its first object.
            INavBusObject iPointedObject = information.<INavBusObject>getPointedObjects().get(0).get(0);
            processExisting.add(getPID(iPointedObject));
        }
        // Now go through the Process objects and check if there is already a
        // existing link or not
        for (int i = 0; i < iProcesses.size(); i++) {
            iProcess = iProcesses.get(i);
            String processRefPid = getPID(iProcess);
            // The id comparison means an input listed twice is linked twice, because this list is
            // not updated after a creation.
            if (processExisting.contains(processRefPid)) {
                List<INavBusObject> objectInput = new ArrayList<INavBusObject>();
                objectInput.add(iProcess);
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, objectInput, status.ILAlreadyExistingSolved);
                oResult.add(info);
            }
            else {
                // there is no link existing
                // Create a LWCKweKernelUniqueContainer corresponding
                IPLMKweFactory factoryCnx = new LWCTemplateFactory();
                // Get the conversion service
                IMdConvertServices iConvertServices = MdConvertServicesProvider.getConvertServices();
                // As in the MBOM variant, the conversion service is looked up only for inputs that
                // still need a link.
                if (null == iConvertServices) throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IMdConvertServices" }, "convertServices not found");
                List<INavBusObject> inputObjects = new ArrayList<INavBusObject>();
                inputObjects.add(iPPRContext);
                // The PPR context is converted, and its first wrapper is what createConnection
                // receives alongside type_Process_Cnx.
                List<?> lWCKweKernelObjectWrappers = iConvertServices.convertINavBusObjectsInLWCKweKernelObjectWrappers(context, inputObjects);
                IKweInstance instanceData = (IKweInstance) lWCKweKernelObjectWrappers.get(0);
                IKweInstance ikweInstance1 = factoryCnx.createConnection(context, type_Process_Cnx, instanceData);// the connection created

                // And now set up the default attributes
                IKweValueFactory valuefactory = KweInterfacesServices.getKweValueFactory();
                ikweInstance1.setValue(context, "policy", valuefactory.createString(context, "VPLM_SMB_CX_Definition"));
                // V_discipline receives PPRContextSystemCnxDisc, the same string as the connection
                // type.
                ikweInstance1.setValue(context, "V_discipline", valuefactory.createString(context, type_Process_Cnx));

                MdProxy obj = new MdProxy(context, ikweInstance1, null, null, iPPRContext, null);

                LWCTemplate template = (LWCTemplate) obj.getKnowledgeProxy();
                if (null == template) {
                    _log.debug("[attachProcessReferenceToPPRContext] template is not a LWCTemplate");
                    throw new CommonWebException(CommonWebException.castFailed_ErrorCode, new String[] { "IKweInstance", "LWCTemplate" }, "template is not a LWCTemplate");
                }
                // A null or empty id from doCreate gives status.failed for this input and no
                // semantic relation.
                String newPpridPid = template.doCreate();
                if (null != newPpridPid && !newPpridPid.isEmpty()) {
                    // record creation event in event log
                    Oxid pidToOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, newPpridPid);
                    // The log text names the connection type that was created, and the PPR context
                    // is logged with it.
                    MdEventLogServicesWithUserFactManagement.logCreateEventWithUserFactManagement(context, "PPRContextSystemCnxDisc created", NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, pidToOxid), iPPRContext, null, null, false, new Hashtable<String, String>());
                    // Now we have to put the link in a semantic data link
                    // through the method
                    List<PathHolder> localPathes = new ArrayList<PathHolder>(1);
                    // path 1
                    List<INavBusObject> path1 = new ArrayList<INavBusObject>(1);
                    // Add inputs in the path of the Semantic Relation
                    path1.add(iProcess);
                    // One path holding one object, as
                    // PRIVATE_GetListOfAggregatedCnxWithPointedObjects expects when it reads links
                    // back.
                    localPathes.add(new PathHolder(path1));
                    // parameters to the newly created semantic relation
                    SRHolder srHolder = new SRHolder(localPathes, "Reference4", "PLM_PPRContextLink_System");
                    // The semantics PLM_PPRContextLink_System with role Reference4 match
                    // _SRPROCESS, which the read, delete and filter methods navigate.
                    isrService.createSR(context, pidToOxid, srHolder);
                    // end of link
                    List<INavBusObject> disciplineIn = new ArrayList<INavBusObject>();
                    disciplineIn.add(iProcess);
                    // A succeeded entry carries the process reference itself, not the new
                    // connection.
                    LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, disciplineIn, status.succeeded);
                    oResult.add(info);
                }
                else {
                    // creation of the connection has failed
                    List<INavBusObject> disciplineIn = new ArrayList<INavBusObject>();
                    disciplineIn.add(iProcess);
                    LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, disciplineIn, status.failed);
                    oResult.add(info);
                }
            }
        }
        // One entry per input process, in input order.
        return oResult;
    }

    /**
     * Returns link information for each PPRContextProcessCnxDisc connection that
     * PRIVATE_getCnxUnderRef finds under the PPR context. A connection pointing at exactly one
     * path gives its pointed objects plus the status and up-to-date data what2Find asks for; any
     * other connection gives null. The order follows HashMap iteration, not creation order.
     */
    public List<LinkRelationInformation> getAttachedMBOMs(Context context, INavBusObject iPPRContext, boolean[] what2Find) throws CommonWebException, Exception {

        // Check that the object iPPRContext is from the expected type
        if (context == null || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.getAttachedMBOMs] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getAttachedMBOMs] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        // The same type check runs again when attachMBOMReferenceToPPRContext calls this method
        // with an object it has already checked.
        IKweType ktype1 = kdic.findType(context, sType1);
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getAttachedMBOMs] one of the inputs ref is not a PPRContext");

        List<LinkRelationInformation> interestedCnx = new ArrayList<LinkRelationInformation>();
        // what2Find is passed on unchanged. Index 0 asks for statuses and index 1 for the
        // up-to-date flag, and the array must hold at least two entries whenever any connection
        // points at a single path.
        Map<INavBusObject, LinkRelationInformation> thecnx = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext, _SRMBOM, type_MBOM_Cnx, what2Find);

        // Only the values are kept, so the returned infos no longer say which connection each one
        // belongs to. Null values from the helper stay in the list.
        Iterator<?> iter = thecnx.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Entry<INavBusObject, LinkRelationInformation> entry = (Entry<INavBusObject, LinkRelationInformation>) iter.next();
            interestedCnx.add(entry.getValue());
        }

        return interestedCnx;
    }

    /**
     * Process counterpart of getAttachedMBOMs, reading PPRContextSystemCnxDisc connections through
     * _SRPROCESS. Entries are null for connections that point at no path or at several, and the
     * order follows HashMap iteration.
     */
    public List<LinkRelationInformation> getAttachedProcesses(Context context, INavBusObject iPPRContext, boolean[] what2Find) throws CommonWebException, Exception {

        // Check that the object iPPRContext is from the expected type
        if (context == null || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.getAttachedProcesses] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getAttachedProcesses] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        IKweType ktype1 = kdic.findType(context, sType1);
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getAttachedProcesses] one of the inputs ref is not a PPRContext");

        List<LinkRelationInformation> interestedCnx = new ArrayList<LinkRelationInformation>();
        // Same helper as getAttachedMBOMs; only the relation name and the connection type differ.
        Map<INavBusObject, LinkRelationInformation> thecnx = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext, _SRPROCESS, type_Process_Cnx, what2Find);

        Iterator<?> iter = thecnx.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Entry<INavBusObject, LinkRelationInformation> entry = (Entry<INavBusObject, LinkRelationInformation>) iter.next();
            // Values only. The delete and filter methods need the connection itself, so they call
            // PRIVATE_GetListOfAggregatedCnxWithPointedObjects directly.
            interestedCnx.add(entry.getValue());
        }

        return interestedCnx;
    }

    /**
     * For each MBOM reference, walks back from it to the objects pointing at it and then up the
     * owner relationship to PPRContext objects. It returns one list of contexts per entry of the
     * bulk navigation result. A context owning several links to the same MBOM appears once per
     * link, because lists are appended without removing duplicates.
     */
    public List<List<INavBusObject>> getListPPRContextAttachedToMBOMRef(Context context, List<INavBusObject> iMboms) throws CommonWebException, Exception {
        if (context == null || iMboms == null || iMboms.size() < 1) throw new Exception("[PPRContextManagementImpl.getListPPRContextAttachedToMBOMRef] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        // Check that the object of MBOMs are from the expected type
        for (INavBusObject iMBOM : iMboms) {
            // Direct cast: an input that is not IOxIdentifiable fails here with
            // ClassCastException, while the later id lookups go through getOxid and raise
            // CommonWebException.
            Oxid oxid2 = ((IOxIdentifiable) iMBOM).getOxid();
            String sType2 = oxid2.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.getListPPRContextAttachedToMBOMRef] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            boolean isAKindOf = ktype2.isaKindOf(type_DELFmiFunctionReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getListPPRContextAttachedToMBOMRef] one of the inputs ref does not derive from DELFmiFunctionReference");
        }

        List<List<INavBusObject>> iReturnList = new ArrayList<List<INavBusObject>>();

        // Each inner list holds the single physical id of one MBOM, so one bulk navigation call
        // covers all inputs.
        List<List<String>> ListOfFromPid = new ArrayList<List<String>>();

        for (INavBusObject iMBOM : iMboms) {
            List<String> mbomPids = new ArrayList<String>();
            try {
                // getOxid throws CommonWebException when the object has no Oxid; it is caught and
                // replaced by a badInput error carrying this method's name.
                mbomPids.add(this.getOxid(iMBOM).getPhysicalid());
            }
            catch (Exception e) {
                throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[getListPPRContextAttachedToMBOMRef] not able to get the PID");
            }
            ListOfFromPid.add(mbomPids);
        }

        // The type of relation to call depends on the discipline but also if we
        // are input or output. So MBOM -> Process
        List<List<Map<String, Object>>> interestedCnx = NavigationTemplates.getPointingThroughPath_fromBusOrRel_Bulk(context, ListOfFromPid, "115", true);
        // These selectors are used for the owning context rows, which createNavBusObjects then
        // turns into the returned objects.
        List<String> attrForBusObjects = new ArrayList<String>();
        attrForBusObjects.add(_PID);
        attrForBusObjects.add(_Kind);
        attrForBusObjects.add(_Type);
        attrForBusObjects.add(_Name);

        // The navigation should give a list of Maps which should be pointing to connections
        for (int i = 0; i < interestedCnx.size(); i++) {
            // A fresh list is made per bulk result entry. The outer list therefore has as many
            // entries as interestedCnx, which lines up with iMboms when the navigation returns one
            // entry per input id list.
            List<INavBusObject> iReturnForOneMBOM = new ArrayList<INavBusObject>();
            List<Map<String, Object>> mcnx = interestedCnx.get(i);
            i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
            // Turns the rows found for this MBOM into objects whose physical ids seed the owner
            // lookup.
            List<INavBusObject> parobj = ppr_ess_nav.createNavBusObjects(context, mcnx);

            // now I have a list of objects that are leader for multiple PPR
            // context link
            List<String> pids = new ArrayList<String>();
            for (INavBusObject bobj : parobj)
                try {
                    // Any object without an Oxid aborts the whole call with badInput, not only the
                    // current MBOM.
                    pids.add(this.getOxid(bobj).getPhysicalid());
                }
                catch (Exception e) {
                    throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[getListPPRContextAttachedToMBOMRef] not able to get the PID");
                }
            // Walks the owner relationship backwards from each found object, keeping only
            // PPRContext objects. The result holds one row list per id, and all of them are
            // flattened into this MBOM's list.
            List<List<Map<String, Object>>> owningContextRows = NavigationTemplates.getInverseBusinessObjectsToBusinessObjects(context, pids, _RelPLMConnection_Owner, type_PPRContext, attrForBusObjects);
            for (List<Map<String, Object>> contextRows : owningContextRows) {
                List<INavBusObject> owningContexts = ppr_ess_nav.createNavBusObjects(context, contextRows);
                iReturnForOneMBOM.addAll(owningContexts);
            }
            // put the list
            iReturnList.add(iReturnForOneMBOM);
        }

        return iReturnList;
    }

    /**
     * Process counterpart of getListPPRContextAttachedToMBOMRef. It accepts inputs derived from
     * DELLmiPPRSystemReference or DELLmiPPRHeaderProcessReferenceAbstract and returns the owning
     * PPR contexts per entry of the bulk navigation.
     */
    public List<List<INavBusObject>> getListPPRContextAttachedToProcessRef(Context context, List<INavBusObject> iProcesses) throws CommonWebException, Exception {
        if (context == null || iProcesses == null || iProcesses.size() < 1) throw new Exception("[PPRContextManagementImpl.getListPPRContextAttachedToProcessRef] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        // Check that the object of Process are from the expected type
        for (INavBusObject iProcess : iProcesses) {
            Oxid oxid2 = ((IOxIdentifiable) iProcess).getOxid();
            String sType2 = oxid2.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.getListPPRContextAttachedToProcessRef] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            // Either process type is accepted. The two checks are written in the opposite order
            // from attachProcessReferenceToPPRContext, which does not change the result.
            boolean isAKindOf = ktype2.isaKindOf(type_DELLmiPPRSystemReference) || ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getListPPRContextAttachedToProcessRef] one of the inputs ref does not derive from DELLmiPPRSystemReference or DELLmiPPRHeaderProcessReferenceAbstract");
        }

        List<List<INavBusObject>> iReturnList = new ArrayList<List<INavBusObject>>();

        List<List<String>> ListOfFromPid = new ArrayList<List<String>>();

        for (INavBusObject iProcess : iProcesses) {
            List<String> processPids = new ArrayList<String>();
            try {
                // Each id goes into its own list so the bulk call returns its rows per process.
                processPids.add(this.getOxid(iProcess).getPhysicalid());
            }
            catch (Exception e) {
                throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[getListPPRContextAttachedToProcessRef] not able to get the PID");
            }
            ListOfFromPid.add(processPids);
        }

        // The type of relation to call depends on the discipline but also if we
        // are input or output. So Process -> Process
        List<List<Map<String, Object>>> interestedCnx = NavigationTemplates.getPointingThroughPath_fromBusOrRel_Bulk(context, ListOfFromPid, "246", true);
        // Same selectors as the MBOM variant, used for the owning context rows.
        List<String> attrForBusObjects = new ArrayList<String>();
        attrForBusObjects.add(_PID);
        attrForBusObjects.add(_Kind);
        attrForBusObjects.add(_Type);
        attrForBusObjects.add(_Name);

        // The navigation should give a list of Maps which should be pointing to connections
        for (int i = 0; i < interestedCnx.size(); i++) {
            List<INavBusObject> iReturnForOneProcess = new ArrayList<INavBusObject>();
            List<Map<String, Object>> mcnx = interestedCnx.get(i);
            i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
            // The objects pointing at this process, built from this entry's rows.
            List<INavBusObject> parobj = ppr_ess_nav.createNavBusObjects(context, mcnx);

            // now I have a list of objects that are leader for multiple PPR
            // context link
            List<String> pids = new ArrayList<String>();
            for (INavBusObject bobj : parobj)
                try {
                    pids.add(this.getOxid(bobj).getPhysicalid());
                }
                catch (Exception e) {
                    throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[getListPPRContextAttachedToProcessRef] not able to get the PID");
                }
            // The owner lookup is restricted to PPRContext, so an object without an owner of that
            // type adds no context to this process's list.
            List<List<Map<String, Object>>> owningContextRows = NavigationTemplates.getInverseBusinessObjectsToBusinessObjects(context, pids, _RelPLMConnection_Owner, type_PPRContext, attrForBusObjects);
            for (List<Map<String, Object>> contextRows : owningContextRows) {
                List<INavBusObject> owningContexts = ppr_ess_nav.createNavBusObjects(context, contextRows);
                iReturnForOneProcess.addAll(owningContexts);
            }
            // put the list
            iReturnList.add(iReturnForOneProcess);
        }

        // One list per bulk entry; an inner list may be empty.
        return iReturnList;
    }

    /**
     * Deletes each PPRContextProcessCnxDisc connection found under the PPR context by removing its
     * business object, logging each deletion first. It returns one succeeded entry per removed
     * connection, or an empty list when there are none. The first exception stops the loop and no
     * result list is returned.
     */
    public List<LinkOutputAndErrorInfo> deleteAllAttachementToMBOM(Context context, INavBusObject iPPRContext) throws CommonWebException, Exception {
        // Check that the object iPPRContext is from the expected type
        if (context == null || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.deleteAllAttachementToMBOM] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.deleteAllAttachementToMBOM] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        IKweType ktype1 = kdic.findType(context, sType1);
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.deleteAllAttachementToMBOM] one of the inputs ref is not a PPRContext");

        // retrieve
        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();
        // Uses the owner navigation directly, without the semantic relation. Connections that
        // point at nothing, or at several objects, are therefore deleted too.
        List<INavBusObject> mbomTodelCnx = PRIVATE_getCnxUnderRef(context, iPPRContext, type_MBOM_Cnx);

        // Nothing to delete gives an empty result, not an error.
        if (null == mbomTodelCnx || mbomTodelCnx.size() <= 0) return oResult;

        // Delete all the relations
        for (int i = 0; i < mbomTodelCnx.size(); i++) {
            INavBusObject mbomCnx = mbomTodelCnx.get(i);
            try {
                // record delete event in event log
                MdEventLogServicesWithUserFactManagement.logDeleteEventWithUserFactManagement(context, EVENT_DELETE_DESC, mbomCnx, iPPRContext, null, false, new Hashtable<String, String>());
                // Delete all single link
                String spid = ((IOxIdentifiable) mbomCnx).getOxid().getPhysicalid();
                // The connection is opened by its physical id and removed as a business object.
                BusinessObject byObj = new BusinessObject(spid);
                byObj.remove(context);
            }
            catch (CommonWebException e) {
                // A CommonWebException from the event log goes out unchanged, a MatrixException
                // from the removal is wrapped in a plain Exception, and other exceptions propagate
                // as they are. In each case the loop stops there.
                throw e;
            }
            catch (MatrixException e) {
                throw new Exception(e);
            }
            // The entry names no object, so callers can only count the deletions.
            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.succeeded);
            oResult.add(info);
        }
        return oResult;
    }

    /**
     * Process counterpart of deleteAllAttachementToMBOM, deleting every PPRContextSystemCnxDisc
     * connection found under the PPR context.
     */
    public List<LinkOutputAndErrorInfo> deleteAllAttachementToProcess(Context context, INavBusObject iPPRContext) throws CommonWebException, Exception {
        // Check that the object iPPRContext is from the expected type
        if (context == null || iPPRContext == null) throw new Exception("[PPRContextManagementImpl.deleteAllAttachementToProcess] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();
        Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();
        String sType1 = oxid1.getType();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.deleteAllAttachementToProcess] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }
        IKweType ktype1 = kdic.findType(context, sType1);
        boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
        if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.deleteAllAttachementToProcess] one of the inputs ref is not a PPRContext");

        // retrieve
        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();
        // Owner navigation only, so this also removes connections whose semantic relation points
        // at no object or at several.
        List<INavBusObject> processTodelCnx = PRIVATE_getCnxUnderRef(context, iPPRContext, type_Process_Cnx);

        if (null == processTodelCnx || processTodelCnx.size() <= 0) return oResult;

        // Delete all the relations
        for (int i = 0; i < processTodelCnx.size(); i++) {
            INavBusObject processCnx = processTodelCnx.get(i);
            try {
                // record delete event in event log
                MdEventLogServicesWithUserFactManagement.logDeleteEventWithUserFactManagement(context, EVENT_DELETE_DESC, processCnx, iPPRContext, null, false, new Hashtable<String, String>());
                // Delete all single link
                String spid = ((IOxIdentifiable) processCnx).getOxid().getPhysicalid();
                BusinessObject byObj = new BusinessObject(spid);
                byObj.remove(context);
            }
            catch (CommonWebException e) {
                throw e;
            }
            catch (MatrixException e) {
                // A MatrixException becomes a plain Exception and cuts the loop short.
                throw new Exception(e);
            }
            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.succeeded);
            oResult.add(info);
        }
        // One succeeded entry per removed connection; the list is empty when the context owned
        // none.
        return oResult;
    }

    /**
     * Treats mbom and iPPRContex as pairs by index. For each pair it deletes every MBOM connection
     * of that context whose single pointed object has the MBOM's physical id. The result holds one
     * succeeded entry per deleted connection, so it is not aligned with the pairs: a pair with no
     * link adds nothing, and one with two matching links adds two.
     */
    public List<LinkOutputAndErrorInfo> deleteAttachementBetweenMBOMAndPPRContext(Context context, List<INavBusObject> mbom, List<INavBusObject> iPPRContex) throws CommonWebException, Exception {
        // Check that the object of MBOMs are from the expected type
        if (context == null || mbom == null || mbom.size() < 1 || iPPRContex == null || iPPRContex.size() < 1 || mbom.size() != iPPRContex.size()) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        // Every pair is type-checked before any deletion, so one wrong pair aborts the call with
        // nothing removed.
        for (int i = 0; i < mbom.size(); i++) {

            INavBusObject iMBOM = mbom.get(i);
            INavBusObject iPPRContext = iPPRContex.get(i);

            Oxid oxid2 = ((IOxIdentifiable) iMBOM).getOxid();
            Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();

            String sType2 = oxid2.getType();
            String sType1 = oxid1.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            IKweType ktype1 = kdic.findType(context, sType1);

            boolean isAKindOf2 = ktype2.isaKindOf(type_DELFmiFunctionReference);
            boolean isAKindOf1 = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf2 || !isAKindOf1) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not from the right type");
        }

        // Delete attachement between MBOM and PPR Context
        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();

        for (int i = 0; i < iPPRContex.size(); i++) {
            INavBusObject iPPRContext = iPPRContex.get(i);
            INavBusObject iMBOM = mbom.get(i);

            // Both what2Find flags are false because only the pointed objects are needed to pick
            // links; this skips the status and stamp lookups.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext, _SRMBOM, type_MBOM_Cnx, new boolean[] { false, false });
            Iterator<INavBusObject> iterlinkToBeDeleted = mapInfo.keySet().iterator();
            INavBusObject iObToBeDeleted = null;
            String sLinkPidTodelete = null;
            while (iterlinkToBeDeleted.hasNext()) {
                iObToBeDeleted = iterlinkToBeDeleted.next();
                // Only the links pointing to this MBOM are deleted
                sLinkPidTodelete = this.getOxid(iObToBeDeleted).getPhysicalid();
                // Null means the connection points at no path or at several, so it is skipped
                // here, unlike deleteAllAttachementToMBOM, which removes such connections.
                LinkRelationInformation linkInfo = mapInfo.get(iObToBeDeleted);
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                // Only a connection pointing at exactly one path of exactly one object can match.
                // For example, a link pointing at a path of two objects is left in place.
                if (null != pointedPaths && pointedPaths.size() == 1) {
                    List<INavBusObject> pointedPath = pointedPaths.get(0);
                    if (null != pointedPath && pointedPath.size() == 1) {
                        // Recomputed for every link. A missing Oxid throws CommonWebException
                        // outside the try, before any log entry or removal for this link.
                        String pidForWhichWeWantToDelete = this.getOxid(iMBOM).getPhysicalid();
                        INavBusObject otheridSide = pointedPath.get(0);
                        String pidOtherside = this.getOxid(otheridSide).getPhysicalid();
                        // The loop does not break after a match, so every matching connection of
                        // this context is deleted.
                        if (pidOtherside.equals(pidForWhichWeWantToDelete)) {
                            // Time to delete
                            try {
                                // record delete event in event log
                                MdEventLogServicesWithUserFactManagement.logDeleteEventWithUserFactManagement(context, EVENT_DELETE_DESC, iObToBeDeleted, iPPRContext, null, false, new Hashtable<String, String>());

                                // Removed by the id read before the match check, which is the
                                // link's own physical id.
                                BusinessObject byObj = new BusinessObject(sLinkPidTodelete);
                                byObj.remove(context);
                            }
                            catch (CommonWebException e) {
                                throw e;
                            }
                            catch (MatrixException e) {
                                // The wrapped MatrixException ends the whole call, including the
                                // remaining pairs.
                                throw new Exception(e);
                            }
                            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.succeeded);
                            oResult.add(info);
                        }
                    }
                }
            }
        }
        return oResult;
    }

    /**
     * Process counterpart of deleteAttachementBetweenMBOMAndPPRContext. It deletes each
     * PPRContextSystemCnxDisc connection whose only pointed object is the paired process or system
     * reference, and adds one entry per deletion.
     */
    public List<LinkOutputAndErrorInfo> deleteAttachementBetweenProcessAndPPRContext(Context context, List<INavBusObject> process, List<INavBusObject> iPPRContex) throws CommonWebException, Exception {
        // Check that the object of Process are from the expected type
        if (context == null || process == null || process.size() < 1 || iPPRContex == null || iPPRContex.size() < 1 || process.size() != iPPRContex.size()) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        // Validates every pair before deleting anything, each side against its own type.
        for (int i = 0; i < process.size(); i++) {

            INavBusObject iProcess = process.get(i);
            INavBusObject iPPRContext = iPPRContex.get(i);

            Oxid oxid2 = ((IOxIdentifiable) iProcess).getOxid();
            Oxid oxid1 = ((IOxIdentifiable) iPPRContext).getOxid();

            String sType2 = oxid2.getType();
            String sType1 = oxid1.getType();

            if (null == kdic) {
                _log.debug("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] knowledge dictionary is not found");
                throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
            }
            IKweType ktype2 = kdic.findType(context, sType2);
            IKweType ktype1 = kdic.findType(context, sType1);

            boolean isAKindOf2 = ktype2.isaKindOf(type_DELLmiPPRSystemReference) || ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract);
            boolean isAKindOf1 = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf2 || !isAKindOf1) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not from the right type");
        }

        // Delete attachement between Process and PPR Context
        List<LinkOutputAndErrorInfo> oResult = new ArrayList<LinkOutputAndErrorInfo>();

        for (int i = 0; i < iPPRContex.size(); i++) {
            INavBusObject iPPRContext = iPPRContex.get(i);
            INavBusObject iProcess = process.get(i);

            // Statuses and stamps are not needed to pick links, so both flags are false.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext, _SRPROCESS, type_Process_Cnx, new boolean[] { false, false });
            Iterator<INavBusObject> iterlinkToBeDeleted = mapInfo.keySet().iterator();
            INavBusObject iObToBeDeleted = null;
            String sLinkPidTodelete = null;
            while (iterlinkToBeDeleted.hasNext()) {
                iObToBeDeleted = iterlinkToBeDeleted.next();
                // Only the links pointing to this Process are deleted
                sLinkPidTodelete = this.getOxid(iObToBeDeleted).getPhysicalid();
                LinkRelationInformation linkInfo = mapInfo.get(iObToBeDeleted);
                // Connections whose relation points at no path or at several have null info and
                // never match.
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                if (null != pointedPaths && pointedPaths.size() == 1) {
                    List<INavBusObject> pointedPath = pointedPaths.get(0);
                    if (null != pointedPath && pointedPath.size() == 1) {
                        String pidForWhichWeWantToDelete = this.getOxid(iProcess).getPhysicalid();
                        INavBusObject otheridSide = pointedPath.get(0);
                        String pidOtherside = this.getOxid(otheridSide).getPhysicalid();
                        // All matches are removed; the loop goes on after a deletion.
                        if (pidOtherside.equals(pidForWhichWeWantToDelete)) {
                            // Time to delete
                            try {
                                // record delete event in event log
                                MdEventLogServicesWithUserFactManagement.logDeleteEventWithUserFactManagement(context, EVENT_DELETE_DESC, iObToBeDeleted, iPPRContext, null, false, new Hashtable<String, String>());

                                BusinessObject byObj = new BusinessObject(sLinkPidTodelete);
                                byObj.remove(context);
                            }
                            catch (CommonWebException e) {
                                throw e;
                            }
                            catch (MatrixException e) {
                                throw new Exception(e);
                            }
                            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.succeeded);
                            // One entry per deleted connection, with no object attached.
                            oResult.add(info);
                        }
                    }
                }
            }
        }
        return oResult;
    }

    /**
     * Takes index-aligned triples of PPR context, MBOM and filter. For each pair it finds the one
     * MBOM connection of the context that points at the MBOM, then links that connection to the
     * filter with a DELIsFilteredBy relationship. Every pair must be linked before any
     * relationship is created. The result has one entry per triple, carrying the filter, the
     * status and the created relationship.
     */
    public List<LinkOutputAndErrorInfo> attachFilterToMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom, List<INavBusObject> filter) throws CommonWebException, Exception {
        // All three lists must be non-empty and of equal length; for example, two contexts, two
        // MBOMs and one filter throw here.
        if (context == null || iPPRContext == null || filter == null || mbom == null || filter.size() < 1 || iPPRContext.size() < 1 || mbom.size() < 1 || iPPRContext.size() != mbom.size() || filter.size() != mbom.size()) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        // Checked once before the loop, unlike the attach methods, which check inside it.
        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) mbom.get(i)).getOxid().getType();
            String sType3 = ((IOxIdentifiable) filter.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not a PPRContext");

            // check MBOM type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELFmiFunctionReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not an MBOM");

            // check filter type
            IKweType ktype3 = kdic.findType(context, sType3);
            // Filters must derive from ENOStrRefinementSpecification.
            isAKindOf = ktype3.isaKindOf(type_Filter);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the inputs ref is not an MBOM");
        }
        // Loop once again to collect the PPRContex Process connection linked to MBOM
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        // The matching connection of each pair is gathered into one list in pair order.
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iMBOM = mbom.get(i);
            // The MBOM id is read once per pair and compared with each link's pointed object.
            String pidMBOM = getPID(iMBOM);

            // Each call navigates every link of the context, so a context repeated in several
            // pairs is navigated once per pair.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRMBOM, type_MBOM_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                if (null != linkInfo) {
                    List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                    if (null != pointedPaths && pointedPaths.size() == 1) {
                        List<INavBusObject> pointedPath = pointedPaths.get(0);
                        if (null != pointedPath && pointedPath.size() == 1) {
                            INavBusObject otheridSide = pointedPath.get(0);
                            String pidOtherside = getPID(otheridSide);
                            if (pidOtherside.equals(pidMBOM)) {
                                theChoosenCnx.add(iObIlConnection);
                            }
                        }
                    }
                }
            }
            // A pair with no link, or with several, throws before anything is created, so each
            // pair brings exactly one connection and filter.get(i) goes with theChoosenCnx.get(i).
            if (theChoosenCnx.size() != i + 1) throw new Exception("[PPRContextManagementImpl.attachMBOMReferenceToPPRContext] one of the couples are not linked");
        }

        // We may continue
        List<LinkOutputAndErrorInfo> infoList = new ArrayList<LinkOutputAndErrorInfo>();
        // Here we are connected we now connect the IL connection with the filter side
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            // filter.get(i) is paired with theChoosenCnx.get(i), one connection per pair.
            INavBusObject iLObject = theChoosenCnx.get(i);
            if (null == iLObject) {
                // noIL
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.noIL);
                infoList.add(info);
                continue;
            }
            // The filter at the same index as the pair.
            INavBusObject iFilter = filter.get(i);
            // The relationship runs from the connection business object to the filter. A null
            // return is reported as failed, and the loop continues with the next pair.
            INavBusConnection ilconnection = MdRelationshipBaseServices.createRelationship(context, type_RelationShip, iLObject, iFilter, null, null);
            status result;
            if (null != ilconnection) result = status.succeeded;
            else result = status.failed;
            List<INavBusObject> connectedinputs = new ArrayList<INavBusObject>();
            connectedinputs.add(iFilter);
            // Unlike the other results, this one also carries the created relationship, which is
            // null when creation failed.
            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, connectedinputs, result, ilconnection);
            infoList.add(info);
        }

        return infoList;
    }

    /**
     * Process counterpart of attachFilterToMBOMReference, with the same one-link-per-pair check
     * and index pairing.
     */
    public List<LinkOutputAndErrorInfo> attachFilterToProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process, List<INavBusObject> filter) throws CommonWebException, Exception {
        // Same emptiness and equal-length rule as the MBOM variant, applied across the three
        // lists.
        if (context == null || iPPRContext == null || filter == null || process == null || filter.size() < 1 || iPPRContext.size() < 1 || process.size() < 1 || iPPRContext.size() != process.size() || filter.size() != process.size()) throw new Exception("[PPRContextManagementImpl.attachFilterToProcessReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.attachFilterToProcessReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) process.get(i)).getOxid().getType();
            String sType3 = ((IOxIdentifiable) filter.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachFilterToProcessReference] one of the inputs ref is not a PPRContext");

            // check Process type
            IKweType ktype2 = kdic.findType(context, sType2);
            // A process input may derive from either process type.
            isAKindOf = ktype2.isaKindOf(type_DELLmiPPRSystemReference) || ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachFilterToProcessReference] one of the inputs ref is not an Process");

            // check filter type
            IKweType ktype3 = kdic.findType(context, sType3);
            // Filters must derive from ENOStrRefinementSpecification here too.
            isAKindOf = ktype3.isaKindOf(type_Filter);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachFilterToProcessReference] one of the inputs ref is not an Process");
        }
        // Loop once again to collect the PPRContex Process connection linked to Process
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iProcess = process.get(i);
            String pidProcess = getPID(iProcess);

            // Reads the context's links through _SRPROCESS, computing status and stamp data as
            // well.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRPROCESS, type_Process_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                if (null != linkInfo) {
                    List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                    if (null != pointedPaths && pointedPaths.size() == 1) {
                        List<INavBusObject> pointedPath = pointedPaths.get(0);
                        if (null != pointedPath && pointedPath.size() == 1) {
                            INavBusObject otheridSide = pointedPath.get(0);
                            String pidOtherside = getPID(otheridSide);
                            if (pidOtherside.equals(pidProcess)) {
                                theChoosenCnx.add(iObIlConnection);
                            }
                        }
                    }
                }
            }
            // A pair with no link, or with several, throws before anything is created, so each
            // pair brings exactly one connection and filter.get(i) goes with theChoosenCnx.get(i).
            if (theChoosenCnx.size() != i + 1) throw new Exception("[PPRContextManagementImpl.attachFilterToProcessReference] one of the couples are not linked");
        }

        // We may continue
        List<LinkOutputAndErrorInfo> infoList = new ArrayList<LinkOutputAndErrorInfo>();
        // Here we are connected we now connect the IL connection with the filter side
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            INavBusObject iLObject = theChoosenCnx.get(i);
            if (null == iLObject) {
                // noIL
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.noIL);
                infoList.add(info);
                continue;
            }
            INavBusObject iFilter = filter.get(i);
            // Created from the process connection to the filter; a null result from the service is
            // reported as failed.
            INavBusConnection ilconnection = MdRelationshipBaseServices.createRelationship(context, type_RelationShip, iLObject, iFilter, null, null);
            status result;
            if (null != ilconnection) result = status.succeeded;
            else result = status.failed;
            List<INavBusObject> connectedinputs = new ArrayList<INavBusObject>();
            connectedinputs.add(iFilter);
            LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, connectedinputs, result, ilconnection);
            infoList.add(info);
        }

        return infoList;
    }

    /**
     * For each index-aligned pair, finds the first MBOM connection of the context that points only
     * at the MBOM. It returns the first ENOStrRefinementSpecification object reached from that
     * connection over DELIsFilteredBy. The result has one entry per pair, null where the pair is
     * not linked or the link carries no filter, so unlike attachFilterToMBOMReference an unlinked
     * pair does not throw.
     */
    public List<INavBusObject> getFilterAttachedToMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || mbom == null || iPPRContext.size() < 1 || mbom.size() < 1 || iPPRContext.size() != mbom.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToMBOMReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getFilterAttachedToMBOMReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) mbom.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToMBOMReference] one of the inputs ref is not a PPRContext");

            // check MBOM type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELFmiFunctionReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToMBOMReference] one of the inputs ref is not an MBOM");

        }
        // Loop once again to collect the PPRContex Process connection linked
        // to MBOM
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iMBOM = mbom.get(i);
            String pidMBOM = getPID(iMBOM);
            // Stays null when no link of the context matches, which later gives a null filter for
            // this pair.
            INavBusObject theConnectionFound = null;
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRMBOM, type_MBOM_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                // Null info is skipped, so connections pointing at no path or at several never
                // match.
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                if (null == pointedPaths || pointedPaths.size() != 1) continue;
                List<INavBusObject> pointedPath = pointedPaths.get(0);
                if (null != pointedPath && pointedPath.size() == 1) {
                    INavBusObject otheridSide = pointedPath.get(0);
                    String pidOtherside = getPID(otheridSide);
                    if (pidOtherside.equals(pidMBOM)) {
                        theConnectionFound = iObIlConnection;
                        // The first matching link wins, and any later ones are not looked at.
                        break;
                    }
                }
            }
            // Added for every pair, matched or not, which keeps the list aligned with the inputs.
            theChoosenCnx.add(theConnectionFound);
        }

        if (theChoosenCnx.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToMBOMReference] a Problem occured while processing the connections");

        // We may continue
        List<INavBusObject> chosenFilter = new ArrayList<INavBusObject>();
        // Now we find the chosen filter
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            INavBusObject chosenc = theChoosenCnx.get(i);
            if (null == chosenc) {
                // A null placeholder keeps the result positions aligned with the pairs.
                chosenFilter.add(null);
                continue;
            }

            String chosenpid = getPID(chosenc);
            List<String> attributesSelector = new ArrayList<String>();
            attributesSelector.add(_PID);
            attributesSelector.add(_Kind);
            attributesSelector.add(_Type);
            // Follows DELIsFilteredBy from the connection to objects of type
            // ENOStrRefinementSpecification, selecting physical id, kind and type for building
            // them.
            List<Map<String, Object>> connectedTobased = NavigationTemplates.getDirectBusinessObjectToBusinessObjects(context, chosenpid, type_RelationShip, type_Filter, attributesSelector);
            if (null == connectedTobased || connectedTobased.size() <= 0) chosenFilter.add(null);
            else {
                i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
                List<INavBusObject> navBusobsFound = ppr_ess_nav.createNavBusObjects(context, connectedTobased);
                // Only the first filter found is returned; for example, a connection with two
                // filter relationships reports one of them.
                if (null == navBusobsFound || navBusobsFound.size() <= 0) chosenFilter.add(null);
                else chosenFilter.add(navBusobsFound.get(0));
            }
        }

        return chosenFilter;
    }

    /**
     * Process counterpart of getFilterAttachedToMBOMReference. For each pair it returns the first
     * filter reached over DELIsFilteredBy from the process connection, or null.
     */
    public List<INavBusObject> getFilterAttachedToProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || process == null || iPPRContext.size() < 1 || process.size() < 1 || iPPRContext.size() != process.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToProcessReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getFilterAttachedToProcessReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) process.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToProcessReference] one of the inputs ref is not a PPRContext");

            // check Process type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELLmiPPRSystemReference) || ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToProcessReference] one of the inputs ref is not an Process");

        }
        // Loop once again to collect the PPRContex Process connection linked to
        // Process
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iProcess = process.get(i);
            String pidProcess = getPID(iProcess);
            INavBusObject theConnectionFound = null;
            // Reads the context's process links through _SRPROCESS.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRPROCESS, type_Process_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                if (null == pointedPaths || pointedPaths.size() != 1) continue;
                List<INavBusObject> pointedPath = pointedPaths.get(0);
                if (null != pointedPath && pointedPath.size() == 1) {
                    INavBusObject otheridSide = pointedPath.get(0);
                    String pidOtherside = getPID(otheridSide);
                    if (pidOtherside.equals(pidProcess)) {
                        theConnectionFound = iObIlConnection;
                        // The first match only.
                        break;
                    }
                }
            }
            // One entry per pair, null when the pair is not linked.
            theChoosenCnx.add(theConnectionFound);
        }

        if (theChoosenCnx.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToProcessReference] a Problem occured while processing the connections");

        // We may continue
        List<INavBusObject> chosenFilter = new ArrayList<INavBusObject>();
        // Now we find the chosen filter
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            INavBusObject chosenc = theChoosenCnx.get(i);
            if (null == chosenc) {
                chosenFilter.add(null);
                continue;
            }

            String chosenpid = getPID(chosenc);
            List<String> attributesSelector = new ArrayList<String>();
            attributesSelector.add(_PID);
            attributesSelector.add(_Kind);
            attributesSelector.add(_Type);
            // Same navigation as the MBOM variant, starting from the process connection.
            List<Map<String, Object>> connectedTobased = NavigationTemplates.getDirectBusinessObjectToBusinessObjects(context, chosenpid, type_RelationShip, type_Filter, attributesSelector);
            if (null == connectedTobased || connectedTobased.size() <= 0) chosenFilter.add(null);
            else {
                i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
                List<INavBusObject> navBusobsFound = ppr_ess_nav.createNavBusObjects(context, connectedTobased);
                // An empty object list gives null, just as an empty row list does.
                if (null == navBusobsFound || navBusobsFound.size() <= 0) chosenFilter.add(null);
                else chosenFilter.add(navBusobsFound.get(0));
            }
        }

        return chosenFilter;
    }

    /**
     * For each index-aligned pair, finds the MBOM connection as getFilterAttachedToMBOMReference
     * does and removes the first DELIsFilteredBy relationship leaving it. Results are aligned with
     * the pairs: noIL when the pair is not linked, failed when no relationship or no id is found,
     * and succeeded after a removal.
     */
    public List<LinkOutputAndErrorInfo> removeFilterFromMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || mbom == null || iPPRContext.size() < 1 || mbom.size() < 1 || iPPRContext.size() != mbom.size()) throw new Exception("[PPRContextManagementImpl.removeFilterFromMBOMReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.removeFilterFromMBOMReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) mbom.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.removeFilterFromMBOMReference] one of the inputs ref is not a PPRContext");

            // check MBOM type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELFmiFunctionReference);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.removeFilterFromMBOMReference] one of the inputs ref is not an MBOM");

        }
        // Loop once again to collect the connection carrying the filter
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iMBOM = mbom.get(i);
            String pidMBOM = getPID(iMBOM);
            // Null until a link matches; an unmatched pair reports noIL.
            INavBusObject theConnectionFound = null;
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRMBOM, type_MBOM_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                if (null == pointedPaths || pointedPaths.size() != 1) continue;
                List<INavBusObject> pointedPath = pointedPaths.get(0);
                if (null != pointedPath && pointedPath.size() == 1) {
                    INavBusObject otheridSide = pointedPath.get(0);
                    String pidOtherside = getPID(otheridSide);
                    if (pidOtherside.equals(pidMBOM)) {
                        theConnectionFound = iObIlConnection;
                        break;
                    }
                }
            }
            theChoosenCnx.add(theConnectionFound);
        }

        if (theChoosenCnx.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.removeFilterFromMBOMReference] a Problem occured while processing the connections");

        // Here we found this info now let's remove the filter
        List<LinkOutputAndErrorInfo> results = new ArrayList<LinkOutputAndErrorInfo>();
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            INavBusObject il2FilterConencter = theChoosenCnx.get(i);
            if (null == il2FilterConencter) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.noIL));
                continue;
            }

            // Physical id of the connection business object that the filter relationships leave
            // from.
            String sRelId = getPID(il2FilterConencter);
            List<String> attributesSelector = new ArrayList<String>();
            attributesSelector.add(_PID);
            attributesSelector.add(_Kind);
            attributesSelector.add(_Type);
            attributesSelector.add("id");// The relationship is a regular relationship
            // Lists the DELIsFilteredBy relationships starting at the connection. The extra id
            // selector supplies the key that the Relationship constructor needs.
            List<Map<String, Object>> connectedTobased = NavigationTemplates.getRelationshipsFrom_fromBusinessObject(context, sRelId, type_RelationShip, attributesSelector);
            if (null == connectedTobased || connectedTobased.size() <= 0) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
                continue;
            }

            // Only the first relationship is removed; for example, with two filters on one
            // connection, one remains after the call.
            Map<String, Object> relmap = connectedTobased.get(0);
            String spidRelation = (String) relmap.get("id");
            // A row without an id counts as failed, and nothing is removed.
            if (null == spidRelation) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
            }
            else {
                Relationship myrel = new Relationship(spidRelation);
                // A MatrixException from remove is not caught; it ends the call, and the results
                // gathered so far are not returned.
                myrel.remove(context);
                results.add(new LinkOutputAndErrorInfo(null, null, status.succeeded));
            }
        }
        return results;
    }

    /**
     * Process counterpart of removeFilterFromMBOMReference, removing the first DELIsFilteredBy
     * relationship of each process connection.
     */
    public List<LinkOutputAndErrorInfo> removeFilterFromProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || process == null || iPPRContext.size() < 1 || process.size() < 1 || iPPRContext.size() != process.size()) throw new Exception("[PPRContextManagementImpl.removeFilterFromProcessReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.removeFilterFromProcessReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) process.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.removeFilterFromProcessReference] one of the inputs ref is not a PPRContext");

            // check Process type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_DELLmiPPRSystemReference) || ktype2.isaKindOf(type_DELLmiPPRHeaderProcessReferenceAbstract);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.removeFilterFromProcessReference] one of the inputs ref is not an Process");

        }
        // Loop once again to collect the connection carrying the filter
        List<INavBusObject> theChoosenCnx = new ArrayList<INavBusObject>();
        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iProcess = process.get(i);
            String pidProcess = getPID(iProcess);
            INavBusObject theConnectionFound = null;
            // The process links of the context, matched by physical id below.
            Map<INavBusObject, LinkRelationInformation> mapInfo = PRIVATE_GetListOfAggregatedCnxWithPointedObjects(context, iPPRContext2, _SRPROCESS, type_Process_Cnx, new boolean[] { true, true });
            Iterator<INavBusObject> iterlink = mapInfo.keySet().iterator();
            INavBusObject iObIlConnection = null;
            while (iterlink.hasNext()) {
                iObIlConnection = iterlink.next();
                LinkRelationInformation linkInfo = mapInfo.get(iObIlConnection);
                if (null == linkInfo) continue;
                List<List<INavBusObject>> pointedPaths = linkInfo.getPointedObjects();
                if (null == pointedPaths || pointedPaths.size() != 1) continue;
                List<INavBusObject> pointedPath = pointedPaths.get(0);
                if (null != pointedPath && pointedPath.size() == 1) {
                    INavBusObject otheridSide = pointedPath.get(0);
                    String pidOtherside = getPID(otheridSide);
                    if (pidOtherside.equals(pidProcess)) {
                        theConnectionFound = iObIlConnection;
                        break;
                    }
                }
            }
            theChoosenCnx.add(theConnectionFound);
        }

        if (theChoosenCnx.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.removeFilterFromProcessReference] a Problem occured while processing the connections");

        // Here we found this info now let's remove the filter
        List<LinkOutputAndErrorInfo> results = new ArrayList<LinkOutputAndErrorInfo>();
        for (int i = 0; i < theChoosenCnx.size(); i++) {
            INavBusObject il2FilterConencter = theChoosenCnx.get(i);
            if (null == il2FilterConencter) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.noIL));
                continue;
            }

            String sRelId = getPID(il2FilterConencter);
            List<String> attributesSelector = new ArrayList<String>();
            attributesSelector.add(_PID);
            attributesSelector.add(_Kind);
            attributesSelector.add(_Type);
            attributesSelector.add("id");// The relationship is a regular relationship
            // The DELIsFilteredBy relationships leaving the process connection, each row carrying
            // its id.
            List<Map<String, Object>> connectedTobased = NavigationTemplates.getRelationshipsFrom_fromBusinessObject(context, sRelId, type_RelationShip, attributesSelector);
            if (null == connectedTobased || connectedTobased.size() <= 0) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
                continue;
            }

            // Only the first row is used.
            Map<String, Object> relmap = connectedTobased.get(0);
            String spidRelation = (String) relmap.get("id");
            if (null == spidRelation) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
            }
            else {
                Relationship myrel = new Relationship(spidRelation);
                // Removed by id; a failure propagates and ends the call.
                myrel.remove(context);
                results.add(new LinkOutputAndErrorInfo(null, null, status.succeeded));
            }
        }
        return results;
    }

    /**
     * Resource references have no discipline connection. For each index-aligned pair, the method
     * picks the VPMInstance connection from the PPR context whose target has the resource's
     * physical id, adds a DELIsFilteredBy connection from that relationship to the filter through
     * MQL, and confirms it with a relationship query. Results are aligned with the pairs: noIL for
     * an unmatched pair, failed when the command or the confirmation fails, and succeeded with the
     * filter otherwise.
     */
    public List<LinkOutputAndErrorInfo> attachFilterToResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource, List<INavBusObject> filter) throws CommonWebException, Exception {
        // Only the context and resource lists are checked here. The filter list is compared in
        // length after the instances are read.
        if (context == null || iPPRContext == null || resource == null || iPPRContext.size() < 1 || resource.size() < 1 || iPPRContext.size() != resource.size()) throw new Exception("[PPRContextManagementImpl.attachFilterToResourceReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.attachFilterToResourceReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) resource.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachFilterToResourceReference] one of the inputs ref is not a PPRContext");

            // check Resource type
            IKweType ktype2 = kdic.findType(context, sType2);
            // Resource inputs must derive from VPMReference.
            isAKindOf = ktype2.isaKindOf(type_ResourceRef);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.attachFilterToResourceReference] one of the inputs ref is not a Ressource");

        }
        // Loop once again to collect the Cnx
        List<INavBusConnection> theChoosenConnection = new ArrayList<INavBusConnection>();
        // Retrieve the VPMInstance connections under each PPR context
        Map<INavBusObject, List<INavBusConnection>> retrievedCnx = MdExpandBaseServicesProvider.getMdExpandBaseServices().getConnectionsFrom(context, iPPRContext, new IPLMDictionaryPublicFactory().getDictionary().getRelationClass(context, "VPMInstance"));
        // retrievedCnx maps each PPR context object to the VPMInstance connections leaving it. An
        // empty map aborts every pair, while a context absent from a non-empty map gives noIL for
        // its pair.
        if (null == retrievedCnx || retrievedCnx.size() < 1) throw new Exception("[PPRContextManagementImpl.attachFilterToResourceReference] no instances found under the list of PPContext");

        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iResource = resource.get(i);
            String pidResource = getPID(iResource);
            // Looked up by the same object that is in iPPRContext, so the key is the object given
            // to getConnectionsFrom.
            List<INavBusConnection> listfromcnx = retrievedCnx.get(iPPRContext2);
            if (null == listfromcnx || listfromcnx.size() < 1) {
                theChoosenConnection.add(null);
                continue;
            }
            boolean boContinueTocompute = true;
            // The first instance whose target has the resource's id is taken; others pointing at
            // the same resource are ignored.
            for (INavBusConnection cnx : listfromcnx) {
                INavBusObject mto = cnx.getTo();
                if (null != mto) {
                    String pidOtherside = getPID(mto);
                    if (pidOtherside.equals(pidResource)) {
                        theChoosenConnection.add(cnx);
                        boContinueTocompute = false;
                        break;
                    }
                }
            }
            // Exactly one entry, a connection or null, is added for each pair.
            if (boContinueTocompute) theChoosenConnection.add(null);
        }

        // Because each pair adds exactly one entry, this throws when the filter list's length
        // differs from the pair count, for example three pairs with two filters.
        if (theChoosenConnection.size() != filter.size()) throw new Exception("[PPRContextManagementImpl.attachFilterToResourceReference] one of the couples are not linked");
        // We may continue

        List<LinkOutputAndErrorInfo> results = new ArrayList<LinkOutputAndErrorInfo>();
        for (int i = 0; i < theChoosenConnection.size(); i++) {
            INavBusConnection connection = theChoosenConnection.get(i);
            if (null == connection) {
                // noIL
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, null, status.noIL);
                results.add(info);
                continue;
            }
            INavBusObject iFilter = filter.get(i);
            // The connection's physical id identifies the relationship used as the from end.
            String sPidConnection = getPID(connection);
            String sPidFilter = getPID(iFilter);

            StringBuffer oMql = new StringBuffer();
            List<String> oArgs = new ArrayList<String>();
            // $1, $2 and $3 are filled from oArgs in order: the relationship type, the VPMInstance
            // connection's id as the from-relationship, and the filter's id as the target.
            oMql.append("add connection $1 fromrel $2  to $3 ");
            oArgs.add(type_RelationShip);
            oArgs.add(sPidConnection);
            oArgs.add(sPidFilter);
            // executeCommand returns the command's success flag; false reports failed for this
            // pair.
            Boolean bStatus = new MQLCommand().executeCommand(context, oMql.toString(), oArgs);
            if (bStatus) {
                // Let's see if we can find the link
                RelationshipQuery query = new RelationshipQuery();
                query.setRelationshipType(type_RelationShip);
                query.setVaultPattern("*");
                // Looks for DELIsFilteredBy relationships from this connection to this filter,
                // which confirms the one just added.
                String whereClause = "fromrel.physicalid == " + sPidConnection + " && to.physicalid == " + sPidFilter;
                query.setWhereExpression(whereClause);
                StringList relSelects = new StringList(3);
                relSelects.add(_PID);
                relSelects.add("type");
                relSelects.add("kind");
                RelationshipQueryIterator query_iter = query.getIterator(context, relSelects, (short) 20);
                RelationshipWithSelect relws = null;
                String sPidLink = null;
                String sTypeIl = null;
                String sKindIl = _connection;
                // The loop keeps the values of the last row, so with several matching
                // relationships the last one is taken.
                while (query_iter.hasNext()) {
                    relws = (RelationshipWithSelect) query_iter.next();
                    sPidLink = relws.getSelectData(_PID);
                    sTypeIl = relws.getSelectData(_Type);
                }
                // The iterator is closed before the result is built.
                query_iter.close();
                // No row found means the add could not be confirmed, so the pair reports failed.
                if (null == sPidLink || null == sTypeIl || null == sKindIl) {
                    results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
                    continue;
                }
                // The success entry carries the filter; the relationship's id is not returned.
                List<INavBusObject> il1 = new ArrayList<INavBusObject>();
                il1.add(iFilter);
                // otherwise we return that the link has succeeded
                LinkOutputAndErrorInfo info = new LinkOutputAndErrorInfo(null, il1, status.succeeded);
                results.add(info);
            }
            else {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
            }
        }

        return results;
    }

    /**
     * For each index-aligned pair, picks the VPMInstance connection from the context to the
     * resource, as attachFilterToResourceReference does. It returns the object at the far end of a
     * DELIsFilteredBy relationship leaving that connection, built from its physical id and type.
     * Entries are null where the pair has no instance or the instance has no filter relationship.
     */
    public List<INavBusObject> getFilterAttachedToResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || resource == null || iPPRContext.size() < 1 || resource.size() < 1 || iPPRContext.size() != resource.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getFilterAttachedToResourceReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) resource.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs ref is not a PPRContext");

            // check Resource type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_ResourceRef);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs ref is not a Process");

        }
        // Loop once again to collect the Cnx
        List<INavBusConnection> theChoosenConnection = new ArrayList<INavBusConnection>();
        // Retrieve the VPMInstance connections under each PPR context
        Map<INavBusObject, List<INavBusConnection>> retrievedCnx = MdExpandBaseServicesProvider.getMdExpandBaseServices().getConnectionsFrom(context, iPPRContext, new IPLMDictionaryPublicFactory().getDictionary().getRelationClass(context, "VPMInstance"));
        // An empty instance map aborts the call for all pairs.
        if (null == retrievedCnx || retrievedCnx.size() < 1) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] no instances found under the list of PPContext");

        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iResource = resource.get(i);
            String pidResource = getPID(iResource);
            // A missing or empty entry for this context gives a null result for the pair.
            List<INavBusConnection> listfromcnx = retrievedCnx.get(iPPRContext2);
            if (null == listfromcnx || listfromcnx.size() < 1) {
                theChoosenConnection.add(null);
                continue;
            }
            boolean boContinueTocompute = true;
            for (INavBusConnection cnx : listfromcnx) {
                INavBusObject mto = cnx.getTo();
                if (null != mto) {
                    String pidOtherside = getPID(mto);
                    if (pidOtherside.equals(pidResource)) {
                        theChoosenConnection.add(cnx);
                        boContinueTocompute = false;
                        break;
                    }
                }
            }
            if (boContinueTocompute) theChoosenConnection.add(null);
        }

        if (theChoosenConnection.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the couples are not linked");
        // We may continue

        List<INavBusObject> results = new ArrayList<INavBusObject>();

        for (int i = 0; i < theChoosenConnection.size(); i++) {
            INavBusConnection connection = theChoosenConnection.get(i);
            if (null == connection) {
                // noIL
                results.add(null);
                continue;
            }

            String sPidConnection = getPID(connection);
            // Let's see if we can find the link
            RelationshipQuery query = new RelationshipQuery();
            query.setRelationshipType(type_RelationShip);
            query.setVaultPattern("*");
            // Matches every DELIsFilteredBy relationship leaving this connection, whatever its
            // target.
            String whereClause = "fromrel.physicalid == " + sPidConnection;
            query.setWhereExpression(whereClause);
            StringList relSelects = new StringList();
            relSelects.add(_PID);
            relSelects.add(_Type);
            relSelects.add(_Kind);
            // The target's id and type are selected so the filter object can be built without a
            // further lookup.
            relSelects.add("to.physicalid");
            relSelects.add("to.type");
            RelationshipQueryIterator query_iter = query.getIterator(context, relSelects, (short) 20);
            RelationshipWithSelect relws = null;
            String sPidLink = null;
            String sTypeIl = null;
            String sKindIl = _connection;

            String sPidFIlter = null;
            String sTypeFilter = null;
            String sKindFilter = _BusinessObject;
            // A null iterator leaves the values null, which produces a null entry below.
            if (null != query_iter) {
                // The last row wins when the connection has several filter relationships.
                while (query_iter.hasNext()) {
                    relws = (RelationshipWithSelect) query_iter.next();
                    if (null != relws) {
                        sPidLink = relws.getSelectData(_PID);
                        sTypeIl = relws.getSelectData(_Type);
                        sPidFIlter = relws.getSelectData("to.physicalid");
                        sTypeFilter = relws.getSelectData("to.type");
                    }
                }
                query_iter.close();
            }
            // No relationship found gives a null entry for this pair.
            if (null == sPidLink || null == sTypeIl || null == sKindIl) {
                results.add(null);
                continue;
            }

            // The filter's Oxid uses the fixed businessobject kind, since kind is not selected for
            // the target.
            Oxid oxFilter = new Oxid(sPidFIlter, sTypeFilter, BaseKind.fromString(sKindFilter));
            INavBusObject iFilter = new NavBusObjectOxid(context, oxFilter);
            results.add(iFilter);
        }

        return results;
    }

    /**
     * For each index-aligned pair, finds the VPMInstance connection from the context to the
     * resource and removes one DELIsFilteredBy relationship leaving it. Results are aligned with
     * the pairs: noIL without an instance, failed when no filter relationship is found, and
     * succeeded after the removal.
     */
    public List<LinkOutputAndErrorInfo> removeFilterFromResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource) throws CommonWebException, Exception {
        if (context == null || iPPRContext == null || resource == null || iPPRContext.size() < 1 || resource.size() < 1 || iPPRContext.size() != resource.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs is null or empty");

        IKweDictionary kdic = KweInterfacesServices.getKweDictionary();

        if (null == kdic) {
            _log.debug("[PPRContextManagementImpl.getFilterAttachedToResourceReference] knowledge dictionary is not found");
            throw new CommonWebException(CommonWebException.serviceNotFound_ErrorCode, new String[] { "IKweDictionary" }, "knowledge dictionary is not found");
        }

        for (int i = 0; i < iPPRContext.size(); i++) {

            String sType1 = ((IOxIdentifiable) iPPRContext.get(i)).getOxid().getType();
            String sType2 = ((IOxIdentifiable) resource.get(i)).getOxid().getType();

            IKweType ktype1 = kdic.findType(context, sType1);
            boolean isAKindOf = ktype1.isaKindOf(type_PPRContext);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs ref is not a PPRContext");

            // check Resource type
            IKweType ktype2 = kdic.findType(context, sType2);
            isAKindOf = ktype2.isaKindOf(type_ResourceRef);
            if (!isAKindOf) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the inputs ref is not a Resource");

        }
        // Loop once again to collect the Cnx
        List<INavBusConnection> theChoosenConnection = new ArrayList<INavBusConnection>();
        // Retrieve the VPMInstance connections under each PPR context
        Map<INavBusObject, List<INavBusConnection>> retrievedCnx = MdExpandBaseServicesProvider.getMdExpandBaseServices().getConnectionsFrom(context, iPPRContext, new IPLMDictionaryPublicFactory().getDictionary().getRelationClass(context, "VPMInstance"));
        if (null == retrievedCnx || retrievedCnx.size() < 1) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] no instances found under the list of PPContext");

        for (int i = 0; i < iPPRContext.size(); i++) {
            INavBusObject iPPRContext2 = iPPRContext.get(i);
            INavBusObject iResource = resource.get(i);
            String pidResource = getPID(iResource);
            List<INavBusConnection> listfromcnx = retrievedCnx.get(iPPRContext2);
            if (null == listfromcnx || listfromcnx.size() < 1) {
                theChoosenConnection.add(null);
                continue;
            }
            boolean boContinueTocompute = true;
            for (INavBusConnection cnx : listfromcnx) {
                INavBusObject mto = cnx.getTo();
                if (null != mto) {
                    String pidOtherside = getPID(mto);
                    if (pidOtherside.equals(pidResource)) {
                        theChoosenConnection.add(cnx);
                        boContinueTocompute = false;
                        break;
                    }
                }
            }
            if (boContinueTocompute) theChoosenConnection.add(null);
        }

        if (theChoosenConnection.size() != iPPRContext.size()) throw new Exception("[PPRContextManagementImpl.getFilterAttachedToResourceReference] one of the couples are not linked");
        // Now remove the link

        List<LinkOutputAndErrorInfo> results = new ArrayList<LinkOutputAndErrorInfo>();

        for (int i = 0; i < theChoosenConnection.size(); i++) {
            INavBusConnection connection = theChoosenConnection.get(i);
            if (null == connection) {
                // noIL
                results.add(new LinkOutputAndErrorInfo(null, null, status.noIL));
                continue;
            }

            String sPidConnection = getPID(connection);
            // Let's see if we can find the link
            RelationshipQuery query = new RelationshipQuery();
            query.setRelationshipType(type_RelationShip);
            query.setVaultPattern("*");
            // Any DELIsFilteredBy relationship leaving the connection matches; its target is not
            // checked.
            String whereClause = "fromrel.physicalid == " + sPidConnection;
            query.setWhereExpression(whereClause);
            StringList relSelects = new StringList();
            relSelects.add(_PID);
            relSelects.add(_Type);
            relSelects.add(_Kind);
            RelationshipQueryIterator query_iter = query.getIterator(context, relSelects, (short) 20);
            RelationshipWithSelect relws = null;
            String sPidLink = null;
            String sTypeIl = null;
            String sKindIl = _connection;
            if (null != query_iter) {
                // With several filter relationships, the id of the last row is the one removed,
                // and the others stay.
                while (query_iter.hasNext()) {
                    relws = (RelationshipWithSelect) query_iter.next();
                    if (null != relws) {
                        sPidLink = relws.getSelectData(_PID);
                        sTypeIl = relws.getSelectData(_Type);
                    }
                }
                query_iter.close();
            }
            if (null == sPidLink || null == sTypeIl || null == sKindIl) {
                results.add(new LinkOutputAndErrorInfo(null, null, status.failed));
                continue;
            }
            // otherwise we will perform the delete
            Relationship relResource = new Relationship(sPidLink);
            // Removed by its physical id; a MatrixException is not caught and ends the call.
            relResource.remove(context);

            results.add(new LinkOutputAndErrorInfo(null, null, status.succeeded));
        }

        return results;
    }

    /**
     * Products are handled exactly as resources, so each product must derive from VPMReference and
     * is matched among the PPR context's VPMInstance connections.
     */
    public List<LinkOutputAndErrorInfo> attachFilterToProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product, List<INavBusObject> filter) throws CommonWebException, Exception {
        // Mechanism is the very same of attachFilterToResourceReference
        return attachFilterToResourceReference(context, iPPRContext, product, filter);
    }

    /**
     * Delegates to getFilterAttachedToResourceReference, with the same VPMReference check and
     * instance matching.
     */
    public List<INavBusObject> getFilterAttachedToProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product) throws CommonWebException, Exception {
        // Mechanism is the very same of
        // getFilterAttachedToResourceReference
        return getFilterAttachedToResourceReference(context, iPPRContext, product);
    }

    /**
     * Delegates to removeFilterFromResourceReference, so product inputs must pass its VPMReference
     * check.
     */
    public List<LinkOutputAndErrorInfo> removeFilterFromProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product) throws CommonWebException, Exception {
        // Mechanism is the very same of
        // removeFilterFromResourceReference
        return removeFilterFromResourceReference(context, iPPRContext, product);
    }

    /**
     * Returns the objects of the given connection type reached from the PPR context over the owner
     * relationship, as navigation objects. The list is empty when nothing is found or when the
     * navigation result is not a single row list.
     */
    private List<INavBusObject> PRIVATE_getCnxUnderRef(Context context, INavBusObject iPPRContext, String type) throws CommonWebException, Exception {
        // Unlike the public methods, null input here raises a CommonWebException with badInput.
        if (context == null || iPPRContext == null) throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[PRIVATE_getCnxUnderRef] null input args");

        List<INavBusObject> listCnx = new ArrayList<INavBusObject>();

        // Physical id, kind, type and name are selected. Kind drives the filter below, and the
        // rows are then handed whole to createNavBusObjects.
        List<String> attributesSelector = new ArrayList<String>();
        attributesSelector.add(_PID);
        attributesSelector.add(_Kind);
        attributesSelector.add(_Type);
        attributesSelector.add(_Name);
        List<String> aoFrom = new ArrayList<String>();
        List<List<Map<String, Object>>> aoFoundRelTo = null;

        try {
            // The context's own id is the single start point of the navigation.
            String spid = this.getOxid(iPPRContext).getPhysicalid();
            aoFrom.add(spid);
        }
        catch (Exception e) {
            throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[PRIVATE_getCnxUnderRef] not able to get the PID");
        }
        // retrieve the connections of the given type owned by the PPR Context
        aoFoundRelTo = NavigationTemplates.getDirectBusinessObjectsToBusinessObjects(context, aoFrom, _RelPLMConnection_Owner, type, attributesSelector);

        // One start id should give exactly one row list; any other count is treated as no
        // connections.
        if (null == aoFoundRelTo || aoFoundRelTo.size() != 1) return listCnx;

        List<Map<String, Object>> cnxmaps = aoFoundRelTo.get(0);
        if (null == cnxmaps) return listCnx;

        int ifrtSize = cnxmaps.size();
        if (ifrtSize <= 0) return listCnx;

        // Keep only the entries whose kind is set and is not a connection
        List<Map<String, Object>> listCNXonly = null;
        for (int i = 0; i < ifrtSize; i++) {
            Map<String, Object> frt = cnxmaps.get(i);
            if (null == frt) continue;
            // For example, a row with kind businessobject is kept, while a row with kind
            // connection or with no kind is dropped.
            String sKind = (String) frt.get(_Kind);
            if ((null == sKind) || (sKind.isEmpty()) || (sKind.equals(_connection))) continue;
            if (null == listCNXonly) listCNXonly = new ArrayList<Map<String, Object>>();
            listCNXonly.add(frt);
        }

        i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
        // The kept rows are turned into navigation objects in row order.
        List<INavBusObject> cnxonly = ppr_ess_nav.createNavBusObjects(context, listCNXonly);
        listCnx.addAll(cnxonly);

        return listCnx;
    }

    /**
     * Returns the Oxid of an IOxIdentifiable object. A null object, an object not implementing
     * IOxIdentifiable, or a null Oxid all end in the same CommonWebException.
     */
    private Oxid getOxid(INavBus busObject) throws CommonWebException {
        Oxid oxid = null;
        if (null != busObject && busObject instanceof IOxIdentifiable) {
            IOxIdentifiable oxidable = (IOxIdentifiable) busObject;
            oxid = oxidable.getOxid();
        }
        if (null != oxid) return oxid;
        throw new CommonWebException("Unable to get the Oxid of input object");
    }

    /**
     * The physical id is taken from getOxid, so this throws the same CommonWebException for
     * objects without an Oxid.
     */
    private String getPID(INavBus busObject) throws CommonWebException {
        return this.getOxid(busObject).getPhysicalid();
    }

    /**
     * Maps each connection of type cnxType found under the PPR context to the information of its
     * relName semantic relation: the objects of its single pointed path, optional statuses and one
     * up-to-date flag. A connection whose relation points at no path or at several maps to null.
     * what2Find[0] asks for statuses and what2Find[1] for the up-to-date check; both are read only
     * for connections with a single path.
     */
    private Map<INavBusObject, LinkRelationInformation> PRIVATE_GetListOfAggregatedCnxWithPointedObjects(Context ctx, INavBusObject iPPRContext, String relName, String cnxType, boolean[] what2Find) throws CommonWebException, Exception {

        // Keyed by the connection objects from PRIVATE_getCnxUnderRef, so callers get both the
        // connection and its link data.
        Map<INavBusObject, LinkRelationInformation> computedConnections = new HashMap<INavBusObject, LinkRelationInformation>();

        // retrieve the links under the PPR Context
        List<INavBusObject> part1Connections = PRIVATE_getCnxUnderRef(ctx, iPPRContext, cnxType);
        // No connections gives an empty map, so the callers' loops simply do nothing.
        if (null == part1Connections || part1Connections.size() <= 0) return computedConnections;

        // Extract the PID given the matrix
        List<String> pids = new ArrayList<String>();
        // put as well a temporary map to find back the connection from its PID
        Map<String, INavBusObject> connectionByPid = new HashMap<String, INavBusObject>();
        // Each connection's id goes into pids for the bulk navigation and into connectionByPid,
        // which maps the results back to the object.
        for (INavBusObject cnx : part1Connections)
            try {
                String cnxpid = this.getOxid(cnx).getPhysicalid();
                pids.add(cnxpid);
                connectionByPid.put(cnxpid, cnx);
            }
            catch (Exception e) {
                // An object without an Oxid aborts the whole lookup with badInput.
                throw new CommonWebException(CommonWebException.badInput_ErrorCode, "[PRIVATE_GetListOfAggregatedCnxWithPointedObjects] not able to get the PID");
            }
        // Make a call to the NavigationTemplate method

        Map<String, List<List<Map<String, Object>>>> map = NavigationTemplates.getPointedThroughPath_fromBusinessObjectsMap(ctx, pids, relName);

        // lenCnx counts PIDs, one per connection found. Each PID is looked up in the navigation
        // result by the same string that keyed connectionByPid.
        int lenCnx = pids.size();
        for (int j = 0; j < lenCnx; j++) {
            // This occurs only if we are dealing with a Link which is aggregating
            // only one item
            List<List<INavBusObject>> listWithAlwaysJustOne = new ArrayList<List<INavBusObject>>();
            // Stays empty when statuses are not asked for.
            List<Boolean> statusList = new ArrayList<Boolean>();
            // Receives at most one flag: the combined result for all pointed objects of the path.
            List<Boolean> uptodateList = new ArrayList<Boolean>();
            // attribute
            ArrayList<Map<String, Object>> attributes = new ArrayList<Map<String, Object>>(); // Map for the attribute
            String connectionId = pids.get(j);
            // The navigation results are keyed by connection id. Each entry is the list of pointed
            // paths, with one list of rows per path.
            List<List<Map<String, Object>>> listOnePointedForTheCurrentDiscipli = map.get(connectionId);
            if (listOnePointedForTheCurrentDiscipli.isEmpty()) {
                // no objects are pointed
                computedConnections.put(connectionByPid.get(connectionId), null);
                continue;
            }

            // Several paths also map to null, which callers read as no usable link.
            if (listOnePointedForTheCurrentDiscipli.size() != 1) {
                computedConnections.put(connectionByPid.get(connectionId), null);
                continue;
            }

            i3DxPPRBaseNavigationSevices ppr_ess_nav = new i3DxPPRBaseNavigationSevices();
            // Builds objects from the rows of the only path. The raw List cast lets them be stored
            // as INavBusObject for LinkRelationInformation.
            List<INavBusObject> nobj = (List) ppr_ess_nav.createNavBuses(ctx, listOnePointedForTheCurrentDiscipli.get(0));
            // The single path becomes the only element of the pointed-objects list, which is why
            // callers index it with get(0).
            listWithAlwaysJustOne.add(nobj);
            
            // Do we need to retrieve Status??
            if (what2Find[0]) statusList = ppr_ess_nav.getStatusFromListOfObjects(ctx, nobj);
            // Do we need to retrieve isUpToDate
            if (what2Find[1]) {
                // Proxy stamps are read from the same path rows, keyed by each object's physical
                // id.
                Map<String, String> mapIdProxyStamp = new HashMap<String, String>();
                List<Map<String, Object>> objForUpToDate = listOnePointedForTheCurrentDiscipli.get(0);
                for (int i = 0; i < objForUpToDate.size(); i++) {
                    Map<String, Object> obj = objForUpToDate.get(i);
                    String objPid = (String) obj.get(_PID);
                    String proxystamp = (String) obj.get(_proxystamp);
                    // An object listed twice in the path keeps the stamp of its last row.
                    mapIdProxyStamp.put(objPid, proxystamp);
                }
                // Get the updateStamp of each relations: Owner
                List<String> oListIdDestRel = new ArrayList<String>();
                List<INavBusObject> objlist = listWithAlwaysJustOne.get(0);
                // The ids of the built objects, in path order, are the ones queried for their
                // updatestamp.
                for (INavBusObject dest : objlist)
                    oListIdDestRel.add(this.getPID(dest));
                Map<String, String> mapIdUpdateStamp = new HashMap<String, String>();

                List<String> attrNames = new ArrayList<String>();
                attrNames.add(_updatestamp);
                // Asks getAttributesFromRelationships for the updatestamp of each id. Each
                // returned row is matched back by its physicalid value, not by its position.
                List<Map<String, Object>> updateStampMaps = MdNavigationBaseServices.getAttributesFromRelationships(ctx, oListIdDestRel, attrNames);
                // A row count different from the id count aborts with CommonWebException, because
                // stamps could not be paired with every object.
                if (updateStampMaps.size() != oListIdDestRel.size()) throw new CommonWebException("[PPRContextManagementImpl.getAttachedMBOMs]", "Problem while retrieving updatestamp");

                for (int i = 0; i < updateStampMaps.size(); i++) {
                    Map<String, Object> updateStampMap = updateStampMaps.get(i);
                    String id = (String) updateStampMap.get(_PID);
                    String updatestamp = (String) updateStampMap.get(_updatestamp);
                    mapIdUpdateStamp.put(id, updatestamp);
                }

                // Starts true, so a path whose objects all lack one of the two stamps is reported
                // as up to date.
                Boolean isUpToDate = true;
                int nblength = oListIdDestRel.size();
                // Stops at the first mismatch. For example, with proxystamp A and updatestamp A
                // for the first object, then proxystamp B and updatestamp C for the second, the
                // flag turns false at the second object and the loop ends.
                for (int i = 0; (i < nblength) && (isUpToDate); i++) {
                    String lockstamp = mapIdUpdateStamp.get(oListIdDestRel.get(i));
                    String proxystamp = mapIdProxyStamp.get(oListIdDestRel.get(i));
                    // Those conditions catches the case when we do not get
                    // back those values
                    if (lockstamp != null && proxystamp != null) if (!lockstamp.equals(proxystamp)) isUpToDate = false;
                }
                // One flag per connection, however many objects the path holds.
                uptodateList.add(isUpToDate);
            }

            // The attributes argument is the empty list created above, and relName is recorded
            // with the info.
            LinkRelationInformation infoWithpointed = new LinkRelationInformation(listWithAlwaysJustOne, statusList, uptodateList, attributes, relName);
            computedConnections.put(connectionByPid.get(connectionId), infoWithpointed);
        }

        return computedConnections;
    }
    
}
