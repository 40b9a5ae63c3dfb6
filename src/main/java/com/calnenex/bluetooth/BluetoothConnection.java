/*
 * Provides the shared base for Bluetooth device discovery. It resolves the adapter from the
 * application context, holds the discovery callback, and keeps foundDevices keyed by deviceKey so
 * subclasses report each device once per run. Subclasses implement startDiscovery and
 * stopDiscovery, and they set finishing while onDiscoveryFinished runs so that a restart from
 * inside that callback is refused. The describe methods and getDeviceType build log text and
 * classify devices, falling back to the classic type on platforms before JELLY_BEAN_MR2.
 */
package com.calnenex.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * Discover Bluetooth devices around
 * 
 */
abstract public class BluetoothConnection {

	public interface BluetoothDriverCallback {
		public void onDiscoveryStarted();
		public void onDiscoveryFinished();

		void onDeviceFound(BluetoothDevice device, int rssi);
	}

	private Context appContext;
	private BluetoothAdapter adapter;
	private BluetoothDriverCallback listener;
	/**
	 * The values are only markers; the key set is what removes duplicate devices, and subclasses
	 * clear it when a run ends.
	 */
	public HashMap<String, String> foundDevices = new HashMap<String, String>();

	public boolean finishing = false;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public BluetoothConnection(Context context,
							   BluetoothDriverCallback listener) {
		this.appContext = context.getApplicationContext();
		this.listener = listener;
		// BluetoothManager exists only from JELLY_BEAN_MR2 onward. Older platforms use the default
		// adapter, which is null when the device has no Bluetooth, and then isAvailable returns
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothManager manager = (BluetoothManager) appContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = manager.getAdapter();
		} else {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public BluetoothConnection(Context context) {
		// The listener starts as null here, so setListener must be called before discovery,
		// because subclasses call it without a null check.
		this(context, null);
	}

	public void setListener(BluetoothDriverCallback listener) {
		this.listener = listener;
	}

	public Context getContext() {
		return appContext;
	}

	public BluetoothDriverCallback getListener() {
		return listener;
	}

	public boolean isAvailable() {
		return adapter != null;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public boolean isDiscovering() {
		if (adapter != null) {
			return adapter.isDiscovering();
		}
		return false;
	}

	public abstract void startDiscovery();
	public abstract void stopDiscovery();

	/**
	 * Ends any running discovery; the instance can start a new one later.
	 */
	public void release() {
		stopDiscovery();
	}

	/**
	 * 发现新设备
	 */
	public String describeNewDevice(BluetoothDevice device) {
		String hwaddress = device.getAddress();
		String name = device.getName();
		boolean bond = device.getBondState() == BluetoothDevice.BOND_BONDED;

		return "【绑定:" + bond + "】 新设备：" + name + " | " + hwaddress;
	}

	public String describeDeviceDetail(BluetoothDevice device) {
		StringBuilder builder = new StringBuilder();
		builder.append("BluetoothDevice:");
		builder.append(device.getAddress() + ",");
		builder.append(device.getName() + ",");

		switch (getDeviceType(device)) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			builder.append("CLASSIC,");
			break;

		case BluetoothDevice.DEVICE_TYPE_DUAL:
			builder.append("DUAL,");
			break;

		case BluetoothDevice.DEVICE_TYPE_LE:
			builder.append("LE-only,");
			break;

		case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
			builder.append("UNKNOWN,");
			break;
		}

		switch (device.getBondState()) {
		case BluetoothDevice.BOND_NONE:
			builder.append("BOND_NONE，");
			break;

		case BluetoothDevice.BOND_BONDING:
			builder.append("BONDING，");
			break;
		case BluetoothDevice.BOND_BONDED:
			builder.append("BONDED，");
			break;
		}

		return builder.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public int getDeviceType(BluetoothDevice device) {
		// 1 is BluetoothDevice.DEVICE_TYPE_CLASSIC, so older platforms treat every device as
		// classic.
		int type = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			type = device.getType();
		}
		return type;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public String deviceKey(BluetoothDevice device) {

		if (device == null) {
			return "";
		}
		int type = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			type = device.getType();
		}
		// The type digit is appended to the address, so the same address seen as classic and as LE
		// gives two different keys. A null device gives an empty key.
		return device.getAddress() + type;
	}
}
