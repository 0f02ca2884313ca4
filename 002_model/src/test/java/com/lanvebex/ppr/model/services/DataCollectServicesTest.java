/*
 * Tests DataCollectServices and i3DxJsonMngtServices against the shared test data. The areas
 * covered are writing and reading dot-separated paths inside a JSON-valued attribute, classifying
 * parameter connections, checking and removing an extension over several objects, and converting
 * values between units and MKS. Results are checked both through each service's return value and
 * by reading the stored entity from Store directly, so the API view and the persisted form are
 * compared. Each group of success cases has a matching refusal test, where null, empty or unknown
 * arguments must throw or give null.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.ppr.model.ModelTestBase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.ppr.model.services.DataCollectServices.PPRCnxType;
import com.lanvebex.ppr.model.services.i3DxJsonMngtServices.PPRJsonObjectType;

import java.util.List;

import matrix.db.Store;

import org.junit.jupiter.api.Test;

/**
 * JSON attributes, parameter connections and extensions, and units.
 */
class DataCollectServicesTest extends ModelTestBase {

	/**
	 * Together with VIEW this names the attribute key EXT + "." + VIEW under which the JSON
	 * document is stored on the parameter entity.
	 */
	private static final String EXT = "DELResourcePrmAbstract";
	private static final String VIEW = "V_PSTypeMagnitudeUnitOrFormat";

	private final DataCollectServices services = new DataCollectServices();

	@Test
	void writesAndReadsAValueInAJsonAttribute() throws Exception {
		INavBusObject prm = obj("PRMIN");
		// The path MaxValueEditionInfo.Precision addresses the Precision key inside the
		// MaxValueEditionInfo object. PPRJsonObjectType.Integer makes it read back as the number
		// 3, not as text.
		LinkOutputAndErrorInfo result = i3DxJsonMngtServices.SetValueInJsonObject(context, prm, EXT, VIEW,
				"MaxValueEditionInfo.Precision", 3, PPRJsonObjectType.Integer);
		assertEquals(LinkOutputAndErrorInfo.status.succeeded, result.status());
		// In freshly loaded data PRMIN has no Display.Unit (the refusal test reads null there), so
		// this write creates the Display object along the path.
		i3DxJsonMngtServices.SetValueInJsonObject(context, prm, EXT, VIEW, "Display.Unit", "mm", PPRJsonObjectType.String);
		// Stack, MKSStorage, Magnitude and Units are still present after the two writes, so a set
		// changes only the addressed key and keeps its neighbours.
		assertEquals(json("{'MaxValueEditionInfo':{'Stack':'WIN','MKSStorage':'FALSE','Precision':3},'Magnitude':'LENGTH',"
				+ "'Units':['mm','m'],'Display':{'Unit':'mm'}}"), json(Store.get().find("PRMIN").attributes.get(EXT + "." + VIEW)));
		assertEquals(3, i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, EXT, VIEW, "MaxValueEditionInfo.Precision"));
		assertEquals("mm", i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, EXT, VIEW, "Display.Unit"));
		assertEquals("WIN", i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, EXT, VIEW, "MaxValueEditionInfo.Stack"));
		// A Boolean true reads back as the string TRUE, the same text form as the FALSE already
		// stored, unlike the Integer case, which reads back as a number.
		i3DxJsonMngtServices.SetValueInJsonObject(context, prm, EXT, VIEW, "MaxValueEditionInfo.MKSStorage", true, PPRJsonObjectType.Boolean);
		assertEquals("TRUE", i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, EXT, VIEW, "MaxValueEditionInfo.MKSStorage"));
	}

	@Test
	void refusesMissingJsonArguments() throws Exception {
		INavBusObject prm = obj("PRMIN");
		// A null value, an empty extension name or a null context each throw CommonWebException.
		assertThrows(CommonWebException.class,
				() -> i3DxJsonMngtServices.SetValueInJsonObject(context, prm, EXT, VIEW, "a.b", null, PPRJsonObjectType.String));
		assertThrows(CommonWebException.class,
				() -> i3DxJsonMngtServices.SetValueInJsonObject(context, prm, "", VIEW, "a.b", "x", PPRJsonObjectType.String));
		assertThrows(CommonWebException.class, () -> i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, "", VIEW, "a.b"));
		assertThrows(CommonWebException.class, () -> i3DxJsonMngtServices.GetValueFromJsonObject(null, prm, EXT, VIEW, "a.b"));
		// A missing key, or a parameter that lacks a value for the path (PRMOUT), gives null
		// rather than an exception.
		assertNull(i3DxJsonMngtServices.GetValueFromJsonObject(context, prm, EXT, VIEW, "Display.Unit"));
		assertNull(i3DxJsonMngtServices.GetValueFromJsonObject(context, obj("PRMOUT"), EXT, VIEW, "MaxValueEditionInfo.Stack"));
	}

	@Test
	void classifiesParameterConnections() throws Exception {
		// Each parameter object maps to one PPRCnxType. PRMIN and PRMOUT both classify as RP, so
		// input versus output plays no part in the result.
		assertEquals(PPRCnxType.RPP_Get, services.GetTypeOfCnx(obj("PRMGET")));
		assertEquals(PPRCnxType.RPP_Set, services.GetTypeOfCnx(obj("PRMSET")));
		assertEquals(PPRCnxType.RP, services.GetTypeOfCnx(obj("PRMIN")));
		assertEquals(PPRCnxType.RP, services.GetTypeOfCnx(obj("PRMOUT")));
		assertEquals(PPRCnxType.DCPR, services.GetTypeOfCnx(obj("DCPR")));
	}

	@Test
	void findsAndRemovesAnExtension() throws Exception {
		List<INavBusObject> objects = List.of(obj("PRMGET"), obj("PRMPLAN"), obj("REF1"));
		// One boolean per object, in input order, telling whether that object carries the named
		// extension.
		assertEquals(List.of(true, false, false), services.hasExtension(context, objects, "DELExtTargetValuesAbstract"));
		services.removeExtension(context, obj("PRMGET"), "DELExtTargetValuesAbstract");
		// Only the named interface is removed; the object's other extension stays.
		assertEquals(List.of("DELExtControlLimitsAbstract"), Store.get().find("PRMGET").interfaces);
		// The removal is seen by later calls, and PRMSET is shown to carry the extension.
		assertEquals(List.of(false, true), services.hasExtension(context, List.of(obj("PRMGET"), obj("PRMSET")), "DELExtTargetValuesAbstract"));
	}

	@Test
	void refusesBadParameterAndExtensionArguments() throws Exception {
		// A non-parameter such as REF1 cannot be classified and throws. A null object throws
		// CommonWebException specifically.
		assertThrows(Exception.class, () -> services.GetTypeOfCnx(obj("REF1")));
		assertThrows(CommonWebException.class, () -> services.GetTypeOfCnx(null));
		// An empty object list, an empty extension name, removing an extension the object does not
		// carry, and a null object each throw.
		assertThrows(Exception.class, () -> services.hasExtension(context, List.of(), "DELExtTargetValuesAbstract"));
		assertThrows(Exception.class, () -> services.hasExtension(context, List.of(obj("PRMGET")), ""));
		assertThrows(Exception.class, () -> services.removeExtension(context, obj("PRMPLAN"), "DELExtTargetValuesAbstract"));
		assertThrows(Exception.class, () -> services.removeExtension(context, null, "DELExtTargetValuesAbstract"));
		// The failed removal on PRMPLAN leaves its interface list as it was.
		assertEquals(List.of("DELResourcePrmPlanAbstract"), Store.get().find("PRMPLAN").interfaces);
	}

	@Test
	void convertsBetweenUnitsAndMKS() throws Exception {
		IKweUnit millimeter = KweInterfacesServices.getKweDictionary().findUnit(context, "Millimeter");
		// The output type follows the input type. The text "0.012" (MKS) becomes the text "12.0
		// mm" with the unit symbol, while the double 2.5 becomes the bare number 2500.0.
		assertEquals("12.0 mm", services.convertToUnit(millimeter, "0.012"));
		assertEquals(2500.0, services.convertToUnit(millimeter, 2.5));
		// The value text gives a number and a unit, by symbol or by name, and the result is MKS
		// text: 12 mm gives 0.012. The four-argument form takes the number and unit separately and
		// returns a double.
		assertEquals("0.012", services.convertToMKS(context, "12 mm", "LENGTH"));
		assertEquals("0.012", services.convertToMKS(context, "12 Millimeter", "LENGTH"));
		assertEquals(0.012, services.convertToMKS(context, 12, "LENGTH", "mm"));
	}

	@Test
	void checksTheUnitOfAValue() throws Exception {
		// True only when the value's unit equals the expected unit, by symbol or name, within the
		// given magnitude. So m against mm is false, and a length unit checked under MASS is
		// false.
		assertFalse(services.isRightUnit(context, "12 mm", "LENGTH", "m"));
		assertTrue(services.isRightUnit(context, "12 mm", "LENGTH", "mm"));
		assertTrue(services.isRightUnit(context, "12 mm", "LENGTH", "Millimeter"));
		assertFalse(services.isRightUnit(context, "12 mm", "MASS", "mm"));
	}

	@Test
	void refusesValuesWithoutAKnownUnit() {
		// Conversions throw rather than return null for a null unit, an unknown unit symbol, a
		// value without a number, a unit of another magnitude, empty text, or an empty unit.
		assertThrows(Exception.class, () -> services.convertToUnit(null, "1"));
		assertThrows(Exception.class, () -> services.convertToUnit(null, 1.0));
		assertThrows(Exception.class, () -> services.convertToMKS(context, "12 in", "LENGTH"));
		assertThrows(Exception.class, () -> services.convertToMKS(context, "mm", "LENGTH"));
		assertThrows(Exception.class, () -> services.convertToMKS(context, "12 mm", "MASS"));
		assertThrows(Exception.class, () -> services.convertToMKS(context, "", "LENGTH"));
		assertThrows(Exception.class, () -> services.convertToMKS(context, 12, "LENGTH", "in"));
		assertThrows(Exception.class, () -> services.convertToMKS(context, 12, "LENGTH", ""));
	}
}
