package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's UsbSerialPort (a USB device driver, not served on Maven
 * Central): one serial port of an attached device.
 */
public interface UsbSerialPort {
    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Blocks up to timeoutMillis; returns the number of bytes read, 0 when none came. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
