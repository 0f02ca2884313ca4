/*
 * Holds the shared strings: relationship names, select expressions built from them, discipline
 * type names, keys, select names, and attribute and interface names.
 */
package com.lanvebex.ppr.utils;

public class Constants {

	public static final String RELATIONSHIP_PLM_CONNECTION = "VPLMrel/PLMConnection/V_Owner";
	public static final String RELATIONSHIP_INSTANCE = "VPMInstance";

	/**
	 * Alias of RELATIONSHIP_INSTANCE, so both resolve to "VPMInstance".
	 */
	public static final String RELATIONSHIP_SEMANTIC_RELATIONSHIP = RELATIONSHIP_INSTANCE;
	/**
	 * The three selects below are joined at class initialisation; this one becomes
	 * "from[VPLMrel/PLMConnection/V_Owner].to.physicalid", which reads physicalid at the to end of
	 * that relationship.
	 */
	public static final String RELATIONSHIP_SEMANTIC_RELATION_PHYSICAL_ID = "from[" + RELATIONSHIP_PLM_CONNECTION + "].to.physicalid";
	public static final String RELATIONSHIP_SEMANTIC_RELATION_TYPE = "from[" + RELATIONSHIP_PLM_CONNECTION + "].to.type";
	public static final String RELATIONSHIP_SEMANTIC_RELATION_PATH = "from[" + RELATIONSHIP_PLM_CONNECTION + "].to.paths[SemanticRelation].path.value";
	
	public static String SYSTEM_TYPE = "PPRContextSystemCnxDisc";
	public static String MANUFACTURED_ITEMS_TYPE = "PPRContextProcessCnxDisc";
	
	/**
	 * These keys use camel case ("physicalId"), while the SELECT_ values below are lowercase
	 * select names ("physicalid"), so the two sets are not interchangeable.
	 */
	public static final String PHYSICAL_ID = "physicalId";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String INDEXED = "indexed";
	public static final String REVISION = "revision";
	public static final String PRODUCTS = "products";
	public static final String MANUFACTURED_ITEMS = "manufacturedItems";
	public static final String SYSTEMS = "systems";
	public static final String RESOURCES = "resources";
	public static final String DERIVED_FROM = "derivedFrom";
	public static final String FILTERS = "filters";

	public static final String ROOT_ID = "rootid";
	public static final String Filterweb_ID = "filterwebid";

	public static final String SELECT_PHYSICAL_ID = "physicalid";
	public static final String SELECT_RELATIONSHIP_ID = "id[connection]";
	public static final String SELECT_TYPE = "type";
	public static final String SELECT_POLICY = "policy";
	public static final String SELECT_NAME = "name";
	public static final String SELECT_REVISION = "revision";
	public static final String SELECT_INTERFACE = "interface";
	public static final String SELECT_PATHS = "paths";
	public static final String SELECT_PATH = "path";
	
	public static final String ATTRIBUTE_INTERNAL_TITLE = "Title";
	public static final String ATTRIBUTE_TITLE = "PLMEntity.V_Name";
	public static final String ATTRIBUTE_DISCIPLINE = "PLMEntity.V_discipline";
	/**
	 * Also the first root name in SupportedTypesUtil's resource list, where it is resolved as an
	 * interface.
	 */
	public static final String INTERFACE_ORGANIZATIONAL = "Organizational";
}
