/*
 * Runs one classic Bluetooth RFCOMM link at a time. send(address) checks the adapter, tears down
 * any earlier link and connects on a new thread, which then stays on as the read thread and passes
 * each received chunk to the listener. The attempt counter is bumped under the object lock by
 * every disconnect(). A connect that finishes after a newer send or disconnect therefore closes
 * its socket instead of installing it. The state runs NONE, CONNECTING, CONNECTED and back, and
 * each real change is reported once through onStateChanged.
 */
package com.calnenex.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothConnection2;
import com.calnenex.bluetooth.BluetoothSocketStateListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙串口(SPP)连接：send(address) 打开 RFCOMM socket，读线程把收到的字节交给监听器。
 */
public class ClassicSocketConnection implements BluetoothConnection2 {
	/** 串口服务 UUID */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * State values returned by getState and passed to onStateChanged; only CONNECTED makes
	 * isConnected true.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final Context context;
	private final BluetoothSocketStateListener listener;
	private BluetoothDevice device;
	/**
	 * The socket and its two streams are set together by the connect thread and cleared together
	 * by release(), both under the object lock.
	 */
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;
	private volatile int state = STATE_NONE;
	/**
	 * Generation of the current connect: disconnect() increments it, and a connect thread compares
	 * it with the value it captured at start.
	 */
	private volatile int attempt;

	public ClassicSocketConnection(Context context, BluetoothSocketStateListener listener) {
		// The application context outlives the caller's Activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * The message is the device address; the socket is opened on its own thread.
	 */
	@Override
	public void send(String address) {
		final BluetoothAdapter adapter = ((BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			listener.onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BT_ERROR_BLUETOOTH_OFF);
			return;
		}
		// Closing the old link also increments attempt, so a connect still running from an earlier
		// send discards its socket.
		disconnect();
		// Captured after disconnect(), so it equals attempt until the next disconnect().
		final int gen = attempt;
		final BluetoothDevice remote = adapter.getRemoteDevice(address);
		setState(STATE_CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					adapter.cancelDiscovery();
					s = remote.createRfcommSocketToServiceRecord(SPP_UUID);
					// connect() blocks this thread until the link is up or an IOException is
					// thrown.
					s.connect();
					synchronized (ClassicSocketConnection.this) {
						// A newer send or disconnect ran while connect() blocked; this socket is
						// closed with no state change and no callback.
						if (attempt != gen) {
							closeQuietly(s);
							return;
						}
						socket = s;
						input = s.getInputStream();
						output = s.getOutputStream();
						device = remote;
					}
				} catch (IOException e) {
					Log.w("ClassicSocketConnection", "connect failed: " + e.getMessage());
					closeQuietly(s);
					setState(STATE_NONE);
					listener.onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR.BT_ERROR_NO_MESSAGE);
					return;
				}
				setState(STATE_CONNECTED);
				listener.onConnected(remote);
				// The connect thread becomes the read thread, and passes s so readLoop can later
				// tell whether this socket is still the current one.
				readLoop(s);
			}
		}, "ClassicSocketConnection " + address).start();
	}

	private void readLoop(BluetoothSocket s) {
		byte[] buffer = new byte[1024];
		// The loop keeps its own reference to the stream, so release() setting the field to null
		// does not stop it; closing the stream is what ends a blocked read.
		InputStream in = input;
		while (true) {
			int count;
			try {
				count = in.read(buffer);
			} catch (IOException e) {
				count = -1;
			}
			if (count < 0) {
				break;
			}
			if (count > 0) {
				// The same buffer is refilled by the next read, so the listener has to use or copy
				// the count bytes before it returns.
				listener.onDataReceived(buffer, count);
			}
		}
		// A read that ends while this socket is still the current one is a lost link; after
		// disconnect() it is the expected end.
		boolean lost;
		synchronized (this) {
			lost = (socket == s);
			if (lost) {
				release();
			}
		}
		if (lost) {
			setState(STATE_NONE);
			listener.onConnectionLost();
		}
	}

	@Override
	public void write(byte[] data) {
		// Without an open stream the data is dropped silently; onDataSent follows only when both
		// write and flush succeed.
		OutputStream out = output;
		if (out == null) {
			return;
		}
		try {
			out.write(data);
			out.flush();
			listener.onDataSent(data, data.length);
		} catch (IOException e) {
			Log.w("ClassicSocketConnection", "write failed: " + e.getMessage());
		}
	}

	@Override
	public void disconnect() {
		synchronized (this) {
			// Incrementing under the lock means a connect thread about to install its socket
			// either finishes first, so release() closes that socket, or sees the new attempt and
			// closes the socket itself.
			attempt++;
			release();
		}
		setState(STATE_NONE);
	}

	/**
	 * Callers hold the object lock; the streams are closed before the socket, and all three fields
	 * are cleared.
	 */
	private void release() {
		closeQuietly(input);
		closeQuietly(output);
		closeQuietly(socket);
		input = null;
		output = null;
		socket = null;
	}

	/**
	 * Ignores null and close failures, so release() always goes on to clear every field.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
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
	 * Only real changes are reported, so calling disconnect() on an idle connection fires no
	 * callback.
	 */
	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			listener.onStateChanged(newState);
		}
	}
}
