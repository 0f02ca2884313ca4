package com.lanvebex.ppr.utils;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TimeZone;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * The "Utilities" class have all the functionalities which are commonly used
 * Initiate a context from a God object to execute an operation
 */
public class Utilities {
	
	public static final String SPACE_CHARACTER = " "; 
	public static final String MQL_SEPARATOR = ""+((char)7); 
	public static final String LINE_SEPARATOR = "\n";
	/**
	 * The 'Z' is a quoted literal, so values must already be shifted to GMT before they are
	 * formatted.
	 */
	private static final DateTimeFormatter dateTimeFormatterAsGMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/**
	 * Intiate a context from a God object.
	 * @param context the context of the operation
	 * @return the God object (context)
	 * @throws Exception
	 */
	public static God rise(Context context) throws Exception {
		God god = new God(context);
		god.rise(context);
		return god;
	}

	/**
	 * @param context
	 * @param type		the type of the object
	 * @param name      Name of the target object
	 * @param revision	Revision of the target object
	 * @return			PID of the object defined through its type, name and revision
	 * @throws Exception
	 */
	public static String getPhysicalIdFromTNR(Context context, String type, String name, String revision)
			throws Exception {
		// declare selected attributes
		StringList slSelect = new StringList();
		slSelect.add("physicalid");

		MapList mlObjects = DomainObject.findObjects(context, // context
				type, // type pattern
				name, // name pattern
				revision, // revision pattern
				null, // owner pattern
				null, // vault pattern
				null, // where expression
				false, // expand type
				slSelect); // object selects

		String strPID = "";
		// When several objects match, the loop keeps the physicalid of the last row, and an empty
		// string is returned when nothing matches.
		for (int i = 0; i < mlObjects.size(); i++) {
			strPID = (String) (((Map) mlObjects.get(i)).get("physicalid"));
		}
		return strPID;
	}
	
	/**
	 * Convert a MQL Date time as a string to GMT
	 * @param context
	 * @param mqlDate String representing the date to convert
	 * @return The date formatted in string as GMT
	 */
	public static String convertMQLDateToGMT(Context context, String mqlDate) {
		String gmtDate = "";
		// Null or empty input returns an empty string instead of throwing.
		if (mqlDate != null && !mqlDate.isEmpty()) {
			// TimeZone.getTimeZone falls back to GMT for an unrecognised id, so an unknown session
			// timezone converts with no shift.
			ZoneId zone = TimeZone.getTimeZone(context.getSession().getTimezone()).toZoneId();
			// Parses the MQL date, expresses it in the session zone, then shifts it to GMT as the
			// same instant. For example, 10:00 in a UTC+2 session gives 08:00:00.000Z.
			ZonedDateTime gmtDateTime = LocalDateTime
					.ofInstant(eMatrixDateFormat.getJavaDate(mqlDate).toInstant(), zone).atZone(zone)
					.withZoneSameInstant(ZoneId.of("GMT"));
			gmtDate = dateTimeFormatterAsGMT.format(gmtDateTime);
		}
		return gmtDate;
	}

	/**
	 * Initiate a INavBusObject from the physical Id of an object
	 * @param context
	 * @param strObjectId physical Id of the object to get 
	 * @return the INavBusObject associated to the physical Id object
	 * @throws Exception
	 */
	public static INavBusObject getNBOFromPID(Context context, String strObjectId) throws Exception {
		INavBusObject navbo = null;
		try {
			// get oxid of the object
			Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, strObjectId);

			// Create INavBusObject from oxId
			navbo = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, oxid);
		} catch (Exception e) {
			// Either lookup failing ends here with only the id in the message, and the cause is
			// not attached.
			throw new Exception("Could not get a INavBusObject from the physical id " + strObjectId);
		}

		// Returns
		return navbo;
	}

	/**
	 * Get the physical Id of the object
	 * @param navbo
	 * @return the physical id object from its INavBusObject reference
	 * @throws Exception
	 */
	public static String getPIDFromNBO(INavBus navbo) throws Exception {
		Oxid oxid = getOxid(navbo);
		return oxid.getPhysicalid();
	}

	/**
	 * Get the Oxid id of the object
	 * @param navbo
	 * @return the oxid id object from its INavBusObject reference
	 * @throws Exception
	 */
	public static Oxid getOxid(INavBus navbo) throws Exception {
		Oxid oxid = null;

		// A null input, or one that is not IOxIdentifiable, leaves oxid null and so hits the
		// exception below.
		if (null != navbo && navbo instanceof IOxIdentifiable) {
			IOxIdentifiable oxIdentifiable = (IOxIdentifiable) navbo;
			oxid = oxIdentifiable.getOxid();
		}

		if (null == oxid) {
			throw new Exception("Unable to get the oxid from input object");
		}

		return oxid;
	}
}
