/*
 * Static entry points for the test ECG code: an enabled flag that gates EcgAnalyzer's version
 * lookup, label and event helpers built on EcgAnalyzer's tables, and a power-line filter enum.
 */
package com.calnenex.test;

import com.calnenex.process.EcgProcessor;

public class TestCallEcgActivity {


    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getVersionCode() {
        // A temporary EcgProcessor built with 200 is used only to read the version and is released
        // immediately.
        EcgProcessor processor = new EcgProcessor(200);
        int ver = processor.getVersion();
        processor.release();
        return ver;
    }

    public static String getLabelName(int code) {
         return EcgAnalyzer.getLabelName(code);
    }

    public static String getShortLabel(int code) {
        return EcgAnalyzer.getShortLabel(code);
    }

    /**
     * Event class of a beat label code: 0 for no beat (code 0), 1 for a normal beat (N), 2 for any
     * other beat label.
     */
    public static int getEventType(int code) {
        if (code == 0) {
            return 0;
        }
        return code == 1 ? 1 : 2;
    }

    public enum POWER_LINE_FILTER {
        _50HZ(50),
        _60HZ(60),
        NO(0);

        public final int nativeInt;

        private POWER_LINE_FILTER(int i) {
            this.nativeInt = i;
        }

        public static POWER_LINE_FILTER get(int code) {
            // Maps a selection index, not a frequency: 0 is 50 Hz, 1 is 60 Hz, and 2 or any other
            // value is NO, so get(50) returns NO.
            switch (code) {
                case 0:
                    return _50HZ;
                case 1:
                    return _60HZ;
                case 2:
                    return NO;
                default:
                    return NO;
            }

        }
    }
}
