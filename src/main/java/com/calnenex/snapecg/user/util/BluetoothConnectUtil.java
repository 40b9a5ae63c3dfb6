/*
 * Connects the app to the saved ECG device. When no MAC address is stored, it scans for a device
 * by name and connects to the first match. Every attempt runs under a countdown: a Timer raises a
 * progress counter from 1 to 100, posts each value over EventBus, and treats reaching 100 as a
 * timeout. The connectRequested flag records whether a connect call was already made, so a timeout
 * is logged either as a failed connection or as a failed scan. If Bluetooth is off or missing, the
 * countdown stops and a toast is shown instead.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.event.ConnectTimeOut;
import com.calnenex.snapecg.user.domain.event.MessageEvent;
import com.calnenex.snapecg.user.ui.X5WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnectUtil {

    private Activity activity;

    private String tag = "BluetoothConnectUtil";

    private BluetoothScanner scanner;

    /**
     * True once EcgSdkHelper.connectBluetooth has been called for the current attempt;
     * onConnectTimeout reads it to tell a connect timeout from a scan timeout.
     */
    private boolean connectRequested = false;//已发送连接请求
    /**
     * Set by startTimer and cleared by stopTimer; cancelConnect and onConnectTimeout do nothing
     * while it is false, so a tick arriving after a stop has no effect.
     */
    public boolean timerRunning = false;

    /**
     * Replaced on every startTimer and nulled by stopTimer, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer;

    public BluetoothConnectUtil(Activity activity) {
        this.activity = activity;
    }

    public void connect(){
        String bluetoothName = SettingPrefs.getDeviceBleName();
        String bluetoothMac = SettingPrefs.getBlueToothMac();
        int bluetoothType = SettingPrefs.getDeviceType();

        // A stored MAC means a device was connected before, so it is reached directly with its
        // saved name and type; otherwise a scan by a fixed name is started.
        if (!TextUtils.isEmpty(bluetoothMac)) {
            connectDirect(bluetoothName, bluetoothMac, bluetoothType);
        } else {
            int mode;
            // Mode 2 lets the scanner try the secondary driver on phones with the low-energy
            // feature; it is chosen only for TYPE_ZERO collection devices on any model except the
            // one excluded here, and every other case uses mode 1 and the primary driver.
            if (SettingPrefs.getCollectionDeviceType() == SettingPrefs.CollectionDeviceType.TYPE_ZERO && !Build.MODEL.equals("Redmi 4")) {
                mode = 2;
            } else {
                mode = 1;
            }

            scanAndConnect("mHealth365", null, mode);
        }
    }

    /**
     * 直连蓝牙
     */
    public void connectDirect(String bluetoothName, @NonNull String bluetoothMac, int bluetoothType) {
        FileLogUtil.info(tag, "直接连接蓝牙地址  bluetoothName=" + bluetoothName + ",bluetoothMac=" + bluetoothMac + ",bluetoothType=" + bluetoothType);
        if (TextUtils.isEmpty(bluetoothMac)) {
            FileLogUtil.error(tag, "蓝牙地址为空");
            return;
        }
        // Returns before the countdown starts, so an existing connection causes no progress or
        // timeout events.
        if (EcgSdkHelper.isConnected()) {
            return;
        }

        final String mac = bluetoothMac;
        final int type = bluetoothType;

        //开启计时器
        startTimer(15);

        // If Bluetooth is already on, onEnabled runs at once on this thread; otherwise it runs
        // later on the application handler once the adapter is on, and the 15 s countdown (150 ms
        // per tick) keeps running during that wait.
        BluetoothManagerUtil.ensureEnabled(new BluetoothManagerUtil.BluetoothStateCallback() {
            @Override
            public void onEnabled() {
                connectRequested = true;//发送连接请求
                EcgSdkHelper.connectBluetooth(mac, type);
            }

            @Override
            public void onEnableFailed() {
                // Both failure paths stop the countdown so no timeout is reported on top of the
                // toast.
                stopTimer();
                MobclickAgent.onEvent(activity, "connect_bluetooth", "open_bluetooth_fail");
                EcgToast.showToast(activity, R.string.setting_bluetooth);
                BluetoothManagerUtil.requestEnable(activity);
            }

            @Override
            public void onNoAdapter() {
                stopTimer();
                //提示设备不支持蓝牙
                MobclickAgent.onEvent(activity, "connect_bluetooth", "no_bluetooth_adapter");
                EcgToast.showToast(activity, R.string.ble_not_supported);
            }
        });
    }


    /**
     * 根据蓝牙名称或MAC地址进行蓝牙扫描，并连接扫描到的蓝牙设备
     */
    private void scanAndConnect(String bluetoothName, String bluetoothMac, int connectMode) {
        FileLogUtil.info(tag, "扫描连接蓝牙  bluetoothName=" + bluetoothName+",bluetoothMac=" + bluetoothMac+",bluetoothType=" + connectMode);
        if (TextUtils.isEmpty(bluetoothName) && TextUtils.isEmpty(bluetoothMac)) {
            FileLogUtil.error(tag, "蓝牙名称和蓝牙地址都为空");
            return;
        }
        if (EcgSdkHelper.isConnected()) {
            return;
        }

        // Reset so that a timeout before any device is found is reported as a scan failure.
        connectRequested = false;//尚未发送连接请求
        // With 20 seconds the countdown ticks every 200 ms, and that budget covers both turning
        // Bluetooth on and finding the device.
        startTimer(20);//开启计时器
        // The constructor already asks for Bluetooth to be on; if the driver is not ready yet,
        // startScan only marks the scan as wanted, and the scanner starts discovery itself once it
        // is.
        scanner = new BluetoothScanner(bluetoothName, bluetoothMac, connectMode, scanCallback);
        scanner.startScan();
    }


    /**
     * Only the found, Bluetooth-off and no-adapter events act; start and stop of each discovery
     * round are ignored.
     */
    BluetoothScanner.ScanCallback scanCallback = new BluetoothScanner.ScanCallback() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStop() {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            MobclickAgent.onEvent(activity, "scan_bluetooth", "found");
            FileLogUtil.info(tag, "scan_bluetooth_found");

            //重启计时器
            startTimer(17);
            // The countdown was just restarted, so the connect step gets a fresh 17 s (170 ms per
            // tick) rather than what was left of the scan, and this flag makes a later timeout
            // count as a connection failure.
            connectRequested = true;//发送连接请求

            EcgSdkHelper.connectBluetooth(device.getAddress(), device.getType());
        }

        @Override
        public void onBluetoothOff() {
            stopTimer();
            MobclickAgent.onEvent(activity, "connect_bluetooth", "open_bluetooth_fail");
            EcgToast.showToast(activity, R.string.setting_bluetooth);
            BluetoothManagerUtil.requestEnable(activity);
        }

        @Override
        public void onNoAdapter() {
            stopTimer();
            MobclickAgent.onEvent(activity, "connect_bluetooth", "no_bluetooth_adapter");
            EcgToast.showToast(activity, R.string.ble_not_supported);
        }
    };

    /**
     * One countdown tick, run on the Timer's own thread; progress starts at 0, so the 100th tick
     * posts 100 and triggers the timeout, and the same code-3 MessageEvent is updated and reposted
     * each time.
     */
    public class ProgressTimerTask extends TimerTask {
        private int progress;
        private MessageEvent progressEvent = new MessageEvent(3);
        private int maxProgress = 100;

        @Override
        public void run() {
            progress++;

            EventBus.getDefault().post(progressEvent.setProgress(progress));
            if (progress >= maxProgress)//超时处理
            {
                // Called from the Timer thread; stopTimer inside it cancels the timer, and its
                // timerRunning check makes it act only once per attempt.
                onConnectTimeout();
            }
        }
    }

    /**
     * timeout is in seconds and is split into 100 equal ticks.
     */
    public void startTimer(int timeout) {
        if (timerRunning) {
            //已经开启计时器，先停止，再启动
            stopTimer();
        }
        // Example: timeout 20 gives 20000 ms, so ticks come every 200 ms starting after 200 ms,
        // and the 100th tick reaches maxProgress at about 20 s.
        int duration = timeout * 1000;
        // Code 1 announces a started countdown and code 2 (from stopTimer) a stopped one, so a
        // restart posts 2 and then 1.
        EventBus.getDefault().post(new MessageEvent(1));
        timer = new Timer();
        ProgressTimerTask task = new ProgressTimerTask();
        timer.schedule(task, duration / 100, duration / 100);
        timerRunning = true;
    }

    public void stopTimer() {
        // Posted even when no timer exists, so listeners get a stop signal on every call.
        EventBus.getDefault().post(new MessageEvent(2));
        if (timer != null)//取消倒计时
        {
            // cancel ends future ticks and purge drops the cancelled task from the queue.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerRunning = false;
    }

    /**
     * 取消连接
     */
    public void cancelConnect() {
        // Outside a running attempt the call is silent, with no toast or disconnect.
        if (timerRunning) {
            EcgToast.showToast(activity, R.string.cancel_connect);
            stopTimer();
            if (scanner != null) scanner.stopScan();

            // Whether the SDK reports a connection in progress decides between disconnecting and
            // logging a cancelled scan.
            if (EcgSdkHelper.isConnecting()) {
                FileLogUtil.info(tag, "connect_bluetooth_cancel");
                MobclickAgent.onEvent(activity, "connect_bluetooth", "connection_cancel");

                EcgSdkHelper.disconnect("取消连接");
            } else {
                FileLogUtil.info(tag, "scan_bluetooth_cancel");
                MobclickAgent.onEvent(activity, "scan_bluetooth", "cancel");
            }
        }
    }

    /**
     * 蓝牙连接超时或蓝牙扫描超时
     */
    private void onConnectTimeout() {
        if (timerRunning) {
            stopTimer();
            if (scanner != null) scanner.stopScan();

            if (connectRequested) {
                FileLogUtil.error(tag, "connect_bluetooth_failed");
                MobclickAgent.onEvent(activity, "connect_bluetooth", "connection_failed");

                EcgSdkHelper.disconnect("连接超时");
                new FeedbackLogUploader().uploadLogs(null, null);
            } else {
                FileLogUtil.error(tag, "scan_bluetooth_time_out");
                MobclickAgent.onEvent(activity, "scan_bluetooth", "time_out");
            }
            // Clearing the saved device means the next connect() scans by name instead of reusing
            // the stored MAC.
            SettingPrefs.clearDeviceInfo();

            // Depending on SettingPrefs.checkConnectFailLimit(3), either the help dialog is shown
            // or ConnectTimeOut is posted, never both.
            if (SettingPrefs.checkConnectFailLimit(3)) {
                showConnectFailDialog();
            } else {
                EventBus.getDefault().post(new ConnectTimeOut());
            }
        }
    }

    /**
     * 弹出连不上问题汇总对话框
     */
    private void showConnectFailDialog() {
        FileLogUtil.error(tag, "连续3次连接失败,弹出连接不上问题汇总对话框");
        // onConnectTimeout runs on the Timer thread, so the dialog is built inside a Runnable
        // posted to the application handler.
        EcgApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                EcgDialog.build(activity)
                        .title(R.string.warn_prompt)
                        .content(R.string.connect_fail_msg)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.details)
                        .onPositive(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction action) {
                                // The positive button opens a help page about connection problems
                                // in the web view activity.
                                Intent intent = X5WebViewActivity.createIntent(activity,
                                        "http://m.vendor.example/problem/index.php?p=connect",
                                        R.string.can_not_connect_title, null);
                                activity.startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }
}
