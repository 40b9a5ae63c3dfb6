/*
 * Switches and reads the on/off state of the connected recorder through BaseRecorder. Each method
 * fetches the current device, checks that it is ready, and issues a fixed sequence of recorder
 * calls separated by 200 ms sleeps, so callers block for several hundred milliseconds. The
 * sequence must not run on the main thread.
 */
package com.calnenex.snapecg.user.util;

import com.calnenex.common.BaseRecorder;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;

public class DeviceControl {
    /**
     * 设置 开/关
     *
     * @param isOpen true - 开；false - 关
     */
    public static boolean applySwitch(boolean isOpen) {
        // Returns true as soon as the sequence has been issued. The state is not read back, so use
        // readSwitch to confirm it.
        BaseRecorder baseRecorder = getDevice();
        if (baseRecorder != null && baseRecorder.isReady()) {
            baseRecorder.isRecording();// 一定要先关闭 ECG 信息返回
            try {
                // If a sleep is interrupted, the stack trace is printed and the sequence
                // continues. Thread.sleep clears the thread's interrupt flag when it throws.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            baseRecorder.setEnabled(isOpen);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            baseRecorder.isConnected();
            return true;
        }

        return false;
    }

    /**
     * 读取 开/关：-1 - 无法读取；0 - 关；1 - 开
     */
    public static int readSwitch() {
        // Returns -1 when there is no device, when it is not ready, or when isEnabled() is false.
        // Only the isEnabled branch yields 0 or 1, through isActive().
        BaseRecorder baseRecorder = getDevice();
        int isOpen = -1;
        if (baseRecorder != null && baseRecorder.isReady()) {
            baseRecorder.isRecording();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (baseRecorder.isEnabled()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isOpen = baseRecorder.isActive() ? 1 : 0;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            baseRecorder.isConnected();
        }
        return isOpen;
    }

    /**
     * Can return null, and both callers check for that.
     */
    private static BaseRecorder getDevice() {
        return EcgSdkHelper.getEcgSdk().getDeviceManager().getDevice();
    }
}
