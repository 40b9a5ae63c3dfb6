/*
 * Runs classic Bluetooth discovery through the adapter and a broadcast receiver. startDiscovery
 * stops any running scan, registers the receiver for found and finished broadcasts, and starts the
 * adapter. Each found device of a known type is reported once per run. Either the finished
 * broadcast or stopDiscovery calls finishDiscovery, which clears the found set, unregisters the
 * receiver and notifies the listener. The methods lock on this, and the lock is reentrant, so a
 * restart attempted inside onDiscoveryFinished on the same thread sees finishing set.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 经典蓝牙扫描
 * 
 */
public class BluetoothConnectionImpl extends BluetoothConnection {
	/**
	 * Tracks registration so the receiver is registered once per run and unregistered only when
	 * registered, since unregistering a receiver that is not registered throws.
	 */
	private boolean receiverRegistered = false;

	@Override
	public void startDiscovery() {

		synchronized (this) {
			if (finishing) {
				Log.e("BluetoothLeDiscovery", "不可以在finished()中调用startDiscovery()");
				return;
			}

			if (!isAvailable()) {
				return;
			}

			// This ends the previous run only while the adapter is still discovering; in that case
			// it also clears found devices and notifies the listener.
			stopDiscovery();

			if (!receiverRegistered) {

				Context context = getContext();
				// One receiver is registered under two filters, so a single unregisterReceiver
				// call removes both.
				context.registerReceiver(discoveryReceiver,
						new IntentFilter(BluetoothDevice.ACTION_FOUND));

				context.registerReceiver(discoveryReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

				receiverRegistered = true;
			}

			getAdapter().startDiscovery();
			getListener().onDiscoveryStarted();
		}
	}

	@Override
	public void stopDiscovery() {
		synchronized (this) {

			if (!isAvailable()) {
				return;
			}

			if (isDiscovering()) {
				getAdapter().cancelDiscovery();

				finishDiscovery();
			}
		}
	}

	private void finishDiscovery() {
		synchronized (this) {
			foundDevices.clear();

			// 反注册receiver:
			if (receiverRegistered) {
				getContext().unregisterReceiver(discoveryReceiver);

				receiverRegistered = false;
			}

			// Marks the callback window so that startDiscovery calls made inside it return early.
			finishing = true;
			getListener().onDiscoveryFinished();
			finishing = false;
		}
	}

	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Devices of unknown type match no case and are dropped.
				switch (getDeviceType(device)) {
					case BluetoothDevice.DEVICE_TYPE_LE:
					case BluetoothDevice.DEVICE_TYPE_DUAL:
						foundDevice(device);

						break;
					case BluetoothDevice.DEVICE_TYPE_CLASSIC:
						foundDevice(device);

						break;
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 结束扫描后的动作:
				finishDiscovery();
			}
		}
	};

	public void foundDevice(BluetoothDevice device) {

		Log.i("BluetoothClassicDiscovery", "foundDevice: " + device.getName() + ","
				+ describeDeviceDetail(device));
		
		// Devices are reported only while the adapter is discovering and only the first time their
		// key is seen. Classic discovery passes 0 as the RSSI.
		if (isDiscovering() && foundDevices.get(deviceKey(device)) == null) {
			foundDevices.put(deviceKey(device), "device");

			getListener().onDeviceFound(device, 0);
		}

	}

	public boolean sameAddress(BluetoothDevice d1, BluetoothDevice d2) {
		return d1.getAddress().equals(d2.getAddress());
	}

	public boolean sameType(BluetoothDevice d1, BluetoothDevice d2) {
		return getDeviceType(d1) == getDeviceType(d2);
	}

	public boolean sameDevice(BluetoothDevice d1, BluetoothDevice d2) {
		return sameAddress(d1, d2) && sameType(d1, d2);
	}

	/**
	 * @param d1
	 *            新扫描到的设备
	 * @param d2
	 *            历史记录已经保存的设备
	 * @return 1为保留新记录，2为保留旧记录，0为保持原来的不变
	 */
	public int comparePreference(BluetoothDevice d1, BluetoothDevice d2) {
		// Ranks dual 3, classic 2, LE 1 and unknown 0, and ties favour the new device. For
		// example, a new LE device against a saved dual one gives a max of 3, which equals d2's
		// rank, so 2 is returned.
		int maxtype = Math.max(priority(d1), priority(d2));

		Log.i("BluetoothClassicDiscovery","---finalType---  maxtype:" + maxtype + ",type1:"+ getDeviceType(d1)+",type2:"+ getDeviceType(d2));

		if (maxtype == priority(d1)) {
			return 1;//新扫描到的
		} else {
			if (maxtype == priority(d2)) {
				return 2;//历史记录已经保存的设备
			}

		}

		return 0;// 保持原来的不变
	}

	private int priority(BluetoothDevice device) {
		int type = 0;
		switch (getDeviceType(device)) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			type = 2;

			break;
		case BluetoothDevice.DEVICE_TYPE_DUAL:
			type = 3;

			break;
		case BluetoothDevice.DEVICE_TYPE_LE:
			type = 1;

			break;
		}
		return type;
	}

	private boolean isClassicCapable(BluetoothDevice device) {
		int type = getDeviceType(device);
		return type == BluetoothDevice.DEVICE_TYPE_DUAL
				|| type == BluetoothDevice.DEVICE_TYPE_CLASSIC;
	}

	private boolean isLeOnly(BluetoothDevice device) {
		int type = getDeviceType(device);
		return type == BluetoothDevice.DEVICE_TYPE_LE;
	}

	public BluetoothConnectionImpl(Context context, BluetoothDriverCallback listener) {
		super(context, listener);
	}
	public BluetoothConnectionImpl(Context context) {
		super(context);
	}
}
