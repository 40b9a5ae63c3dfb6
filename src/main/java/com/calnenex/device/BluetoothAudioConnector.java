/*
 * Bridges a socket-level Bluetooth link to the ECG device base class. connect posts the socket
 * connect onto the main looper, and the socket listener feeds received bytes into onBytes. The
 * listener also turns connect, failure and loss events into handler messages 4, 5 and 6. The
 * connected device is kept for getDevice, and writes and port checks go through the same socket
 * manager.
 */
package com.calnenex.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.calnenex.bluetooth.BluetoothSocketManager;
import com.calnenex.bluetooth.BluetoothSocketStateListener;
import com.calnenex.device2.BluetoothEcgDevice;
import com.calnenex.test.EcgListener;

public class BluetoothAudioConnector extends BluetoothEcgDevice {
	private final boolean enabled = false;
	private EcgListener recorder = null;
	private EcgListener backupRecorder = null;
	private BluetoothSocketManager connection;
	private Context appContext;
	private BluetoothDevice device;

	public BluetoothAudioConnector(Context context) {
		super(context);
		this.appContext = context.getApplicationContext();
		// socketListener is a field initializer, so it is already set when this runs after
		// super().
		connection = new BluetoothSocketManager(appContext, socketListener);
	}

	public void connect(final String address, final int port) {
		// Cleared first so getDevice returns null until onConnected reports the new link.
		device = null;
    	new Handler(appContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				connection.connect(address, port);
			}});
	}
	private BluetoothSocketStateListener socketListener = new BluetoothSocketStateListener() {

    	@Override
        public void onDataReceived(byte[] data, int readLen) {
    		onBytes(data, readLen);
        }


		@Override
		public void onConnected(BluetoothDevice device) {
			BluetoothAudioConnector.this.device = device;
			handler.sendEmptyMessage(4);
		}


		@Override
		public void onConnectFailed(BT_CONNECT_FAILED_ERROR code) {
			handler.sendEmptyMessage(5);
		}
		@Override
		public void onConnectionLost() {
			handler.sendEmptyMessage(6);
		}
		@Override
		public void onDataSent(byte[] data, int readLen) {
			
		}
		@Override
		public void onStateChanged(int code) {
			
		}
    };
    
	public BluetoothDevice getDevice() {
		return device;
	}
	
	@Override
	public void closeConnection() {
		connection.disconnect();
		if(recorder != null)recorder.close();
		if(backupRecorder != null)backupRecorder.close();
	}

	@Override
	public boolean isConnected() {
		return connection.isConnected();
	}

	@Override
	public boolean isPortOpen() {
		// Both the sub-command id 0x10 and a live socket are needed for true.
		return (getSubCommandId() == 0x10) && connection.isConnected();
	}


	@Override
	public void writeBytes(byte[] bytes) {
		// Bytes written while disconnected are dropped without notice.
		if(isConnected()) {
			connection.write(bytes);
		}
	}

}
