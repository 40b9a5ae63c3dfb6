/*
 * Formats millisecond epoch times as text with SimpleDateFormat. Each call builds its own
 * formatter, so no formatter state is shared between calls or threads.
 */
package com.calnenex.paper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormat {

    /**
     * These percent patterns use strftime-style tokens, not SimpleDateFormat letters.
     * formatWithPattern would read their Y, m and d as week-year, minute and day and leave the
     * percent signs as literal text.
     */
    public static final String DATE_PATTERN_PERCENT = "%Y-%m-%d";

    public static final String TIME_PATTERN_PERCENT = "%H-%M-%S";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_TIME_PATTERN_DASHED = "yyyy-MM-dd HH-mm-ss";


    public static String formatWithPattern(long time, String pattern) {
        Date date = new Date(time);
        // This uses the JVM default time zone and locale, unlike formatIso8601.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    public static String formatIso8601(long time) {
        // The formatter is set to GMT on its own; the JVM-wide default time zone is left untouched.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        // DateFormat.format accepts the long, boxed as a Long, as milliseconds. For example, 0L
        // gives 1970-01-01T00:00:00+0000, with Z printing the offset without a colon.
        String date = format.format(time);
        return date;
    }

    /**
     * Gives the same result as formatWithPattern(time, DATE_TIME_PATTERN), in the default time
     * zone.
     */
    public static String formatDateTime(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
    }
}
