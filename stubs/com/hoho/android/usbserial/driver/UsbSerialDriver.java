package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Stand-in for usb-serial-for-android's UsbSerialDriver (a USB device driver, not served on Maven
 * Central): the ports of one attached USB device.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
