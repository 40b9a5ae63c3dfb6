/*
 * Fixed build identification strings: VERSION_STRING joins them as name(build)-date, getVersion
 * returns it, and release has an empty body.
 */
package com.calnenex.device2;

public class VersionInfo {

    public static final String VERSION_NAME = "1.7.1";
    public static final String BUILD_NUMBER = "0";
    public static final String BUILD_DATE = "20180925";
    public static final String VERSION_STRING = VERSION_NAME + "(" + BUILD_NUMBER + ")" + "-" + BUILD_DATE;

    public String getVersion() {
        return VERSION_STRING;
    }

    void release() {
    }
}
