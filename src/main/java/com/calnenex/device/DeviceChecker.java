/*
 * Probes an attached ECG device by binding a recorder to a handler and waiting for state messages.
 * startCheck picks a recorder by device type, and the handler maps connection, plug and
 * initialization messages onto finish or abort. finish reports the model through the Callback, and
 * the state field keeps it from reporting twice. release detaches and stops the recorder. A second
 * startCheck while a recorder is bound stops that recorder and returns false without starting a
 * new check.
 */
package com.calnenex.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenex.common.BaseRecorder;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.buffer.Callbacks;

public class DeviceChecker {
	
	final static boolean DEBUG = true;
	
	static final int STATE_IDLE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_DONE = 2;
	
	public interface Callback {
		void onAbort();
		void onFinish(String device);
	}
	int state = STATE_IDLE;
	
	BaseRecorder controller;
	
	Callback callback;

	public DeviceChecker() {
		super();
		this.state = STATE_IDLE;
	}

	public BaseRecorder getController() {
		return controller;
	}
	
	/**
	 * Every data callback is empty; the recorder needs a data source, but the check only watches
	 * handler messages.
	 */
	Callbacks.CombinedListener listener = new Callbacks.CombinedListener() {

		@Override
		public void onShortTriple(short arg0, short arg1, short arg2) {
			
		}

		@Override
		public void onInt(int count) {
			
		}

		@Override
		public void onSkip(int count) {
			
		}

		@Override
		public void onSampleCount(int count) {
			
		}

		@Override
		public void onShortArray(short[] buf) {
			
		}

		@Override
		public void onLeadOff(boolean leadOff) {
			
		}

		@Override
		public void onPaceDetected(boolean paceDetected) {
			
		}

		@Override
		public void onDataComplete() {
			
		}

		@Override
		public void onShort(short arg0) {
			
		}
	};
	
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(DEBUG)logState(msg.what, msg.arg1);
			// msg.what is the message kind and msg.arg1 its code; for example, MSG_DEVICE_INFO
			// with arg1 1 calls finish(true), which reports the model, and unlisted codes pass
			// without effect.
			switch(msg.what) {
			// connection state
			case DeviceController.MSG_DEVICE_STATE:
				switch (msg.arg1) {
				case 3:
					finish(false);
					break;
				case 4:
					finish(false);
					break;
				}
				break;
			// device plugged in / pulled out
			case 1002:
				switch (msg.arg1) {
				case 1:
					abort();
					break;
				case 2:
					finish(false);
					break;
				case 3:
					finish(false);
					break;
				}
				break;
			// initialization result
			case DeviceController.MSG_DEVICE_INFO:
				switch (msg.arg1) {
				case 0:
					finish(false);
					break;
				case 1:
					finish(true);
					break;
				}
				break;
			// device parameters
			case 1004:
				EcgConfig para = (EcgConfig)msg.obj;
				break;
			}
		}


	};
	

	private void markFinished() {
		this.state = STATE_DONE;
	}
	
	public void release() {
		markFinished();
		if(controller != null) {
			controller.setListener(null);
			controller.setHandler(null);
			controller.stop();
			controller = null;
		}
	}

	/**
	 * Returns true only when a recorder got bound. Type 100000 binds a Bluetooth device, and
	 * 400000 binds a DeviceController after starting and stopping collection once. 200000 or any
	 * other value binds nothing and returns false.
	 */
	public boolean startCheck(int deviceState, Callback callback) {
		Log.w(DeviceChecker.class.getSimpleName(), "check---  type:" + deviceState);
		if(controller != null) {
			controller.stop();
			controller.setListener(null);
			controller.setHandler(null);
			return false;
		}else {
			this.state = STATE_IDLE;
			this.callback = callback;
			switch(deviceState) {
			case 100000:
				bindController(new EcgBluetoothDevice()); break;
			case 200000:
				break;
			case 400000:
				DeviceController audioController = new DeviceController();
				bindController(audioController);
				audioController.startCollecting();
				audioController.stopCollecting();
				break;
			}
			return controller != null;
		}

	}
	
	private void bindController(BaseRecorder controller) {
		this.controller = controller;
		controller.setDataSource(listener);
		controller.setHandler(handler);
	}

	private void finish(boolean isOk) {
		// Once STATE_DONE is set, later results are ignored, so onFinish fires at most once until
		// startCheck resets the state.
		if(this.state == STATE_DONE) {
			return;
		}
		Log.i(DeviceChecker.class.getSimpleName(), "log:  msgFinish  isOk:" + isOk + ",callback:" + callback);
		this.state = STATE_DONE;
		if(callback != null) {
			// A model is asked for only on success; a failed check passes null.
			String model = isOk ? controller.getModel() : null;
			callback.onFinish(model);
		}
		if(isOk && controller != null && controller.getState() == 200000) {
			Log.i(DeviceChecker.class.getSimpleName(), "为音频口设备，设置默认sn");
		}
		markFinished();
	}

	private void abort() {
		// Setting STATE_RUNNING makes a repeated plug-in message abort only once, while a later
		// finish can still report.
		if(this.state == STATE_RUNNING) {
			return;
		}
		this.state = STATE_RUNNING;
		stopController();
		if(callback != null) {
			callback.onAbort();
		}
	}

	private void stopController() {
		if(controller == null) return;
		controller.resetProcessor();
	}

	/**
	 * Only logs; the handler calls it for every message while DEBUG is on.
	 */
	static void logState(int what, int state) {
		String msg = "";
		switch(what) {
		case DeviceController.MSG_DEVICE_INFO:
			switch(state) {
			case 0:
				msg = "初始化失败"; break;
			case 1:
				msg = "初始化成功"; break;
			}
			break;
		
			
		case 1002:
			switch(state) {
			case 3:
				msg = "蓝牙设备未绑定，连接失败"; break;
			case 1:
				msg = "插入设备"; break;
			case 2:
				msg = "拔出设备"; break;
			}
			break;
			
		case DeviceController.MSG_DEVICE_STATE:	
			switch(state) {
			case 1:
				msg = "连接中……"; break;
			case 2:
				msg = "连接成功"; break;
			case 3:
				msg = "连接中断"; break;
			case 4:
				msg = "连接失败"; break;
			}
			break;
		case 1004:
			msg = "设备参数"; break;
		}
		Log.i(DeviceChecker.class.getSimpleName(), "log:  what:" + what + ",type:" + state + ",msg:" + msg);

	}
}
