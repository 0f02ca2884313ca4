package com.lanvebex.ppr.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.MdAuthoringBaseServices;
import com.lanvebex.platform.model.services.MdNavigationBaseServices;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.json.JsonValue.ValueType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public final class i3DxJsonMngtServices {
	private static final String _PID = "physicalid";

	public enum PPRJsonObjectType {
		Integer, Boolean, String, Array, Object
	};

	public static LinkOutputAndErrorInfo SetValueInJsonObject(Context context, INavBusObject targetBO,
			String pModeler_FullName, String jsonObjectName, String path, Object attributeValue,
			PPRJsonObjectType jsonObjectType) throws Exception, CommonWebException {
		// jsonObjectName and path must be non-null, since isEmpty is called on them; other null or
		// empty inputs raise the CommonWebException below.
		if ((context != null) && (targetBO != null) && !jsonObjectName.isEmpty() && !path.isEmpty()
				&& (attributeValue != null) && (pModeler_FullName != null) && !pModeler_FullName.isEmpty()) {
			// split the input path string into a list
			List<String> fullPath = new ArrayList<String>();
			// Splits on every dot and trims each segment except the last, e.g. "a. b.c" gives
			// ["a", "b", "c"]. A trailing dot adds no empty segment, and ".." keeps an empty one.
			while (path.indexOf(".") >= 0) {
				fullPath.add(path.substring(0, path.indexOf(".")).trim());
				path = path.substring(path.indexOf(".") + 1, path.length());
			}

			if (path.length() > 0)
				fullPath.add(path);

			// Extract the physical id and the Json attribute of the target object
			StringList boSl = new StringList();
			boSl.add(_PID);
			boSl.add(jsonObjectName);

			List<INavBusObject> boList = new ArrayList<INavBusObject>();
			boList.add(targetBO);

			Map<INavBusObject, Map<String, String>> boAttrVal = MdNavigationBaseServices
					.getNavBusModelerAttributes(context, boList, boSl);

			// need to continue only if the number of objects in the map is same the
			// number as incoming objects
			if ((null == boAttrVal) || (boAttrVal.get(targetBO).isEmpty())) {
				// A null result or no attributes for the target counts as a read failure.
				throw new Exception("PPRJsonObjectType.SetValueInJsonObject - the number of BO retrieved in the DB"
						+ " does not match with the input list");
			}

			// get the attribute map of the entry object
			Map<String, String> targetAttributes = boAttrVal.get(targetBO);
			if (null != targetAttributes) {
				// Extract Json string from the attribute map
				Object jsonObj = targetAttributes.get(jsonObjectName);
				if (jsonObj != null) {
					String jsonStr = (String) jsonObj;
					// check if Json is valid
					JsonReader jsonReader = Json.createReader(new StringReader(jsonStr));
					JsonObject jsonroot = null;
					try {
						// An empty or unparsable attribute value counts as an empty object, so the
						// first write creates the whole structure.
						jsonroot = jsonReader.readObject();
					} catch (Exception e) {
						// case where if the incoming JsonStr is empty (e.g.: if the attribute on the
						// object is not valued yet)
						jsonroot = Json.createObjectBuilder().build();
					}

					// if it is valid Json, we can continue to update it
					if (null != jsonroot) {
						// Rebuilds the whole document into a fresh builder, because JsonObject is
						// immutable.
						JsonObject joroot = PRIVATE_UpdateJsonRecursively(jsonroot, fullPath, attributeValue,
								jsonObjectType, Json.createObjectBuilder()).build();
						if (null != joroot) {
							// once the json object is update, update it in the attribute
							Map<INavBusObject, Map<String, String>> valueMap = new HashMap<INavBusObject, Map<String, String>>();
							Map<String, String> oneValueMap = new HashMap<String, String>();
							
							// The write uses the modeler-qualified name, e.g. modeler "X" and
							// attribute "cfg" give "X.cfg", while the read above uses
							// jsonObjectName alone.
							oneValueMap.put((pModeler_FullName + "." + jsonObjectName), joroot.toString());
							valueMap.put(targetBO, oneValueMap);
							
							MdAuthoringBaseServices.setNavBusModelerAttributes(context, (Map)valueMap);

							// all good, return a succeed
							return new LinkOutputAndErrorInfo(null, null, LinkOutputAndErrorInfo.status.succeeded);
						}
					}
				}
			}

			// failure
			return new LinkOutputAndErrorInfo(null, null, LinkOutputAndErrorInfo.status.failed);

		}

		throw new CommonWebException(
				"[PPRJsonObjectType::SetValueInJsonObject] : Null or empty input arguments");
	}

	public static Object GetValueFromJsonObject(Context context, INavBusObject targetBO, String pModeler_FullName,
			String jsonObjectName, String path) throws Exception, CommonWebException {
		Object value = null;
		// pModeler_FullName may be null, which reads the unprefixed attribute, but not empty.
		if ((context != null) && (targetBO != null) && ((pModeler_FullName == null) || !pModeler_FullName.isEmpty())
				&& !jsonObjectName.isEmpty() && !path.isEmpty()) {
			// compute the full attribute name, prefixed with the modeler name when given
			String fullPath = "";
			if (null != pModeler_FullName)
				fullPath = pModeler_FullName + ".";

			fullPath += jsonObjectName;

			// split the input path string into a list
			List<String> splitPath = new ArrayList<String>();
			while (path.indexOf(".") >= 0) {
				splitPath.add(path.substring(0, path.indexOf(".")).trim());
				path = path.substring(path.indexOf(".") + 1, path.length());
			}

			String leafPath = "";
			if (path.length() > 0) {
				splitPath.add(path);
				leafPath = path;
			}

			// Extract the Json attribute of the target object
			List<String> boSl = new ArrayList<String>();

			boSl.add(fullPath);
			List<INavBusObject> boList = new ArrayList<INavBusObject>();
			boList.add(targetBO);

			Map<INavBusObject, Map<String, String>> boAttrVal = MdNavigationBaseServices
					.getNavBusModelerAttributes(context, boList, boSl);

			// get the Json attribute value of the target object
			String jsonObjProp = boAttrVal.get(targetBO).get(fullPath);

			// An empty attribute means no JSON is stored yet, and null is returned.
			if (!jsonObjProp.isEmpty()) {

				// Extract Json string from the attribute map
				JsonReader jsonReader = Json.createReader(new StringReader(jsonObjProp));
				JsonObject jsonObj = jsonReader.readObject();
				if (null != jsonObj) {
					JsonValue jsonValue = null;
					// Walks every segment but the last; a missing or non-object level gives null,
					// and the lookup stops there.
					for (int i = 0; i < splitPath.size() - 1; i++) {
						if (null != jsonObj)
							jsonObj = jsonObj.getJsonObject(splitPath.get(i));
					}

					if (null != jsonObj) {
						jsonValue = jsonObj.get(leafPath);
						if (jsonValue != null) {
							ValueType valeurType = jsonValue.getValueType();
							if (JsonValue.ValueType.STRING == valeurType) {
								value = jsonObj.getString(leafPath);
							} else if (JsonValue.ValueType.NUMBER == valeurType) {
								// Numbers are read as int, so fractional parts are dropped.
								value = jsonObj.getInt(leafPath);
							} else if (JsonValue.ValueType.OBJECT == valeurType) {
								value = jsonObj.getJsonObject(leafPath);
							} else if (JsonValue.ValueType.ARRAY == valeurType) {
								value = jsonObj.getJsonArray(leafPath);
							} else if (JsonValue.ValueType.FALSE == valeurType) {
								// Booleans come back as the strings "TRUE" and "FALSE"; a JSON
								// null yields a null result.
								value = "FALSE";
							} else if (JsonValue.ValueType.TRUE == valeurType) {
								value = "TRUE";
							}

						}
					}
				}
			}

			return value;
		}

		throw new CommonWebException("[i3DxJsonMngtServices::GetJSonValue] : Null or empty input arguments");
	}

	/**
	 * Returns the given builder filled with a copy of jInput in which the value is set at newPath;
	 * keys off the path are kept, and missing levels are created. The leaf is written by
	 * PRIVATE_AddLeaf.
	 */
	private static JsonObjectBuilder PRIVATE_UpdateJsonRecursively(JsonObject jInput, List<String> newPath,
			Object value, PPRJsonObjectType jsonObjectType, JsonObjectBuilder builder) {
		// check if we reach the attribute to modify (we use newPath.size() == 1 because
		// we
		// suppose that at this point, all tags have been traversed)
		boolean isLastTag = false;
		String tag = newPath.get(0);
		if (newPath.size() == 1)
			isLastTag = true;

		// avoid to enter this method if the incoming newPath is empty
		if (newPath.size() < 1)
			return null;

		// Only taken when jInput is non-null and non-empty; a null or empty object goes to the
		// else branch and is built from scratch.
		if (jInput != null && (jInput == null || !jInput.isEmpty()) || (newPath.size() <= 0)) {
			// iterate over all the key/value pairs of the sub-objects
			boolean foundTag = false;
			for (Map.Entry<String, jakarta.json.JsonValue> e : jInput.entrySet()) {
				// Keys are matched exactly and case-sensitively.
				if (e.getKey().contentEquals(tag)) {
					foundTag = true;

					if (isLastTag) {
						// case 1: the object to attributes are supposed to be already existing in the
						// Json. We just need to re-apply the same key-val pair but the val is the
						// incoming value
						PRIVATE_AddLeaf(builder, e.getKey(), value, jsonObjectType);
					} else {
						// case 2: call the same function recursively to traverse all sub objects

						// remove the tag we already traversed from the newPath
						List<String> newList = new ArrayList<String>(newPath);
						newList.remove(0);

						JsonObject jsonSubObject = null;
						// If the existing value at an intermediate tag is not an object, the
						// recursion gets null and the key is replaced by a new object holding only
						// the rest of the path.
						if (e.getValue().getValueType() == ValueType.OBJECT)
							jsonSubObject = jInput.getJsonObject(e.getKey());
						JsonObjectBuilder jsonSubBuilder = Json.createObjectBuilder();

						jsonSubBuilder = PRIVATE_UpdateJsonRecursively(jsonSubObject, newList, value, jsonObjectType,
								jsonSubBuilder);

						if (null != jsonSubBuilder)
							builder.add(e.getKey(), jsonSubBuilder);
					}
				} else {
					// Keys off the path are copied unchanged, so siblings keep their place.
					ValueType vt = e.getValue().getValueType();
					if (vt == ValueType.OBJECT) {
						JsonObject jsubJsonObject = jInput.getJsonObject(e.getKey());
						builder.add(e.getKey(), jsubJsonObject);
					} else if (vt == ValueType.ARRAY) {
						JsonArray jsubJsonArray = jInput.getJsonArray(e.getKey());
						builder.add(e.getKey(), jsubJsonArray);
					} else {
						builder.add(e.getKey(), e.getValue());
					}
				}
			}

			// case where the requested tag is not found during the loop process and we
			// reach the end of the input Json
			if (!foundTag) {
				// if we are at the last tag, just add the last object key/val pair
				if (isLastTag) {
					PRIVATE_AddLeaf(builder, tag, value, jsonObjectType);
				} else {
					// if we are not at the last tag, we should create a sub Json object
					// Since the tag does not exist yet in the input Json, the recursion starts
					// from a null object and an empty builder.

					// create an intermediate Json object builder that will be return when we reach
					// the last tag
					JsonObjectBuilder jsonSubObject = Json.createObjectBuilder();

					// remove the tag we already traversed from the newPath
					List<String> newList = new ArrayList<String>(newPath);
					newList.remove(0);
					// The key is missing, so the recursion gets null and builds the remaining
					// levels as new nested objects.
					jsonSubObject = PRIVATE_UpdateJsonRecursively(null, newList, value, jsonObjectType, jsonSubObject);

					if (jsonSubObject != null) {
						builder.add(tag, jsonSubObject);
					}
				}
			}
		} else {
			// case where the requested object attribute has been not created yet. So we
			// need to create it from scratch
			if (isLastTag) {
				PRIVATE_AddLeaf(builder, tag, value, jsonObjectType);
			} else {
				// if tag is not last means we still need to navigate to the last one

				// create an intermediate Json object builder that will be return when we reach
				// the last tag
				JsonObjectBuilder jsonSubObject = Json.createObjectBuilder();

				// remove the tag we already traversed from the newPath
				List<String> newList = new ArrayList<String>(newPath);
				newList.remove(0);
				// jInput is null or empty here, so every deeper level also takes this branch and
				// is created.
				jsonSubObject = PRIVATE_UpdateJsonRecursively(jInput, newList, value, jsonObjectType, jsonSubObject);

				if (jsonSubObject != null) {
					builder.add(newPath.get(0), jsonSubObject);
				}
			}
		}
		return builder;
	}

	/**
	 * Adds the leaf key with value as the given type: an Integer, a String, a Boolean, or a
	 * JsonValue for the Array and Object types, or the cast fails.
	 */
	private static void PRIVATE_AddLeaf(JsonObjectBuilder builder, String key, Object value, PPRJsonObjectType jsonObjectType) {
		if (jsonObjectType == PPRJsonObjectType.Integer) {
			builder.add(key, ((Integer) value).intValue());
		}
		if (jsonObjectType == PPRJsonObjectType.String) {
			builder.add(key, (String) value);
		}
		if (jsonObjectType == PPRJsonObjectType.Boolean) {
			builder.add(key, (Boolean) value);
		}
		if (jsonObjectType == PPRJsonObjectType.Array || jsonObjectType == PPRJsonObjectType.Object) {
			builder.add(key, (JsonValue) value);
		}
	}

}
