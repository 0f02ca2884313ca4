package com.lanvebex.ppr.model.services;

import com.lanvebex.ppr.model.ModelTestBase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Entity;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Relationships, objects from proxies and clones under a new type.
 */
class AuthoringServicesTest extends ModelTestBase {

	private Set<String> loaded;

	@BeforeEach
	void remember() {
		loaded = new HashSet<>(Store.get().entities.keySet());
	}

	private IKweValue string(String value) {
		return KweInterfacesServices.getKweValueFactory().createString(context, value);
	}

	private IBLParameters initValues(String type) {
		return () -> Map.of("type", string(type));
	}

	/** The entities the data file does not hold. */
	private List<Entity> created() {
		return Store.get().entities.values().stream().filter(e -> !loaded.contains(e.id)).collect(Collectors.toList());
	}

	private static Entity entity(INavBus bus) {
		return Store.get().find(((IOxIdentifiable) bus).getOxid().getPhysicalid());
	}

	@Test
	void createsARelationshipWithInterfacesAndAttributes() throws Exception {
		INavBusConnection link = MdRelationshipBaseServices.createRelationship(context, "DELIsFilteredBy", obj("REF1"), obj("REF4"),
				List.of("InstExt", "ProductExt"), Map.of("PLMInstance.V_Comment", "note", "PLMInstance.V_Weight", 2.5,
						"PLMInstance.V_Tags", List.of("a", "b"), "PLMInstance.V_Codes", "c1\u0007c2"));
		assertEquals(obj("REF1"), link.getFrom());
		assertEquals(obj("REF4"), link.getTo());
		Entity e = entity(link);
		assertEquals(List.of(e), created());
		assertEquals("DELIsFilteredBy", e.type);
		assertEquals("REF1", e.from);
		assertEquals("REF4", e.to);
		assertEquals(List.of("InstExt", "ProductExt"), e.interfaces);
		assertEquals(Map.of("PLMInstance.V_Comment", "note", "PLMInstance.V_Weight", "2.5", "PLMInstance.V_Tags", List.of("a", "b"),
				"PLMInstance.V_Codes", List.of("c1", "c2")), e.attributes);
	}

	@Test
	void refusesARelationshipWithoutTypeOrEnds() throws Exception {
		INavBusObject ref = obj("REF1");
		assertThrows(CommonWebException.class, () -> MdRelationshipBaseServices.createRelationship(context, null, ref, ref, null, null));
		assertThrows(CommonWebException.class, () -> MdRelationshipBaseServices.createRelationship(context, "", ref, ref, null, null));
		assertThrows(CommonWebException.class,
				() -> MdRelationshipBaseServices.createRelationship(context, "DELIsFilteredBy", null, ref, null, null));
		assertThrows(CommonWebException.class,
				() -> MdRelationshipBaseServices.createRelationship(context, "DELIsFilteredBy", ref, null, null, null));
		assertTrue(created().isEmpty());
	}

	@Test
	void createsAnObjectFromAProxy() throws Exception {
		IKweInstance proxy = KweInterfacesServices.getPLMKweFactoryWithBLs().createInstance(context, new LWCTemplateFactory(),
				Map.of("type", string("VPMReference"), "PLMEntity.V_Name", string("Created")), null, null, null, null, null);
		IKweInstance result = new i3DxPPRBaseAuthoringSevices().createObjectFromProxy(context, proxy);
		assertNotNull(result);
		assertEquals("VPMReference", result.getType().getName());
		List<Entity> created = created();
		assertEquals(1, created.size());
		assertEquals("VPMReference", created.get(0).type);
		assertEquals(Map.of("PLMEntity.V_Name", "Created"), created.get(0).attributes);
		assertNull(new i3DxPPRBaseAuthoringSevices().createObjectFromProxy(context, null));
	}

	@Test
	void clonesAnInstanceUnderANewType() throws Exception {
		Hashtable<String, Object> substitutions = new Hashtable<>();
		substitutions.put("PLMInstance.V_Comment", "new");
		substitutions.put("PLMInstance.V_Tags", List.of("x", "y"));
		INavBusConnection clone = i3DxPPRBaseAuthoringSevices.ClonePLMInstanceWithNewType(context, obj("REF3"), obj("REF4"), cnx("INST1"),
				substitutions, initValues("DELFmiFunctionInstance"), true);
		assertEquals("DELFmiFunctionInstance", ((IOxIdentifiable) clone).getOxid().getType());
		assertEquals(obj("REF3"), clone.getFrom());
		assertEquals(obj("REF4"), clone.getTo());
		Entity e = entity(clone);
		assertEquals(List.of(e), created());
		assertEquals("DELFmiFunctionInstance", e.type);
		assertEquals("REF3", e.from);
		assertEquals("REF4", e.to);
		assertEquals("LINST1", e.logicalid);
		assertEquals(List.of("InstExt"), e.interfaces);
		assertEquals(Map.of("PLMInstance.V_Name", "inst-1", "PLMInstance.V_Comment", "new", "PLMInstance.V_Tags", List.of("x", "y")),
				e.attributes);
		assertEquals(new HashSet<>(Arrays.asList("InstExt", "InstDeploy", "ProductExt", "CoexFilterExpression", "OldExt")),
				new HashSet<>(Store.get().find("INST1").interfaces));
	}

	@Test
	void refusesACloneOutsideReferences() throws Exception {
		INavBusConnection source = cnx("INST1");
		IBLParameters values = initValues("DELFmiFunctionInstance");
		assertThrows(CommonWebException.class,
				() -> i3DxPPRBaseAuthoringSevices.ClonePLMInstanceWithNewType(context, null, obj("REF4"), source, null, values, false));
		assertThrows(CommonWebException.class,
				() -> i3DxPPRBaseAuthoringSevices.ClonePLMInstanceWithNewType(context, obj("REF3"), obj("REF4"), null, null, values, false));
		CommonWebException parent = assertThrows(CommonWebException.class,
				() -> i3DxPPRBaseAuthoringSevices.ClonePLMInstanceWithNewType(context, obj("PORT1"), obj("REF4"), source, null, values, false));
		assertTrue(parent.getMessage().contains("should be of type PLMCoreReference"));
		CommonWebException child = assertThrows(CommonWebException.class,
				() -> i3DxPPRBaseAuthoringSevices.ClonePLMInstanceWithNewType(context, obj("REF3"), obj("PORT1"), source, null, values, false));
		assertTrue(child.getMessage().contains("not a reference"));
		assertTrue(created().isEmpty());
	}
}
