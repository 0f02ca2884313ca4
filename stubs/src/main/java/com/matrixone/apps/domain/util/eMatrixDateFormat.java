// Stand-in for the host platform (see README): the platform's date form.
package com.matrixone.apps.domain.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import matrix.db.Session;
import matrix.db.Store;

public class eMatrixDateFormat {

	/** Parses a date of the platform's form, in the session's time zone. */
	public static Date getJavaDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat(Store.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone(new Session().getTimezone()));
		try {
			return format.parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
