/*
 * Reads one file at a time from a multi-file ECG record and turns it into drawable data. The
 * constructor reads the chosen file's header to work out the lead type, sample rate, gain and
 * whether acceleration and temperature channels exist, then closes the file. flushData resets the
 * per-sample holders and rereads the file; the parser callbacks onSamples, onTriple and accept
 * fill those holders. It then passes each stored ECG sample array to an EcgPixelPackager, and
 * onPixelData appends pixel data to an EcgPackageBuffer that the drawing code reads. Header
 * timestamps of the current file and its neighbours are cached by file index. Event lookups scan a
 * marker list under eventLock and compare each event's sample count, converted to seconds, with a
 * window derived from pixel positions.
 */
package com.calnenex.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.Log;

import com.calnenex.acclib.AccConstant;
import com.calnenex.acclib.MotionDetector;
import com.calnenex.common.DeviceType;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.file.EcgFileParser;
import com.calnenex.file.MedHeader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Acts as the EcgPixelSource for its own packager, supplying the sample rate, channel count and
 * samples per pixel, and receiving the packaged output in onPixelData.
 */
public class EcgRecordReader extends EcgFileParser implements EcgPixelPackager.EcgPixelSource{
    /**
     * Span in seconds that flushData sizes the holders for: at 256 Hz the ECG holder gets 256 × 60
     * = 15360 slots.
     */
    public static final int DEFAULT_BLOCK_SECONDS = 60;
    /**
     * strftime-style pattern passed to android.text.format.Time.format by formatTimeAt.
     */
    public static final String TIME_FORMAT = "%Y/%m/%d %H:%M:%S";

    /**
     * Holds the channel values of one sample instant, as stored by onSamples after the 2048 offset
     * and any twelve-lead expansion.
     */
    public static class EcgBlock {
        public short[] samples = null;
    }

    EcgData record;

    long recordStartTime;
    int blockSeconds = DEFAULT_BLOCK_SECONDS;
    /**
     * One slot per sample instant, not per second; onSamples fills it in order, and feedBlocks
     * skips slots whose samples stay null.
     */
    EcgBlock[] ecgBlocks;
    FloatTriple[] accSamples;//加速度
    ScreenGeometry screen;

    /**
     * ecgBlockCount is raised each time ecgSampleCount reaches a multiple of the sample rate;
     * ecgSampleCount is the next free ecgBlocks slot.
     */
    int ecgBlockCount = 0;
    int ecgSampleCount = 0;

    EcgPixelPackager dispatcher;


    private int currentIndex;
    EcgConstant.ECG_TYPE ecgType;

    boolean hasAcc;
    boolean hasTemp;
    boolean hasEcg;
    EcgConstant.BTA_DATA_TYPE dataType;

    /**
     * accStride comes from the temperature channel's sample-rate index and is used as the number
     * of temperature values per point; accGroupSize comes from the acceleration channel's index
     * and is used as the number of triples per second.
     */
    int accStride = 1;
    int accGroupSize = 1;

    ParamHolder[] tempSamples;//温度
    EcgConfig deviceInfo;

    /**
     * Stays 0.0 unless the header has an acceleration channel; onTriple passes it to
     * MotionDetector.scaleCount for every axis.
     */
    float tempScale = 0.0f;
    /**
     * Changed only by scrollBack, in steps of 30 or reset to the block length.
     */
    long scrollOffset = 0;
    long timeOffset = 0;//在本次汇总时，当前帧的起始时间 偏移量

    EcgWaveDrawer displayState;
    int channelNum;
    EcgDisplayInfo renderer;
    long lastOffset = 0;


    /**
     * Marker events, always read while holding eventLock; the search methods hand out copies made
     * with the EcgMarkEvent copy constructor instead of the stored instances.
     */
    LinkedList<EcgMarkEvent> events = null;
    Object eventLock = new Object();
    Object dataLock = new Object();

    /**
     * All cache time
     */
    Hashtable<Integer, Long> timeCache = new Hashtable<Integer, Long>();


    int accCount = 0;
    int tempCount = 0;

    /**
     * flag set while data is being loaded
     */
    public boolean loading = false;

    RangeChangeListener listener;

    public void setListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With no files it logs and returns before any header is read, so deviceInfo, renderer,
     * dispatcher and the holders stay null. Otherwise the file is opened only to read its header,
     * closed, and then reread by flushData at the end.
     */
    public EcgRecordReader(EcgData ecgSegment, int index, IndexCallback eventlistener)
            throws IOException, UnknowFileException,
            UnsupportedVersionException {
        this.record = ecgSegment;
        screen = ScreenGeometry.getInstance();

        int ii = record.getFileCount();
        if (ii <= 0) {
            Log.d("EcgBlockPanel", "record.name:" + record.name + ",filenum=" + ii);
            return;
        }
        int recordLenght = ii -1 ;

        // -1 or any index past the end selects the last file: with 3 files, an index of 7 becomes
        // 2.
        if (index == -1) {
            currentIndex = recordLenght;
        } else if (index > recordLenght) {
            currentIndex = recordLenght;
        }else {
            currentIndex = index;
        }

        openFile(currentIndex);

        MedHeader header = getPackageReader().getHeader();
        Long time = header.recordTime;
        // currentTime is the base time that formatTimeAt adds offsets to; readFileData replaces it
        // with each file's header time.
        currentTime = header.recordTime;
        timeCache.put(currentIndex, time);
        Log.v(getClass().getSimpleName(), header.toString());
        byte[] ids = header.ids;

        EcgConstant.ECG_TYPE ecgtype = null;
        byte ecgId = -1;
        byte accId = -1;
        byte tempId = -1;
        byte groupId = -1;

        int ecgIndex = -1;
        int accIndex = -1;
        int tempIndex = -1;

        // The position of each id is that channel's index into header.samples, gains and
        // precisions. Ids 0, 1 and 2 select one-, three- or eight-lead ECG, 22 acceleration, 21
        // temperature and 23 group; a later matching id overwrites an earlier one.
        for (int i = 0; i < ids.length; i++) {
            byte b = ids[i];
            switch (b) {
                case 0:
                    ecgId = ids[i];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_1;
                    ecgIndex = i;
                    break;
                case 1:
                    ecgId = ids[i];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_3;
                    ecgIndex = i;
                    break;
                case 2:
                    ecgId = ids[i];
                    ecgtype = EcgConstant.ECG_TYPE.ECG_8;
                    ecgIndex = i;
                    break;

                case 22:
                    accId = ids[i];
                    accIndex = i;
                    break;

                case 21:
                    tempId = ids[i];
                    tempIndex = i;
                    break;

                case 23:
                    groupId = ids[i];
                    break;
            }

        }

        ecgType = ecgtype;

        int samplesidx = header.samples[ecgIndex];
        int gainidx = header.gains[ecgIndex];

        // an unknown sample-rate index is kept as the raw value
        int samples = samplesidx;
        // Header sample-rate index to samples per second, for example index 3 gives 256 Hz.
        switch (samplesidx) {
            case 0:
                samples = 100;
                break;

            case 1:
                samples = 128;
                break;

            case 2:
                samples = 200;
                break;

            case 3:
                samples = 256;
                break;

            case 4:
                samples = 500;
                break;

            case 5:
                samples = 510;
                break;
        }

        // Gain is 200 only for gain index 1; every other index gives 1.
        int gain = 200;
        if (gainidx != 1) {
            gain = 1;
        }

        hasAcc = accId != -1;
        hasTemp = tempId != -1;
        hasEcg = ecgId != -1;


        // The data type encodes which auxiliary channels exist: both give BAT_TEMP_ACC, and
        // neither gives plain BAT.
        EcgConstant.BTA_DATA_TYPE type = EcgConstant.BTA_DATA_TYPE.BAT;
        if (hasAcc && hasTemp) {
            type = EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC;
        } else if (hasAcc && !hasTemp) {
            type = EcgConstant.BTA_DATA_TYPE.BAT_ACC;

        } else if (!hasAcc && hasTemp) {
            type = EcgConstant.BTA_DATA_TYPE.BAT_TEMP;
        } else {
            type = EcgConstant.BTA_DATA_TYPE.BAT;
        }

        this.dataType = type;


        // A temperature sample-rate index of 1 makes each point span 5 temperature values, so with
        // 60-second blocks the temperature holder gets 300 slots instead of 60.
        if (hasTemp) {
            int accsamplids = header.samples[tempIndex];
            if (accsamplids == 1) {
                this.accStride = 5;
            } else {
                this.accStride = 1;
            }
        }

        // A sample-rate index of 1 means 5 triples per second, so the acceleration holder gets 5 ×
        // 60 = 300 slots.
        if (hasAcc) {
            int accsamplids = header.samples[accIndex];
            if (accsamplids == 1) {
                this.accGroupSize = 5;
            } else {
                this.accGroupSize = 1;
            }

            int accgainids = header.precisions[accIndex];
            // Precision index 1 sets the acceleration scale to 3.9e-3, otherwise 0.0, which
            // onTriple passes to MotionDetector.scaleCount.
            if (accgainids == 1) {
                this.tempScale = 3.9e-3f;
            } else {
                this.tempScale = 0.0f;
            }
        }

        // A non-zero header record time selects A04; a zero time selects A05.
        DeviceType.DEVICE_TYPE deviceType = header.recordTime != 0 ? DeviceType.DEVICE_TYPE.A04 : DeviceType.DEVICE_TYPE.A05;

        deviceInfo = new EcgConfig(ecgtype, samples, gain, type, 0, 0, deviceType);

        try {
            // Releases the header file; readFileData reopens the same index inside flushData.
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The order matters: the renderer needs deviceInfo and displayState, refreshUnitLabels
        // reads the renderer, and the dispatcher must exist before flushData because feedBlocks
        // calls it.
        displayState = new EcgWaveDrawer();
        channelNum = EcgConstant.ECG_TYPE.getChannelNum(ecgType);
        renderer = new EcgDisplayInfo(screen, deviceInfo, displayState);

        syncDataLock();
        refreshUnitLabels();
        dispatcher = new EcgPixelPackager(this);
        flushData();
    }

    public EcgWaveDrawer getDisplayState() {
        return displayState;
    }

    public EcgDisplayInfo getRenderer() {
        return renderer;
    }


    /**
     * Answers only from timeCache, which holds the files read so far (current and adjacent ones);
     * any other index gives null.
     */
    public RecordInfo getIndexEntry(int findindex) {
        Log.d(getClass().getSimpleName(), "getIndex --  findindex=" + findindex);
        if (timeCache.containsKey(findindex)) {
            Long time = timeCache.get(findindex);

            RecordInfo recordInfo = new RecordInfo();
            recordInfo.index = findindex;
            recordInfo.timestamp = time;

            return recordInfo;
        } else {
            return null;
        }
    }

    /**
     * True for 0 up to fileCount - 1; false when there is no record.
     */
    boolean isIndexValid(int index) {
        if (record == null) {
            return false;
        }
        if (index >= 0 && index < record.getFileCount()) {
            return true;
        }

        return false;
    }

    public int getItemCount() {

        if (record == null) {
            return 0;
        } else {
            return record.getFileCount();
        }
    }

    /**
     * Caches header times for the file before, the given file, and the file after, so
     * getIndexEntry can answer for them. An IOException on one file is printed and the other files
     * are still tried.
     */
    void updatePrevAndNext(int currentIndex)
            throws UnknowFileException, UnsupportedVersionException {
        Log.e(getClass().getSimpleName(), "updatePrevAndNext --- index=" + currentIndex);
        int prev = currentIndex - 1;
        if (isIndexValid(prev)) {
            Log.e(getClass().getSimpleName(), "updatePrevAndNext --- prev=" + prev);
            try {
                loadFileInfo(prev);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (isIndexValid(currentIndex)) {
            Log.e(getClass().getSimpleName(), "updatePrevAndNext --- index=" + currentIndex);
            try {


                loadFileInfo(currentIndex);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        int next = currentIndex + 1;
        if (isIndexValid(next)) {
            Log.e(getClass().getSimpleName(), "updatePrevAndNext --- next=" + next);
            try {
                loadFileInfo(next);

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * A file already in timeCache is not reopened. It uses the same parser file as readFileData,
     * and flushData calls this only after readFileData has closed its file.
     */
    void loadFileInfo(int index)
            throws IOException, UnknowFileException,
            UnsupportedVersionException {
        Integer key = index;
        if (timeCache.containsKey(key)) {
            return;
        }

        openFile(index);

        MedHeader header = getPackageReader().getHeader();
        Long time = header.recordTime;

        Log.e(getClass().getSimpleName(), "readFileInfo-- key=" + key + ",time=" + time);


        timeCache.put(key, time);
        close();

    }

    /**
     * Clamps like the constructor, with -1 or any index at or past the end giving the last file.
     * It then builds a new EcgPixelPackager and reloads through flushData.
     */
    public void setCurrentIndex(int index)
            throws UnknowFileException, UnsupportedVersionException {

        int ii = record.getFileCount();
        if (ii == -1) {
            Log.w("EcgPanel", "record name:" + record.name + ",len=" + ii);
            return;
        }

        int recordLenght = ii - 1;


        if (index == -1) {
            currentIndex = recordLenght;
        } else if (index >= recordLenght) {
            currentIndex = recordLenght;
        } else {
            currentIndex = index;
        }

        dispatcher = new EcgPixelPackager(this);

        flushData();
    }

    /**
     * Takes and releases eventLock with an empty body, which just waits until no other thread
     * holds it.
     */
    public void syncDataLock() {
        if (record == null) {
            return;
        }

        synchronized (eventLock) {
        }

    }

    public int getEventCount() {
        synchronized (eventLock) {
            if (events == null || events.isEmpty()) {
                return 0;
            }
            return events.size();
        }

    }

    public boolean hasEvents() {
        synchronized (eventLock) {
            return events != null && !events.isEmpty();
        }
    }

    /**
     * LinkedList.clone is shallow: the returned list is new but holds the same EcgMarkEvent
     * objects. hasEvents reenters eventLock, which Java monitors allow.
     */
    public LinkedList<EcgMarkEvent> copyEvents() {
        synchronized (eventLock) {
            if (hasEvents()) {
                return (LinkedList<EcgMarkEvent>) events.clone();
            } else {
                return null;
            }
        }


    }


    /**
     * Pixel positions become seconds through getTimeDelta plus timeOffset, and each event's time
     * is its sample count divided by the rate; both ends are inclusive. Example: at 100 px/s with
     * oldStart 0, head 500 and newStart 1500 the window is 5–15 s, so an event at count 2560 and
     * 256 Hz (10 s) is kept. The lock on pendingEvents is always taken before eventLock.
     */
    public void collectEventsInRange(int oldStart, int head, int newStart, LinkedList<EcgMarkEvent> pendingEvents) {

        if (!hasEvents()) {
            return;
        }

        float startRange = getTimeDelta(oldStart, head) + getTimeOffset();
        float endRange = getTimeDelta(oldStart, newStart) + getTimeOffset();
        float frequency = getmEcgSamplingFrequency();
        synchronized (pendingEvents) {
            pendingEvents.clear();
            synchronized (eventLock) {
                Iterator<EcgMarkEvent> iterator = events.iterator();
                while (iterator.hasNext()) {
                    EcgMarkEvent event = iterator.next();

                    long eventCount = event.getEcgCount();
                    float eventTime = eventCount / frequency;
                    if (eventTime <= endRange && eventTime >= startRange) {
                        pendingEvents.add(event);
                    }
                }
            }
        }


    }

    /**
     * Reports the last event before the window and the first event after it, each with its list
     * position, or null and -1 when there is none. Calls onEvent twice, and when newStart is not
     * before head the previous event comes first. Example: events at 2, 8 and 20 s with a 5–15 s
     * window give (2 s, 0) and then (20 s, 2). With no events it returns without any callback.
     */
    public void checkPreviousAndNext(int oldStart, int head, int newStart, EventCallback collector) {

        if (!hasEvents()) {
            return;
        }

        if (collector == null) {
            return;
        }

        float startRange = getTimeDelta(oldStart, head) + getTimeOffset();
        float endRange = getTimeDelta(oldStart, newStart) + getTimeOffset();
        float frequency = getmEcgSamplingFrequency();


        EcgMarkEvent beforeEvent = null;
        boolean enterRange = false;
        long eventCount;

        long outPosition=0;
        boolean enterBefore = false;
        boolean enterAfter=false;
        int positionIndex = 0;

        synchronized (eventLock) {
            Iterator<EcgMarkEvent> iterator = events.iterator();

            while (iterator.hasNext()) {
                EcgMarkEvent event = iterator.next();

                eventCount=event.getEcgCount();
                float eventTime = eventCount / frequency;
                if (!enterRange) {

                    // Keeps updating the candidate while events are still before the window, so
                    // the last earlier event seen is the one reported.
                    if (eventTime<startRange){
                        beforeEvent=new EcgMarkEvent(event);
                        outPosition=positionIndex;
                    } else {

                        if (beforeEvent != null) {
                            enterBefore = true;
                            collector.onEvent(beforeEvent, outPosition);
                        } else {
                            enterBefore = true;
                            collector.onEvent(null, -1);
                        }
                        enterRange=true;
                    }
                }

                if ((!enterAfter)&&eventTime>endRange){
                    enterAfter=true;
                    collector.onEvent(new EcgMarkEvent(event), positionIndex);
                }

                positionIndex++;

            }

        }


        // Covers lists that end before the window start, where the in-loop report never happened.
        if (enterBefore == false) {
            if (enterRange == false && beforeEvent != null) {
                collector.onEvent(beforeEvent, outPosition);
            } else {
                collector.onEvent(null,-1);
            }
        }

        if (enterAfter == false){
            collector.onEvent(null,-1);
            Log.d(getClass().getSimpleName(), "checkPreviousAndNext getNextEvent : no next");
        }

    }

    /**
     * find latest event before the head position
     */
    public EcgMarkEvent findPreviousEvent(int oldStart, int head) {
        if (!hasEvents()) {
            return null;
        }

        // Event times are cut to whole seconds by the long cast before comparison: a count of 1249
        // at 250 Hz is 4.996 s, which becomes 4.
        float startRange = getTimeDelta(oldStart, head) + getTimeOffset();
        float frequency = getmEcgSamplingFrequency();
        synchronized (eventLock) {

            EcgMarkEvent previousEvent = null;

            if ((long) (events.getFirst().getEcgCount() / frequency) >= startRange) {
                return null;
            }

            // Stops at the first event not earlier than the start, so the result is the latest
            // earlier event only if the list is in ascending sample order.
            Iterator<EcgMarkEvent> iterator = events.iterator();
            while (iterator.hasNext()) {

                EcgMarkEvent event = iterator.next();
                long eventTime = (long) (event.getEcgCount() / frequency);

                if (eventTime < startRange) {
                    previousEvent = new EcgMarkEvent(event);
                } else if (eventTime >= startRange) {
                    break;
                }


            }

            return previousEvent;
        }

    }

    /**
     * find the first event after the head position
     */
    public EcgMarkEvent findNextEvent(int oldStart, int head) {
        if (!hasEvents()) {
            return null;
        }

        float startRange = getTimeDelta(oldStart, head) + getTimeOffset();
        float frequency = getmEcgSamplingFrequency();
        synchronized (eventLock) {

            EcgMarkEvent nextEvent = null;
            // If even the last event is not after the start there is no next event; otherwise the
            // first event strictly after the start, in list order, is copied.
            if ((long) (events.getLast().getEcgCount() / frequency) <= startRange) {
                return null;
            }

            Iterator<EcgMarkEvent> iterator = events.iterator();
            while (iterator.hasNext()) {

                EcgMarkEvent event = iterator.next();
                long eventTime = (long) (event.getEcgCount() / frequency);

                if (eventTime > startRange) {
                    nextEvent = new EcgMarkEvent(event);
                    break;
                }


            }

            return nextEvent;
        }

    }


    public EcgConstant.ECG_TYPE getEcgType() {
        return ecgType;
    }

    EcgPackageBuffer dataBuffer;

    /**
     * Synchronized on this, with loading set for the whole reload. Example: 500 Hz, accGroupSize 5
     * and accStride 1 give 30000 ECG, 300 acceleration and 60 temperature slots. Then come the
     * read, a buffer of 60 × pixelsPerSecond samples, feeding the packager, and caching the
     * neighbours' timestamps, in that order.
     */
    public void flushData()
            throws UnknowFileException, UnsupportedVersionException {
        synchronized (this) {

            loading = true;

            blockSeconds = DEFAULT_BLOCK_SECONDS;
            float channelOnePackageNum = getmEcgSamplingFrequency();

            int ecgLength = (int) (channelOnePackageNum * blockSeconds);
            int accLength = accGroupSize * blockSeconds;
            int tempLength = accStride * blockSeconds;

            initDataHolders(ecgLength, accLength, tempLength);


            // Reading fills the holders through the onSamples, onTriple and accept
            // callbacks, so the holders must be reset first.
            readFileData(currentIndex);


            // Buffer capacity is in pixels: at 25 px/s this is 1500.
            int capacity = (int) (blockSeconds * renderer.getPixelsPerSecond());
            dataBuffer = new EcgPackageBuffer(this.ecgType, capacity);
            feedBlocks();

            Log.d(getClass().getSimpleName(), "flushData--");
            updatePrevAndNext(currentIndex);
            loading = false;
        }
    }

    /**
     * Returns what readData reports, or -1 when the index is out of range or an IOException
     * occurs. Updates currentTime from the header before reading.
     */
    int readFileData(int blockOffset)
            throws
            UnknowFileException, UnsupportedVersionException {
        try {
            if (blockOffset > record.getFileCount() || blockOffset < 0) {
                return -1;
            }

            openFile(blockOffset);


            MedHeader header = getPackageReader().getHeader();
            currentTime = header.recordTime;

            int len = readData();

            Log.d(getClass().getSimpleName(), "readFileData  ---  countacc=" + accCount + ",getEcgDataNum=" + ecgSampleCount + ",countemp=" + tempCount);
            close();
            return len;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;

    }

    /**
     * No separator is inserted between rootDir and dirName, so rootDir must end with its own
     * separator; the name is the record's file name with "_main.MED" added.
     */
    void openFile(int itemindex) throws IOException, UnknowFileException,
            UnsupportedVersionException {
        Log.d(getClass().getSimpleName(), "open---itemindex=" + itemindex);

        StringBuffer sb = new StringBuffer();
        sb.append(record.rootDir).append(record.dirName)
                .append(File.separator).append(record.getFileName(itemindex))
                .append("_main.MED");

        String fn = sb.toString();
        Log.d(getClass().getSimpleName(), "open---itemindex=" + itemindex + ",filename=" + fn);
        super.open(fn);
    }

    public long getStartTime() {
        return recordStartTime;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public String longToString(long n) {

        return n + "";
    }

    /**
     * time is in milliseconds and delta in seconds: a delta of 90 adds 90000 ms before formatting.
     */
    public static String formatTimestamp(long time, long delta, String format) {
        Time t = new Time();
        t.set(time + delta * 1000L);
        return t.format(format);
    }

    /**
     * The sample index becomes whole seconds by truncation: index 1000 at 256 Hz adds 3 s to
     * currentTime.
     */
    public String formatTimeAt(long index) {
        return formatTimestamp(currentTime, (long) (index / getmEcgSamplingFrequency()), TIME_FORMAT);
    }

    long currentTime;

    Paint textPaint = new Paint();
    Paint linePaint = new Paint();

    /**
     * Tick spacing in seconds is the label width ("0" plus a 20 px margin) divided by pixels per
     * second and rounded up: a 40 px label at 25 px/s gives a tick every 2 s. The red baseline
     * sits 40–43 px above the bottom, the ticks 43–50 px, and a 2 px vertical line marks the
     * clip's centre.
     */
    public void drawTimeRuler(Canvas canvas, Rect clip, float xOffset, float textSize) {

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float width = textPaint.measureText(longToString(0l)) + 20;
        float wpp = renderer.getPixelsPerSecond();// 每秒像素点个数
        int freq = (int) Math.ceil(width / wpp);

        linePaint.setColor(0xfff7a8ab);
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(clip.left, clip.bottom - 43, clip.right,
                clip.bottom - 40, linePaint);

        // Starts one second left of the first visible second so that a partly visible leading
        // label is still drawn; xOffset shifts the seconds grid against the clip.
        float packageleft = -xOffset;
        int packageright = Math.round((packageleft + clip.width()) / wpp) + 1;
        packageleft = (int) (packageleft / wpp) - 1;
        for (; packageleft < packageright; packageleft += freq) {
            float x = packageleft * wpp + xOffset + clip.left;
            canvas.drawRect(x - 1, clip.bottom - 50, x + 1,
                    clip.bottom - 43, linePaint);
            canvas.drawText(longToString((long) packageleft), x,
                    clip.bottom - textSize, textPaint);
        }

        int switchlinePosition = clip.centerX();


        canvas.drawRect(switchlinePosition - 1, clip.top, switchlinePosition + 1, clip.bottom, linePaint);

    }

    /**
     * Refuses a negative change or a non-positive timeOffset. Otherwise it steps scrollOffset back
     * by 30 when timeOffset exceeds 30, else sets it to the block length, and reloads through
     * flushData.
     */
    public boolean scrollBack(int change) throws UnknowFileException, UnsupportedVersionException {

        if (change < 0 || this.timeOffset <= 0) {
            return false;
        }

        if (this.timeOffset > 30) {
            this.scrollOffset -= 30;
        } else {
            this.scrollOffset = DEFAULT_BLOCK_SECONDS;
        }

        flushData();
        return true;

    }


    /**
     * With a negative oldStart only positions before it count as inside. With a positive one, a
     * position counts when blockSize minus its distance from oldStart is below the buffered sample
     * count. An oldStart of 0 always gives false.
     */
    public boolean isInWindow(int postion, int oldStart, int blockSize) {

        int offset = postion - oldStart;

        if (oldStart < 0) {


            if (offset < 0) {
                return true;
            }

        } else if (oldStart > 0) {

            int right = (blockSize - offset);
            if (right < dataBuffer.getSampleNum()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Pixels to seconds: from 100 to 600 at 50 px/s is 10 s; a reversed pair gives a negative
     * delta.
     */
    public float getTimeDelta(int from, int to) {
        float delta = -from + to;
        return delta / renderer.getPixelsPerSecond();
    }

    /**
     * Despite its name it returns pixels, seconds times pixels per second, truncated: 3 s at 25
     * px/s gives 75.
     */
    public int secondsToSamples(int seconds) {
        return (int) (seconds * renderer.getPixelsPerSecond());
    }

    public String formatIndexTime(int currentIndex) {

        long time = (long) currentIndex;
        return longToString(time);
    }


    /**
     * Sends the stored sample arrays to the dispatcher in slot order and skips slots onSamples
     * never filled, so only the first ecgSampleCount arrays are sent.
     */
    void feedBlocks() {
        if (ecgBlocks == null) {
            return;
        }

        int length = ecgBlocks.length;

        for (int i = 0; i < length; i++) {
            EcgBlock block = ecgBlocks[i];
            if (block == null || block.samples == null) {
                continue;
            }
            dispatcher.addPackage(block.samples);
        }
    }


    void onDataChanged() {

    }

    /**
     * init  every channel buffer
     */
    void initDataHolders(int ecgLength, int accLength, int tempLength) {
        Log.d(getClass().getSimpleName(), "initDataHolders --- ecgLength=" + ecgLength + ",accLength=" + accLength + ",tempLength=" + tempLength);

        ecgBlockCount = 0;
        ecgSampleCount = 0;


        tempCount = 0;
        accCount = 0;


        ecgBlocks = new EcgBlock[ecgLength];
        for (int i = 0; i < ecgBlocks.length; ++i) {
            ecgBlocks[i] = new EcgBlock();
        }

        accSamples = new FloatTriple[accLength];
        for (int i = 0; i < accSamples.length; ++i) {
            accSamples[i] = new FloatTriple();
        }

        tempSamples = new ParamHolder[tempLength];
        for (int i = 0; i < tempSamples.length; ++i) {
            tempSamples[i] = new ParamHolder();
        }
    }

    /**
     * Clamps the index into the holder: -3 reads slot 0, and 500 with 300 slots reads slot 299.
     */
    public FloatTriple getAccSample(int index) {

        int position = 0;
        if (index <= 0) {
            position = 0;
        } else if (index > accSamples.length - 1) {
            position = accSamples.length - 1;
        } else {
            position = index;
        }

        return accSamples[position];
    }

    /**
     * Scales the point by accStride and clamps it, then returns the stored value, or 501 for a
     * null slot; 501 is also the value getAverageTempAt skips.
     */
    public short getTempSample(int index) {



        int postion = index * accStride;

        if (postion <= 0) {
            postion = 0;
        } else if (postion > tempSamples.length - 1) {
            postion = tempSamples.length - 1;
        }

        short value = tempSamples[postion] == null ? 501 : tempSamples[postion].defaultValue;

        return value;
    }

    /**
     * Returns the header-derived gain, either 200 or 1.
     */
    public float getScaleFactor() {
        return deviceInfo.getGain();
    }

    /**
     * Header-derived rate; it also divides event sample counts into seconds in the event searches.
     */
    @Override
    public float getmEcgSamplingFrequency() {

        return deviceInfo.getSampleRate();
    }

    /**
     * EcgPixelSource callback that appends packaged data to the buffer created by flushData.
     */
    @Override
    public void onPixelData(short[] pixelData) {


        dataBuffer.addSamples(pixelData);


    }

    @Override
    public float getOnePixelPackageNum() {
        return this.renderer.getOnePixelPackageNum();
    }

    @Override
    public int getEcgNum() {
        return channelNum;
    }

    public double getRatio() {
        return renderer.getRatio();
    }

    /**
     * Returns the channels of the buffer that flushData built; dataBuffer is null until flushData
     * has run.
     */
    public EcgChannel[] getPackets() {
        return dataBuffer.getChannels();
    }

    public float getGainX() {
        return screen.getXScale();
    }

    public float getGainY() {
        return screen.getYScale();
    }

    /**
     * Each zoom or move changes the renderer first, so the refreshed labels and listener values
     * show the new scale.
     */
    public void zoomIn() {

        renderer.zoomIn();

        refreshUnitLabels();
        onDataChanged();
    }

    public void moveLeft() {
        renderer.moveLeft();
        refreshUnitLabels();
    }

    public void zoomOut() {


        renderer.zoomOut();

        refreshUnitLabels();
        onDataChanged();
    }

    public void moveRight() {
        renderer.moveRight();
        refreshUnitLabels();
    }

    /**
     * Builds labels such as "25.0 MM/S". The listener gets both values times ten, truncated, with
     * amplitude first: 10 mm/mV and 25 mm/s arrive as 100 and 250.
     */
    void refreshUnitLabels() {

        String speedLabel = renderer.getPaperSpeed() + " " + "MM/S";
        setSpeedLabel(speedLabel);

        String gainLabel = renderer.getAmplitudeScale() + " " + "MM/mV";
        setGainLabel(gainLabel);

        if (listener != null) {
            int gainx = (int) (10 * renderer.getAmplitudeScale());
            int speedy = (int) (10 * renderer.getPaperSpeed());
            listener.onRangeChanged(gainx, speedy);
        }
    }

    public float getPaperSpeed() {
        return renderer.getPaperSpeed();
    }

    public float getAmplitudeScale() {
        return renderer.getAmplitudeScale();
    }

    public String getSpeedLabel() {
        return speedLabel;
    }

    void setSpeedLabel(String speedLabel) {
        this.speedLabel = speedLabel;
    }

    public String getGainLabel() {
        return gainLabel;
    }

    void setGainLabel(String gainLabel) {
        this.gainLabel = gainLabel;
    }

    private String speedLabel;
    private String gainLabel;

    /**
     * Event entries from the parser are not stored, so reading a file adds nothing to events.
     */
    @Override
    public void onEvent(EventEntry packetEntry) {

    }

    public int getPacketCount() {
        return dataBuffer.getSampleNum();
    }

    /**
     * Averages up to accStride values starting at point × accStride, skipping slots past the end,
     * null slots or slots holding 501. Integer division truncates: 360, 362, 501, 364 and 366 give
     * 1452 / 4 = 363. Returns 501 when nothing is left.
     */
    public short getAverageTempAt(int point) {

        if (tempSamples == null) {
            return 501;
        }
        int startindex = point * accStride;
        int total = 0;
        int acount = 0;
        for (int i = startindex; i < startindex + accStride; i++) {
            if (i >= tempSamples.length) {
                continue;
            }

            if (tempSamples[i] == null || tempSamples[i].defaultValue == 501) {
                continue;
            }

            acount++;
            total += tempSamples[i].defaultValue;

        }

        if (acount == 0) {
            return 501;
        }

        short badv = (short) (total / acount);
        return badv;
    }

    public boolean isEventAt(int point) {
        return false;
    }

    IndexProvider accListener;


    public void setAccSource(IndexProvider provider) {
        this.accListener = provider;
    }

    /**
     * Provider index 1, 2 or 3 selects the LOW, MID or HIGH group. The window holds accSecond ×
     * accGroupSize triples centred on point × accGroupSize: with 5 and 4 that is 20 triples, so
     * point 12 scans 50 to 70. A window that falls off either end is shifted back to full length
     * inside the array.
     */
    public boolean hasMotionAt(int point) {
        if (accSamples == null) {
            return false;
        }

        if (this.accListener == null) {
            return false;
        }
        AccConstant.ACC_SET_GROUP group = null;
        int index = this.accListener.getIndex();
        switch (index){
            case 1:
                group = AccConstant.ACC_SET_GROUP.LOW;
                break;
            case 2:
                group = AccConstant.ACC_SET_GROUP.MID;
                break;
            case 3:
                group = AccConstant.ACC_SET_GROUP.HIGH;
                break;

            default:
                break;
        }
        int ecgSample = accGroupSize;
        int accSecond = group.accSecond;
        int accPackNum = accSecond * accGroupSize;
        int accMoveHalf = accPackNum / 2;


        int start = point * ecgSample - accMoveHalf;
        int end = point * ecgSample + accMoveHalf;


        if (start < 0) {
            end = accPackNum;
            start = 0;
        }

        if (end > accSamples.length) {
            end = accSamples.length - 1;
            start = end - accPackNum;
        }


        // A new detector is built per call, so no detector state is shared between calls; the
        // first triple it flags as moving ends the scan with true.
        MotionDetector fetcher = new MotionDetector(group, accGroupSize);


        for (int i = start; i < end; i++) {
            FloatTriple ft = accSamples[i];
            if (ft==null){
                continue;
            }
            boolean moving = fetcher.addAccel(ft.xValue, ft.yValue, ft.zValue);



            if (moving) {
                return moving;
            }
        }

        return false;
    }


    public void resetPending() {
        pending = false;
    }

    boolean pending = false;

    /**
     * Scales each axis by tempScale, then stores the triple at the next slot. Triples arriving
     * after the holder is full are dropped.
     */
    @Override
    public void onTriple(short x, short y, short z) {
        FloatTriple triple = new FloatTriple();
        triple.xValue = MotionDetector.scaleCount(x, tempScale);
        triple.yValue = MotionDetector.scaleCount(y, tempScale);
        triple.zValue = MotionDetector.scaleCount(z, tempScale);

        if (accSamples == null || accCount < 0 || accCount >= accSamples.length) {
            return;
        }
        accSamples[accCount] = triple;
        accCount++;
    }

    /**
     * Stores each temperature value in arrival order; values past the holder's capacity are
     * dropped.
     */
    @Override
    public void accept(short tempAtom) {
        ParamHolder holder = new ParamHolder();
        holder.defaultValue = tempAtom;
        if (tempSamples == null || tempCount < 0 || tempCount >= tempSamples.length) {
            return;
        }
        tempSamples[tempCount] = holder;
        tempCount++;
    }

    /**
     * Subtracts 2048 from every channel value in the caller's array, for example 2300 becomes 252.
     * For eight-lead data only arrays of exactly 8 values are kept, and they are expanded to
     * twelve leads with a baseline of 0. ecgBlockCount rises at samples 0, rate, 2 × rate and so
     * on: 600 samples at 256 Hz raise it 3 times.
     */
    @Override
    public void onSamples(short[] ecgAtom) {
        if (ecgAtom == null || ecgBlocks == null || ecgSampleCount < 0 || ecgSampleCount >= ecgBlocks.length) {
            return;
        }
        for (int i = 0; i < ecgAtom.length; i++) {
            ecgAtom[i] = (short) (ecgAtom[i] - 2048);
        }


        if (getEcgType() == EcgConstant.ECG_TYPE.ECG_8) {
            if (ecgAtom.length != 8) {
                return;
            }

            ecgAtom = EcgConstant.computeTwelveLeadsWithBaseline(ecgAtom, (short) 0);

        }

        int sampleRate = (int) getmEcgSamplingFrequency();
        if (sampleRate > 0 && ecgSampleCount % sampleRate == 0) {
            ecgBlockCount++;
        }

        ecgBlocks[ecgSampleCount].samples = ecgAtom;
        ecgSampleCount++;
    }

    /**
     * Measurement, index and parameter callbacks from the parser are accepted and ignored.
     */
    @Override
    public void onMeasure(int sequence, int offset,
                               int largestIndex, int offsetDiff,
                               int slotOffsetDiff) {

    }

    public void onIndexChanged(int sequence) {
    }

    @Override
    public void onParams(EcgRecordFields leadinfo) {

    }

    /**
     * Whole seconds read so far: 15360 samples at 256 Hz give 60.
     */
    public int getSecondsElapsed() {

        return (int) (ecgSampleCount / getmEcgSamplingFrequency());
    }


}
