/*
 * Converts timestamps between text forms using three static SimpleDateFormat instances shared by
 * every caller; the two millisecond methods format in the JVM's default time zone.
 */
package org.brinovio.player.utility.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EPDateUtils {

	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat slashDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd");

	/**
	 * 转换日期 把2013-04-12 15:20:32的日期转乘2013-04-12 备注：SimpleDateFormat 是线程不安全的
	 * 
	 * @param inTime
	 * @return
	 * @throws java.text.ParseException
	 */
	public static String transferFormat(String inTime) throws ParseException {
		// Parses the full date-time, formats it again, reparses at day precision and formats that,
		// so "2020-01-05 08:00:00" becomes "2020-01-05"; text not matching the date-time pattern
		// throws ParseException.
		Date tempDate = dateTimeFormat.parse(inTime);
		return dateOnlyFormat.format(dateOnlyFormat.parse(dateTimeFormat
				.format(tempDate)));
	}

	/**
	 * 转换日期 把毫秒数转换成2013/04/12
	 * 
	 * @param inTime
	 * @return
	 * @throws java.text.ParseException
	 */
	public static String transferFormatTwo(long inTime) throws ParseException {

		Date date = new Date(inTime);

		return slashDateFormat.format(date);

	}

     /**
     * 将毫秒数转换成2015-12-12 11:12:26
     * @param millis
     * @return
     * @throws java.text.ParseException
     */
    public static String translateFromatThree(long millis) throws ParseException {
    	
    	Date date = new Date(millis);
    	
        // HH gives 24-hour time, unlike the 12-hour pattern used elsewhere.
        return dateTimeFormat.format(date);
    	
    }
}
