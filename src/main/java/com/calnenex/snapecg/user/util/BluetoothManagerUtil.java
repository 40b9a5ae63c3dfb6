/*
 * Wraps the phone's Bluetooth adapter in static helpers: the adapter is looked up lazily and
 * cached, then used to report whether it exists, whether it is on, and to switch it on.
 * ensureEnabled is the entry point for callers that need Bluetooth on. It answers through exactly
 * one of three callbacks. The answer comes synchronously when the adapter is missing, already on,
 * or refuses to enable. It comes from a polling background thread, posted to the application
 * handler, when enabling was accepted.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.calnenex.snapecg.user.config.EcgApplication;

public class BluetoothManagerUtil {
    /**
     * Shared by all callers; it stays null on hardware without Bluetooth, so each later call looks
     * it up again.
     */
    private static BluetoothAdapter adapter;

    private static void initAdapter() {
        if (adapter == null) {
            // API 18 and later get the adapter from the BluetoothManager system service; older
            // versions use getDefaultAdapter.
            if (Build.VERSION.SDK_INT >= 18) {
                BluetoothManager bluetoothManager = (BluetoothManager) EcgApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = bluetoothManager.getAdapter();
            } else {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
    }

    /**
     * 蓝牙适配器是否可用
     */
    public static boolean isAdapterAvailable() {
        initAdapter();
        return adapter != null;
    }

    /**
     * 设备是否支持低功耗蓝牙
     */
    public static boolean hasBleFeature() {
        // Checks the package manager only, independent of whether an adapter exists or is on.
        return EcgApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 蓝牙是否打开
     */
    public static boolean isBluetoothEnabled() {
        initAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * 打开蓝牙
     *
     * @return true 表示已开始开启，false 表示开启失败
     */
    public static boolean enableBluetooth() {
        initAdapter();
        if (adapter != null) {
            // True means only that the request was accepted; the radio turns on asynchronously,
            // which is why ensureEnabled polls the state.
            return adapter.enable();
        } else {
            return false;
        }
    }

    /**
     * 请求打开蓝牙设备
     */
    public static void requestEnable(Activity activity) {
        if (!isBluetoothEnabled()) {
            // Opened with startActivity, so no result comes back and callers learn the outcome
            // only by checking again.
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * ensureEnabled calls exactly one of these per call.
     */
    public interface BluetoothStateCallback {
        void onEnabled();

        void onEnableFailed();

        void onNoAdapter();
    }

    /**
     * 必须确保蓝牙打开
     */
    public static void ensureEnabled(final BluetoothStateCallback callback) {
        initAdapter();
        if (adapter == null) {
            FileLogUtil.error("BluetoothManagerUtil", "设备上未发现蓝牙适配器！");
            callback.onNoAdapter();
            return;
        }
        if (adapter.isEnabled()) {
            callback.onEnabled();
            return;
        }

        EcgLog.e("请求授权打开蓝牙！");
        if (adapter.enable()) {
            EcgLog.e("已授权打开蓝牙！");
            // enable() returns before the radio is on, so this thread polls every 500 ms up to 16
            // times (about 8 s) and posts the result to the application handler rather than
            // calling back from this thread.
            new Thread() {
                @Override
                public void run() {
                    int i;
                    for (i = 0; i < 8 * 2; i++) {//检测蓝牙是否真正的打开
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                            // An extra 500 ms passes after STATE_ON before ready is reported.
                            try {//再等待500ms
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            EcgLog.e("蓝牙模块启动完毕！");
                            EcgApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onEnabled();
                                }
                            });
                            break;
                        }
                    }
                    // i reaches 16 only when the loop ran out without seeing STATE_ON, since break
                    // leaves it below 16.
                    if (i >= 8 * 2) {//超时
                        FileLogUtil.error("BluetoothManagerUtil", "自动打开蓝牙设备失败，请手动设置！");
                        EcgApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEnableFailed();
                            }
                        });
                    }
                }
            }.start();
        } else {
            FileLogUtil.error("BluetoothManagerUtil", "自动打开蓝牙设备失败，请手动设置！");
            // A refused enable is reported synchronously on the caller's thread.
            callback.onEnableFailed();
        }
    }
}
