/*
 * Tracks reconnection attempts as a small state machine with three states: idle, connecting and
 * connected. It does not open connections itself. startConnect, and each failure or lost
 * connection, call tryConnect, which counts an attempt and posts onTryConnect to the main thread
 * so the listener can make the attempt. Success, stopConnect or going past the attempt limit end
 * the cycle through connectFinished. It receives outcomes through its BluetoothSocketStateListener
 * methods.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BluetoothReconnect implements BluetoothSocketStateListener {

	private static final int STATE_IDLE = 0;

	private static final int STATE_CONNECTING = 1;

	private static final int STATE_CONNECTED = 2;

	public static final int DEFAULT_TRY_COUNT_MAX = 3; // default count

	private int state = STATE_IDLE;

	private int tryCount = 0;
	private int tryCountMax = DEFAULT_TRY_COUNT_MAX;

	private ReconnectListener listener;
	private Handler handler;
	/**
	 * Only startConnect and stopConnect take this lock; the socket callbacks change state without
	 * it.
	 */
	private Object lock = new Object();

	public BluetoothReconnect(ReconnectListener listener) {
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	/** 默认值为{@link #DEFAULT_TRY_COUNT_MAX} */
	public void setTryCountMax(int tryCountMax) {
		this.tryCountMax = tryCountMax;
	}

	public int getState() {
		return this.state;
	}

	public boolean isConnected() {
		return this.state == STATE_CONNECTED;
	}
	
	public void startConnect() {
		Log.d("BluetoothReconnect", "---startConnect---state:" + this.state);

		synchronized (lock) {
			if(state == STATE_IDLE){
				this.state = STATE_CONNECTING;
				tryConnect();
			}
		}

	}
	
	public void stopConnect() {
		Log.d("BluetoothReconnect", "---stopConnect---state:" + this.state);

		synchronized (lock) {
			if (this.state > STATE_IDLE) {
				connectFinished(false);
			}
		}
	}

	private void tryConnect() {
		Log.d("BluetoothReconnect", "---tryConnect in---state:" + this.state
				+ ",tryCount:" + this.tryCount + ",tryCountMax:" + this.tryCountMax);

		if (state == STATE_IDLE) {
			return;
		}

		// The check comes before the increment. With the default of 3, the listener sees attempts
		// 1 to 4, and the next failure, at count 4, finishes unsuccessfully.
		if (tryCount > tryCountMax) {
			connectFinished(false);
		} else {
			tryCount = tryCount + 1;
			state = STATE_CONNECTING;

			// This is posted to the main looper, so onTryConnect runs on the main thread after
			// tryConnect returns. onConnectFinished, by contrast, is called on the caller's
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (BluetoothReconnect.this.listener != null) {
						BluetoothReconnect.this.listener.onTryConnect(tryCount, tryCountMax);
					}
				}
			});
		}

		Log.d("BluetoothReconnect", "---tryConnect out---state:" + this.state
				+ ",tryCount:" + this.tryCount + ",tryCountMax:" + this.tryCountMax);
	}
	
	private void connectFinished(boolean isOk) {
		if (state == STATE_IDLE){
			return;
		}

		Log.d("BluetoothReconnect", "---connectFinished---isok:" + isOk
				+ ",state:" + this.state);

		// Resetting the count lets a later lost connection start a fresh series of attempts.
		this.tryCount = 0;

		if (isOk) {
			state = STATE_CONNECTED;
		} else {
			state = STATE_IDLE;
		}
		if (this.listener != null)
			this.listener.onConnectFinished(isOk);
	}

	public void release() {
		stopConnect();
	}

	@Override
	public void onConnected(BluetoothDevice device) {
		Log.d("BluetoothReconnect", "---connected---:" + device);

		connectFinished(true);
	}

	@Override
	public void onConnectFailed(
			BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR error) {
		Log.d("BluetoothReconnect", "---connectFailed---error:"
				+ error);
		tryConnect();
	}

	@Override
	public void onConnectionLost() {
		Log.d("BluetoothReconnect", "---lostConnect---");

		// From the connected state, a lost connection moves back to connecting and starts counting
		// again from 1.
		tryConnect();
	}

	@Override
	public void onDataReceived(byte[] buffer, int bytes) {
	}

	@Override
	public void onDataSent(byte[] buffer, int bytes) {
	}

	@Override
	public void onStateChanged(int state) {
	}

	public static abstract interface ReconnectListener {

		void onTryConnect(int now, int max);

		void onConnectFinished(boolean isConnected);

		void onReconnectStopped();
	}

}
