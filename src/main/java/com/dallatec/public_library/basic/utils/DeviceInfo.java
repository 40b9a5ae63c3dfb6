/*
 * Provides a device identifier, falling back to a random one when the system value is missing or
 * unreadable.
 */
package com.dallatec.public_library.basic.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个随机 id（调用方负责保存）
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            // A new 32-hex-digit value is generated on every such call, so the id only stays the
            // same if the caller stores it.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
