/*
 * Switches the app to the USB collection device when no device is connected, otherwise shows an
 * error toast. In both cases it opens MainActivity without a transition animation and finishes at
 * once, so this screen shows no content of its own.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dallatec.public_library.basic.view.EcgToast;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;

/**
 * 类描述：连接USB界面
 */

public class UsbConnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (EcgSdkHelper.isConnected()) {
            EcgToast.showToast(this, R.string.connect_usb_device_err);
        } else {
            EcgSdkHelper.setDeviceMode(400000);
            SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_TWO);
        }

        startActivity(new Intent(UsbConnectActivity.this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();

        super.onCreate(savedInstanceState);
    }
}
