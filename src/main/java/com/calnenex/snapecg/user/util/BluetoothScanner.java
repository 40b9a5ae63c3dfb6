/*
 * Scans for Bluetooth devices through a driver from EcgSdkHelper and reports them to a
 * ScanCallback. It reports either every device it finds or only the first one matching a target
 * MAC or name. Each discovery round is restarted 200 ms after it finishes for as long as scanning
 * is wanted, so a scan runs until stopScan. The driver is set up only once Bluetooth is on, so
 * startScan may come first: it records the wish in scanning, and initDriver starts discovery once
 * the driver is ready.
 */
package com.calnenex.snapecg.user.util;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.calnenex.bluetooth.BluetoothConnection;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;

/**
 * 按蓝牙名称或MAC地址扫描蓝牙设备，扫描停止后自动重新开启扫描
 */
public class BluetoothScanner implements BluetoothConnection.BluetoothDriverCallback {
    /**
     * 扫描类型
     * 0无目标扫描，1有目标扫描
     */
    private int scanType = 0;
    /**
     * Static, so the label in log lines is shared by all instances and reflects the last one
     * constructed.
     */
    private static String mode = "混合扫描模式";

    private BluetoothConnection driver;
    /**
     * False until initDriver has set driver; startScan and stopScan touch the driver only after
     * that.
     */
    private boolean driverReady = false;

    private ScanCallback callback;
    private String targetName, targetNameSuffix;
    private String targetMac;
    /**
     * With 2, initDriver tries the secondary driver; any other value uses the primary one.
     */
    int connectMode = 1;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a delayed restart is queued, and also set by stopScan so that a finishing round
     * queues no further restart.
     */
    private boolean restartPending = false;
    private boolean scanning = false;

    /**
     *  无目标的扫描
     */
    public BluetoothScanner(ScanCallback callback) {
        this.scanType = 0;
        mode = "混合扫描模式";

        this.callback = callback;
        initDriver();
    }

    /**
     *  有目标的扫描
     */
    public BluetoothScanner(String name, String mac, int connectMode, ScanCallback callback) {
        this.scanType = 1;
        mode = "匹配扫描模式";

        // Null or empty targets become empty strings, and an empty target is skipped during
        // matching.
        this.targetMac = TextUtils.isEmpty(mac) ? "" : mac;
        this.targetName = TextUtils.isEmpty(name) ? "" : name;
        // Example: target name "abc" also accepts a device advertising "abc-3.0"; every comparison
        // ignores case.
        this.targetNameSuffix = this.targetName + "-3.0";
        this.connectMode = connectMode;

        this.callback = callback;
        initDriver();
    }

    private void initDriver() {
        BluetoothManagerUtil.ensureEnabled(new BluetoothManagerUtil.BluetoothStateCallback() {
            @Override
            public void onEnabled() {
                EcgSdkHelper.releaseBluetooth();
                // The secondary driver is used only in mode 2 on phones with the low-energy
                // feature; if getting it throws any Error or Exception, the primary driver is used
                // instead, so driver is always set here.
                if (connectMode == 2 && BluetoothManagerUtil.hasBleFeature()) {//需要低功耗设备的功能
                    try {
                        driver = EcgSdkHelper.getSecondaryBluetooth();
                    } catch (Error e) {
                        e.printStackTrace();
                        driver = EcgSdkHelper.getPrimaryBluetooth();
                    } catch (Exception e) {
                        e.printStackTrace();
                        driver = EcgSdkHelper.getPrimaryBluetooth();
                    }
                } else {
                    driver = EcgSdkHelper.getPrimaryBluetooth();
                }
                driver.setListener(BluetoothScanner.this);
                driverReady = true;
                // A startScan made while enabling was pending set scanning, and this starts that
                // deferred scan; if Bluetooth was already on, this runs inside the constructor
                // before any startScan, so nothing starts here.
                if (scanning) {
                    startScan();
                }
            }

            @Override
            public void onEnableFailed() {
                callback.onBluetoothOff();
            }

            @Override
            public void onNoAdapter() {
                callback.onNoAdapter();
            }
        });
    }

    @Override
    public void onDiscoveryStarted() {
        FileLogUtil.newLine();
        FileLogUtil.info(mode, "开始蓝牙扫描...");
        callback.onScanStart();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        FileLogUtil.info(mode, "发现新设备：" + device.getName() + "," + device.getAddress() + "," + device.getType());
        // Untargeted scans pass every device through; targeted scans report only a match on MAC,
        // name or name with the suffix.
        if (scanType == 0) {
            callback.onDeviceFound(device, rssi);
        } else {
            if ((!TextUtils.isEmpty(targetMac) && targetMac.equalsIgnoreCase(device.getAddress())) ||
                    (!TextUtils.isEmpty(targetName) && targetName.equalsIgnoreCase(device.getName())) ||
                    (!TextUtils.isEmpty(targetNameSuffix) && targetNameSuffix.equalsIgnoreCase(device.getName()))) {
                FileLogUtil.info(mode, "匹配蓝牙成功：" + device.getName() + "," + device.getAddress() + "," + device.getType());
                // Stopping before reporting clears scanning, so no further round is scheduled once
                // the target is found.
                stopScan();
                callback.onDeviceFound(device, rssi);
            }
        }
    }

    @Override
    public void onDiscoveryFinished() {
        FileLogUtil.info(mode, "停止蓝牙扫描...");
        FileLogUtil.newLine();
        callback.onScanStop();
        // 继续重新启动扫描
        if (scanning) {
            scheduleRestart();
        }
    }

    private void scheduleRestart() {
        // Repeated finish events queue only one restart.
        if (restartPending) return;
        restartPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because stopScan may have run during the 200 ms delay.
                if (scanning) {
                    startScan();
                }
                restartPending = false;
            }
        }, 200);// 等待 200 ms 后重新开启扫描
    }

    public void startScan() {
        scanning = true;
        // Clears the block left by an earlier stopScan so restarts work again.
        restartPending = false;

        if (driverReady && driver != null) {
            driver.startDiscovery();
        }
    }

    public void stopScan() {
        scanning = false;
        // 阻止延迟重启扫描
        restartPending = true;

        if (driverReady && driver != null) {
            driver.stopDiscovery();
        }
    }

    public interface ScanCallback {
        void onScanStart();

        void onDeviceFound(BluetoothDevice device, int rssi);

        void onScanStop();

        void onBluetoothOff();

        void onNoAdapter();
    }
}
