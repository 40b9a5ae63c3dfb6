/*
 * Declares the callbacks a Bluetooth socket reports (state changes, data in and out, connect,
 * failure and loss) and the failure reasons passed to onConnectFailed.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothSocketStateListener {

	/** 连接失败的错误类型 */
	public static enum BT_CONNECT_FAILED_ERROR {
		/** 无此权限 */
		BT_ERROR_NO_MESSAGE,
		/** 蓝牙未打开 */
		BT_ERROR_BLUETOOTH_OFF,

		/** 需要 FEATURE_BLUETOOTH_LE */
		BT_ERROR_NEED_FEATURE_BLUETOOTH_LE,

		/** 需要 FEATURE_BLUETOOTH */
		BT_ERROR_NEED_FEATURE_BLUETOOTH,

		/** 设备不支持 UART */
		BT_ERROR_DEVICE_DOES_NOT_SUPPORT_UART,

		/** 其他类型设备 */
		BT_ERROR_DEVICE_UNKNOWN_TYPE,
	}

	/**
	 * BluetoothSocketManager forwards this unchanged, and BluetoothReconnect ignores it.
	 */
	void onStateChanged(int state);

	void onDataReceived(byte[] buffer, int bytes);

	void onDataSent(byte[] buffer, int bytes);

	/** 打开连接 */
	void onConnected(BluetoothDevice device);

	/** 连接失败 */
	void onConnectFailed(BT_CONNECT_FAILED_ERROR error);

	/** 设备断开连接 */
	void onConnectionLost();

}
