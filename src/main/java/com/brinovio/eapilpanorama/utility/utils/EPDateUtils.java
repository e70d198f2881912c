/*
 * Converts between date strings in fixed patterns and epoch milliseconds, building a new formatter
 * per call with the default locale and time zone. Parsing helpers either throw ParseException or
 * fall back to the current time.
 */
package com.brinovio.eapilpanorama.utility.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EPDateUtils {

    /**
     * Parses the full date-time, formats it back, then reparses and formats with the date-only
     * pattern, so only year, month and day remain; input not matching the full pattern throws.
     */
    public static String transferFormat(String time) throws ParseException{
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(sdf.parse(format.format(format.parse(time))));
    }

    /**
     * Expects fourteen digits with no separators; null, empty or unparsable input all yield the
     * current time.
     */
    public static long transferFormatDate(String time){
        if (time == null || time.isEmpty()){ return System.currentTimeMillis();}
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static long transferFromtDateWithS(String time){
        if (time == null || time.isEmpty()){ return System.currentTimeMillis();}
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static String translateFromatThree(long time){
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String transferFormatTwo(long time) throws ParseException{
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    /** time 为秒级时间戳 */
    public static String transferFormatHour(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time*1000));
    }
}
