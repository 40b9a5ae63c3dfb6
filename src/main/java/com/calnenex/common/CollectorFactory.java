/*
 * Builds an EcgConfig from either a raw short[] device header or a MedHeader read from file. The
 * header path lets the protocol EcgConfig parse the header, maps its mode to an ECG type and its
 * flags to an extension type, then copies the remaining flags. The file path collects one
 * ByteHeader per data type, sorts them into ECG, byte0 21 and byte0 22 records, and decodes sample
 * rate and channel count from byte2. The header path returns null when parsing fails or the mode
 * is unmatched; the file path returns null when there are no records or no ECG record.
 */
package com.calnenex.common;

import android.util.Log;

import com.calnenex.file.ByteHeader;
import com.calnenex.file.MedHeader;
import com.calnenex.param.ecg.EcgConstant;

/**
 * 从文件头创建管理类
 */
public class CollectorFactory {
    public static EcgConfig createCollector(short[] header) {
        // The parser is the protocol-package EcgConfig, a different class from the same-package
        // EcgConfig this method returns, so it needs the full name.
        com.calnenex.ecg.protocol.EcgConfig config = new com.calnenex.ecg.protocol.EcgConfig();
        if (!config.parseHeader(header)) {
            return null;
        }
        // 心电类型
        EcgConstant.ECG_TYPE ecgType = null;
        // Only modes 1, 3, 4 and 8 are mapped; any other mode leaves ecgType null and leads to the
        // null return below.
        switch (config.mode) {
            case 1:
                ecgType = EcgConstant.ECG_TYPE.ECG_1;
                break;
            case 3:
                ecgType = EcgConstant.ECG_TYPE.ECG_3;
                break;
            case 4:
                ecgType = EcgConstant.ECG_TYPE.ECG_4;
                break;
            case 8:
                ecgType = EcgConstant.ECG_TYPE.ECG_8;
                break;
        }

        // 扩展类型
        EcgConstant.BTA_DATA_TYPE extType = null;
        // flagD without flagE falls to NO, so this path has no temperature-only case, unlike the
        // file path's BAT_TEMP.
        if (config.flagE && config.flagD) {// 三个传感器
            extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        } else if (config.flagE) {// 只有加速度计
            extType = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
        } else {
            extType = EcgConstant.BTA_DATA_TYPE.NO;
        }

        // Every branch above assigns extType a constant, so only an unmatched mode reaches this
        // return.
        if (ecgType == null || extType== null) {
            Log.d("CollectorFactory", "---makeCollector--- error:ecgType=" + ecgType + ",extType=" + extType);
            return null;
        }

        // The short at index 4 is narrowed to its low 8 bits before the device type lookup.
        DeviceType.DEVICE_TYPE deviceType=DeviceType.forCode((byte)header[4]);

        EcgConfig collector = new EcgConfig(ecgType,
                config.sampleRate, config.resolution,
                extType, config.channelLow, config.channelHigh,deviceType);

        // These fields are set after construction; position takes paramCode and channelCount takes
        // gain, as the parser stores them.
        collector.hasAccelerometer = config.flagE;
        collector.recording = config.flagF;
        collector.hasTemperatureSensor = config.flagD;
        collector.position = config.paramCode;
        collector.channelCount = config.gain;
        collector.hasClock=config.flagG;
        return collector;
    }

    /**
     * Fetches one ByteHeader per entry of ids, in order; any null entries are skipped by the scan
     * in createCollectorFromRecords.
     */
    public static EcgConfig createCollectorFromFile(MedHeader medHeader) {
        ByteHeader[] headers = new ByteHeader[medHeader.dataTypeNum];
        for (int i = 0; i < medHeader.dataTypeNum; i++) {
            headers[i] = medHeader.getTypeInfo(medHeader.ids[i]);
        }
        return createCollectorFromRecords(headers);
    }

    private static EcgConfig createCollectorFromRecords(ByteHeader[] records) {
        if (records == null) {
            return null;
        }
        ByteHeader ecgRecord = null;
        ByteHeader extRecord = null;
        ByteHeader batRecord = null;
        // If several records fall in one category, the last one in the array wins.
        for (int i = 0; i < records.length; i++) {
            ByteHeader record = records[i];
            if (record != null) {
                // byte0 0 to 3 marks the ECG record, 21 the record that later sets
                // hasTemperatureSensor, and 22 the one that sets hasAccelerometer; other codes are
                // ignored.
                switch (record.byte0) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        ecgRecord = record;
                        break;
                    case 21:
                        batRecord = record;
                        break;
                    case 22:
                        extRecord = record;
                        break;
                    default:
                        break;
                }
            }
        }
        if (ecgRecord == null) {
            return null;
        }
        // Every branch of the switch below overwrites this starting value.
        int sampleRate = 200;

        // 采样率编码
        switch (ecgRecord.byte2) {
            case 0:
                sampleRate = 100;
                break;
            case 1:
                sampleRate = 128;
                break;
            case 2:
                sampleRate = 200;
                break;
            case 3:
                sampleRate = 256;
                break;
            case 4:
                sampleRate = 500;
                break;
            case 5:
                sampleRate = 512;
                break;
            default:
                // Codes above 5 are taken as the rate itself, so a byte2 of 9 gives a sampleRate
                // of 9.
                sampleRate = ecgRecord.byte2;
                break;
        }
        int channelCount = 0;

        EcgConstant.ECG_TYPE ecgType = null;
        // The code order differs from the header path: here 2 means ECG_8 and 3 means ECG_4.
        // ecgRecord only ever holds byte0 0 to 3, so ecgType is never null after this switch.
        switch (ecgRecord.byte0) {
            case 0:
                ecgType = EcgConstant.ECG_TYPE.ECG_1;
                break;
            case 1:
                ecgType = EcgConstant.ECG_TYPE.ECG_3;
                break;
            case 2:
                ecgType = EcgConstant.ECG_TYPE.ECG_8;
                break;
            case 3:
                ecgType = EcgConstant.ECG_TYPE.ECG_4;
                break;
        }

        boolean hasAccelerometer = extRecord != null;
        boolean hasTemperatureSensor = batRecord != null;

        // All four sensor combinations are covered below, so this starting value is always
        // replaced.
        EcgConstant.BTA_DATA_TYPE extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        if (hasAccelerometer && hasTemperatureSensor) {// 三个传感器
            extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        } else if (hasAccelerometer && !hasTemperatureSensor) {// 只有加速度计
            extType = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
        } else if (!hasAccelerometer && hasTemperatureSensor) {// 只有体温计
            extType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP;
        } else if (!hasAccelerometer && !hasTemperatureSensor) {// 没有传感器
            extType = EcgConstant.BTA_DATA_TYPE.BAT;
        }
        // Example: an extension record with byte2 2 gives channelCount 25. Without an extension
        // record it stays 0.
        if (hasAccelerometer) {
            switch (extRecord.byte2) {
                case 1:
                    channelCount = 5;
                    break;
                case 2:
                    channelCount = 25;
                    break;
                case 3:
                    channelCount = 50;
                    break;
                default:
                    channelCount = 0;
                    break;
            }
        }
        // File records carry no device byte, so A05 is fixed here; resolution is passed as 200 and
        // both channel bounds as 0.
        DeviceType.DEVICE_TYPE deviceType= DeviceType.DEVICE_TYPE.A05;
        EcgConfig collector = new EcgConfig(ecgType,
                sampleRate,
                200,
                extType,
                0,
                0,deviceType);
        // 扩展参数
        collector.hasAccelerometer = hasAccelerometer;
        // Recording, position and clock are not stored in file records; hasClock is left at its
        // default.
        collector.recording = false;
        collector.hasTemperatureSensor = hasTemperatureSensor;
        collector.position = 0;
        collector.channelCount = channelCount;

        return collector;
    }
}
