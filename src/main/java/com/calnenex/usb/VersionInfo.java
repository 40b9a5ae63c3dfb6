/*
 * Holds version-name, build and library-ID string constants; its four package-private methods have
 * empty bodies.
 */
package com.calnenex.usb;

public class VersionInfo
{
    public static final String VERSION_NAME = "3.0";
    public static final String BUILD_DATE = "20171207T1039";
    public static final String LIBRARY_ID = "usbserial:0.2.0-pre";

    void start() {}

    void stop() {}

    void reset() {}

    void close() {}

}
