/*
 * Acts as both the writer and the reader of one ECG stream. Parser callbacks write each item into
 * a private 60000-slot DataStructBuffer, and every short array increments packageNum. Events are
 * stamped with the number of the latest array. The inherited loop, at 50 batches per second, reads
 * slots in order and hands each one to EcgProcessor. Replay is paced so that only as many data
 * arrays are passed on as the configured sample rate allows for the elapsed time. loadSourceId
 * should run before data arrives, because arrays are typed with sourceId.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.TypeInfoUtil;

import java.io.IOException;

/**
 * DataStructBuffer 数据服务处理线程。该服务处理线程使用DataStructBuffer作为缓冲， 并实现了组合事件监听器接口。
 * 这样，在通常情况下该线程能协调整个数据处理流程，而不需要其它组件的参数。
 * 
 * 
 */
public class DataServiceThread extends BufferReadThread implements Callbacks.CombinedListener {
                                                                            
    /**
     * Receives every replayed item; it also owns the separate cache returned by getSource.
     */
    private EcgProcessor publisher = new EcgProcessor();
    private DataStructBuffer dataStructBuffer = null;

    /**
     * Type code stored with each short array; until loadSourceId runs it is -1, which dispatch
     * ignores.
     */
    private byte sourceId = -1;
    private long startTime = 0;
    private long lastTickTime = 0;

    private int sampleRate = 200;

    private long sampleCount = 0;

    /**
     * Count of arrays written; non-array events reuse the current value so they sort with the
     * array before them.
     */
    private long packageNum = 0;

    public DataServiceThread() {
        super();
        setThreadName("DataServiceThread");
        setRate(50);
        // The reader's source is fixed to this buffer, and setSource below is a no-op so it cannot
        // be replaced.
        dataStructBuffer = new DataStructBuffer(60 * 1000);
        source = dataStructBuffer;
    }

    /**
     * Reloads the processor config before reading the configured ECG type, so both reflect the
     * same config.
     */
    public void loadSourceId() throws Exception {
        publisher.reloadConfig();
        sourceId = TypeInfoUtil.toEcgTypeCode(EcgConfig.getDefault().getEcgType());
    }

    public void clearPublisher() {
        publisher.loadSettings();
    }

    public SampleSource getSource() {
        return publisher.getCache();
    }

    public void setEventInfo(long eventTime, String code) {
        publisher.start(eventTime, code);
    }

    public void disconnect() {
        publisher.reset();
    }

    public void setListener(EcgProcessor.Listener listener) {
        publisher.setListener(listener);
    }

    public Callbacks.CombinedListener asListener() {
        return this;
    }

    @Override
    public void start() {
        // Sample rate and tick time are refreshed before super.start() so the first batch measures
        // from this moment.
        sampleRate = EcgConfig.getDefault().getSampleRate();
        sampleCount = 0;
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
        // reset() leaves this buffer and the publisher's disabled; a new session reads them again.
        dataStructBuffer.enable();
        ((DataStructBuffer) publisher.getCache()).enable();
        super.start();
        Log.d(DataServiceThread.class.getSimpleName(), "start----  name=" + threadName);
    }

    @Override
    public void readBatch() {
        // The returned count of dispatched arrays is not used; any shortfall is not carried to the
        // next batch.
        int num = computeSampleCount();
        processSamples(num);
    }

    /*
     * 按采样率计算自上次读取以来应处理的样本数
     */
    private int computeSampleCount() {
        // Converts elapsed time into a whole number of sample periods and moves lastTickTime
        // forward only by the time those periods used.
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastTickTime;

        // Integer milliseconds per sample: 200 Hz gives 5 ms, and 300 Hz truncates to 3 ms.
        long period = 1000 / sampleRate;//evenly distributed

        int num = (int) (timeDelta / period);
        // Keeps the leftover. Example: 23 ms at 5 ms per sample returns 4, and lastTickTime is set
        // 3 ms before now so those 3 ms count next time.
        lastTickTime = currentTime - (int) (timeDelta % period);

        return num;
    }

    /**
     * Reads forward from position until i data arrays have been dispatched; events met along the
     * way are dispatched without counting.
     */
    private int processSamples(int i) {
        int count = 0;
        while (count < i) {

            dataObject.clear();
            // dataObject was just cleared, so a disabled buffer, which returns -1 without filling
            // it, leaves it empty and stops the loop.
            long num = source.getTimestamp(position, dataObject);
            if (dataObject.isEmpty()) {
                break;
            }

            // An older number means the reader has reached stale slots ahead of the writer, so it
            // waits for new writes; equal numbers pass so events after an array still go out.
            if (num < bufferPosition.timestamp) {
                break;
            }

            boolean result = dispatch(dataObject);

            if (result) {
                count++;
            }

            bufferPosition.timestamp = num;
            position++;
            // Wraps at the buffer's capacity, matching how the writer wraps.
            if (position >= source.getCount()) {
                position = 0;
            }

            if (count >= i) {
                break;
            }
        }
        return count;
    }

    /**
     * Maps each type code to the matching processor callback and returns true only for short-array
     * data; unknown types, including -1 from an unset sourceId, are dropped.
     */
    private boolean dispatch(DataObject item) {
        boolean isData = false;
        switch (item.type) {
            case DataObject.TYPE_DATA_0:
            case DataObject.TYPE_DATA_1:
            case DataObject.TYPE_DATA_2:
                isData = true;
                short[] data = (short[]) (item.value);
                publisher.onShortArray(data);
                break;

            case DataObject.TYPE_PARAM_SHORT: {
                short code = (Short) (item.value);
                publisher.onInt((int) code);
                break;
            }
            case DataObject.TYPE_SHORT: {
                short v = (Short) (item.value);
                publisher.onShort(v);
                break;
            }

            case DataObject.TYPE_RESET:
                publisher.onDataComplete();
                break;
            case DataObject.TYPE_PARAM_BOOLEAN:
                publisher.onLeadOff(((Boolean) (item.value)).booleanValue());
                break;

            case DataObject.TYPE_SHORT_TRIPLE: {
                short[] value = (short[]) item.value;
                publisher.onShortTriple(value[0], value[1], value[2]);
                break;
            }
            case DataObject.TYPE_INT: {
                int[] value = (int[]) item.value;
                publisher.onEvent(value[0]);
                break;
            }
            case DataObject.TYPE_INT_FLAG: {
                int[] value = (int[]) item.value;
                publisher.onStatus(value[0]);
                break;
            }
            case DataObject.TYPE_FLAG:
                publisher.onPaceDetected(((Boolean) (item.value)).booleanValue());
                break;

            default:
                break;
        }

        return isData;
    }

    /**
     * Called when the worker thread finishes: restores defaults, clears and disables the buffer
     * and stops the processor; start() enables it again.
     */
    @Override
    protected void reset() throws IOException {
        super.reset();
        lastTickTime = 0;
        packageNum = 0;
        sampleRate = 200;
        startTime = 0;
        dataStructBuffer.reset();
        publisher.stop();

    }

    @Override
	public void onShortArray(short[] buf) {
        // Incremented before writing, so the first array is number 1 and follows the 0 left by
        // reset.
        packageNum++;
        dataStructBuffer.writeValue(packageNum, sourceId, buf);

    }

    @Override
	public void onInt(int code) {
        // Stored under TYPE_PARAM_SHORT, so the value is narrowed to a short and dispatch widens
        // it back.
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_PARAM_SHORT, new Short((short) code));
    }

    @Override
	public void onShort(short value) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_SHORT, new Short(value));
    }

    @Override
	public void onShortTriple(short arg0, short arg1, short arg2) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_SHORT_TRIPLE, new short[] { arg0, arg1, arg2 });
    }

    @Override
	public void onDataComplete() {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_RESET, null);
    }

    @Override
	public void onLeadOff(boolean state) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_PARAM_BOOLEAN, state);
    }

    @Override
	public void onSampleCount(int arg0) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_INT, new int[] { arg0 });
    }

    @Override
	public void onSkip(int arg0) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_INT_FLAG, new int[] { arg0 });
    }

    @Override
	public void onPaceDetected(boolean arg0) {
        dataStructBuffer.writeValue(packageNum, DataObject.TYPE_FLAG, arg0);
    }

    /**
     * Ignored so the reader always uses its own buffer.
     */
    @Override
    public void setSource(SampleSource source) {
    }
}
