/*
 * Chooses a usb-serial driver for a UsbDevice by matching its vendor and product IDs against a
 * table of DriverEntry records, whose driverType decides which driver class is built.
 */
package com.calnenex.usb;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.util.ArrayList;

public class UsbDriverFactory
{
    private static final int DRIVER_TYPE_DEFAULT = 0;
    private static final int DRIVER_TYPE_ALT = 1;
    private ArrayList<DriverEntry> driverEntries = new ArrayList();

    /**
     * The table starts with one default-type entry, so as constructed only FtdiSerialDriver
     * instances are produced.
     */
    public UsbDriverFactory()
    {
        DriverEntry entry = new DriverEntry();
        entry.driverType = DRIVER_TYPE_DEFAULT;
        entry.productId = 24597;
        entry.vendorId = 1027;
        this.driverEntries.add(entry);
    }

    public UsbSerialDriver createDriver(UsbDevice device)
    {
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        // The first entry that matches both IDs and has a known type wins; if none does, the
        // result is null.
        for (DriverEntry entry : this.driverEntries) {
            if ((entry.productId == productId) && (entry.vendorId == vendorId)) {
                switch (entry.driverType) {
                    case DRIVER_TYPE_DEFAULT:
                        return new FtdiSerialDriver(device);

                    case DRIVER_TYPE_ALT:
                        return new com.hoho.android.usbserial.driver.a(device);
                }
            }
        }
        return null;
    }

}
