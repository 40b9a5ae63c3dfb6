/*
 * Runs an ECG recorder over a DeviceConnection. The constructor registers this class's callbacks,
 * and data parsed on the connection side reaches dataCallback, which dispatches codes and samples
 * to dataSource. Synchronous queries send a command, sleep 20 to 50 ms, and then read a field
 * (version, deviceInfo or filterEnabled) that a callback filled in meanwhile. When the device
 * calls halt, a background thread fetches the version and config and posts them through handler.
 */
package com.calnenex.device;

import android.os.Handler;
import android.util.Log;

import com.calnenex.common.BaseRecorder;
import com.calnenex.common.CollectorFactory;
import com.calnenex.common.EcgConfig;
import com.calnenex.device3.DeviceControl;
import com.calnenex.device3.DeviceState;
import com.calnenex.device3.PacketParser;
import com.calnenex.ecg.protocol.DeviceStateListener;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.usb.UsbSerialManager;

public class DeviceController  extends BaseRecorder {
	public static final String TAG;

	static {
		TAG = "g";
	}
	
	/**
	 * readInt accepts only strings of exactly this length, and buildSerialPacket copies exactly 12
	 * bytes.
	 */
	private static final int SN_LENGTH = 12;
	/**
	 * Shared parser: writeData feeds it, getVersion resets it and reads its text, dispatchSample
	 * maps values through it, and readBuffer scales samples with it.
	 */
	private PacketParser dataProcessor = new PacketParser();
	/**
	 * Filled by the setLabel callback, cleared by readVersion, and returned by getSerial.
	 */
	private String version = "";
	/**
	 * Written by the setEnabled callback; isEnabled clears it first so that an earlier value is
	 * not read back as a fresh answer.
	 */
	private boolean filterEnabled = false;
	public static final int MSG_DEVICE_STATE = 1001;
	public static final int MSG_DEVICE_INFO = 1003;
	/**
	 * Set from getVersion inside fetchDeviceInfo and returned by getModel.
	 */
	private String serialNumber;
	private long startTime;
	boolean stopped = false;

	/**
	 * Every callback is empty; the object is only handed to the connection as its recording
	 * listener.
	 */
	DeviceStateListener deviceListener = new DeviceStateListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onRateChanged(int rate) {

		}

		@Override
		public void onLeadsChanged(int one, int two) {

		}

		@Override
		public void onStop() {

		}

		@Override
		public void onGainChanged(int gain) {

		}

		@Override
		public void onReset() {

		}

		@Override
		public void onConnected() {}

		@Override
		public void onDisconnected() {

		}
	};

	/**
	 * resume and finish notify stop and post MSG_DEVICE_STATE with arg1 3 and 4; halt notifies
	 * start, posts arg1 2, then starts the device info fetch.
	 */
	DeviceState deviceCallback = new  DeviceState() {
		@Override
		public void pause() {

		}

		@Override
		public void resume() {
			notifyStop();
			if (handler != null) {
				handler.obtainMessage(MSG_DEVICE_STATE, 3, 0).sendToTarget();
			}
		}

		@Override
		public void finish() {
			notifyStop();
			if(handler!=null){
				handler.obtainMessage(MSG_DEVICE_STATE,4, 0).sendToTarget();
			}
		}

		@Override
		public void halt() {
			notifyStart();
			if (handler != null) {
				handler.obtainMessage(MSG_DEVICE_STATE, 2, 0).sendToTarget();
			}
			fetchDeviceInfo();
		}

		@Override
		public void setState(int s) {

		}

		@Override
		public void start() {

		}
	};

	private void fetchDeviceInfo() {
		// Runs on its own thread because each query below blocks in sleep-and-poll loops.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				startTime = System.currentTimeMillis();
				boolean stop = false;
				// At most three requestAccStart calls; once one returns true, the remaining
				// iterations skip the call.
				for (int i = 0; i < 3; i++) {
					if (!stop) {
						stop = connection.requestAccStart();
					}
				}
				// The return value is unused here; the call only refreshes the version field.
				readVersion();
				EcgConfig deviceConfig;
				Log.i(TAG, "get DeviceInfo--  stop=" + stop);
				Log.i(TAG, "get DeviceInfo");
				deviceConfig = readDeviceInfo();
				// With no config after the retries, only MSG_DEVICE_INFO with arg1 0 is posted,
				// and message 1004 is never sent.
				if (null == deviceConfig) {
					if (handler != null) {
						handler.obtainMessage(MSG_DEVICE_INFO, 0, 0).sendToTarget();
					}
					Log.e(TAG, "has no DeviceInfo");
					return;
				}

				if (connection.requestEcgStart()) {
					Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterClose");
				}
				// This local holds the serial from getVersion and hides the version field; it
				// becomes serialNumber and the object of the success message.
				String version = getVersion();
				if (version != null) {
					serialNumber = version;
				} else {
					Log.w(EcgBluetoothDevice.class.getSimpleName(), "getDeviceInfo no sn");
				}
				long duration = System.currentTimeMillis() - startTime;
				Log.d(TAG, "获得设备参数时间：" + duration + "(ms)");
				if (handler != null) {
					// On success, 1004 carrying the config is posted before MSG_DEVICE_INFO with
					// arg1 1.
					handler.obtainMessage(1004, deviceConfig).sendToTarget();
					handler.obtainMessage(MSG_DEVICE_INFO, 1, 0,version).sendToTarget();
				}
			}
		}, TAG + " getDeviceInfo");
		thread.start();
	}

	@Override
	public String getSerial() {
		return version;
	}

	public DeviceController() {
		state = 400000;
		// Field initializers, including every callback object, run before this body, so
		// initConnection registers non-null listeners.
		initConnection();
	}
	
	DeviceConnection connection;
	
	void initConnection() {
		connection = new DeviceConnection(SdkHelper.getInstance().getContext());
		connection.setDeviceListener(dataCallback);
		connection.setStateListener(deviceCallback);
		connection.setRecordingListener(deviceListener);
		connection.setAnswerCallback(connectionCallback);
		stopped  = false;
	}
	
	@Override
	public boolean isReady() {
		return connection.isConnected();
	}
	
	public boolean isDisconnected() {
		return connection.isDisconnected();
	}
	
	boolean closing = false;
	
	/**
	 * Receives the results the connection parses and routes them into this class's fields or to
	 * dataSource.
	 */
	DeviceControl dataCallback = new DeviceControl() {
		@Override
		public void writeData(short[] out) {
			Log.v(TAG, "setRejust-----------------------");
			dataProcessor.parse(out);
		}
		
		@Override
		public void writeSamples(short[] out2) {
		}

		@Override
		public void setTimestamp(long v) {
		}
		
		@Override
		public void writeBuffer(short[] buf) {
	    	if (null == buf) {
	    		return;
	    	}
	    	// Only the first buffer builds deviceInfo; later buffers are ignored until
	    	// readDeviceInfo clears it.
	    	if(deviceInfo==null) {
				deviceInfo = CollectorFactory.createCollector(buf);
				Log.w(DeviceController.class.getSimpleName(), "deviceInfo --- Collector="+deviceInfo.toString());
	    	}
		}
		
		@Override
		public void writeBlock(int id, short[] data) {
			// The id selects the layout: 3 is a code; 4 is a code and a sample; 5 is a code and a
			// triple; 6 is a code, a sample and a triple at indices 2-4; 14 is a triple alone.
			// Other ids are ignored, and data must be long enough for its layout.
			switch (id) {
			case 3:
				notifyCode(data[0]);
				break;
				
			case 4:
				notifyCode(data[0]);
				dispatchSample(data[1]);
				break;
				
			case 5:
				notifyCode(data[0]);
				dispatchSamples(data[1], data[2], data[3]);
				break;
				
			case 6:
				notifyCode(data[0]);
				dispatchSample(data[1]);
				dispatchSamples(data[2], data[3], data[4]);
				break;
				
			case 14:
				dispatchSamples(data[0], data[1], data[2]);
				break;
			}
		}

		@Override
		public void onDataComplete() {
		}

		@Override
		public void setRange(int min, int max) {
		}

		@Override
		public void reset() {
		}

		@Override
		public void close() {
		}

		@Override
		public void setSize(int v) {
		}

		@Override
		public void setOffset(int index, int vol) {
		}

		@Override
		public void setGain(int valueY) {
	    	EcgConfig.getDefault().toPercent(valueY);
		}

		@Override
		public void setChannel(int channel) {
		}

		@Override
		public void setRate(int valueY) {
		}

		@Override
		public void setEnabled(boolean b) {
			filterEnabled = b;
		}

		@Override
		public void onPaceDetected(boolean paceDetected) {
			if (dataSource!=null) {
				dataSource.onPaceDetected(paceDetected);
			}
		}

		@Override
		public void onLeadOff(boolean fixed) {
			if (dataSource!=null) {
				dataSource.onLeadOff(fixed);
			}
		}

		@Override
		public void start() {
		}

		@Override
		public void stop() {
	        if (dataSource != null) {
	        	dataSource.onDataComplete();
			}
		}

		@Override
		public void setLabel(String text) {
			version = text;
		}

		@Override
		public void readBuffer(short[] samples) {
			// Scaling runs even when no dataSource is set to receive the result.
			short[] out = dataProcessor.applyScale(samples);
			if (dataSource!=null) {
				dataSource.onShortArray(out);
			}
		}

		@Override
		public void open() {
		}

		@Override
		public void flush() {
		}

		@Override
		public void setInverted(boolean reversed) {
		}

		@Override
		public void setLevel(int v) {
		}

		@Override
		public long getElapsed() {
			return 0;
		}
		
	};
	
	@Override
	public boolean isActive() {
		return filterEnabled;
	}

	EcgConfig deviceInfo = null;

	/**
	 * 同步查询系列号
	 */
	@Override
	public String getVersion() {
		// Clears earlier parser text, then makes up to three attempts of request, 20 ms wait and
		// text read; an empty or null text retries. Returns null at once on disconnect or after
		// three misses.
		dataProcessor.reset();
		for (int i = 0; i < 3; i++) {
			if (connection.isConnected()) {
				if (connection.requestCoefficients()) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String version = dataProcessor.getText();
					if (null != version && !version.equals("")) {
						return version;
					}
				}
			} else {
				return null;
			}
		}

		return null;
	}
	
	public static final int STATUS_FAILURE = 0;
	public static final int STATUS_SUCCESS = 1;

	/**
	 * 同步修改SN号
	 * @param sn
	 * @return
	 * <li> {@link #STATUS_SUCCESS}
	 * <li> {@link #STATUS_FAILURE}
	 * <li> -1 校验时不存在或不匹配
	 * <li> -2 输入参数格式非法
	 */
	@Override
	public int readInt(String sn) {
        // For example "ABC" gives -2. A device that already reports a serial gives STATUS_FAILURE
        // with nothing written; otherwise the result is 1 on a matching readback, else -1.
        if (sn.length() != SN_LENGTH) {
            return -2;
        }
		if (getVersion() != null) {
			return STATUS_FAILURE;
		} else {
			boolean verified = verifySerialNumber(sn);
			return verified ? STATUS_SUCCESS : -1;
		}
	}

	private boolean verifySerialNumber(final String sn) {
		byte[] serialPacket = buildSerialPacket(sn);
		// Up to three sends; after each accepted send it waits 50 ms and reads back through
		// getVersion, which does its own three polls, and returns true on an exact match.
		for (int i = 0; i < 3; i++) {
			if (connection.sendAdjustCoefficient(serialPacket)) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String version = getVersion();
                if (sn.equals(version)) {
                	return true;
                }
			}
		}
        return false;
	}

	/**
	 * 查询设备信息
	 */
	public EcgConfig readDeviceInfo() {
		/**
		 * 等待采集类型返回数据
		 */
		EcgConfig c;
		// Cleared so that writeBuffer can fill it from this query's reply instead of an earlier
		// one.
		deviceInfo = null;
		for (int i = 0; i < 3; i++) {
			// Returns null as soon as the link drops, even in the middle of the retries.
			if (connection.isConnected()) {
			} else {
				return null;
			}
			if (connection.requestEcgMode()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				c = deviceInfo;
				if (null != c) {
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * 构造设置系列号命令
	 */
	private byte[] buildSerialPacket(String version) {
		// The layout is 35 bytes: byte 0 is 0x01, bytes 1-22 are zero, and bytes 23-34 are the
		// serial. The serial must encode to at least 12 bytes in the platform charset, or the copy
		// runs out of range.
		byte[] buffer = new byte[35];
		buffer[0] = 0x01;
		for (int i = 0; i < 22; i++) {//SN前的位补0
			buffer[i + 1] = 0x00;
		}
		byte[] serialBytes = version.getBytes();
		for (int i = 0; i < 12; i++) {
			buffer[23 + i] = serialBytes[i];
		}
		
		return buffer;
	}

	/**
	 * 获取设备版本号
	 */
	public String readVersion() {
		// Clears version, then waits once for 20 ms after an accepted request while setLabel fills
		// it. It may return "".
		version = "";
		if (connection.requestDataSync()) {
			if (version.equals("")) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "get version:" + version);
		} else {
			Log.i(TAG, "get no version");
		}
		return version;
	}
	
	/**
	 * 设置滤波开关(异步)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// true sends requestEcgStop and false sends requestEcgStart.
		if (enabled) {
			if (connection.requestEcgStop()) {
				//Filter是否开启需要通过调用readFilterState()来确认
				Log.i(TAG, "setFilterOpen");
			}
		} else {
			if (connection.requestEcgStart()) {
				Log.i(TAG, "setFilterClose");
			}
		}
	}
	
	/**
	 * 回读滤波开关
	 */
	@Override
	public boolean isEnabled() {
		// The return value tells whether the device answered, not the filter state; that state is
		// left in filterEnabled by the callback during the 20 ms wait.
		boolean ret = false;
		filterEnabled = false;

		if (connection.confirmEcgStop()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "readFilterState:" + filterEnabled);
			ret = true;
		} else {
			Log.d(TAG, "readFilterState no answer");
			ret = false;
		}

		return ret;
	}

	/**
	 * 同步滤波开关
	 */
	public void syncFilterState() {
		// With no readback it does nothing. Otherwise enableDebug asks for the filter on and its
		// absence asks for it off, and a write is sent only when the state differs.
		if (SdkHelper.getInstance().autoStart) {
			// 自动采集不读写设备内滤波开关
			return;
		}

		if (!isEnabled()) {
			return;
		}
		if (SdkHelper.getInstance().enableDebug) {
			
			if (!filterEnabled) {
				setEnabled(true);
			}
		} else {
			if (filterEnabled) {
				setEnabled(false);
			}
		}
	}
	
	public void startCollecting() {
		connection.initCounters();
	}
	
	public void stopCollecting() {
		connection.resetCounters();
	}

	void notifyCode(int code) {
		if (dataSource!=null) {
			dataSource.onInt(code);
		}
	}
	
	void dispatchSamples(short a, short b, short c) {
		if (dataSource!=null) {
			dataSource.onShortTriple(a, b, c);
		}
	}
	
	/**
	 * The int from findIndex is narrowed back to short before dispatch.
	 */
	void dispatchSample(short v) {
		v = (short) dataProcessor.findIndex(v);
		if (dataSource!=null) {
			dataSource.onShort(v);
		}
	}

	/**
	 * Posts message 1002 with arg1 1 on attach and 2 on detach.
	 */
	private UsbSerialManager.ConnectionCallback connectionCallback = new UsbSerialManager.ConnectionCallback() {
		@Override
		public void onDeviceDetached() {
            if (handler != null) {
                handler.obtainMessage(1002, 2, 0).sendToTarget();
            }
		}

		@Override
		public void onDeviceAttached() {
            if (handler != null) {
                handler.obtainMessage(1002, 1, 0).sendToTarget();
            }
		}
	};

	@Override
	public void setHandler(Handler handler) {
		super.setHandler(handler);
	}

	@Override
	public void resetProcessor() {
		dataProcessor.reset();
	}

	@Override
	public void stop() {
		closing = true;
		stopped = false;
		Log.i(TAG, "close");
		boolean stop = false;
		// Tries requestAccStart up to three times, then disconnects whatever the result.
		for (int i = 0; i < 3; i++) {
			if (!stop) {
				stop = connection.requestAccStart();
			}
		}
		Log.i(TAG, "close  stop=" + stop);
		connection.disconnect();
	}

	@Override
	public boolean isConnected() {
		Log.i(TAG, "play");
		// Sends a confirmation command each call, unlike isReady, which only checks the link.
		return connection.confirmAccStart();
	}
	
	@Override
	public boolean isRecording() {
		// Sends requestAccStart on every call.
		return connection.requestAccStart();
	}

	@Override
	public void configure(int samples, int rate, int timestamp) {
	}

	@Override
	public void configureDefault(int samples, int rate, int timestamp) {
	}

	@Override
	public void configureFull(int v1, int v2, int v3, int v4, int v5) {
	}

	@Override
	public String getDeviceId() {
		return connection.describeStatus();
	}

	@Override
	public void setEnabled(int p, boolean b) {
		connection.configureCounters(p, b);
	}

	@Override
	public float readFloat(int p) {
		return connection.calculateDeviation(p);
	}

	@Override
	public long getTimestamp() {
		return connection.getElapsedTime();
	}

	@Override
	public String getModel() {
		return serialNumber;
	}
}
