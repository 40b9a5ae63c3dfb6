/*
 * Runs one BLE GATT client link at a time to a device that offers the UART service. send(address)
 * closes any earlier link and calls connectGatt. The callback then discovers services, subscribes
 * to TX notifications and reports onConnected, and each notified value goes to onDataReceived. The
 * gatt field marks the current link, and callbacks from any other BluetoothGatt are ignored.
 * write() sends through the RX characteristic in 20-byte pieces and waits for each
 * onCharacteristicWrite through the writeDone semaphore.
 */
package com.calnenex.bluetooth.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.calnenex.bluetooth.BluetoothConnection2;
import com.calnenex.bluetooth.BluetoothSocketStateListener;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 低功耗蓝牙串口连接：GATT 客户端，使用串口服务 6e400001 的 RX(写)/TX(通知) 特征。
 */
@SuppressLint("NewApi")
public class LeSocketConnection implements BluetoothConnection2 {
	public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	/** 手机写入设备 */
	public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	/** 设备通知手机 */
	public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it
	 * makes the device send notifications.
	 */
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	/** 默认 MTU 下一次写入的字节数 */
	private static final int CHUNK_SIZE = 20;

	private final Context context;
	private final BluetoothSocketStateListener listener;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	/**
	 * RX characteristic of the current link; it is set by service discovery and is null otherwise.
	 */
	private BluetoothGattCharacteristic rx;
	private volatile int state = STATE_NONE;
	/**
	 * Starts with no permits: each write completion adds one, and write() takes one per piece.
	 */
	private final Semaphore writeDone = new Semaphore(0);

	public LeSocketConnection(Context context, BluetoothSocketStateListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * The message is the device address.
	 */
	@Override
	public void send(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			listener.onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BT_ERROR_BLUETOOTH_OFF);
			return;
		}
		disconnect();
		BluetoothDevice remote = adapter.getRemoteDevice(address);
		// Set before connecting so that onServicesDiscovered can pass it to onConnected.
		device = remote;
		setState(STATE_CONNECTING);
		BluetoothGatt g;
		// From API 23 the LE transport is requested explicitly; on older versions the system picks
		// the transport.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			g = remote.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
		} else {
			g = remote.connectGatt(context, false, callback);
		}
		// The callback may already have stored g before connectGatt returned, so the field is set
		// only while it is still empty and the state is still CONNECTING.
		synchronized (this) {
			if (gatt == null && state == STATE_CONNECTING) {
				gatt = g;
			}
		}
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			synchronized (LeSocketConnection.this) {
				// Adopts a callback that arrives before send() could store the returned gatt.
				if (gatt == null && state == STATE_CONNECTING) {
					gatt = g;
				}
				// Events from a closed or replaced link are dropped.
				if (g != gatt) {
					return;
				}
			}
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				// The UART characteristics can only be looked up after service discovery.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED
					|| status != BluetoothGatt.GATT_SUCCESS) {
				// Read before closeGatt() resets the state; it tells a dropped live link
				// (onConnectionLost) from a connect that failed (onConnectFailed).
				boolean wasConnected = state == STATE_CONNECTED;
				closeGatt();
				if (wasConnected) {
					listener.onConnectionLost();
				} else {
					listener.onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BT_ERROR_NO_MESSAGE);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (g != gatt) {
				return;
			}
			// A missing service or a missing characteristic on either side ends the link with
			// DEVICE_DOES_NOT_SUPPORT_UART.
			BluetoothGattService service = g.getService(UART_SERVICE);
			BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UART_TX);
			rx = service == null ? null : service.getCharacteristic(UART_RX);
			if (tx == null || rx == null) {
				closeGatt();
				listener.onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BT_ERROR_DEVICE_DOES_NOT_SUPPORT_UART);
				return;
			}
			// Local routing of notifications is turned on here; the descriptor write below makes
			// the device start sending.
			g.setCharacteristicNotification(tx, true);
			BluetoothGattDescriptor config = tx.getDescriptor(CLIENT_CONFIG);
			if (config != null) {
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(config);
			}
			// Connected is reported right after the descriptor write is queued, without waiting
			// for it to complete.
			setState(STATE_CONNECTED);
			listener.onConnected(device);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// Only TX notifications are passed on, and empty values are skipped.
			if (UART_TX.equals(characteristic.getUuid())) {
				byte[] value = characteristic.getValue();
				if (value != null && value.length > 0) {
					listener.onDataReceived(value, value.length);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			// Adds a permit for every write completion, whatever its status.
			writeDone.release();
		}
	};

	/**
	 * Frames longer than one write are sent in 20-byte pieces, each after the previous one is
	 * acknowledged.
	 */
	@Override
	public void write(byte[] data) {
		// Works on snapshots of gatt and rx; nothing is sent unless the link is connected.
		BluetoothGatt g = gatt;
		BluetoothGattCharacteristic c = rx;
		if (g == null || c == null || state != STATE_CONNECTED) {
			return;
		}
		// Locking on the semaphore serialises callers, so pieces of two frames never interleave
		// and each completion matches its own piece.
		synchronized (writeDone) {
			// Example: 45 bytes go out as bytes 0..19, 20..39 and 40..44.
			for (int pos = 0; pos < data.length; pos += CHUNK_SIZE) {
				// Drops any stray permit, so the wait below counts only the completion of this
				// piece.
				writeDone.drainPermits();
				c.setValue(Arrays.copyOfRange(data, pos, Math.min(data.length, pos + CHUNK_SIZE)));
				c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				// A refused write, no completion within one second, or an interrupt abandons the
				// rest of the frame, and onDataSent is not called.
				if (!g.writeCharacteristic(c)) {
					return;
				}
				try {
					if (!writeDone.tryAcquire(1, TimeUnit.SECONDS)) {
						return;
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// Reached only when every piece completed; an empty array sends nothing and reports length
		// 0.
		listener.onDataSent(data, data.length);
	}

	@Override
	public void disconnect() {
		closeGatt();
	}

	/**
	 * Fields are cleared under the lock so later callbacks see no current link; disconnect and
	 * close run outside the lock, and the state always ends as NONE.
	 */
	private void closeGatt() {
		BluetoothGatt g;
		synchronized (this) {
			g = gatt;
			gatt = null;
			rx = null;
		}
		if (g != null) {
			g.disconnect();
			g.close();
		}
		setState(STATE_NONE);
	}

	@Override
	public boolean isConnected() {
		return state == STATE_CONNECTED;
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * Only real changes reach onStateChanged.
	 */
	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			listener.onStateChanged(newState);
		}
	}
}
