/*
 * Scans for BLE devices that advertise the UART service UUID from LeSocketConnection. From
 * LOLLIPOP on it uses BluetoothLeScanner; before that it uses startLeScan with a UUID list. Both
 * scan callbacks feed foundDevice, which reports each device key once while scanning is true.
 * stopDiscovery stops the scan only while scanning. finishDiscovery then clears found devices,
 * clears scanning and notifies the listener with finishing set, so a restart from that callback is
 * refused.
 */
package com.calnenex.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.calnenex.bluetooth.le.LeSocketConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 低功耗蓝牙扫描，按串口服务UUID过滤
 * 
 */
@SuppressLint("NewApi")
public class BluetoothLeDiscovery extends BluetoothConnection {
	private boolean scanning = false;
	/**
	 * ScanCallback is not available before LOLLIPOP, so this field is null there and only
	 * leScanCallback is used.
	 */
	private ScanCallback scanCallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			foundDevice(result.getDevice(), result.getRssi());
		}

		@Override
		public void onScanFailed(int errorCode) {
			Log.e("BluetoothLeDiscovery", "onScanFailed:" + errorCode);
			// After a failed scan, scanning is still true, so stopDiscovery stops the scan and
			// ends the run through finishDiscovery.
			stopDiscovery();
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
		}
	};
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			foundDevice(device, rssi);
		}
	};
	private UUID[] serviceUuids;

	private List<ScanFilter> scanFilters;
	private ScanSettings scanSettings;;

	public BluetoothLeDiscovery(Context context,
			BluetoothDriverCallback callback) {
		super(context, callback);

		initScanParams();
	}

	public BluetoothLeDiscovery(Context context) {
		super(context);
		
		initScanParams();
	}

	private void initScanParams() {
		UUID targetService = LeSocketConnection.UART_SERVICE; // 自定义的蓝牙串口

		serviceUuids = new UUID[] { targetService };
		// Older platforms filter through serviceUuids alone, so scanFilters and scanSettings stay
		// null there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		ScanFilter filter = new ScanFilter.Builder().setServiceUuid(
				new ParcelUuid(targetService)).build();
		scanFilters = new ArrayList<ScanFilter>();
		scanFilters.add(filter);
		scanSettings = new ScanSettings.Builder().setCallbackType(
				ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setScanMode(
				ScanSettings.SCAN_MODE_LOW_LATENCY).build();
	}

	@Override
	public void startDiscovery() {
		if (finishing) {
			Log.e("BluetoothLeDiscovery", "不可以在finished()中调用startDiscovery()");
			return;
		}
		
		if (!isAvailable()) {
			return;
		}
		
		stopDiscovery();

		// scanning is set before the scan starts so that results arriving right away pass the
		// check in foundDevice.
		scanning = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getAdapter().getBluetoothLeScanner().startScan(scanFilters,
					scanSettings, scanCallback);
		} else {
			getAdapter().startLeScan(serviceUuids, leScanCallback);
		}
		getListener().onDiscoveryStarted();
	}

	@Override
	public void stopDiscovery() {
		if (!isAvailable()) {
			return;
		}

		if (scanning) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
			} else {
				getAdapter().stopLeScan(leScanCallback);
			}
			
			finishDiscovery();
		}
	}

	public void foundDevice(BluetoothDevice device, int rssi) {

		Log.i("BluetoothLeDiscovery",
				"foundDevice: " + device.getName() + "," + describeDeviceDetail(device));

		// Because duplicates are removed by deviceKey, repeat advertisements delivered under
		// CALLBACK_TYPE_ALL_MATCHES reach the listener only once per run.
		if (scanning && foundDevices.get(deviceKey(device)) == null) {
			foundDevices.put(deviceKey(device), "device");

			getListener().onDeviceFound(device, rssi);
		}
	}

	private void finishDiscovery() {
		foundDevices.clear();
		// Clearing scanning before the callback means a stopDiscovery called from inside
		// onDiscoveryFinished does nothing.
		scanning = false;

		// Marks the callback window so that startDiscovery calls made inside it return early.
		finishing = true;
		getListener().onDiscoveryFinished();
		finishing = false;
	}
}
