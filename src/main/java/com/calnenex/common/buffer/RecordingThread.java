/*
 * Reads entries from a circular sample source in batches and passes each one, by its type code, to
 * a SampleFileWriter built from the given record info and config. readBatch asks writeSamples for
 * one writer batch of ECG entries. handleSample routes each entry and reports whether it was ECG,
 * the only kind counted toward a batch. With a split interval set, the thread stops itself once
 * that many batches of ECG entries have been handled, and finish closes the writer. I/O errors
 * from a batch are caught and passed to the listener.
 */
package com.calnenex.common.buffer;

import com.calnenex.common.EcgConfig;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.SampleFileWriter;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.test.EcgAnalyzer;

import java.io.IOException;

public class RecordingThread extends BufferReadThread {

    private SampleFileWriter fileWriter;
    /**
     * ECG entries handled since start; compared with splitLimit.
     */
    private long sampleCount = 0;
    /**
     * Batches per split; 0 or less turns splitting off.
     */
    private long splitInterval = 0;
    /**
     * ECG entries allowed before the thread stops itself: splitInterval times the writer's batch
     * size.
     */
    private long splitLimit = 0;
    private RecordListener listener;

    /**
     * Last worn state passed to the writer; it starts true, so the first ECG entry read while
     * isLowPassFilter returns false sends setWorn(false).
     */
    private boolean lastWorn = true;

    public RecordingThread(RecordInfo info, EcgConfig config, RecordListener listener) {
        setThreadName("RecordThread");
        setRate(2);
        this.listener = listener;
        this.fileWriter = new SampleFileWriter(info, config, listener);
    }

    /**
     * A value of 0 or less turns splitting off but keeps any earlier splitLimit; e.g. interval 10
     * with a batch size of 200 stops after 2000 ECG entries.
     */
    public void setSplitInterval(int interval) {
        this.splitInterval = interval;
        if (this.splitInterval > 0)
            this.splitLimit = this.splitInterval * this.fileWriter.getBatchSize();
    }

    @Override
    public synchronized void start() {
        super.start();
        // The split count restarts with each start.
        this.sampleCount = 0;
    }

    @Override
    public void readBatch() {
        // One call tries to take a full writer batch of ECG entries; other types pass through
        // without counting.
        int minWriteAmount = fileWriter.getBatchSize();
        try {
            writeSamples(minWriteAmount);
        } catch (IOException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }
    }

    private int writeSamples(int amount) throws IOException {
        int total = 0;

        // Stops when the thread is no longer running, when the source has no entry at position, or
        // at an entry older than the last one consumed; in the last two cases position is not
        // advanced, so the next batch starts at that same entry.
        while (isRunning() && total < amount) {
            dataObject.clear();
            long time = this.source.getTimestamp(position, dataObject);
            if (dataObject.isEmpty())
                break;

            if (time < bufferPosition.timestamp)
                break;

            if (this.handleSample(dataObject)) {
                total++;
            }

            // This entry's time is kept so the next one must not be older, then position moves on
            // and wraps to 0 at the end of the buffer.
            bufferPosition.timestamp = time;
            position++;

            if (position >= this.source.getCount())
                position = 0;

            if (total >= amount)
                break;
        }

        return total;
    }

    private boolean handleSample(DataObject dObj) throws IOException {
        int type = dObj.type;
        // Each case forwards its payload only when it has the expected type and the writer has not
        // been cleared by finish; only the ECG cases return true.
        switch (type) {
            // 温度
            case 21:
                if (dObj.value instanceof Short) {
                    Short val = (Short) dObj.value;
                    if (this.fileWriter != null)
                        this.fileWriter.writeShort(val);
                }
                break;
            // 加速度
            case 22:
                // Raw acceleration is written only in debug mode.
                if (SdkHelper.debugMode) {
                    if (dObj.value instanceof short[]) {
                        short[] val = (short[]) dObj.value;
                        if (this.fileWriter != null)
                            this.fileWriter.writeTriple(val);
                    }
                }
                break;
            case -16777216:
                break;
            // 数据完成
            case -16777214:
                if (this.fileWriter != null)
                    this.fileWriter.onDataComplete();
                break;
            // ECG 数据
            case 0:
            case 1:
            case 2:
                if (dObj.value instanceof short[]) {
                    short[] val = (short[]) dObj.value;

                    // Each ECG value is shifted up by 2048 into a new array, e.g. -100 becomes
                    // 1948, and the source's array is left unchanged.
                    short[] newVal = new short[val.length];
                    for (int i = 0; i < newVal.length; i++) {
                        newVal[i] = (short) (val[i] + 2048);
                    }
                    if (this.fileWriter != null)
                        this.fileWriter.writeSamples(newVal);
                }
                // The worn state is checked after every ECG entry and sent to the writer only when
                // it changes.
                boolean state = SdkHelper.getInstance().isLowPassFilter();
                if (this.lastWorn != state) {

                    this.lastWorn = state;
                    if (this.fileWriter != null)
                        this.fileWriter.setWorn(this.lastWorn);
                }

                // Counted even when the payload is not a short array.
                sampleCount++;
                if (splitInterval > 0 && sampleCount >= splitLimit) {
                    this.stop();
                }

                return true;
            // 通道
            case 252:
                // Only the first element of the channel code array is used, narrowed to a byte.
                int[] channelCodes = (int[]) dObj.value;
                if (this.fileWriter != null)
                    this.fileWriter.setChannelCode((byte) channelCodes[0]);
                break;
            // 心电分析结果
            case 23:
                if (dObj.value instanceof EcgResult) {
                    EcgResult ecgvalue = (EcgResult) dObj.value;
                    // ECG analysis results also go to the shared EcgAnalyzer instance before being
                    // written.
                    EcgAnalyzer.getInstance().onEcgResult(ecgvalue);
                    if (this.fileWriter != null)
                        this.fileWriter.writeResult(ecgvalue);
                }
                break;
            // 加速度分析结果
            case 25:
                if (dObj.value instanceof double[]) {
                    double[] val = (double[]) dObj.value;
                    if (this.fileWriter != null)
                        this.fileWriter.writeMeasure(val);
                }
                break;
            // 导联状态
            case -16777213:
                if (dObj.value instanceof Boolean) {
                    Boolean val = (Boolean) dObj.value;
                    if (this.fileWriter != null)
                        this.fileWriter.setFlag(val);
                }
                break;
            // 工作模式
            case 253:
                int[] modeCodes = (int[]) dObj.value;
                if (this.fileWriter != null)
                    this.fileWriter.setMode((byte) modeCodes[0]);
                break;
        }
        return false;
    }

    @Override
    public synchronized void finish() throws IOException {
        super.finish();
        // The writer is closed once and cleared; later entries skip it through the null checks in
        // handleSample.
        if (this.fileWriter != null) {
            this.fileWriter.close();
            this.fileWriter = null;
        }
    }
}
