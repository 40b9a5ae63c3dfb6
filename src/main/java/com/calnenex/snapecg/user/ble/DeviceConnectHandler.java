/*
 * Turns the SDK's connection messages, told apart by what, into flags on EcgSdkHelper, into
 * disconnects that carry a negative error code, and into EventBus events. getInstance makes the
 * single instance, and the no-argument Handler constructor binds it to the looper of the thread
 * that first calls getInstance, so handleMessage runs on that thread. Connection and USB states
 * mostly log or disconnect. A device-info success runs the full setup and ends with
 * ConnectionSuccess. getBatteryInfo combines the phone's battery level with the device level that
 * DeviceDataForwarder last received through onInt.
 */
package com.calnenex.snapecg.user.ble;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.calnenex.common.EcgConfig;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.event.connect_event.ConnectionSuccess;
import com.calnenex.snapecg.user.util.DeviceBindUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class DeviceConnectHandler extends Handler {
    private static DeviceConnectHandler instance = null;
    private static final String TAG = "MyDeviceConnectMessage";

    /**
     * These codes go out through disconnectWithCode or a ConnectionFailed event so listeners can
     * tell causes apart; for example, a USB detach gives -4.
     */
    public static final int ERROR_CONNECT_FAILED = -1;
    public static final int ERROR_DEVICE_INFO = -2;
    public static final int ERROR_CONNECTION_LOST = -3;
    public static final int ERROR_USB_DETACHED = -4;
    public static final int ERROR_USB_DISCOVERY_FAILED = -5;
    public static final int ERROR_UNKNOWN = -6;

    private DeviceConnectHandler() {
    }

    /**
     * Created on the first call. The second null check inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    protected static DeviceConnectHandler getInstance() {
        if (instance == null) {// 判断是否满足条件
            synchronized (DeviceConnectHandler.class) {// 同步锁，在类中保证唯一
                if (instance == null) {// 判断是否满足条件
                    instance = new DeviceConnectHandler();
                }
            }
        }
        return instance;
    }


    @Override
    public void handleMessage(Message msg) {
        // what selects the group. 1001 carries a connection state in arg1, 1002 a USB state in
        // arg1, 1003 a device-info result in arg1, and 1004 an EcgConfig in obj. Any other what is
        // ignored.
        switch (msg.what) {
            case 1001:
                handleConnectState(msg, msg.arg1);
                break;
            case 1002:
                handleUsbState(msg, msg.arg1, msg.arg2);
                break;
            case 1003:
                handleDeviceInfoState(msg.arg1);
                break;
            case 1004:
                // If obj is null or is not an EcgConfig, the code throws before anything is
                // applied and the exception is only printed. If applyConfig itself throws, the
                // helper config and the default have already been replaced.
                try {
                    EcgConfig config = (EcgConfig) msg.obj;
                    FileLogUtil.info(TAG, "ecg采样率:" + config.getSampleRate() + ",acc采样率:" + config.getDataRate());
                    EcgSdkHelper.setSdkConfig(config);
                    EcgConfig.updateDefault(config);
                    EcgSdkHelper.getEcgSdk().applyConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void handleUsbState(Message msg, int param1, int param2) {
        switch (param1) {
            // 1 marks a connect in progress. 2 drops the link with -4. 3 posts ConnectionFailed
            // directly and does not call disconnect. Any other value is ignored.
            case 1:
                EcgSdkHelper.setConnecting(true);
                FileLogUtil.info(TAG, "检测到USB插入设备");
                break;
            case 2:
                EcgSdkHelper.disconnectWithCode("USB设备脱落", ERROR_USB_DETACHED);
                break;
            case 3:
                FileLogUtil.info(TAG, "USB发现设备失败");
                EventBus.getDefault().post(new ConnectionFailed(ERROR_USB_DISCOVERY_FAILED));
                break;
        }
    }

    private void handleConnectState(Message msg, int state) {
        switch (state) {
            // States 1 and 2 only log. 3 and 4 disconnect with separate codes, so listeners can
            // tell a lost link (-3) from one that never formed (-1).
            case 1:
                FileLogUtil.info(TAG, "连接中...");
                break;
            case 2:
                FileLogUtil.info(TAG, "连接成功");
                if (EcgSdkHelper.getEcgManager().getDevice().getState() != 100000) {
                }
                break;
            case 3:
                EcgSdkHelper.disconnectWithCode("连接丢失", ERROR_CONNECTION_LOST);
                break;
            case 4:
                EcgSdkHelper.disconnectWithCode("连接失败", ERROR_CONNECT_FAILED);
                break;
        }
    }

    private void handleDeviceInfoState(int state) {
        switch (state) {
            // 0 means the info read failed and disconnects with -2. 1 runs the setup below. Other
            // values do nothing.
            case 0:
                EcgSdkHelper.disconnectWithCode("获取设备信息失败", ERROR_DEVICE_INFO);
                break;
            case 1:
                // The flags switch from connecting to connected before the serial is checked.
                // Data-ready stays false until DeviceDataForwarder receives its first short array.
                // A device rejected below is then dropped through disconnectWithCode with -2.
                EcgSdkHelper.setConnecting(false);
                EcgSdkHelper.setDataReady(false);
                EcgSdkHelper.setConnected(true);

                String deviceSn = EcgSdkHelper.getEcgManager().getDevice().getModel();

                FileLogUtil.info(TAG, "设备连接成功,sn:" + deviceSn);

                if (TextUtils.isEmpty(deviceSn)) {
                    EcgToast.showToast(EcgApplication.getAppContext(), R.string.device_connect_fail);
                    EcgSdkHelper.disconnectWithCode("设备Sn为空", ERROR_DEVICE_INFO);
                    return;
                }

                // Devices that isSupportedDevice matches are refused only when both debug flags
                // are false; debug builds accept them.
                if (!AppConstants.isDebugPackage && !AppConstants.isDebugMode) {
                    if (EcgUtil.isSupportedDevice(deviceSn)) {
                        EcgToast.showToast(EcgApplication.getAppContext(), R.string.supported_device);
                        EcgSdkHelper.disconnectWithCode("设备是SDK专用设备", ERROR_DEVICE_INFO);
                        return;
                    }
                }

                // Scanning stops once a device has passed the checks above.
                if (EcgSdkHelper.getEcgManager().isScanning()) {
                    EcgSdkHelper.getEcgManager().stopScan();
                }

                // State 400000 logs the USB event, and any state other than the two checked logs
                // nothing. The Bluetooth event name depends on check mode.
                if (EcgSdkHelper.getEcgManager().getDevice().getState() == 100000) {// 设备通信类型为蓝牙
                    if (SettingPrefs.isCheckMode()) {
                        MobclickAgent.onEvent(EcgApplication.getAppContext(), "loadingBluetoothRecovery");
                    } else {
                        MobclickAgent.onEvent(EcgApplication.getAppContext(), "loadingBluetooth");
                    }
                } else if (EcgSdkHelper.getEcgManager().getDevice().getState() == 400000) {// 设备通信类型为USB
                    MobclickAgent.onEvent(EcgApplication.getAppContext(), "loadingUSB");
                }


                // Two fixed serials are saved under other serials; every other serial is saved as
                // reported. The SDK device name and the ConnectionSuccess event still carry the
                // reported serial.
                if ("U09130200002".equals(deviceSn)) {
                    SettingPrefs.setDeviceInfoSn("D10170100001");
                } else if ("B10150600001".equals(deviceSn)) {
                    SettingPrefs.setDeviceInfoSn("D10170100002");
                } else {
                    SettingPrefs.setDeviceInfoSn(deviceSn);
                }

                EcgSdkHelper.getEcgSdk().setDeviceNameOnly(deviceSn);
                // The address and connect type are read from EcgSdkHelper's current connection
                // fields, so they reflect whatever the helper holds when this message is handled.
                SettingPrefs.setBlueToothMac(EcgSdkHelper.connectedAddress);
                SettingPrefs.setDeviceType(EcgSdkHelper.connectType);
                DeviceBindUtil.bindDevice();
                // The live display reads the device's samples from here on, and the device starts
                // sending them (play); release() on disconnect turns the display off again.
                EcgSdkHelper.getEcgManager().displayOn();
                EcgSdkHelper.getEcgManager().play();
                EventBus.getDefault().post(new ConnectionSuccess(deviceSn));
                FileLogUtil.info(TAG, "设备连接初始化完毕");
                break;
        }
    }

    private String getChargeLevelText(int level) {
        // Levels 0 to 3 each get their own suffix. Any other level, for example 5, gives "5"
        // followed by the unknown-level suffix.
        switch (level) {
            case 0:
                return level + "格电（即将关机）";
            case 1:
                return level + "格电";
            case 2:
                return level + "格电";
            case 3:
                return level + "格电（满点）";
        }
        return level + "格电（未知）";
    }


    public String getBatteryInfo() {
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // battery broadcast. If there is none, level stays 0.
        Intent batteryInfoIntent = EcgSdkHelper.getEcgSdk().getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = 0;
        String batteryInfoText = "";

        if (batteryInfoIntent != null) {
            level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }

        // The text starts with a comma, so callers can append it to another log line. The device
        // part is the last value DeviceDataForwarder got through onInt, which is 0 before any
        // arrives.
        batteryInfoText += ",手机电量：" + level + "," + "心电设备电量：" + getChargeLevelText(DeviceDataForwarder.getInstance().getState());
        return batteryInfoText;
    }
}
