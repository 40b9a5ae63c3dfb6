/*
 * Owns the process-wide link to the ECG SDK: init configures the SDK and registers the connection
 * handler, the display forwarder and the record update handler on its device manager, and the
 * other methods that reach the SDK rely on that having run. Four static flags (connecting,
 * connected, recording, dataReady) gate the calls: connectBluetooth raises connecting,
 * startRecording and stopRecording toggle recording, and disconnectWithCode clears all four and
 * posts a ConnectionFailed event. Recording works by handing a RecordingThread to the device
 * manager as its callback. The remaining methods bind browsers and listeners to forwarder
 * singletons and create Bluetooth discovery objects on demand.
 */
package com.calnenex.snapecg.user.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.calnenex.bluetooth.BluetoothConnection;
import com.calnenex.bluetooth.BluetoothLeDiscovery;
import com.calnenex.bluetooth.BluetoothConnectionImpl;
import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.TapHintOverlay;
import com.calnenex.common.buffer.BufferReadThread;
import com.calnenex.common.buffer.EcgDisplayReader;
import com.calnenex.common.buffer.RecordingThread;
import com.calnenex.file.MedFileApi;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.XmlMapHelper;
import com.calnenex.param.ecg.EcgBrowser;
import com.calnenex.param.ecg.EcgEventListener;
import com.calnenex.param.ecg.EcgRealtimeRecordBrowser;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.util.BluetoothManagerUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.test.TestCallEcgActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

/**
 * Ecg Helper
 */
public class EcgSdkHelper {

	private static final String TAG = "EcgSdkHelper";

	/**
	 * Handler on the main looper, for package classes that must post work to the UI thread.
	 */
	protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static EcgConfig sdkConfig;
	private static DeviceConnectController ecgManager;

	private static BluetoothConnection primaryBluetooth;
	private static BluetoothConnection secondaryBluetooth;

	private static RecordingThread recorder;

	/**
	 * These flags are plain static fields that other classes also change through the setters
	 * below.
	 */
	private static boolean connecting; // 是否正在连接
	private static boolean connected; // 是否连接
	private static boolean recording; // 是否记录
	private static boolean dataReady; // 数据是否来了

	/**
	 * Address and type of the last connection attempt, stored by connectBluetooth before it calls
	 * the SDK.
	 */
	protected static String connectedAddress;
	protected static int connectType;

	private static SdkHelper ecgSdk;

	/**
	 * Callbacks that do nothing; releaseBluetooth installs it so discovery events after release
	 * have no effect.
	 */
	private static BluetoothConnection.BluetoothDriverCallback bluetoothListener = new BluetoothConnection.BluetoothDriverCallback() {
		@Override
		public void onDiscoveryStarted() {

		}

		@Override
		public void onDiscoveryFinished() {

		}

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {

        }
    };

	/**
	 * Must be called before the methods that use ecgSdk or ecgManager, since both are assigned
	 * only here. The SDK is initialised before it is configured, and the three listeners are set
	 * on the device manager it returns.
	 */
	public static void init(Context context) {
		MedFileApi.enabled = false;

		ecgSdk = SdkHelper.getInstance();

		ecgSdk.init(context);

		ecgSdk.setChannels(0, 17);//通道数暂不可变

		//是否开启低通滤波器，一级滤波器
		ecgSdk.setLowPassFilter(SettingPrefs.getBooleanWithDefault("IS_CHECK_FILTER", true));

		ecgSdk.setTimestamp(NumUtil.parseLong(SettingPrefs.getUserId()));

		// The phone description from buildDeviceInfo is passed on as XML bytes.
		ecgSdk.setRawData(XmlMapHelper.toXmlBytes(buildDeviceInfo()));

		// connectBluetooth sets this same work mode again before each connection.
		ecgSdk.setWorkMode(100000);

		sdkConfig = EcgConfig.getDefault();

		ecgManager = ecgSdk.getDeviceManager();

		ecgManager.setHandler(DeviceConnectHandler.getInstance());
		ecgManager.setDisplayListeners(DeviceDataForwarder.getInstance());
		ecgManager.setPacketListener(RecordUpdateHandler.getInstance());
	}

	/**
	 * reset comes first so settings from an earlier use of the browser do not survive. Simple mode
	 * also shows the tap hint overlay, which the full mode hides; the scale, point width and
	 * scrolling settings are the same for both.
	 */
	public static void configureBrowser(EcgBrowser browser, boolean simple) {
		browser.reset();
		browser.setSimple(simple);
		browser.setConfig(EcgConfig.getDefault());
		browser.setFPS(50);

		if (simple) {
			browser.setBackgroundColor(ecgSdk.getContext().getResources().getColor
					(R.color.button_bg_0));
			browser.setEcgColor(Color.WHITE);
            TapHintOverlay.getInstance().setVisible(true);
		} else {
			TapHintOverlay.getInstance().setVisible(false);
		}

		browser.setScale(10.0f, 25.0f);
		browser.setDrawPointWidthMm(3.0f);
		browser.setAutoScroll(true);
		browser.setKeepFirstBaseLineToCenter(true);
	}

	/**
	 * Each fixed key is paired with one value describing the phone, its OS or the app; the map is
	 * logged and returned for init to serialise.
	 */
	private static HashMap<String, String> buildDeviceInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("T02",Build.MODEL);
		map.put("T01",Build.MANUFACTURER);
		map.put("T03","Android");
		map.put("T04",Build.VERSION.RELEASE);
		map.put("T06", EcgApplication.getVersionName());
		map.put("T05","SnapECG");
		map.put("T07",TestCallEcgActivity.isEnabled()+"");

		XmlMapHelper.logMap(map);
		return map;
	}

	/**
	 * Refuses with a toast and false when not connected, when data is not ready, or when a
	 * recording already runs. Otherwise the flag is raised first and the files go to a folder
	 * under the history directory named by day (yyyy-MM-dd) with a subfolder named by start second
	 * (yyyyMMddHHmmss).
	 */
	public synchronized static boolean startRecording(int maxTotalTimeMinute) {
		try {
			if (!connected) {
				EcgToast.showToast(EcgApplication.getAppContext(), "Device not connect!");
				return false;
			}

			if (!dataReady){
				EcgToast.showToast(EcgApplication.getAppContext(), "Ecg data may not have come out!");
				return false;
			}

			if (recording) {
				EcgToast.showToast(EcgApplication.getAppContext(), "Records have been started!");
				return false;
			}

			recording = true;

			long startTimestamp = System.currentTimeMillis();

			String rootDir = EcgApplication.getHistoryDir() + DateUtil.formatTimestamp(startTimestamp,
					"yyyy-MM-dd") + File.separator + DateUtil
					.formatTimestamp(startTimestamp, "yyyyMMddHHmmss");

			recorder = new RecordingThread(
					new RecordInfo(startTimestamp, rootDir),
					EcgConfig.getDefault(),RecordUpdateHandler.getInstance()
			);

			// The argument becomes the split interval; showStorageWarning passes 0 in check mode.
			recorder.setSplitInterval(maxTotalTimeMinute);

			// Giving the recorder to the device manager as its callback is what hands it the
			// sample data; nothing is recorded before this line.
			ecgManager.setCallback(recorder);

			return true;
		} catch (Exception e) {
			/* UMeng事件统计：记录失败 */
			MobclickAgent.onEvent(EcgApplication.getAppContext(), "record", "record_fail_0");

			FileLogUtil.error(TAG, e);
			// The flag raised above is cleared so a failed start does not block the next one.
			recording = false;
		}

		return false;
	}

	/**
	 * Returns true when there is nothing to stop, and false only when stop throws. The flag is
	 * cleared before recorder.stop, so getRecordedSeconds reports 0 from here on.
	 */
	public synchronized static boolean stopRecording() {
		if (!connected || !recording)
			return true;
		recording = false;
		try {
			if (recorder != null) {
				recorder.stop();
			}
			return true;
		} catch (Exception e) {
			FileLogUtil.error(TAG, e);
			return false;
		}
	}

	/**
	 * Passes the values to EcgCollectHelper.setRecoveryData and returns its result.
	 */
	public static boolean setRecoveryParams(String presentCadence, String stepNumber, String heatConsumption, String totalHeatConsumption,
											String metabolicEquivalent, String exerciseIntensity, String maxHeartRate, String minHeartRate) {

		return EcgCollectHelper.setRecoveryData(presentCadence, stepNumber, heatConsumption, totalHeatConsumption, metabolicEquivalent, exerciseIntensity,
				maxHeartRate, minHeartRate);
	}

	public static void setDeviceMode(int mode) {
		ecgSdk.setWorkMode(mode);
	}

	/**
	 * 连接蓝牙
	 *
	 * @param address 地址
	 * @param type    类型
	 */
	public static void connectBluetooth(String address, int type) {

		// A connection, an attempt or a recording already in progress turns this call into a log
		// line only.
		if (connecting || connected || recording) {
			EcgLog.e(TAG, "连接蓝牙 - " + address + " 失败,当前状态异常!");
			return;
		}

		// Type 2 is the only type checked for BLE support on the phone.
		if (type == 2 && !BluetoothManagerUtil.hasBleFeature()) {
			FileLogUtil.error(TAG, "连接失败,设备不支持 BLE模式！");
			MobclickAgent.onEvent(EcgApplication.getAppContext(), "connect_bluetooth", "no_has_ble_supported");
			EcgToast.showToast(EcgApplication.getAppContext(), "当前移动设备不支持ble模式");
			return;
		}

		connectedAddress = address;
		connectType = type;

		FileLogUtil.info(TAG, "连接蓝牙 - " + address + ", 类型：" + type);

		// The work mode is set before the SDK connects, and connecting is raised only after the
		// call returns; forwarder state -1 marks the connecting phase.
		setDeviceMode(100000);
		getEcgSdk().connectBluetooth(address, type);

		setConnecting(true);
		/* 设置为蓝牙Device连接中 */
		DeviceDataForwarder.getInstance().setState(-1);
	}

	/**
	 * Bluetooth discovery is stopped first, even when nothing is connected. If neither connected
	 * nor connecting, it returns without posting an event. Otherwise a running recording is
	 * stopped before the manager is stopped and released, then all four flags are cleared and
	 * ConnectionFailed carries the code.
	 */
	public synchronized static void disconnectWithCode(String address,int code) {
		releaseBluetooth();

		if (!connected && !connecting)
			return;
		try {
			FileLogUtil.info(TAG, "断开连接-" + address + DeviceConnectHandler.getInstance().getBatteryInfo());

			if (isRecording() && recorder != null) {
				recorder.stop();
			}
			ecgManager.stop();

			ecgManager.release();

			setConnecting(false);
			setConnected(false);
			setRecording(false);
			setDataReady(false);

		} catch (Exception e) {
			// If stop or release throws, the error is logged, the flags keep their values and the
			// event is still posted.
			FileLogUtil.error(TAG, e);
		}

		EventBus.getDefault().post(new ConnectionFailed(code));
	}

	public static void disconnect(String address) {
		// disconnect always reports code -6.
		disconnectWithCode(address, -6);
	}

	public static void setAllListeners(EcgDisplayReader.AllListeners listener) {
		DeviceDataForwarder.getInstance().setListener(listener);
	}

	/**
	 * Same effect as setAllListeners.
	 */
	public static void addSdkListener(EcgDisplayReader.AllListeners listener) {
		setAllListeners(listener);
	}

	/**
	 * Same effect as bindBrowser.
	 */
	public static void setAnalysisListener(EcgBrowser browser, EcgEventListener library) {
		bindBrowser(browser, library);
	}

	/**
	 * Hands the live sample buffer to further readers (e.g. the analysis reader of a screen).
	 */
	public static DataDispatcher getDataDispatcher() {
		return DataDispatcher.INSTANCE;
	}

	/**
	 * Singleton that only passes readers on to the device manager, so init must have run.
	 */
	public static class DataDispatcher {
		private static final DataDispatcher INSTANCE = new DataDispatcher();

		/**
		 * The reader gets the device's sample cache and is started.
		 */
		public void addReader(BufferReadThread reader) {
			ecgManager.setCallback(reader);
		}
	}

	/**
	 * library becomes the delegate of the shared DeviceParamForwarder, and the browser talks to
	 * that forwarder rather than to library directly.
	 */
	public static void bindBrowser(EcgBrowser browser, EcgEventListener library) {
		DeviceParamForwarder.getInstance().setDelegate(library);
		browser.setEcgBrowserInteractive(DeviceParamForwarder.getInstance());
	}

	public static void bindRealtimeBrowser(EcgRealtimeRecordBrowser browser, EcgEventListener library) {
		DeviceParamForwarder.getInstance().setDelegate(library);
		browser.setEcgBrowserInteractive(DeviceParamForwarder.getInstance());
	}


	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(boolean connected) {
		EcgSdkHelper.connected = connected;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static boolean isDataReady() {
		return dataReady;
	}

	public static void setDataReady(boolean dataReady) {
		EcgSdkHelper.dataReady = dataReady;
	}
	public static void setSdkConfig(EcgConfig sdkConfig) {
		EcgSdkHelper.sdkConfig = sdkConfig;
	}

	public static void setRecording(boolean recording) {
		EcgSdkHelper.recording = recording;
	}

	public static void setConnecting(boolean connecting) {
		EcgSdkHelper.connecting = connecting;
	}

	public static EcgConfig getSdkConfig() {
		return sdkConfig;
	}

	public static DeviceConnectController getEcgManager() {
		return ecgManager;
	}

	public static SdkHelper getEcgSdk() {
		return ecgSdk;
	}


	public static boolean isConnecting() {
		return connecting;
	}

	/**
	 * Returns the device time reported by the SDK, not the length of the recording.
	 */
	public static long getDuration() {
		return ecgSdk.getDeviceTime();
	}

	/**
	 * Counts only while recording; otherwise 0.
	 */
	public static int getRecordedSeconds() {
		if(recording){
			return RecordUpdateHandler.getInstance().getRecordSeconds();
		}else{
			return 0;
		}
	}

	/**
	 * Created lazily with the SDK's context, so init must run first; synchronized keeps two
	 * callers from creating two instances.
	 */
	public synchronized static BluetoothConnection getPrimaryBluetooth() {
		if (primaryBluetooth == null) {
			primaryBluetooth = new BluetoothConnectionImpl(ecgSdk.getContext());
		}
		return primaryBluetooth;
	}

	public synchronized static BluetoothConnection getSecondaryBluetooth() {
		if (secondaryBluetooth == null) {
			secondaryBluetooth = new BluetoothLeDiscovery(ecgSdk.getContext());
		}
		return secondaryBluetooth;
	}

	/**
	 * Only connections already created are touched; each gets the no-op listener before its
	 * discovery is stopped.
	 */
	public static void releaseBluetooth() {
		if (primaryBluetooth != null) {
			primaryBluetooth.setListener(bluetoothListener);
			primaryBluetooth.stopDiscovery();
		}

		if (secondaryBluetooth != null) {
			secondaryBluetooth.setListener(bluetoothListener);
			secondaryBluetooth.stopDiscovery();
		}
	}

	/**
	 * Scans attached USB devices and returns true at the first with this vendor and product id
	 * pair; false when none match or the list is empty.
	 */
	public static boolean hasEcgUsbDevice(Context context) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String,UsbDevice> deviceList = manager.getDeviceList();
		Collection<UsbDevice> devices = deviceList.values();
		for (final UsbDevice usbDevice : devices) {
			int vid = usbDevice.getVendorId();
			int pid = usbDevice.getProductId();

			if(vid == 0x403 && pid == 0x6015){
				return true;
			}
		}

		return false;
	}
}
