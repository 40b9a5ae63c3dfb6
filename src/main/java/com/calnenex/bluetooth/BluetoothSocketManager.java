/*
 * Owns at most one socket connection and picks its kind from a BluetoothDeviceConfig type: classic
 * and dual use ClassicSocketConnection, and LE uses LeSocketConnection. connect rebuilds the
 * connection when none exists or the type changes, then passes the message to it. write and
 * isConnected delegate to the current connection. It passes itself as the connection's listener
 * and forwards every callback unchanged to its own listener.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calnenex.bluetooth.classic.ClassicSocketConnection;
import com.calnenex.bluetooth.le.LeSocketConnection;

public class BluetoothSocketManager implements BluetoothSocketStateListener{
	private Context context;
	private BluetoothSocketStateListener listener;
	private BluetoothConnection2 connection;

	private int connectionType = 0;

	public BluetoothSocketManager(Context context,
								  BluetoothSocketStateListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public void connect(String message, int connectionType) {
		boolean changed = false;

		// For example, a first connect with TYPE_LE creates an LE connection. A later connect with
		// TYPE_DUAL disconnects it and creates a classic one, while a connect with the same type
		// reuses it.
		if (connection == null || this.connectionType == BluetoothDeviceConfig.TYPE_UNKNOWN) {
			changed = true;
		}
		if (!changed && this.connectionType != connectionType) {
			changed = true;
		}

		if (changed) {
			disconnect();
			createConnection(connectionType);
		}

		// After an unknown type the connection is null, so the message is not sent.
		send(message);
	}

	private void send(String message) {
		if (connection != null) {
			connection.send(message);
		}
	}

	private void createConnection(int connectionType) {
		switch (connectionType) {
			case BluetoothDeviceConfig.TYPE_CLASSIC:
			case BluetoothDeviceConfig.TYPE_DUAL:
				connection = new ClassicSocketConnection(context, this);
				this.connectionType = connectionType;

				break;
			case BluetoothDeviceConfig.TYPE_LE:
				connection = new LeSocketConnection(context, this);
				this.connectionType = connectionType;

				break;
			case BluetoothDeviceConfig.TYPE_UNKNOWN:
			default:
				// The failure is reported synchronously to the outer listener, and connectionType
				// stays unknown.
				listener.onConnectFailed(BT_CONNECT_FAILED_ERROR.BT_ERROR_DEVICE_UNKNOWN_TYPE);
				disconnect();

				break;

		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
			connectionType = BluetoothDeviceConfig.TYPE_UNKNOWN;
		}
	}

	public void write(byte[] data) {
		if (connection != null) {
			connection.write(data);
		}
	}

	public boolean isConnected() {
		return connection == null ? false : connection.isConnected();
	}

	@Override
	public void onDataReceived(byte[] buffer, int bytes) {
		listener.onDataReceived(buffer, bytes);
	}

	@Override
	public void onDataSent(byte[] buffer, int bytes) {
		listener.onDataSent(buffer, bytes);
	}

	@Override
	public void onConnectionLost() {
		listener.onConnectionLost();
	}

	@Override
	public void onConnected(BluetoothDevice device) {
		listener.onConnected(device);
	}

	@Override
	public void onStateChanged(int state) {
		listener.onStateChanged(state);
	}

	@Override
	public void onConnectFailed(BT_CONNECT_FAILED_ERROR error) {
		listener.onConnectFailed(error);
	}
}
