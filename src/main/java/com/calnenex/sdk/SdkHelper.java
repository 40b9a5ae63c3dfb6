/*
 * Acts as a process-wide singleton that stores SDK settings and routes device work through one
 * lazily created DeviceConnectController. setWorkMode picks the recorder the controller holds: a
 * new Bluetooth device, a new USB controller or the shared file loader. Later device calls act
 * only when a recorder of the needed kind is present. init must run first, since asset loading and
 * Bluetooth connections use the stored application context. Filter setters store a flag and push
 * it at once through applyConfig, and getSdkInfo builds a version report, caching the native
 * version after its first lookup.
 */
package com.calnenex.sdk;

import android.content.Context;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothConnection;
import com.calnenex.bluetooth.BluetoothConnectionImpl;
import com.calnenex.common.BaseRecorder;
import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.axis.MhealthConfig;
import com.calnenex.device.EcgBluetoothDevice;
import com.calnenex.device.FileEcgDevice;
import com.calnenex.device.DeviceController;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.process.EcgProcessor;
import com.calnenex.process.SignalProcessor;
import com.calnenex.test.TestCallEcgActivity;

import java.io.IOException;
import java.io.InputStream;

public class SdkHelper {

	// sdk version
	public static final String VERSION = "20181112（1.6.0）";

	// debug mode
	public static boolean debugMode = false;
	/**
	 * Both stay null until set. getSdkInfo fills nativeVersion once the signal processor is
	 * loaded, and skips the lookup after that.
	 */
	private static String hrvVersion;
	private static String nativeVersion;

	/**
	 * Uses the holder-class idiom: the instance is created on the first call, and JVM class
	 * initialisation makes that creation happen only once, even across threads.
	 */
	public static SdkHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static final SdkHelper INSTANCE = new SdkHelper();
	}

	private Context appContext;

	/**
	 * Keeps the application context rather than the context passed in, so an Activity passed here
	 * is not held; context must be non-null.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * The default value matches the setWorkMode branch that creates no device.
	 */
	private int workMode = 200000;
	private String label = "";
	private byte[] rawData;
	private long timestamp;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	private DeviceConnectController deviceManager = null;

	// 心电采集设备选项设置
	public boolean enableDebug = false;
	public boolean autoStart = true;

	private boolean baselineFilter = false;
	private boolean smoothFilter = false;
	private boolean highPassFilter = false;
	private boolean lowPassFilter = true;
	private boolean notchFilter = false;
	private TestCallEcgActivity.POWER_LINE_FILTER powerLineFilter = TestCallEcgActivity.POWER_LINE_FILTER.NO;

	/**
	 * One loader serves the whole lifetime of this object. loadData and loadFromAssets fill it,
	 * and work mode 500000 attaches this same instance to the controller.
	 */
	private FileEcgDevice fileLoader = new FileEcgDevice();

	private String deviceMac = "";
	private String deviceName = "";
	private int deviceType = 0;
	/**
	 * Builds a newline-separated report of fixed component version strings. The signal-processor
	 * section appears only when nativeVersion or hrvVersion is set, and the native section only
	 * when nativeVersion is set.
	 */
	public static String getSdkInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("----mhealth365-ECG-SDK-----");
		sb.append("\n");
		sb.append(VERSION);
		sb.append("\n");		
		
		sb.append("----ecg-graphic-----");
		sb.append("\n");		
		sb.append("v1.3-20181105");
		sb.append("\n");	

		// The version is looked up only once: a temporary EcgProcessor is created, asked for its
		// version, released, and the result is cached in nativeVersion. If the library is not
		// loaded, nothing is cached and the next call tries again.
		if (nativeVersion == null
				&& SignalProcessor.getInstance().isLoaded()) {
			EcgProcessor processor = new EcgProcessor(200);
			int so = processor.getVersion();
			processor.release();
			nativeVersion = "so:" + so;
		}
		
		if (nativeVersion != null || hrvVersion != null) {
			sb.append("-----SignalProcessor-----");
			sb.append("\n");
			sb.append("sp:mhealth365(5.0.3)");
			sb.append("\n");
		}

		// native
		if (nativeVersion != null) {
			sb.append("----ecg-----");
			sb.append(nativeVersion);
			sb.append("\n");

		}

		if (hrvVersion != null) {
			sb.append("----hrv-----");
			sb.append("\n");
			sb.append(hrvVersion);
			sb.append("\n");
		}

		sb.append("-----file-----").append("\n").append("20181121T1010(1.0.4)");
		sb.append("\n");
		sb.append("-----bluetooth-----").append("\n")
				.append("DUAL 20190107T1538 v1.01(1.2)");
		sb.append("\n");
		sb.append("-----usb-----").append("\n").append("20171207T1039(3.0)");
		sb.append("\n");
		sb.append("-----protocol-----").append("\n").append("20180925(1.7.1)");
		sb.append("\n");
		sb.append("-----report-----").append("\n").append("20180109（1.2）");
		return sb.toString();
	}

	private boolean verifyResult = true;
	private boolean saturationCheck = true;
	private int exceptionThreshold = 0;

	/**
	 * Kept so that a Bluetooth device created later by setWorkMode(100000) gets the retry settings
	 * last passed to setChannels.
	 */
	private int retryCount = 3;
	private int retryInterval = 3;
	/**
	 * All device calls go through getDeviceManager, which creates the controller on first use;
	 * until a work mode sets a device, getDevice returns null and these calls do nothing or return
	 * 0 or null.
	 */
	public void setDeviceOption(int id, boolean enabled) {
		BaseRecorder device = getDeviceManager().getDevice();
		if (device != null) {
			device.setEnabled(id, enabled);
		}
	}

	public float readDeviceValue(int id) {
		BaseRecorder device = getDeviceManager().getDevice();
		return device != null ? device.readFloat(id) : 0;
	}

	public String getDeviceVersion() {
		BaseRecorder device = getDeviceManager().getDevice();
		return device != null ? device.getDeviceId() : null;
	}

	public long getDeviceTime() {
		BaseRecorder device = getDeviceManager().getDevice();
		return device != null ? device.getTimestamp() : 0;
	}

	/**
	 * Created lazily on the first call and reused afterwards. stopAcquisition calls release on it
	 * but does not clear this field.
	 */
	public DeviceConnectController getDeviceManager() {
		if (deviceManager == null) {
			deviceManager = new DeviceConnectController();
		}
		return deviceManager;
	}

	public boolean isNotchFilter() {
		return notchFilter;
	}

	/**
	 * Like every filter setter here, this stores its flag and then calls applyConfig, which sends
	 * the change to the controller's updateConfig.
	 */
	public void setNotchFilter(boolean notchFilter) {
		this.notchFilter = notchFilter;

		applyConfig();
	}

	public boolean isLowPassFilter() {
		return lowPassFilter;
	}

	public void setLowPassFilter(boolean lowPassFilter) {
		this.lowPassFilter = lowPassFilter;

		applyConfig();
	}

	public boolean isBaselineFilter() {
		return baselineFilter;
	}

	public void setBaselineFilter(boolean baselineFilter) {
		this.baselineFilter = baselineFilter;

		applyConfig();
	}

	public boolean isSmoothFilter() {
		return smoothFilter;
	}

	public void setSmoothFilter(boolean smoothFilter) {
		this.smoothFilter = smoothFilter;

		applyConfig();
	}

	public boolean isHighPassFilter() {
		return highPassFilter;
	}

	public void setHighPassFilter(boolean highPassFilter) {
		this.highPassFilter = highPassFilter;

		applyConfig();
	}

	public TestCallEcgActivity.POWER_LINE_FILTER getPowerLineFilter() {
		return powerLineFilter;
	}

	public void setPowerLineFilter(TestCallEcgActivity.POWER_LINE_FILTER powerLineFilter) {
		this.powerLineFilter = powerLineFilter;

		applyConfig();
	}

	/**
	 * Passes the value to MhealthConfig as its mode; startAcquisition feeds it the default
	 * config's position.
	 */
	public void setDeviceSampleRate(int rate) {
		MhealthConfig.getInstance().setMode(rate);
	}

	/**
	 * Goes through getDeviceManager, so it also creates the controller if none exists yet.
	 */
	public void applyConfig() {
		this.getDeviceManager().getController().updateConfig();
	}

	/**
	 * Sets the sample-rate mode before start, so the mode is already in place when the controller
	 * starts; any exception from start propagates to the caller.
	 */
	public void startAcquisition() throws Exception {
		this.setDeviceSampleRate(EcgConfig.getDefault().getPosition());
		this.getDeviceManager().start();
	}

	public void stopAcquisition() throws IOException {
		this.getDeviceManager().release();
	}

	public void setDeviceNameOnly(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceNameAndType(String deviceName, int deviceType) {
		this.deviceName = deviceName;
		this.deviceType = deviceType;
	}

	public String getMacAddress() {
		return deviceMac;
	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param address
	 */
	public void connectBluetooth(String address, int type) {
		// The address is stored before it is checked, so even a null or empty address replaces the
		// value returned by getMacAddress.
		deviceMac = address;
		Log.d("SdkHelper", "---connectBluetooth--- mac:" + address + ",type:"
				+ deviceType);
		if (address == null || address.equals("")) {
			return;
		}

		// With no recorder the state is taken as 0, so nothing connects; only a Bluetooth recorder
		// in state 100000 is asked to connect.
		BaseRecorder recorder = getDeviceManager().getDevice();
		int id = recorder != null ? recorder.getState() : 0;
		Log.d("SdkHelper", "---connectBluetooth--- id:" + id);
		if (id == 100000 && recorder instanceof EcgBluetoothDevice) {
			((EcgBluetoothDevice) recorder).startConnect(address, type);
		}
	}

	/**
	 * Builds the connection from the stored application context and registers it as the
	 * controller's scanner before returning it.
	 */
	public BluetoothConnection createBluetoothConnection() {
		BluetoothConnection connection = new BluetoothConnectionImpl(this.getContext());
		getDeviceManager().setScanner(connection);
		return connection;
	}

	/**
	 * 蓝牙设备发送配对包
	 * 
	 * @return
	 */
	public boolean pairBluetooth(String address) {
		// Sends the address only through a Bluetooth recorder in state 100000; in every other case
		// it returns false.
		BaseRecorder recorder = getDeviceManager().getDevice();
		int id = recorder != null ? recorder.getState() : 0;
		Log.d("SdkHelper", "---connectBluetooth--- id:" + id);
		if (id == 100000 && recorder instanceof EcgBluetoothDevice) {
			return ((EcgBluetoothDevice) recorder).sendMacAddress(address);
		} else {
			return false;
		}
	}

	/**
	 * 修改蓝牙设备名称
	 */
	public boolean setBleName(String name) {
		// Checks only the recorder's class, not its state.
		BaseRecorder recorder = getDeviceManager().getDevice();
		if (recorder instanceof EcgBluetoothDevice) {
			return ((EcgBluetoothDevice) recorder).setBluetoothConnectedOk(name);
		}
		return false;
	}

	/**
	 * 蓝牙设备连接后，通知usb情况
	 * 
	 * @return true - ok, false - failed
	 */
	public boolean notifyUsbAttached() {
		// Only a USB DeviceController in state 400000 is told to stop collecting; true means that
		// call was made.
		BaseRecorder recorder = getDeviceManager().getDevice();
		int id = recorder != null ? recorder.getState() : 0;
		Log.d("SdkHelper", "---usbAttach--- id:" + id);
		if (id == 400000 && recorder instanceof DeviceController) {
			((DeviceController) recorder).stopCollecting();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 发包后，通过该函数确定尝试检查是否重发
	 * 
	 * @return true - usb ready, false - usb need re-connecting
	 */
	public boolean checkUsbReady() {
		// Returns false only when a USB recorder in state 400000 reports that it is disconnected.
		// With no recorder, or a recorder of any other kind or state, it returns true.
		BaseRecorder recorder = getDeviceManager().getDevice();
		if (recorder != null && recorder.getState() == 400000
				&& recorder instanceof DeviceController) {
			return !((DeviceController) recorder).isDisconnected();
		} else {
			return true;
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	// 设置处理参数
	public void configure(boolean verifyResult, boolean saturationCheck,
			int exceptionThreshold) {
		this.verifyResult = verifyResult;
		this.saturationCheck = saturationCheck;
		this.exceptionThreshold = exceptionThreshold;
	}

	/**
	 * Mirrors value about baseline: baseline 2048 and value 2148 give 1948.
	 */
	private static int reflectValue(int value, int baseline) {
		return baseline * 2 - value;
	}

	/**
	 * Returns a new array with every sample mirrored about zBit; null gives null and the input
	 * array is left unchanged. Results outside the short range wrap in the cast: zBit 2048 and
	 * sample -30000 give 34096, which is stored as -31440.
	 */
	public static short[] reflectSamples(short[] samples, int zBit) {
		if (samples == null) {
			return null;
		}

		short[] result = new short[samples.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (short) reflectValue(samples[i], zBit);
		}
		return result;
	}

	/**
	 * Stores the mode and builds the matching recorder. For 200000, or any value not listed,
	 * nothing else changes and the current device stays in place.
	 */
	public void setWorkMode(int workMode) {
		this.workMode = workMode;
		switch (this.workMode) {
		case 100000:
			createEcgDevice();
			break;
		case 200000:
			handleFileMode();
			break;
		case 400000:
			createUsbDevice();
			break;
		case 500000:
			attachFileLoader();
			break;
		}
	}

	public BaseRecorder getCurrentDevice() {
		return getDeviceManager().getDevice();
	}

	/**
	 * Reads the named asset into a buffer sized by available() and hands the bytes to the shared
	 * loader. init must have run first, because appContext is null before it.
	 */
	public void loadFromAssets(String name) throws IOException,
			UnknowFileException, UnsupportedVersionException {
		InputStream in = appContext.getAssets().open(name);
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();

		fileLoader.loadFile(name, data);
	}

	public void loadData(String name, byte[] data) throws IOException,
			UnknowFileException, UnsupportedVersionException {
		fileLoader.loadFile(name, data);
	}

	// save parameters for reset
	public void setChannels(int retryCount, int retryInterval) {
		// Stores the values for devices created later, and applies them now to a current recorder
		// in state 100000.
		this.retryCount = retryCount;
		this.retryInterval = retryInterval;
		BaseRecorder device = getDeviceManager().getDevice();
		if (device != null && device.getState() == 100000) {
			((EcgBluetoothDevice) device).setConnectRetryCount(retryCount);
			((EcgBluetoothDevice) device).setConnectRetryInterval(retryInterval);
		}
	}

	private void handleFileMode() {

	}

	private void createEcgDevice() {
		DeviceConnectController controller = getDeviceManager();
		EcgBluetoothDevice recorder = new EcgBluetoothDevice();
		recorder.setConnectRetryCount(retryCount);
		recorder.setConnectRetryInterval(retryInterval);
		controller.setDevice(recorder);
	}

	/**
	 * Gives the controller the same loader that loadData and loadFromAssets fill.
	 */
	private void attachFileLoader() {
		getDeviceManager().setDevice(fileLoader);
	}

	/**
	 * The new USB recorder starts collecting, is handed to the controller, and is then stopped, in
	 * that order.
	 */
	private void createUsbDevice() {
		DeviceConnectController controller = getDeviceManager();
		DeviceController recorder = new DeviceController();
		recorder.startCollecting();
		controller.setDevice(recorder);
		recorder.stopCollecting();
	}
}
