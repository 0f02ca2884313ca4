/*
 * Checks ParameterMKSStorageFlagMngt, PPRParameters, PPRSymbolicLinkServicesImpl and
 * i3DxSymbolicLinkServices.PRIVATE_CreateOrSetIsPositioning on objects from model.json. The flag
 * tests set a flag for each allowed PrmValueKind and read it back, then parse the raw extension
 * attribute with json to see what was written. The symbolic ID tests check that an ID is created
 * once, stored with the SymbolicID interface, and returned unchanged by the next call. The last
 * tests cover the positioning flag and an element that both services refuse.
 */
package com.lanvebex.ppr.model.implementation;

import com.lanvebex.ppr.model.ModelTestBase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.PPRBase.itf.IParameterMKSStorageFlagMngt.PrmValueKind;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.ppr.model.services.i3DxSymbolicLinkServices;

import java.util.List;

import matrix.db.Entity;
import matrix.db.Store;

import org.junit.jupiter.api.Test;

/**
 * Parameter flags, the PPR parameters and symbolic IDs, called as a caller does.
 */
class ParameterAndSymbolicIDTest extends ModelTestBase {

	/**
	 * A single instance serves every call; each call is given the context and the object it works
	 * on.
	 */
	private final ParameterMKSStorageFlagMngt flags = new ParameterMKSStorageFlagMngt();

	@Test
	void setsAndReadsTheMKSStorageFlagOfAParameterPlan() throws Exception {
		// PRMGET and PRMSET accept all five kinds, and every flag starts false.
		for (String pid : List.of("PRMGET", "PRMSET")) {
			INavBusObject prm = obj(pid);
			for (PrmValueKind kind : PrmValueKind.values()) {
				assertFalse(flags.GetMKSStorageFlag(context, prm, kind), pid + " " + kind);
				flags.SetMKSStorageFlag(context, prm, kind);
				assertTrue(flags.GetMKSStorageFlag(context, prm, kind), pid + " " + kind);
			}
		}
		// After all five kinds are set, this attribute holds MKSStorage TRUE only under
		// MinValueEditionInfo and MaxValueEditionInfo, so the flags of the other three kinds are
		// stored somewhere else.
		assertEquals(json("{'MinValueEditionInfo':{'Stack':'WEB','MKSStorage':'TRUE'},'MaxValueEditionInfo':{'MKSStorage':'TRUE'}}"),
				json(Store.get().find("PRMGET").attributes.get("DELExtControlLimitsAbstract.V_ControlLimitsMngt")));
	}

	@Test
	void setsAndReadsTheMKSStorageFlagOfAResourceParameter() throws Exception {
		// Resource parameters PRMIN and PRMOUT take only Min and Max.
		for (String pid : List.of("PRMIN", "PRMOUT")) {
			INavBusObject prm = obj(pid);
			for (PrmValueKind kind : List.of(PrmValueKind.Min, PrmValueKind.Max)) {
				assertFalse(flags.GetMKSStorageFlag(context, prm, kind), pid + " " + kind);
				flags.SetMKSStorageFlag(context, prm, kind);
				assertTrue(flags.GetMKSStorageFlag(context, prm, kind), pid + " " + kind);
			}
		}
		// Setting Max's storage flag on PRMIN leaves its stack flag reading WIN.
		assertEquals("WIN", flags.GetStackFlag(context, obj("PRMIN"), PrmValueKind.Max));
	}

	@Test
	void readsTheStackFlag() throws Exception {
		INavBusObject prm = obj("PRMGET");
		flags.SetMKSStorageFlag(context, prm, PrmValueKind.Value);
		// Value reads WIN and CtrlMin reads WEB, while Max, which has no stack stored, reads
		// NotExist instead of throwing.
		assertEquals("WIN", flags.GetStackFlag(context, prm, PrmValueKind.Value));
		assertEquals("WEB", flags.GetStackFlag(context, prm, PrmValueKind.CtrlMin));
		assertEquals("NotExist", flags.GetStackFlag(context, prm, PrmValueKind.Max));
		// without a target values extension, a plan reads its flags from the plan extension
		assertEquals("WEB", flags.GetStackFlag(context, obj("PRMPLAN"), PrmValueKind.Value));
		assertTrue(flags.GetMKSStorageFlag(context, obj("PRMPLAN"), PrmValueKind.Value));
		// Setting Min on PRMPLAN also reads back true.
		flags.SetMKSStorageFlag(context, obj("PRMPLAN"), PrmValueKind.Min);
		assertTrue(flags.GetMKSStorageFlag(context, obj("PRMPLAN"), PrmValueKind.Min));
	}

	@Test
	void refusesTheKindsTheTypeDoesNotAllow() throws Exception {
		// DCPR refuses every kind, both for setting and for reading.
		for (PrmValueKind kind : PrmValueKind.values()) {
			assertThrows(Exception.class, () -> flags.SetMKSStorageFlag(context, obj("DCPR"), kind));
			assertThrows(Exception.class, () -> flags.GetMKSStorageFlag(context, obj("DCPR"), kind));
		}
		// Resource parameters refuse the three kinds other than Min and Max, both for setting and
		// for reading the stack.
		for (PrmValueKind kind : List.of(PrmValueKind.Value, PrmValueKind.CtrlMin, PrmValueKind.CtrlMax)) {
			assertThrows(Exception.class, () -> flags.SetMKSStorageFlag(context, obj("PRMIN"), kind));
			assertThrows(Exception.class, () -> flags.GetStackFlag(context, obj("PRMOUT"), kind));
		}
		// REF1 is refused as a parameter, and a null object or a null kind throws as well.
		assertThrows(Exception.class, () -> flags.SetMKSStorageFlag(context, obj("REF1"), PrmValueKind.Min));
		assertThrows(Exception.class, () -> flags.GetMKSStorageFlag(context, null, PrmValueKind.Min));
		assertThrows(Exception.class, () -> flags.SetMKSStorageFlag(context, obj("PRMIN"), null));
		// PRMIN's attribute still holds MKSStorage FALSE for Max, with Magnitude and Units beside
		// it, so the refused calls wrote nothing there.
		assertEquals(json("{'MaxValueEditionInfo':{'Stack':'WIN','MKSStorage':'FALSE'},'Magnitude':'LENGTH','Units':['mm','m']}"),
				json(Store.get().find("PRMIN").attributes.get("DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat")));
	}

	@Test
	void holdsItsTwoFlags() throws Exception {
		// Both flags start false and are independent: setting one leaves the other unchanged.
		PPRParameters parameters = new PPRParameters();
		assertFalse(parameters.getExecutionMode());
		assertFalse(parameters.getAuthorizeAllMbomWithScope());
		parameters.setExecutionMode(true);
		assertTrue(parameters.getExecutionMode());
		assertFalse(parameters.getAuthorizeAllMbomWithScope());
		parameters.setAuthorizeAllMbomWithScope(true);
		assertTrue(parameters.getAuthorizeAllMbomWithScope());
	}

	@Test
	void getsOrCreatesASymbolicID() throws Exception {
		PPRSymbolicLinkServicesImpl service = new PPRSymbolicLinkServicesImpl();
		for (String pid : List.of("REF1", "INST2")) {
			// REF1 is looked up as a bus object and INST2 as a connection, and the service takes
			// either one as an INavBus.
			INavBus bus = pid.equals("REF1") ? obj(pid) : cnx(pid);
			String id = service.getOrCreateSymbolicID(context, bus);
			Entity e = Store.get().find(pid);
			assertFalse(id.isEmpty());
			// The first call adds the SymbolicID interface and stores the new ID in its
			// V_SymbolicID attribute.
			assertEquals(List.of("SymbolicID"), e.interfaces);
			assertEquals(id, e.attributes.get("SymbolicID.V_SymbolicID"));
			// A second call returns the stored ID and does not add the interface again.
			assertEquals(id, service.getOrCreateSymbolicID(context, bus));
			assertEquals(List.of("SymbolicID"), e.interfaces);
		}
		// The two elements receive different IDs.
		assertNotEquals(Store.get().find("REF1").attributes.get("SymbolicID.V_SymbolicID"),
				Store.get().find("INST2").attributes.get("SymbolicID.V_SymbolicID"));
	}

	@Test
	void setsThePositioningFlag() throws Exception {
		Entity e = Store.get().find("REF1");
		// The call returns the value it set; the first call adds DELLmiIsPositioning, and the
		// second only changes its attribute.
		assertEquals("TRUE", i3DxSymbolicLinkServices.PRIVATE_CreateOrSetIsPositioning(context, obj("REF1"), "TRUE"));
		assertEquals(List.of("DELLmiIsPositioning"), e.interfaces);
		assertEquals("TRUE", e.attributes.get("DELLmiIsPositioning.V_IsPositioning"));
		assertEquals("FALSE", i3DxSymbolicLinkServices.PRIVATE_CreateOrSetIsPositioning(context, obj("REF1"), "FALSE"));
		assertEquals(List.of("DELLmiIsPositioning"), e.interfaces);
		assertEquals("FALSE", e.attributes.get("DELLmiIsPositioning.V_IsPositioning"));
	}

	@Test
	void refusesAnObjectWithoutOxid() {
		// An anonymous INavBus that overrides nothing is refused by both services with
		// CommonWebException.
		INavBus noOxid = new INavBus() {
		};
		assertThrows(CommonWebException.class, () -> new PPRSymbolicLinkServicesImpl().getOrCreateSymbolicID(context, noOxid));
		assertThrows(CommonWebException.class, () -> i3DxSymbolicLinkServices.PRIVATE_CreateOrSetIsPositioning(context, noOxid, "TRUE"));
	}
}
