package com.calnenex.snapecg.user.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Inside the app dates are yyyyMMddHHmmss strings; the server sends epoch seconds.
 */
public class DateUtil {

    public static final String APP_FORMAT = "yyyyMMddHHmmss";
    public static final String UNIX_SECOND = "unix_second";
    public static final String UNIX_MILLISECOND = "unix_millisecond";

    public static SimpleDateFormat newDateFormat(String pattern) {
        // Locale.US keeps digits and pattern output independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Re-formats a yyyyMMddHHmmss date: format is a SimpleDateFormat pattern, "unix_second" for
     * epoch seconds, "unix_millisecond" or "" for epoch milliseconds. Empty or unparsable input
     * gives "".
     */
    public static String parseToFormat(String time, String format) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            // The default time zone is used. The format is lenient by default, so out-of-range
            // fields roll over instead of failing.
            date = newDateFormat(APP_FORMAT).parse(time);
        } catch (ParseException e) {
            return "";
        }
        if (UNIX_SECOND.equals(format)) {
            // Milliseconds divided by 1000, truncated.
            return String.valueOf(date.getTime() / 1000);
        }
        if (TextUtils.isEmpty(format) || UNIX_MILLISECOND.equals(format)) {
            return String.valueOf(date.getTime());
        }
        return newDateFormat(format).format(date);
    }

    /**
     * Formats an epoch timestamp given as text: up to 10 digits are seconds (server times), more
     * are milliseconds (local times). Empty or non-numeric input gives "".
     */
    public static String formatTimestamp(String timestamp, String format) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        String digits = timestamp.trim();
        long value;
        try {
            value = Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return "";
        }
        // The minus sign is not counted. Ten digits are seconds and are multiplied by 1000;
        // thirteen digits are used as milliseconds.
        if (digits.replace("-", "").length() <= 10) {
            value = value * 1000;
        }
        return formatTimestamp(value, format);
    }

    public static String formatTimestamp(long millis, String format) {
        return newDateFormat(format).format(new Date(millis));
    }

    /**
     * fields 3 gives HH:mm:ss, 2 gives mm:ss (hours put in front when there are any).
     */
    public static String formatDuration(int seconds, int fields) {
        if (fields == 3) {
            return EcgUtil.formatHms(seconds);
        }
        return EcgUtil.formatDuration(seconds);
    }

    public static String addSeconds(String time, int seconds) {
        return EcgUtil.shiftTimestamp(time, seconds);
    }

    /**
     * Seconds from the second yyyyMMddHHmmss date to the first (from - to); 0 when either does
     * not parse.
     */
    public static long secondsBetween(String from, String to) {
        try {
            SimpleDateFormat sdf = newDateFormat(APP_FORMAT);
            // Negative when from is earlier. A null or unparsable input is caught and gives 0.
            return (sdf.parse(from).getTime() - sdf.parse(to).getTime()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whole days from a date given as yyyyMMdd digits (e.g. of a log file name; more digits are
     * cut off) to now; 0 when it does not parse, so the file is kept.
     */
    public static int daysSince(String digits) {
        // Fewer than 8 characters give 0.
        if (digits == null || digits.length() < 8) {
            return 0;
        }
        try {
            Date date = newDateFormat("yyyyMMdd").parse(digits.substring(0, 8));
            // Integer division floors: 47 hours ago gives 1.
            return (int) ((System.currentTimeMillis() - date.getTime()) / (24 * 3600 * 1000L));
        } catch (ParseException e) {
            return 0;
        }
    }
}
