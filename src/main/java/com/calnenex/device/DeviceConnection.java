/*
 * Adapts a USB serial link to the BluetoothEcgDevice base class. Bytes that arrive from
 * UsbSerialManager go through serialDataListener to the inherited onBytes. Outgoing writes,
 * connection checks and lifecycle calls are passed on to the same manager, which also receives the
 * base class's handler.
 */
package com.calnenex.device;

import android.content.Context;

import com.calnenex.device2.BluetoothEcgDevice;
import com.calnenex.usb.SerialDataListener;
import com.calnenex.usb.UsbSerialManager;

public class DeviceConnection extends BluetoothEcgDevice {
	/**
	 * Hands each received chunk, with its valid length, to the inherited onBytes parser.
	 */
	SerialDataListener serialDataListener = new SerialDataListener() {
		@Override
		public void onData(byte[] data, int len) {
			onBytes(data, len);
		}
	};
	
	UsbSerialManager connection;

	public DeviceConnection(Context context) {
		super(context);
		connection = new UsbSerialManager(context);
		connection.setDataListener(serialDataListener);
		connection.setHandler(handler);
	}

	@Override
	public boolean isPortOpen() {
		// A port counts as open only when the sub-command id equals 16 and the USB link is
		// connected.
		if (getSubCommandId() != 16)
			return false;
		return connection.isConnected();
	}

	@Override
	public void writeBytes(byte[] bytes) {
		// Writes made while disconnected are dropped without notice.
		if (isConnected()) {
			connection.write(bytes);
		}
	}
	
	public void initCounters() {
		connection.register();
	}

	public void resetCounters() {
		connection.connect();
	}

	/**
	 * Reports disconnected when no serial driver is found.
	 */
	public boolean isDisconnected() {
		return connection.findDrivers() == null;
	}

	public void setAnswerCallback(UsbSerialManager.ConnectionCallback connectionCallback) {
		connection.setCallback(connectionCallback);
	}

	@Override
	public void closeConnection() {
		connection.disconnect();
	}

	@Override
	public boolean isConnected() {
		return connection.isConnected();
	}
}
