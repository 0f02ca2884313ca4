/*
 * Lists the types supported for each discipline. Four fixed lists of root type names, keyed by
 * discipline, are expanded through the PLM dictionary into their non-abstract children.
 * getSupportedPPRTypes runs this expansion for all four disciplines and flattens the result into a
 * JSON object that maps each type name to its discipline, returned with a max-age cache header. It
 * then shuts down the context it was given. getSupportedPPRTypesInternal and
 * getSupportedDerivedTypesInternal are the two steps it chains.
 */
package com.lanvebex.ppr.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SupportedTypesUtil {

	/**
	 * These four strings are both the keys of OOTBTypesMapByModeler and the values written into
	 * the result, so every type is reported under one of these exact names.
	 */
	private static final String PRODUCT_TYPE_STRING = "Product";
	private static final String ITEM_TYPE_STRING = "ManufacturedItem";
	private static final String SYSTEM_TYPE_STRING = "System";
	private static final String RESOURCE_TYPE_STRING = "Resource";

	private static final List<String> productOOTBTypesList = Arrays.asList("VPMReference", "VPMRepReference", "Part", "Document");
	private static final List<String> itemOOTBTypesList = Arrays.asList("CreateAssembly", "Provide",
			"ElementaryEndItem", "CreateKit", "CreateMaterial", "ProcessContinuousProvide",
			"ProcessContinuousCreateMaterial", "MBOMContinuousInProcessItem",
			"DELConstructionWorkPackageEach", "DELConstructionWorkPackageGroup", "DELConstructionWorkPackageLength", "DELConstructionWorkPackageArea",
			"DELConstructionWorkElementLength", "DELConstructionWorkElementArea", "DELConstructionWorkElementEach",
			"Install", "Dissassemble", "Fasten", "Unfasten", "Transform",
			"Drill", "PreDrill", "NoDrill", "Cutting", "Grinding", "Beveling",
			"Split", "Marking", "Annotation", "Machine", "Installation", "SplitProcess",
			"DiscreteByProduct", "ContinuousByProduct",
			"DELContinuousServicePartReference", "DELServiceKitReference", "DELServicePartReference", "DELServiceAssemblyReference");
	private static final List<String> systemOOTBTypesList = Arrays.asList("DELLmiGeneralSystemReference", "DELLmiWorkPlanSystemReference",
			"DELLmiQtyControlProcessReference", "DELLmiTransformationSystemReference","DELLmiTransferSystemReference", "DELLmiStorageSystemReference",
			"SourceSystem", "SinkSystem", "BufferSystem", "DELLmiGeneralOperationReference", "DELLmiPunctualOperationReference",
			"DELLmiCurveOperationReference", "DELLmiInterruptOperationReference", "DELLmiLoadingOperationReference", "DELLmiUnloadingOperationReference",
			"DELLmiRemoveMaterialOperationReference", "DELLmiTransferOperationReference","DELLmiTransferOperationReference", "DELLmiSinkOperationReference",
			"DELLmiSourceOperationReference", "DELLmiBufferOperationReference", "DELWkiInstructionReference", "DELWkiAlertReference", "DELWkiDataCollectReference",
			"DELWkiSignOffReference", "DELLmiProductionPlugReference", "DELLmiProductionShiftModelReference", "DELLmiHeaderOperationReference",
			"DELWkiDataCollectPlanReference", "DELWkiDataCollectChecklistReference", "DELLmiHeaderWorkPlanReference",
			"DELLmiServiceWorkPlanSystemReference", "DELLmiServiceHeaderWorkPlanReference");
	/**
	 * The resource roots include an interface name from Constants, which is why the derived-type
	 * lookup falls back to interfaces.
	 */
	private static final List<String> resourceOOTBTypesList = Arrays.asList(Constants.INTERFACE_ORGANIZATIONAL, "Robot", "Worker",
			"NCMachine", "Inspect", "ToolDevice", "Storage", "Transport",
			"Conveyor", "ControlDevice", "UserDefined", "LogicController", "Sensor",
			"DELRmiPathway","IndustrialMachine", "ResourceArea", "ResourceManufacturingSetup",
			"ErgoHuman", "WorkCenter");
	private static final Map<String, List<String>> OOTBTypesMapByModeler;

	static {
		// Filled once at class load and only read afterwards; a capacity of 9 holds the four
		// entries without resizing.
		OOTBTypesMapByModeler = new HashMap<>(9);
		OOTBTypesMapByModeler.put(PRODUCT_TYPE_STRING, productOOTBTypesList);
		OOTBTypesMapByModeler.put(ITEM_TYPE_STRING, itemOOTBTypesList);
		OOTBTypesMapByModeler.put(SYSTEM_TYPE_STRING, systemOOTBTypesList);
		OOTBTypesMapByModeler.put(RESOURCE_TYPE_STRING, resourceOOTBTypesList);
	}

	private static final Logger _logger = Logger.getLogger("com.lanvebex.ppr.utils.SupportedTypesUtil");
	
	private static JsonBuilderFactory factory = Json.createBuilderFactory(null);

	public static Response getSupportedPPRTypes(Context context) throws WebApplicationException  {
		Response response = null;
		try {
			// The key set is copied into a list for the internal method, and since it comes from a
			// HashMap the disciplines are processed in no fixed order.
			Map<String, String> map = getSupportedPPRTypesInternal(context, new ArrayList<String>(OOTBTypesMapByModeler.keySet()));

			JsonObjectBuilder jsonObjectBuilder = factory.createObjectBuilder();
			Set<String> keySet = map.keySet();
			// Each entry becomes one JSON property; for example, the root type "Robot" gives
			// "Robot":"Resource".
			keySet.stream().forEach(key -> {
				String parentModeler = map.get(key);
				jsonObjectBuilder.add(key, parentModeler);
			});
			ResponseBuilder responseBuilder = Response.ok(jsonObjectBuilder.build().toString());
			// The max-age comes from CacheControlManagement.maxAge, so clients may cache this
			// result for that many seconds.
			response = CacheControlManagement.addCacheControl(responseBuilder).build();
		}
		catch(WebApplicationException wae) {
			// A WebApplicationException already carries its own response, which is returned
			// unchanged.
			response = wae.getResponse();
		}
		catch(Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally {
			try {
				// The context is shut down on every path, so the caller must not use it after this
				// method returns.
				if(null != context) {
					context.shutdown();
				}
			} catch (MatrixException ex) {
				_logger.info("Matrix Exception in SupportedTypesUtil.getSupportedPPRTypes");
			}
		}

		return response;
	}

	/**
	 * Unknown modeler names are skipped. Each root type is stored before its children, and a type
	 * name found under two modelers keeps the one processed last. Example: ["Resource"] maps
	 * "Robot" and each non-abstract child of Robot to "Resource".
	 */
	public static Map<String, String> getSupportedPPRTypesInternal(Context context, List<String> modelers) throws WebApplicationException, Exception {

		Map<String, String> allTypes = new HashMap<>();

		for(String modeler: modelers) {
			if(OOTBTypesMapByModeler.containsKey(modeler)) {
				List<String> OOTBList = OOTBTypesMapByModeler.get(modeler);
				for (String type: OOTBList) {
					allTypes.put(type, modeler);
					List<String> derivedTypes = getSupportedDerivedTypesInternal(context, type);
					for(String derivedType: derivedTypes) {
						allTypes.put(derivedType, modeler);
					}
				}
			}
		}

		return allTypes;
	}

	/**
	 * Resolves ootbType as a dictionary class first and then as an interface, and returns the
	 * names of its non-abstract children; an unknown name is logged and gives an empty list, never
	 * null.
	 */
	public static List<String> getSupportedDerivedTypesInternal(Context context, String ootbType) throws MatrixException {
		List<String> derivedSupportedTypes = new ArrayList<>();

		// get types list
		List<IPLMDictionaryPublicEntityItf> derivedTypes = null;

		// Look the type up as a class first, then as an interface
		IPLMDictionaryPublicItf  dictionaryPublicSearchItf = new IPLMDictionaryPublicFactory().getDictionary();
		IPLMDictionaryPublicClassItf  rootDictionaryClassItf = dictionaryPublicSearchItf.getClass(context, ootbType);

		if (rootDictionaryClassItf != null) {
			derivedTypes = rootDictionaryClassItf.getChildren(context);
		} else {
			IPLMDictionaryPublicInterfaceItf  rootDictionaryInterfaceItf = dictionaryPublicSearchItf.getInterface(context, ootbType);
			if (rootDictionaryInterfaceItf != null) {
				derivedTypes = rootDictionaryInterfaceItf.getChildren(context);
			} else {
				// Root class or interface not found
				_logger.info("SupportedTypesUtil.getSupportedDerivedTypesInternal, unknown class or interface.");
			}
		}

		if (derivedTypes != null) {
			for (IPLMDictionaryPublicEntityItf derivedType : derivedTypes) {
				String type = derivedType.getName();
				// Abstract children are dropped here, while the caller adds the root type itself
				// whether or not it is abstract.
				if (!derivedType.isAbstract(context)) {
					derivedSupportedTypes.add(type);
				}
			}
		}
		return derivedSupportedTypes;
	}

}
