/*
 * Reads a circular sample source, packs entries into typed packets and passes them to a
 * FileWriteControl that owns the files. Nothing is stored until an end-marker entry carrying a
 * RecordInfo arrives: it opens the record, or the next segment if one is open, and writes starting
 * state packets at offset 0. ECG, temperature and acceleration data wait in encoders and are
 * written together every sampleRate ECG samples, each block counting one second. Analysis results
 * and flag and mode changes are written at once, stamped in milliseconds from the segment start.
 * start builds the encoders from the default config; shutdown closes the file and clears state.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.TypeInfoUtil;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.MeasureEncoder;
import com.calnenex.file.io.PacketBuilder;
import com.calnenex.file.io.ParamEncoder;
import com.calnenex.file.io.SampleEncoder;
import com.calnenex.file.io.ShortEncoder;
import com.calnenex.file.io.TripleEncoder;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.test.EcgAnalyzer;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * 针对信号源的文件写入（适用于缓存信号源文件）
 *
 */
public class SignalRecorder extends BufferReadThread {

    /**
     * Counts constructions across all instances; the current count goes into each new thread name,
     * e.g. the third instance is named SignalRecorder:3.
     */
    public static long instanceCount = 0;

    /**
     * Header map built in start from the default config; an encoder below exists only if its key
     * is present.
     */
    private HashMap<String, ByteHeader> typeInfoMap;
    private SampleEncoder ecgWriter;
    private TripleEncoder accelerateWriter;
    private ShortEncoder temperatureWriter;

    private ParamEncoder ecgAnalysisWriter;
    private MeasureEncoder accelerateAnalysisWriter;

    /**
     * Owns the open record, its segment files and the listener; every packet goes through its
     * onWrite.
     */
    private FileWriteControl fileControl = new FileWriteControl();

    /**
     * Both the block size and the per-sample period of 1000 / sampleRate ms come from this value,
     * e.g. 200 gives 5 ms.
     */
    private int sampleRate = 200;//采样率
    private int sampleCount = 0;//采样个数，用于确定1秒种数据写入文件
    /**
     * Only flushWriters and reset clear it, so it counts ECG samples since the current segment
     * started and sets the offsets of event packets.
     */
    private int secondSampleCount = 0;//当前定长记录间隔时间内的总样本数
    private short channelCode = 0;//当前通道

    /**
     * Last flag value; it is also written at offset 0 at the start of every new segment.
     */
    private boolean flagValue = false;//导联状态
    /**
     * Sent as a byte only in the starting packets written when no record was open.
     */
    private int statusCode = 0;//状态码
    /**
     * Last mode code, written in each segment's starting packets.
     */
    private int mode = 2;//工作模式
    /**
     * Last worn state sent; a change seen on an ECG entry writes a new boolean packet.
     */
    private boolean wornState = false;
    private RecordMark lastMark = null;

    private boolean firstRun = true;

    private long lastTimestamp = 0;

    public SignalRecorder() {
        instanceCount++;
        setThreadName(SignalRecorder.class.getSimpleName() + ":" + instanceCount);
        setRate(1);
    }

    public void setListener(RecordListener listener){
        this.fileControl.setListener(listener);
    }

    /**
     * 关闭时必须调用
     * @throws IOException
     */
    public void shutdown() throws IOException {
        // Used on close so the file is finished: stop comes first, then reset closes the record
        // and clears the state.
        stop();
        reset();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        Log.d(SignalRecorder.class.getSimpleName(), "stop--" + instanceCount);
    }

    @Override
    protected void reset() throws IOException {
        super.reset();
        // The shared analyzer is told the recording ended before the file is closed.
        EcgAnalyzer.getInstance().notifyEnd();
        // A failed close is only printed, so the fields below are reset even when closing fails.
        try {
            fileControl.onClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
        firstRun = true;
        typeInfoMap = null;
        ecgWriter = null;
        accelerateWriter = null;
        temperatureWriter = null;
        ecgAnalysisWriter = null;
        sampleRate = 200;
        sampleCount = 0;
        channelCode = 0;

        secondSampleCount = 0;

        flagValue = false;
        statusCode = 0;
        mode = 2;
        wornState = false;
    }

    @Override
    public synchronized void start() {

        Log.d(SignalRecorder.class.getSimpleName(), "start--" + instanceCount);
        // A start call while already running changes nothing.
        if (running)
            return;

        firstRun = true;

        // Settings come from EcgConfig.getDefault(), the same fallback FileWriteControl uses for
        // its headers when no config was set.
        EcgConfig ecgConfig = EcgConfig.getDefault();
        sampleRate = ecgConfig.getSampleRate();

        typeInfoMap = TypeInfoUtil.buildTypeInfoFromCollector(ecgConfig);
        ByteHeader header = typeInfoMap.get("KEY_TYPE_INFO_ECG");
        // Each encoder is created only when its type appears in the header map, so later null
        // checks skip absent types.
        if (header != null)
            ecgWriter = new SampleEncoder(header.byte0);

        if (typeInfoMap.get("KEY_TYPE_INFO_ECG_ANALYSIS") != null)
            ecgAnalysisWriter = new ParamEncoder();
        if (typeInfoMap.get("KEY_TYPE_INFO_ACCELERATE") != null)
            accelerateWriter = new TripleEncoder();
        if (typeInfoMap.get("KEY_TYPE_INFO_ACCELERATE_ANALYSIS") != null)
            accelerateAnalysisWriter = new MeasureEncoder();
        if (typeInfoMap.get("KEY_TYPE_INFO_TEMPERATURE") != null)
            temperatureWriter = new ShortEncoder();

        // Counters and encoders are set before super.start is called.
        sampleCount = 0;
        super.start();
    }

    @Override
    public void readBatch() {
        // One batch takes up to one second of ECG samples, e.g. 200 at 200 Hz; non-ECG entries are
        // handled without counting.
        int minWriteAmount = sampleRate;
        try {
            writeSamples(minWriteAmount);
        }
        catch (IOException ex)
        {
            // I/O errors reach the listener through fileControl.onError, and the rest of the batch
            // is skipped.
            ex.printStackTrace();
            fileControl.onError(ex);
        }
    }

    private int writeSamples(int amount) throws IOException {
        int total = 0;

        // Unlike RecordingThread, the loop does not check isRunning; it stops on an empty entry or
        // on an entry older than the last one consumed, leaving position on it for the next batch.
        while (total < amount) {
            dataObject.clear();
            long time = this.source.getTimestamp(position, dataObject);
            if (dataObject.isEmpty())
                break;

            if (time < bufferPosition.timestamp)
                break;

            if (this.handleSample(dataObject)){
                total++;
            }

            bufferPosition.timestamp = time;
            position++;
            // Position wraps to 0 at the end of the circular buffer.
            if (position >= this.source.getCount())
                position = 0;

            if (total >= amount)
                break;
        }

        return total;
    }



    private boolean handleSample(DataObject dObj) throws IOException{
        int type = dObj.type;
        // While no record is open, every entry except an end-marker is consumed and dropped.
        if (fileControl.isOpen()) {
            if (dObj.isEnd()) {

                // Counters are cleared before onRecord, so offsets in the new segment start from
                // 0.
                this.flushWriters();
                RecordInfo ecgInfo = (RecordInfo) dObj.value;
                // With a record open this rolls over to the next segment, and the RecordInfo
                // carried by the entry is not used.
                fileControl.onRecord(ecgInfo);
                // getSession returns the writer createRecord just installed; its main path goes to
                // the analyzer.
                EcgAnalyzer.getInstance().onMessage(fileControl.getSession().getMainPath());

                // A sample rate of 0 or less gives period 0 and skips the starting packets.
                float period = this.sampleRate > 0 ? 1000.0f / this.sampleRate : 0;
                if (period > 0) {
                    this.wornState = SdkHelper.getInstance().isLowPassFilter();
                    PacketBuilder builder = new PacketBuilder();
                    // Starting packets, all at offset 0: worn state, current date and time, flag
                    // and mode.
                    builder.writeBoolean(0, this.wornState);
                    writeData(builder.getType(), builder.toPacket());
                    Date dat = new Date();
                    // The year keeps its last two digits and the month becomes 1 to 12, since Date
                    // counts years from 1900 and months from 0.
                    builder.writeDateTime(0,
                            (byte) ((dat.getYear() + 1900) % 100),
                            (byte) (dat.getMonth() + 1),
                            (byte) dat.getDate(),
                            (byte) dat.getHours(),
                            (byte) dat.getMinutes(),
                            (byte) dat.getSeconds());
                    writeData(builder.getType(), builder.toPacket());

                    builder.writeFlag(0, this.flagValue);
                    writeData(builder.getType(), builder.toPacket());
                    builder.writeCode(0, (byte) this.mode);
                    writeData(builder.getType(), builder.toPacket());

                }

                // An end-marker never counts toward the batch.
                return false;
            }
            switch (type) {
                // 数据完成
                case -16777214:
                    fileControl.onDataComplete();
                    break;
                // ECG 数据
                case 0:
                case 1:
                case 2:
                    if (ecgWriter != null)
                    {
                        if (dObj.value instanceof short[]) {
                            short[] val = (short[]) dObj.value;

                            // Each sample is shifted up by 2048 into a new array, e.g. -100
                            // becomes 1948.
                            short[] newVal = new short[val.length];
                            for (int i = 0; i < newVal.length; i++) {
                                newVal[i] = (short) (val[i] + 2048);
                            }
                            ecgWriter.writeSamples(newVal);

                            this.sampleCount++;
                            this.secondSampleCount++;

                            // Every sampleRate samples, e.g. 200 at 200 Hz, all encoders are
                            // written as one block and fileControl counts one second.
                            if (this.sampleCount >= this.sampleRate) {
                                saveBlocks();
                                this.sampleCount = 0;
                            }
                        }

                        // A worn-state change is written at once with offset 0, not at the
                        // sample's offset.
                        boolean state = SdkHelper.getInstance().isLowPassFilter();
                        if (this.wornState != state) {

                            this.wornState = state;
                            PacketBuilder builder = new PacketBuilder();
                            builder.writeBoolean(0, this.wornState);
                            writeData(builder.getType(), builder.toPacket());
                        }
                    }
                    // ECG entries count toward the batch even when there is no ECG encoder or the
                    // payload is not a short array.
                    return true;
                // 通道
                case 250:
                    int[] channelCodes = (int[]) dObj.value;
                    this.channelCode = (short) channelCodes[0];
                    break;
                // 心电分析结果
                case 23:
                    if (ecgAnalysisWriter != null) {
                        if (dObj.value instanceof EcgResult) {
                            EcgResult ecgvalue = (EcgResult) dObj.value;

                            // secondSampleCount is the sample position within the segment where
                            // the result arrived; buildEcgRecord moves it back to the result's
                            // start.
                            EcgRecordFields fields = buildEcgRecord(secondSampleCount, ecgvalue);
                            ecgAnalysisWriter.writeParams(fields);

                            // The analyzer gets the raw result; the file gets the adjusted copy.
                            EcgAnalyzer.getInstance().onEcgResult(ecgvalue);

                            // Analysis packets are written right away instead of waiting for the
                            // next block.
                            byte[] data = ecgAnalysisWriter.toPacket();
                            writeData(ecgAnalysisWriter.getType(), data);
                         }
                    }

                    break;
                // 加速度分析结果
                case 25:
                    if (accelerateAnalysisWriter != null && dObj.value instanceof double[]) {

                        double[] val = (double[]) dObj.value;
                        // The first five values are truncated to int, so the array needs at least
                        // five elements.
                        accelerateAnalysisWriter.writeMeasure((int) (val[0]),
                                (int) (val[1]),
                                (int) (val[2]),
                                (int) (val[3]),
                                (int) (val[4]));
                        this.writeData(accelerateAnalysisWriter.getType(), accelerateAnalysisWriter.toPacket());
                    }

                    break;

                // 导联状态
                case -16777213:
                    if (dObj.value instanceof Boolean) {
                        Boolean val = (Boolean) dObj.value;
                        // Kept for the starting packets of the next segment and written now at the
                        // sample offset, e.g. 1000 samples at 200 Hz is 5000 ms.
                        this.flagValue = val;
                        float period = this.sampleRate > 0 ? 1000.0f / this.sampleRate : 0;
                        if (period > 0) {
                            PacketBuilder builder = new PacketBuilder();
                            builder.writeFlag((int) (this.secondSampleCount * period), this.flagValue);
                            writeData(builder.getType(), builder.toPacket());
                        }
                    }
                    break;

                // 工作模式
                case 253:
                    int[] modeCodes = (int[]) dObj.value;
                    // Stored for the starting packets of later segments and written now at the
                    // current millisecond offset.
                    this.mode = modeCodes[0];

                    float period = this.sampleRate > 0 ? 1000.0f / this.sampleRate : 0;
                    if (period > 0) {
                        PacketBuilder builder = new PacketBuilder();
                        builder.writeCode((int) (this.secondSampleCount * period), (byte) this.mode);
                        writeData(builder.getType(), builder.toPacket());
                    }
                    break;
                // 温度
                case 21:
                    if (temperatureWriter!=null)
                    {
                        if (dObj.value instanceof Short) {
                            Short val = (Short) dObj.value;
                            // Temperature waits in its encoder until the next block.
                            temperatureWriter.writeShort(val);
                        }
                    }
                    break;
                // 加速度
                case 22:
                    // Raw acceleration is kept only in debug mode, the same condition
                    // FileWriteControl uses to add its header; only the first three values are
                    // used.
                    if (SdkHelper.debugMode) {
                        if (accelerateWriter != null) {

                            if (dObj.value instanceof short[]) {
                                short[] val = (short[]) dObj.value;
                                accelerateWriter.writeTriple(val[0], val[1], val[2]);
                            }

                        }
                    }
                    break;
            }
        } else {

            if (dObj.isEnd()) {
                this.flushWriters();
                RecordInfo ecgInfo = (RecordInfo) dObj.value;
                // With no record open this creates the record and its first segment, from the
                // entry's RecordInfo or a generated one when it is null.
                fileControl.onRecord(ecgInfo);
                EcgAnalyzer.getInstance().onMessage(fileControl.getSession().getMainPath());

                float period = this.sampleRate > 0 ? 1000.0f / this.sampleRate : 0;
                if (period > 0) {

                    // Unlike the open branch, the worn packet uses the freshly read state
                    // directly; both leave wornState equal to it.
                    boolean state = SdkHelper.getInstance().isLowPassFilter();
                    if (state != this.wornState) {
                        this.wornState = state;
                    }

                    PacketBuilder builder = new PacketBuilder();
                    builder.writeBoolean(0, state);
                    writeData(builder.getType(), builder.toPacket());
                    Date dat = new Date();
                    builder.writeDateTime(0,
                            (byte) ((dat.getYear() + 1900) % 100),
                            (byte) (dat.getMonth() + 1),
                            (byte) dat.getDate(),
                            (byte) dat.getHours(),
                            (byte) dat.getMinutes(),
                            (byte) dat.getSeconds());
                    writeData(builder.getType(), builder.toPacket());

                    builder.writeFlag(0, this.flagValue);
                    writeData(builder.getType(), builder.toPacket());
                    // Only this branch adds the status byte to the starting packets.
                    builder.writeByte(0, (byte) this.statusCode);
                    writeData(builder.getType(), builder.toPacket());
                    builder.writeCode(0, (byte) this.mode);
                    writeData(builder.getType(), builder.toPacket());
                }

                return false;
            }
        }
        return false;
    }


    /**
     * Builds the record sent to the analysis writer. The sample index is moved back to the
     * result's start (its R peak, recordFields.offset samples before the result), and the time is
     * derived from it, for example 1000 samples at 200 Hz gives 5000 ms.
     */
    private EcgRecordFields buildEcgRecord(int sampleIndex, EcgResult dat) {
        EcgRecordFields ret = new EcgRecordFields();

        long start = dat.recordFields.offset;

        // A result whose offset exceeds the current count gives a negative index, e.g. count 150
        // and offset 200 give -50 samples and -250 ms at 200 Hz.
        sampleIndex = sampleIndex - (int) start;

        float period = this.sampleRate > 0 ? 1000.0f / this.sampleRate : 0;

        ret.sampleIndex = sampleIndex;
        ret.timestamp = (int) (sampleIndex * period);

        // The remaining fields are copied unchanged.
        ret.baseTime = dat.recordFields.baseTime;
        ret.heartRate = dat.recordFields.heartRate;
        ret.prInterval = dat.recordFields.prInterval;
        ret.qtInterval = dat.recordFields.qtInterval;
        ret.label = dat.recordFields.label;
        ret.qrsWidth = dat.recordFields.qrsWidth;
        ret.ready = dat.recordFields.ready;
        ret.paused = dat.recordFields.paused;
        ret.samples = dat.recordFields.samples;
        ret.rhythmCode = dat.recordFields.rhythmCode;
        ret.beatCount = dat.recordFields.beatCount;
        ret.maxValue = dat.recordFields.maxValue;
        ret.minValue = dat.recordFields.minValue;
        ret.amplitude6 = dat.recordFields.amplitude6;
        ret.duration = dat.recordFields.duration;
        ret.flags = dat.recordFields.flags;
        ret.status = dat.recordFields.status;
        ret.level = dat.recordFields.level;
        ret.kind = dat.recordFields.kind;
        ret.kind = dat.recordFields.kind;
        ret.extra = dat.recordFields.extra;

        return ret;
    }

    /**
     * Called when a new segment starts; the packets built here are not written, and both counters
     * restart at 0.
     */
    private void flushWriters() {
        if (ecgWriter != null)
            ecgWriter.toPacket();
        if (accelerateWriter != null)
            accelerateWriter.toPacket();
        if (temperatureWriter != null)
            temperatureWriter.toPacket();

        if (ecgAnalysisWriter != null)
            ecgAnalysisWriter.toPacket();
        if (accelerateAnalysisWriter != null)
            accelerateAnalysisWriter.toPacket();

        sampleCount = 0;
        secondSampleCount = 0;
    }

    /**
     * Writes the encoder packets in a fixed order (ECG, acceleration, temperature, ECG analysis,
     * acceleration analysis) and then ends the block; a type without an encoder is skipped.
     */
    private void saveBlocks() throws IOException {
        if (ecgWriter != null) {
            byte[] data = ecgWriter.toPacket();
            this.writeData(ecgWriter.getType(), data);
        }
        if (accelerateWriter != null) {
            byte[] data = accelerateWriter.toPacket();
            this.writeData(accelerateWriter.getType(), data);
        }
        if (temperatureWriter != null) {
            byte[] data = temperatureWriter.toPacket();
            this.writeData(temperatureWriter.getType(), data);
        }
        if (ecgAnalysisWriter != null) {
            byte[] data = ecgAnalysisWriter.toPacket();
            this.writeData(ecgAnalysisWriter.getType(), data);
        }
        if (accelerateAnalysisWriter != null) {
            byte[] data = accelerateAnalysisWriter.toPacket();
            this.writeData(accelerateAnalysisWriter.getType(), data);
        }

        finishBlock();
    }

    private void finishBlock() throws IOException {
        // onOpen flushes the writer, reports progress and counts one second for both the segment
        // and the record.
        fileControl.onOpen();
    }

    private void writeData(int idx, byte[] data) throws IOException {
        // Null packets are skipped; anything else is dropped by onWrite unless a record is open.
        if(data != null){
            fileControl.onWrite(idx, data);
        }
    }
}
