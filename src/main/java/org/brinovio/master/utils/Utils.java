/*
 * Formats the device's default time zone as a GMT offset string.
 */
package org.brinovio.master.utils;

import java.util.TimeZone;

public class Utils {

	/**
	 * The phone's time zone as a GMT offset id, e.g. "GMT+08:00".
	 */
	public static String getCurrentTimeZone() {
		// getRawOffset excludes daylight saving, e.g. -12600000 ms is -210 minutes, which gives
		// "GMT-03:30".
		int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
		int abs = Math.abs(offsetMinutes);
		return String.format(java.util.Locale.US, "GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
	}
}
