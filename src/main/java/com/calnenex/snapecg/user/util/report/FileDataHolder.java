/*
 * Collects the ECG sample points and per-record parameter fields that a package-file parser
 * delivers, together with device settings decoded from the file's type headers. readFile and
 * readFileListAt each build a fresh holder, open the file or files, and pass the holder as the
 * ParseListener to MedFileApi.writeRange, so that onSamples and onParams fill its two lists. They
 * then derive the duration, the mean heart rate and the loaded flag from what arrived. Callers
 * read the public fields afterwards: getChannels regroups the point-major samples per channel, and
 * createPaper turns the decoded settings into a WaveConfig.
 */
package com.calnenex.snapecg.user.util.report;

import android.util.Log;

import com.calnenex.common.DeviceType;
import com.calnenex.common.EcgConfig;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.MedFileApi;
import com.calnenex.file.MedHeader;
import com.calnenex.file.PackageFileReader;
import com.calnenex.file.ParseListener;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;
import com.calnenex.paper.WaveConfig;
import com.calnenex.param.ecg.EcgConstant;

import java.io.IOException;
import java.util.ArrayList;

public class FileDataHolder implements ParseListener {

    public String filePath;
    /**
     * Both times are copied from a file header after reading: startTime from its userId field and
     * endTime from its recordTime field.
     */
    public long startTime;
    public long endTime;
    /**
     * Holds one short[] per sample point, one value per channel, in the order onSamples delivers
     * them.
     */
    public ArrayList<short[]> samples = new ArrayList<short[]>();
    /**
     * Filled by onParams in arrival order; averageHeartRate reads the heartRate of each entry.
     */
    public ArrayList<EcgRecordFields> heartRateRecords = new ArrayList<EcgRecordFields>();
    /**
     * Set to true only at the end of a completed read; reset clears it.
     */
    public boolean loaded = false;
    public EcgConfig deviceInfo;
    /**
     * Rounded mean of the positive heart rates in heartRateRecords, or 0 when none are positive.
     */
    public int averageHeartRate;
    /**
     * Whole seconds of samples held: samples.size() divided by the sample rate and truncated, so
     * 6100 points at 200 Hz give 30.
     */
    public int durationSeconds;

    /**
     * Returns the holder to its empty state; FileLoader.close calls it before dropping the holder.
     */
    void reset() {
        loaded = false;
        samples.clear();
        heartRateRecords.clear();
        deviceInfo = null;
        startTime = 0;
        endTime = 0;
        filePath = null;
        deviceInfo = null;
        averageHeartRate = 0;
        durationSeconds = 0;
    }

    /**
     * Builds the paper configuration from the decoded device settings, and returns null when no
     * ECG type header was found or nothing has been read.
     */
    public WaveConfig createPaper() {
        if (deviceInfo == null)
            return null;

        int ecgSample = deviceInfo.getSampleRate();
        int ecgGain = deviceInfo.getGain();

        WaveConfig config = new WaveConfig();
        config.configure(deviceInfo.unitCount, deviceInfo.blockSize, ecgGain, ecgSample);

        return config;
    }

    public static FileDataHolder readFileFrom(String file, short start) throws UnknowFileException, UnsupportedVersionException, IOException {
        // Reads from start to the end of the file; a file holds at most SECONDS_PER_HOUR seconds.
        return readFile(file, start, (short) (MedHeader.SECONDS_PER_HOUR - start));
    }

    /**
     * Reads `seconds` seconds of one file, starting at second `start`. The header is read first so
     * that deviceInfo is known, and writeRange then pushes the range into this holder through the
     * listener callbacks. The derived fields are filled only after writeRange returns, and parse
     * or I/O failures propagate as exceptions rather than as a null result.
     */
    public static FileDataHolder readFile(String file, short start, short seconds) throws UnknowFileException, UnsupportedVersionException, IOException {
        FileDataHolder data = new FileDataHolder();
        data.loaded = false;
        data.reset();

        PackageFileReader reader = new PackageFileReader();
        reader.open(file);

        MedHeader info = reader.getHeader();
        data.endTime = info.recordTime;
        data.startTime = info.userId;

        // Holds one type header per data type the file declares, looked up by the ids listed in
        // the header; parseDeviceInfo picks the ECG, acceleration and temperature entries out of
        // this array.
        ByteHeader[] typeInfos = new ByteHeader[info.dataTypeNum];
        for (int i = 0; i < info.dataTypeNum; i++) {
            typeInfos[i] = info.getTypeInfo(info.ids[i]);
        }
        data.deviceInfo = parseDeviceInfo(typeInfos);

        Log.i("FileDataHolder", "---readFile  start filename:" + file + " start:" + start + " seconds:" + seconds);

        MedFileApi.writeRange(reader, start, seconds, data);

        data.durationSeconds = data.samples.size() / data.deviceInfo.getSampleRate();
        data.averageHeartRate = averageHeartRate(data.heartRateRecords);
        data.loaded = true;

        return data.loaded ? data : null;
    }

    /**
     * Copies the list into an array and delegates to readFileListAt; a null or empty list gives
     * null without opening anything.
     */
    public static FileDataHolder readFileList(ArrayList<String> fileList, int readPoint, short seconds) throws UnknowFileException, UnsupportedVersionException, IOException {
        if (fileList == null)
            return null;

        if (fileList.isEmpty())
            return null;

        String[] list = new String[fileList.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = fileList.get(i);
        }

        return readFileListAt(list, readPoint, seconds);
    }

    /**
     * read appointed time file
     *
     * @param fileList 文件列表（多个文件组成的文件列表）
     * @param start    起始时间
     * @param seconds  时长，单位：秒
     * @return 时间范围内的数据，如果没有这样的选区，返回null
     * @throws UnknowFileException         读取文件的格式出错，不是未知的文件格式
     * @throws UnsupportedVersionException 文件格式是不支持的版本格式
     * @throws IOException                 读写文件IO错误
     */
    public static FileDataHolder readFileListAt(String[] fileList, int start, short seconds) throws UnknowFileException, UnsupportedVersionException, IOException {
        // Treats the files as one continuous recording in list order, with each file contributing
        // getSecondCount seconds, and treats start as a second offset into that whole. A negative
        // start gives null at once.
        if (start < 0)
            return null;

        int start_point = start;
        // end_point is the first second past the requested range on the combined timeline.
        long end_point = start + seconds;
        FileDataHolder data = new FileDataHolder();
        data.loaded = false;
        data.reset();

        // total_size is the number of seconds in all earlier non-null files, which is the
        // combined-timeline second where the current file begins; total_read counts the seconds
        // delivered so far.
        long total_size = 0;
        int total_read = 0;
        int fileNum = fileList.length;
        for (int i = 0; i < fileNum; i++) {
            String file = fileList[i];
            // Null entries are skipped before total_size is advanced, so they add no time to the
            // timeline.
            if (file == null)
                continue;

            PackageFileReader reader = new PackageFileReader();
            reader.open(file);

            short the_file_duration = reader.getSecondCount();

            // this size
            long this_total_size = total_size + the_file_duration;

            int the_read = 0;

            // A file is read only when the read position falls inside it. Example with two
            // 3600-second files, start 3590 and seconds 30: the first file covers 0 to 3599, so
            // reading starts at its second 3590, and because end_point 3620 passes its end only
            // the remaining 10 seconds are taken. The position then moves to 3600, which is second
            // 0 of the second file, and the remaining 20 seconds end inside that file.
            if (start_point >= total_size && start_point < this_total_size) {
                short thisStart = (short) (start_point - total_size);
                int thisSeconds = seconds - total_read;

                int fileRemainSize = the_file_duration - thisStart;

                // When the range reaches or passes this file's end, the rest of the file is taken;
                // otherwise only the seconds still owed are taken.
                if (end_point >= this_total_size) {
                    // include whole file
                    thisSeconds = (short) (fileRemainSize);
                } else {
                    // not include whole file
                    thisSeconds = (short) thisSeconds;
                }

                Log.i("FileDataHolder", "---readFileList---  fileIndex:" + i + ",thisStart:" + thisStart + ",thisSeconds:" + thisSeconds + ",size:" + the_file_duration);
                Log.i("FileDataHolder", "---readFileList---  readPoint:" + start_point + ",totalSize:" + total_size + ",thisEnd:" + this_total_size + ",end:" + end_point);
                MedFileApi.writeRange(reader, thisStart, (short) thisSeconds, data);
                the_read = thisSeconds;

                // After a whole-remainder read, advancing by the amount read makes start_point
                // equal this_total_size, which is the first second of the next file.
                start_point += the_read;
                total_read += the_read;
            }

            // Once enough seconds are read, the header and device settings are taken from the file
            // in which reading finished, so a range spanning files reports that last file's times.
            if (total_read >= seconds) {
                // enough and finished
                MedHeader info = reader.getHeader();
                data.endTime = info.recordTime;
                data.startTime = info.userId;

                ByteHeader[] typeInfos = new ByteHeader[info.dataTypeNum];
                for (int index = 0; index < info.dataTypeNum; index++) {
                    typeInfos[index] = info.getTypeInfo(info.ids[index]);
                }

                data.deviceInfo = parseDeviceInfo(typeInfos);
                data.durationSeconds = data.samples.size() / data.deviceInfo.getSampleRate();
                data.averageHeartRate = averageHeartRate(data.heartRateRecords);
                data.loaded = true;

                return data.loaded ? data : null;
            }

            total_size += the_file_duration;
        }

        // Reached when the list runs out before the requested seconds are read, for example when
        // start lies beyond the combined length; anything already read is discarded.
        return null;
    }

    /**
     * Only onSamples and onParams keep data; the other callbacks ignore what the parser sends.
     */
    @Override
    public void onMeasure(int ecg, int acc1, int acc2, int acc3, int temp) {
    }

    /**
     * Each call adds one sample point. The array is stored as passed, without a copy, and holds
     * one value per channel for that point.
     */
    @Override
    public void onSamples(short[] ecg) {
        samples.add(ecg);
    }

    @Override
    public void accept(short value) {
    }

    @Override
    public void onTriple(short ecgLead1, short ecgLead2, short ecgLead3) {
    }

    @Override
    public void onParams(EcgRecordFields fields) {
        heartRateRecords.add(fields);
    }

    @Override
    public void onEvent(EventEntry evt) {
    }

    /**
     * Decodes an EcgConfig from the file's type headers. Each header is classified by byte0: 0, 1
     * and 2 mark the ECG entry and select 1-, 3- or 8-channel ECG, while 21 and 22 mark the
     * acceleration and temperature entries. When several headers share a class, the later one
     * wins. Null entries are skipped, and without an ECG entry the result is null.
     */
    public static EcgConfig parseDeviceInfo(ByteHeader[] array) {
        if (array == null)
            return null;

        ByteHeader ecgType = null;
        ByteHeader tempBt = null;
        ByteHeader accBT = null;
        for (int i = 0; i < array.length; ++i) {
            ByteHeader typeInfo = array[i];
            if (typeInfo == null)
                continue;

            switch (typeInfo.byte0) {
                case 0:
                case 1:
                case 2:
                    ecgType = typeInfo;
                    break;
                case (byte) 21:
                    accBT = typeInfo;
                    break;
                case (byte) 22:
                    tempBt = typeInfo;
                    break;
                default:
                    break;
            }
        }

        if (ecgType == null) {
            return null;
        }

        int sample = 0;
        // byte2 is a rate code: 0 to 5 select 100, 128, 200, 256, 500 or 512 samples per second,
        // and any other value is used as the rate itself, so code 3 gives 256 and a value of 100
        // gives 100.
        switch (ecgType.byte2) {
            default:
                sample = ecgType.byte2;
                break;
            case 0:
                sample = 100;
                break;
            case 1:
                sample = 128;
                break;
            case 2:
                sample = 200;
                break;
            case 3:
                sample = 256;
                break;
            case 4:
                sample = 500;
                break;
            case 5:
                sample = 512;
                break;
        }

        int gain = ecgType.byte5;
        int unitcount = ecgType.byte3;
        int blockSize = ecgType.byte4;

        EcgConstant.ECG_TYPE ecg_t = null;
        switch (ecgType.byte0) {
            case 0:
                ecg_t = EcgConstant.ECG_TYPE.ECG_1;
                break;
            case 1:
                ecg_t = EcgConstant.ECG_TYPE.ECG_3;
                break;
            case 2:
                ecg_t = EcgConstant.ECG_TYPE.ECG_8;
                break;
            default:
                break;
        }

        // The auxiliary data type passed to the config is chosen from which of the two auxiliary
        // headers were present.
        boolean hasTBt = tempBt != null;
        boolean hasABt = accBT != null;

        EcgConstant.BTA_DATA_TYPE btaType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        if (hasTBt && hasABt) {
            btaType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        } else if (hasTBt && !hasABt) {
            btaType = EcgConstant.BTA_DATA_TYPE.BAT_ACC;
        } else if (!hasTBt && hasABt) {
            btaType = EcgConstant.BTA_DATA_TYPE.BAT_TEMP;
        } else {
            btaType = EcgConstant.BTA_DATA_TYPE.BAT;
        }

        int acc_scale = 0;
        if (hasABt) {
            acc_scale = accBT.byte2;
        }

        int temp_zero = 0;
        int temp_base = 0;

        if (hasTBt) {
            temp_zero = tempBt.byte2;
            temp_base = tempBt.byte3;
        }


        // The config carries the ECG type, the decoded sample rate and the chosen data type,
        // together with fixed values for the remaining arguments and device type A05.
        return new EcgConfig(ecg_t, sample, 200, btaType, 0, 0, DeviceType.DEVICE_TYPE.A05);
    }

    /**
     * Averages only positive heart rates and skips null records, summing in float and rounding
     * half up. For example, 72, 0 and 75 give (72 + 75) / 2 = 73.5, which is returned as 74.
     * Returns 0 for an empty list or when no rate is positive.
     */
    public static int averageHeartRate(ArrayList<EcgRecordFields> list) {
        float sum = 0;
        int meanCount = 0;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            EcgRecordFields rate = list.get(i);
            if (rate == null)
                continue;
            if (rate.heartRate > 0) {
                sum += rate.heartRate;
                ++meanCount;
            }
        }
        if (meanCount <= 0) {
            return 0;
        }
        return Math.round(sum / meanCount);
    }

    /**
     * get the ecg channels
     *
     * @return null : no any data
     */
    public short[][] getChannels() {
        if (samples.isEmpty())
            return null;

        EcgConstant.ECG_TYPE ecgType = deviceInfo.getEcgType();
        // Transposes the point-major list into one row per channel; for example, 6000 points of 3
        // values become a 3 x 6000 array.
        short[][] channelData = new short[EcgConstant.ECG_TYPE.getChannelNum(ecgType)][samples.size()];

        for (int i = 0; i < samples.size(); i++) {
            short[] group = samples.get(i);

            // Each 8-channel point is first expanded by computeTwelveLeadsWithBaseline with a
            // baseline of 2048, and the expanded group is what gets spread over the rows.
            if (ecgType == EcgConstant.ECG_TYPE.ECG_8) {
                group = EcgConstant.computeTwelveLeadsWithBaseline(group, (short) 2048);
            }

            // A null group leaves that column at zero in every row.
            if (group == null)
                continue;

            for (int wave = 0; wave < group.length; wave++) {
                channelData[wave][i] = group[wave];
            }
        }

        return channelData;
    }
}
