package com.hoho.android.usbserial.driver;

/**
 * Stand-in for usb-serial-for-android's UsbSerialProber (not served on Maven Central): holds the
 * probe table; the default table knows the FTDI FT230X (0403:6015).
 */
public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public static ProbeTable getDefaultProbeTable() {
        return new ProbeTable().addProduct(0x0403, 0x6015, FtdiSerialDriver.class);
    }
}
