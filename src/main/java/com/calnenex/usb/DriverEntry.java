/*
 * Plain record pairing a USB vendor and product ID with a driver type code that UsbDriverFactory
 * switches on.
 */
package com.calnenex.usb;

public class DriverEntry
{
    public int driverType;
    public int vendorId;
    public int productId;
}
