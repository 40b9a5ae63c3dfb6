/*
 * Receives serial bytes; only the first length bytes of the array are new data.
 */
package com.calnenex.usb;

public abstract interface SerialDataListener
{
    public abstract void onData(byte[] bytes, int length);

}
