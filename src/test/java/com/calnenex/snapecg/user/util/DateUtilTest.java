/*
 * Pins how DateUtil converts between the app's yyyyMMddHHmmss strings, epoch seconds and epoch
 * milliseconds, and what it returns for input it cannot read. The expected values are built with
 * SimpleDateFormat in the JVM's default time zone, so these checks hold only if DateUtil uses that
 * zone too.
 */
package com.calnenex.snapecg.user.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    /** Server times come in seconds, local ones in milliseconds: up to ten digits are seconds. */
    @Test
    public void timestampOfTenDigitsIsSecondsLongerIsMillis() {
        String expected = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(1700000000000L));

        // The ten digits "1700000000" are read as seconds, that is 1700000000000 ms, while the
        // thirteen-digit form is already milliseconds, so both give the same text.
        assertEquals(expected, DateUtil.formatTimestamp("1700000000", "yyyyMMddHHmmss"));
        assertEquals(expected, DateUtil.formatTimestamp("1700000000000", "yyyyMMddHHmmss"));
        // Empty and non-numeric input both give an empty string, not an exception.
        assertEquals("", DateUtil.formatTimestamp("", "yyyyMMddHHmmss"));
        assertEquals("", DateUtil.formatTimestamp("abc", "yyyyMMddHHmmss"));
    }

    @Test
    public void appDateToSecondsMillisOrPattern() throws Exception {
        long ms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20240105123000").getTime();

        // unix_second gives whole seconds (ms / 1000); unix_millisecond and an empty pattern both
        // give milliseconds.
        assertEquals(String.valueOf(ms / 1000), DateUtil.parseToFormat("20240105123000", "unix_second"));
        assertEquals(String.valueOf(ms), DateUtil.parseToFormat("20240105123000", "unix_millisecond"));
        assertEquals(String.valueOf(ms), DateUtil.parseToFormat("20240105123000", ""));
        assertEquals("2024-01-05", DateUtil.parseToFormat("20240105123000", "yyyy-MM-dd"));
        assertEquals("", DateUtil.parseToFormat(null, "yyyy-MM-dd"));
    }
}
