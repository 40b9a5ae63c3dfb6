/*
 * Lets the user pick a Bluetooth device and returns it to the caller. onCreate disconnects the
 * current ECG connection and sets up a list adapter and a BluetoothScanner. Scanning runs between
 * onResume and onPause. Found devices that have a name are added once each; names containing a
 * marker string go to the top. Tapping one stops the scan, returns the device under EXTRA_DEVICE
 * with result code 10019 and finishes. If Bluetooth is off or missing, the screen logs an
 * analytics event, shows a toast and finishes.
 */
package com.calnenex.snapecg.user.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.jaeger.library.StatusBarUtil;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.DeviceAdapter;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.util.BluetoothManagerUtil;
import com.calnenex.snapecg.user.util.BluetoothScanner;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 蓝牙配对设备界面
 *
 */
public class BleDeviceListActivity extends BaseActivity {

    @Bind(R.id.lv_devices)
    protected ListView listView;

    @Bind(R.id.iv_refresh)
    protected ImageView refreshIcon;

    private DeviceAdapter deviceAdapter;

    private BluetoothScanner scanner;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter position maps directly to a device, because the list shows only this
            // adapter.
            BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
            FileLogUtil.info(pageName, "选择蓝牙设备：" + device.getName() + "," + device.getAddress() + "," + device.getType());
            // The scan is stopped before finishing so it doesn't keep running after the choice.
            scanner.stopScan();
            Intent intent = new Intent();
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            setResult(10019, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "BleDeviceListActivity";
        setContentView(R.layout.ble_device_list_blue);
        ButterKnife.bind(this);

        deviceAdapter = new DeviceAdapter(context);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // The existing device connection is dropped before scanning starts.
        EcgSdkHelper.disconnect("主动断开，启动蓝牙扫描视图");
        scanner = new BluetoothScanner(new BluetoothScanner.ScanCallback() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanStop() {

            }

            @Override
            public void onBluetoothOff() {
                // Asks the user to enable Bluetooth and closes this screen; scanning only happens
                // on a later visit.
                MobclickAgent.onEvent(BleDeviceListActivity.this, "connect_bluetooth", "open_bluetooth_fail");
                EcgToast.showToast(BleDeviceListActivity.this, R.string.setting_bluetooth);
                BluetoothManagerUtil.requestEnable(BleDeviceListActivity.this);
                finish();
            }

            @Override
            public void onNoAdapter() {
                MobclickAgent.onEvent(BleDeviceListActivity.this, "connect_bluetooth", "no_bluetooth_adapter");
                EcgToast.showToast(BleDeviceListActivity.this, R.string.ble_not_supported);
                finish();
            }

            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                // Scan callbacks can arrive after onDestroy; BaseActivity's flag makes them no-ops
                // then.
                if (isDestroyed()) {
                    return;
                }
                // Devices without a name are skipped. Duplicates are filtered by the adapter's
                // contains check, where BluetoothDevice equality compares hardware addresses.
                if (!isEmptyText(device.getName()) && !deviceAdapter.getData().contains(device)) {
                    String mDeviceName = device.getName();
                    if (mDeviceName.contains("mHealth365")) {
                        deviceAdapter.addFirstItem(device);
                    } else {
                        deviceAdapter.addLastItem(device);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on each resume and stops on each pause, so it never runs while the
        // screen is in the background.
        scanner.startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void applyStatusBarColor() {
        // Called from BaseActivity.setContentView, so this screen gets a transparent status bar
        // instead of base_color.
        StatusBarUtil.setTransparent(this);
    }
}
