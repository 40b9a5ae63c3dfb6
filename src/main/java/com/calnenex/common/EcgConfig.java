/*
 * Holds one device's ECG recording settings and derives storage and signal-scaling figures from
 * them. configure sets every derived field from its arguments, so the constructor and any later
 * reconfiguration follow the same path. Sensor flags follow the data type, while the clock and
 * event-id flags follow the device type. A single static default instance is shared: updateDefault
 * copies another config's fields into it rather than replacing it, so references obtained from
 * getDefault see the new values.
 */
package com.calnenex.common;

import android.util.Log;

import com.calnenex.param.ecg.EcgConstant;

import java.util.LinkedList;

public class EcgConfig {

    /**
     * Built once at class load; with gain 200 its scale factor is 3,000,000 / 4096 / 200 ≈ 3.662.
     */
    static EcgConfig defaultConfig = new EcgConfig(EcgConstant.ECG_TYPE.ECG_1, 500, 200,
            EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC, 8, 256, DeviceType.DEVICE_TYPE.A04);

    int sampleRate;

    int channelCount;
    EcgConstant.ECG_TYPE ecgType;
    EcgConstant.BTA_DATA_TYPE dataType;

    int gain;

    float scaleFactor;

    int storageSize;

    int pageSize;

    /**
     * blockSize and unitCount are read by computeScaleFactor; field initializers run before the
     * constructor body, so configure already sees 4096 and 3.
     */
    public int blockSize = 4096;

    public int unitCount = 3;

    boolean hasClock = false;
    boolean hasEventId = false;

    DeviceType.DEVICE_TYPE deviceType = null;

    int position = 0;
    boolean hasAccelerometer = false;
    boolean hasTemperatureSensor = false;
    boolean recording = false;
    boolean calibrated = false;

    public EcgConfig(EcgConstant.ECG_TYPE ecgType, int sampleRate, int gain, EcgConstant.BTA_DATA_TYPE DataType, int storageSize, int pageSize, DeviceType.DEVICE_TYPE deviceType) {
        configure(ecgType, sampleRate, gain, DataType, storageSize, pageSize, deviceType);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public boolean isAccelerometerEnabled() {
        return hasAccelerometer;
    }

    public boolean isTemperatureEnabled() {
        return hasTemperatureSensor;
    }

    public boolean isEventIdEnabled() {
        return hasEventId;
    }

    public DeviceType getDeviceInfo() {
        return deviceType.type;
    }

    public String getDeviceName() {
        return deviceType.name();
    }

    public int getStorageSize() {
        return storageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public float toMegabytes(int pageCount) {
        float ret = ((float) pageCount * pageSize) / 1048576f;
        return ret;
    }

    public int getPageCount() {
        // Storage in MB is converted to bytes before dividing by the page size: the default 8 MB
        // and 256-byte pages give 8 × 1,048,576 / 256 = 32768 pages.
        int ret = (storageSize * 1048576) / pageSize;
        return ret;
    }

    public int toPercent(int pageCount) {
        // The integer percentage of total pages is truncated: 16384 of 32768 gives 50, and 100 of
        // 32768 gives 0.
        return pageCount * 100 / getPageCount();
    }

    public boolean isClockEnabled() {
        return hasClock;
    }

    public void configure(EcgConstant.ECG_TYPE ecgType, int sampleRate, int gain, EcgConstant.BTA_DATA_TYPE DataType, int storageSize, int pageSize, DeviceType.DEVICE_TYPE deviceType) {
        this.ecgType = ecgType;
        this.sampleRate = sampleRate;
        this.gain = gain;
        this.dataType = DataType;
        // The sensor flags come only from the data type; any other value leaves both flags as they
        // were before this call.
        switch (DataType) {
            case BAT_TEMP:
                this.hasAccelerometer = false;
                this.hasTemperatureSensor = true;
                break;
            case BAT_ACC:
                this.hasAccelerometer = true;
                this.hasTemperatureSensor = false;
                break;
            case BAT_TEMP_ACC:
                this.hasAccelerometer = true;
                this.hasTemperatureSensor = true;
                break;
            default:
                break;
        }
        // The channel count is fixed at 5 whatever the arguments, and getDataRate returns it.
        this.channelCount = 5;
        // This must follow the gain assignment because the factor divides by gain; a gain of 0
        // yields float infinity rather than an exception.
        scaleFactor = computeScaleFactor();

        this.storageSize = storageSize;
        this.pageSize = pageSize;
        // The clock flag is taken from the device type's ecgEnabled and the event-id flag from its
        // accEnabled, not from any argument.
        this.hasClock = deviceType.type.ecgEnabled;
        this.hasEventId = deviceType.type.accEnabled;
        this.deviceType = deviceType;
        Log.d(getClass().getSimpleName(), this.toString());
    }

    public void copyFrom(EcgConfig cfg) {

        // Copies the configuration and state fields, including position, recording and calibrated,
        // but not blockSize or unitCount, which keep the receiver's values. The scale factor is
        // copied, not recomputed.
        scaleFactor = cfg.scaleFactor;
        hasEventId = cfg.hasEventId;
        position = cfg.position;
        gain = cfg.gain;
        sampleRate = cfg.sampleRate;
        ecgType = cfg.ecgType;
        dataType = cfg.dataType;
        channelCount = cfg.channelCount;
        storageSize = cfg.storageSize;
        pageSize = cfg.pageSize;
        hasAccelerometer = cfg.hasAccelerometer;
        recording = cfg.recording;
        calibrated = cfg.calibrated;
        hasTemperatureSensor = cfg.hasTemperatureSensor;
        hasClock = cfg.hasClock;
        deviceType = cfg.deviceType;
    }

    float computeScaleFactor() {
        // Example: 1 × 3 × 1,000,000 = 3,000,000, cast to float, / 4096 = 732.42, / 200 = 3.662
        // for the default gain.
        return (float) (1 * unitCount * 1000 * 1000) / blockSize / gain;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getDataRate() {
        return channelCount;
    }

    public EcgConstant.ECG_TYPE getEcgType() {
        return ecgType;
    }

    public EcgConstant.BTA_DATA_TYPE getDataType() {
        return dataType;
    }

    public int getGain() {
        return gain;
    }

    /**
     * Mutates the shared default in place, so any caller holding getDefault's result sees the
     * change; newConfig itself is left unchanged.
     */
    public static void updateDefault(EcgConfig newConfig) {
        defaultConfig.copyFrom(newConfig);
    }

    public static EcgConfig getDefault() {
        return defaultConfig;
    }

    /**
     * Comma-separated summary that configure logs; the device type code is appended only when a
     * device type is set, and the trailing comma stays either way.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(ecgType.name());
        sb.append(',');
        sb.append(dataType.name());
        sb.append(',');
        sb.append(sampleRate);
        sb.append(',');
        sb.append(gain);
        sb.append(',');
        sb.append(storageSize);
        sb.append(',');
        sb.append(pageSize);
        sb.append(',');
        sb.append(hasClock);
        sb.append(',');
        sb.append(hasEventId);
        sb.append(',');
        if (deviceType != null) {
            sb.append(deviceType.type.typeCode);
        }
        return sb.toString();
    }

    /**
     * Builds human-readable lines in Chinese, in this order: event id, lead count for ECG_1, ECG_3
     * or ECG_8, sample rate, gain, storage, page size, clock, device model, then one or two sensor
     * lines chosen by data type.
     */
    public LinkedList<String> getDescriptionLines() {
        LinkedList<String> lines = new LinkedList<String>();

        if (hasEventId) {
            lines.add("事件id：有");
        } else {
            lines.add("事件id：无");
        }
        switch (ecgType) {
            case ECG_1:
                lines.add("ECG:单导联");
                break;
            case ECG_3:
                lines.add("ECG:三导联");
                break;
            case ECG_8:
                lines.add("ECG:十二导联");
                break;
            default:
                break;
        }
        lines.add("ECG采样率：" + sampleRate + " Hz");
        lines.add("ECG增益：" + gain);
        lines.add("设备存储容量：" + storageSize + " MB");
        lines.add("设备存储分页大小：" + pageSize + " B");
        if (hasClock) {
            lines.add("设备时钟：有");
        } else {
            lines.add("设备时钟：无");
        }
        lines.add("设备型号：" + deviceType.name());

        switch (dataType) {
            case BAT_TEMP:
                lines.add("体温传感器");
                break;
            case BAT_ACC:
                lines.add("加速度传感器");
                break;
            case BAT_TEMP_ACC:
                lines.add("体温传感器");
                lines.add("加速度传感器");
                break;
            default:
                break;

        }

        return lines;
    }
}
