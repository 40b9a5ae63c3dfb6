package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for usb-serial-for-android's ProbeTable (not served on Maven Central): which driver
 * class serves a vendor/product id pair.
 */
public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> products = new HashMap<Long, Class<? extends UsbSerialDriver>>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(((long) vendorId << 16) | productId, driverClass);
        return this;
    }
}
