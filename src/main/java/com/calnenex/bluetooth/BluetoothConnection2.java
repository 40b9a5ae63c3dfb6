/*
 * Declares the operations a single socket connection offers; BluetoothSocketManager uses it for
 * both classic and LE links.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothConnection2 {

	public void write(byte[] data);

	public void disconnect();

	public boolean isConnected();

	public BluetoothDevice getDevice();

	public void send(String message);

	public int getState();

}
