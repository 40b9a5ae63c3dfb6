/*
 * Builds and reads maps of per-channel ByteHeader records keyed by channel name.
 * buildTypeInfoFromCollector encodes an EcgConfig's ECG, accelerometer and temperature settings,
 * and buildTypeInfoFromFile rebuilds a map from a MedHeader's parallel arrays, naming each entry
 * through typeCodeToKey on its byte0 code. Both builders fill the same slots: byte0 channel code,
 * byte1 compression, byte2 sample code, byte3 precision, byte4 voltage, byte5 gain. The remaining
 * helpers convert rates to and from those codes and format times.
 */
package com.calnenex.common;

import android.text.format.Time;
import android.util.Log;

import com.calnenex.file.ByteHeader;
import com.calnenex.file.MedHeader;
import com.calnenex.file.PackageFileReader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.param.ecg.EcgConstant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TypeInfoUtil {
    public static final String KEY_ECG = "KEY_TYPE_INFO_ECG";
    public static final String KEY_ECG_ANALYSIS = "KEY_TYPE_INFO_ECG_ANALYSIS";
    public static final String KEY_ACCELERATE = "KEY_TYPE_INFO_ACCELERATE";
    public static final String KEY_ACCELERATE_ANALYSIS = "KEY_TYPE_INFO_ACCELERATE_ANALYSIS";
    public static final String KEY_TEMPERATURE = "KEY_TYPE_INFO_TEMPERATURE";
    public static final String KEY_EVENT = "KEY_TYPE_INFO_EVENT";

    /**
     * Patterns for formatTime, which uses the strftime-style % codes of android.text.format.Time,
     * not SimpleDateFormat letters.
     */
    public static final String DATE_FORMAT = "%Y-%m-%d";
    public static final String TIME_FORMAT = "%H-%M-%S";
    public static final String DATE_TIME_FORMAT = "%Y-%m-%d %H:%M:%S";
    public static final String FILE_NAME_FORMAT = "%Y-%m-%d_%H%M%SZ";
    public static byte toEcgTypeCode(EcgConstant.ECG_TYPE ecgType) {
        // Codes 0 to 3 are the ones typeCodeToKey maps back to KEY_ECG; an ECG type with no case
        // here gives -1. A null argument throws NullPointerException from the enum switch, so
        // callers must pass a non-null type.
        byte typeCode = -1;
        switch (ecgType) {
            case ECG_1:
                typeCode = 0;
                break;
            case ECG_3:
                typeCode = 1;
                break;
            case ECG_8:
                typeCode = 2;
                break;
            case ECG_4:
                typeCode = 3;
                break;
        }
        return typeCode;
    }

    public static HashMap<String, ByteHeader> buildTypeInfoFromCollector(EcgConfig collector){
        HashMap<String, ByteHeader> info = new HashMap<String, ByteHeader>();
        do {
            if (collector.ecgType != null) {
                byte ecgType = TypeInfoUtil.toEcgTypeCode(collector.ecgType);
                // A rate missing from the table yields -1, e.g. 256 gives 3 but 250 gives -1.
                byte typeByte = (byte)TypeInfoUtil.sampleRateToCode(collector.sampleRate);
                // defaultCode ignores the gain and returns 1, so this byte is always 1.
                byte gain = TypeInfoUtil.defaultCode(collector.gain);

                byte compression = 0;
                byte precision = 12;
                byte voltage = 3;

                Log.d("FileParametersTools","---getTypeInfo---collector.mEcgSample:"+collector.sampleRate+",sampleType:"+typeByte);

                ByteHeader ecgType1 = new ByteHeader();
                // typeCodeToKey(-1) returns null, so an ECG type coded -1 does not map back to
                // KEY_ECG.
                ecgType1.byte0 = ecgType;
                ecgType1.byte5 = gain;
                ecgType1.byte1 = compression;
                ecgType1.byte3 = precision;
                ecgType1.byte4 = voltage;
                ecgType1.byte2 = typeByte;

                info.put(KEY_ECG, ecgType1);

                ByteHeader ecgType2 = new ByteHeader();
                // Code 23 is what typeCodeToKey maps to KEY_ECG_ANALYSIS; 22, 25 and 21 below
                // likewise match the accelerometer, accelerometer-analysis and temperature keys,
                // so each entry maps back to the key it is stored under.
                ecgType2.byte0 = 23;
                ecgType2.byte5 = 0;
                ecgType2.byte1 = 0;
                ecgType2.byte3 = 0;
                ecgType2.byte4 = 0;
                ecgType2.byte2 = typeByte;
                info.put(KEY_ECG_ANALYSIS, ecgType2);
            }

            if (collector.isAccelerometerEnabled()) {
                // Uses the accelerometer table, where 5, 25 and 50 give 1, 2 and 3 and any other
                // rate gives -1.
                byte typeByte = (byte)TypeInfoUtil.accelerateRateToCode(collector.getDataRate());

                byte gain = 0;
                byte compression = 0;
                byte precision = 1;
                byte voltage = 0;

                ByteHeader accelerometerType = new ByteHeader();
                accelerometerType.byte0 = 22;
                accelerometerType.byte5 = gain;
                accelerometerType.byte1 = compression;
                accelerometerType.byte3 = precision;
                accelerometerType.byte4 = voltage;
                accelerometerType.byte2 = typeByte;

                info.put(KEY_ACCELERATE, accelerometerType);

                ByteHeader ecgType2 = new ByteHeader();
                ecgType2.byte0 = 25;
                ecgType2.byte5 = 0;
                ecgType2.byte1 = 0;
                ecgType2.byte3 = 1;
                ecgType2.byte4 = 0;
                ecgType2.byte2 = 0;
                info.put(KEY_ACCELERATE_ANALYSIS, ecgType2);
            }

            if (collector.isTemperatureEnabled()) {
                // Temperature's sample code is fixed at 1.
                byte typeByte = 1;

                byte gain = 0;
                byte compression = 0;
                byte precision = 0;
                byte voltage = 0;

                ByteHeader temperatureType = new ByteHeader();
                temperatureType.byte0 = 21;
                temperatureType.byte5 = gain;
                temperatureType.byte1 = compression;
                temperatureType.byte3 = precision;
                temperatureType.byte4 = voltage;
                temperatureType.byte2 = typeByte;

                info.put(KEY_TEMPERATURE, temperatureType);
            }

            EcgConstant.BTA_DATA_TYPE dataType = collector.dataType;
        } while (false);
        return info;
    }
    public static HashMap<String, ByteHeader> buildTypeInfoFromFile(MedHeader header) {
        HashMap<String, ByteHeader> info = new HashMap<String, ByteHeader>();
        // Returns null, not an empty map, when the header carries no ids, so callers must check
        // for null.
        if (header.ids != null) {
            // Each parallel array must hold at least dataTypeNum entries. Codes 0 to 3 all map to
            // KEY_ECG and unknown codes to the null key, so a later entry with the same key
            // replaces an earlier one.
            for (int i = 0; i < header.dataTypeNum; ++i) {
                ByteHeader type = new ByteHeader();
                type.byte0 = header.ids[i];
                type.byte5 = header.gains[i];
                type.byte1 = header.compressions[i];
                type.byte3 = header.precisions[i];
                type.byte4 = header.voltages[i];
                type.byte2 = header.samples[i];
                info.put(typeCodeToKey((int) type.byte0), type);
            }
        } else {
            return null;
        }
        return info;
    }

    private static String readFileDate(String path) throws UnknowFileException, UnsupportedVersionException, IOException {
        PackageFileReader reader = new PackageFileReader();
        reader.open(path);
        // Formats the header's record time as year-month-day in the device's default time zone,
        // since new Time() takes that zone.
        String date = formatTime(reader.getHeader().recordTime, DATE_FORMAT);
        reader.release();
        return date;
    }

    public static byte defaultCode(int value) {
        return 1;
    }
    public static byte sampleRateToCode(int sampleRateInt) {
        byte result = -1;
        // The table is rebuilt on every call and keyed by the decimal string of the rate, so 256
        // looks up "256".
        HashMap<String, Byte> table = new HashMap<String, Byte>();
        table.put("100", (byte)0);
        table.put("128", (byte)1);
        table.put("200", (byte)2);
        table.put("256", (byte)3);
        table.put("500", (byte)4);

        String sampleRate = sampleRateInt+"";
        Byte value = table.get(sampleRate);
        if (value != null)
            result = value;

        return result;
    }
    public static int sampleRateFromCode(byte code) {
        int result = -1;
        HashMap<Byte, Integer> table = new HashMap<Byte, Integer>();
        table.put((byte)0, 100);
        table.put((byte)1, 128);
        table.put((byte)2, 200);
        table.put((byte)3, 256);
        table.put((byte)4, 500);

        // Inverse of sampleRateToCode; a code outside 0 to 4 gives -1.
        Integer value = table.get(code);
        if (value != null)
            result = value;

        return result;
    }
    public static byte accelerateRateToCode(int sampleRateInt) {
        byte result = -1;
        HashMap<String, Byte> table = new HashMap<String, Byte>();
        table.put("25", (byte)2);
        table.put("5", (byte)1);
        table.put("50", (byte)3);

        String sampleRate = sampleRateInt+"";
        Byte value = table.get(sampleRate);
        if (value != null)
            result = value;

        return result;
    }
    public static int accelerateCodeToRate(byte code) {
        int result = -1;
        HashMap<Byte, Integer> table = new HashMap<Byte, Integer>();
        table.put((byte)2, 25);
        table.put((byte)1, 5);
        table.put((byte)3, 50);

        // Inverse of accelerateRateToCode; codes other than 1, 2 and 3 give -1.
        Integer value = table.get(code);
        if (value != null)
            result = value;

        return result;
    }

    public static String formatTime(long time, String format) {
        Time t = new Time();
        // Time.set takes epoch milliseconds and Time.format renders them in the Time's zone, the
        // default one at construction.
        t.set(time);
        return t.format(format);
    }
    public static String formatIso8601(long time) {
        // The formatter is set to GMT on its own; the JVM-wide default time zone is left untouched.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        // A long argument is accepted as epoch milliseconds; the Z pattern prints the offset as
        // +0000, e.g. 0 gives 1970-01-01T00:00:00+0000.
        return sdf.format(time);
    }
    public static String formatDateTime(long time) {
        // Unlike formatIso8601, this uses the default time zone and prints no offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    public static String typeCodeToKey(int code) {
        String key = null;
        // Any code without a case returns null; code 26, KEY_EVENT, is never written by
        // buildTypeInfoFromCollector.
        switch(code) {
            case 0:
            case 1:
            case 2:
            case 3:
                key = KEY_ECG;
                break;
            case 23:
                key = KEY_ECG_ANALYSIS;
                break;
            case 22:
                key = KEY_ACCELERATE;
                break;
            case 25:
                key = KEY_ACCELERATE_ANALYSIS;
                break;
            case 21:
                key = KEY_TEMPERATURE;
                break;
            case 26:
                key = KEY_EVENT;
                break;
        }
        return key;
    }
}
