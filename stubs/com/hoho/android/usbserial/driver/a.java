package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for usb-serial-for-android's alternate driver, under the short name the code uses
 * (usb/UsbDriverFactory, driver type never selected): a single port like the FTDI stand-in.
 */
public class a extends FtdiSerialDriver {
    public a(UsbDevice device) {
        super(device);
    }
}
