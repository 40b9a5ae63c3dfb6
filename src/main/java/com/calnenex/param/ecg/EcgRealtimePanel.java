/*
 * Loads a multi-file ECG recording into memory one window of seconds at a time and turns it into
 * pixel data and lists of events for an on-screen view. The file index is start divided by 3600,
 * so each file covers one hour. The constructor reads the first file's header to learn which
 * channels exist and their rates, builds the EcgConfig and EcgDisplayInfo, then calls reload.
 * reload sizes fresh buffers, readData reads the requested seconds from the hour files, and the
 * callbacks onSamples, onTriple, accept and onParams store what arrives in those buffers.
 * updateWave then feeds the stored leads through an EcgPixelPackager, whose output returns through
 * onPixelData into the wave buffer. endTime and viewStart are the shared window state: moveTo and
 * the scroll methods change endTime and then reload, and every pixel-to-time query adds viewStart
 * to an offset computed from the renderer's pixels per second.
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
import com.calnenex.file.MedFileApi;
import com.calnenex.file.MedHeader;
import com.calnenex.file.PackageFileReader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Acts as the EcgPixelSource for its own EcgPixelPackager: it supplies the sample rate, lead count
 * and pixel packaging factor, and it receives the packaged pixel data back.
 */
public class EcgRealtimePanel extends EcgFileParser implements EcgPixelPackager.EcgPixelSource {

    /**
     * Pattern passed to android.text.format.Time.format when building axis and sample labels.
     */
    public static final String TIME_FORMAT = "%Y/%m/%d %H:%M:%S";

    /**
     * Window length in seconds. reload resets windowSeconds to this value, and scrollBackward
     * moves endTime here so that the window starts at second 0.
     */
    public static final int DEFAULT_WINDOW = 60;

    /**
     * Indexed directly by getEventLabel. Entry 0 is empty and there are eight entries, so the
     * valid indices are 0 to 7.
     */
    static final String[] EVENT_LABELS = new String[] {
            "",
            "N", // 0x01
            "V", // 0x02
            "S", // 0x03
            "L", // 0x04
            "E",
            "T",
            "U"
    };

    /**
     * One slot per temperature reading in the current window, sized windowSecond * tempRatio by
     * allocateBuffers.
     */
    private ParamHolder[] tempSamples;
    /**
     * One slot per accelerometer reading in the current window, sized windowSecond * ecgRatio.
     * onTriple replaces slots in order.
     */
    private FloatTriple[] accSamples; // x,y,z
    /**
     * Incremented by onSamples whenever sampleCount is a multiple of the sample rate, so it counts
     * the seconds that have started in the current window.
     */
    private int secondCount = 0;
    /**
     * Next free slot in ecgDataHolder; updateWave feeds at most this many frames.
     */
    private int sampleCount = 0;
    /**
     * Multiplier from seconds to temperature slots. It stays 1 unless the temperature channel's
     * rate code is 1, which sets it to 5.
     */
    private int tempRatio = 1;
    private int ecgRatio = 1;
    // 0 or 0.0039f, depending on the acc precision flag
    private float voltageScale = 0;
    /**
     * Last second of the loaded window, always clamped to totalLength. reload places the window
     * start at endTime minus the window length.
     */
    private long endTime = 0;
    /**
     * Absolute second of the first buffered sample. It is added to every pixel-derived time, and
     * it is the base for formatTime.
     */
    private long viewStart = 0;
    private long cursorTime = 0;
    /**
     * Stays null until readMarkEvents runs. Each entry holds an absolute sample position, and the
     * whole list is replaced at once under lock.
     */
    private LinkedList<EcgMarkEvent> markEvents = null;
    /**
     *  Lock of accessing markEvents
     */
    private Object lock = new Object();

    private Object eventLock = new Object();
    /**
     * Last value sent to eventListener.onIndexChanged. Comparing against it keeps the same value
     * from being reported twice; it starts at -1, so the first result is always reported.
     */
    int currentEvent = -1;

    /**
     * Seconds range used by the last collectEcgEvents pass. A later call whose range lies inside
     * it, with a non-empty target list, returns without recomputing.
     */
    float rangeStart = -1;
    float rangeEnd = -1;
    /**
     * True while reload is replacing the buffers.
     */
    public boolean loading = false;
    Paint textPaint = new Paint();
    Paint linePaint = new Paint();
    boolean needsRefresh = false;
    /**
     * PR/QT results for the current window. onParams appends to it and collectEcgEvents reads it,
     * both while synchronized on the list itself, and allocateBuffers clears it on every reload.
     */
    LinkedList<EcgResult> ecgEvents = new LinkedList<EcgResult>();
    /**
     * Pixel-level wave data for the window. reload and rebuildBuffer recreate it before calling
     * updateWave, because onPixelData writes into it.
     */
    EcgPackageBuffer waveBuffer;
    EcgPixelPackager waveDrawer;
    private EcgWaveDrawer dataBuffer;
    private EcgDisplayInfo renderer;
    private ScreenGeometry screen;
    private EcgConfig collector;

    /**
     * Number of leads for ecgType; it is the row count of the array returned by getEcgData.
     */
    private int leadNum;
    /**
     * Recording length in seconds taken from the file list. A value of -1 makes the constructor
     * and moveTo stop early.
     */
    private long totalLength;
    IndexProvider accSensor;
    private EcgLead[] ecgDataHolder;
    private int windowSeconds = 60;

    private EcgData fileList;
    int fileIndex;
    private String xUnit;
    private String yUnit;
    private EcgConstant.ECG_TYPE ecgType;

    /**
     * Start time of entire ecg file
     */
    long fileStartTime;
    /**
     * Receives both scales multiplied by 10 whenever updateAxisLabels runs.
     */
    RangeChangeListener listener;
    private boolean hasAcc;
    private boolean hasHandle;
    private boolean hasEcg;
    private boolean hasMark;
    private EcgConstant.BTA_DATA_TYPE dataType;
    /**
     * Next write position in accSamples, reset to 0 by allocateBuffers.
     */
    int accIndex = 0;
    /**
     * Next write position in tempSamples, reset to 0 by allocateBuffers.
     */
    int tempIndex = 0;
    /**
     * Receives the PR analysis result from collectEcgEvents.
     */
    private IndexCallback eventListener;

    public void setListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public long getFileStartTime() {
        return fileStartTime;
    }

    /**
     * Reads the header of the first file, which describes every channel, then sets up the
     * configuration, renderer and first window; cursorTime is a second position, and -1 means the
     * end of the recording.
     */
    public EcgRealtimePanel(EcgData files, long cursorTime,
                            IndexCallback callback)
            throws IOException, UnknowFileException,
            UnsupportedVersionException {
        this.fileList = files;
        screen = ScreenGeometry.getInstance();
        eventListener = callback;
        // The first file must be open before getPackageReader can return its header.
        openFile(0);
        PackageFileReader handle = getPackageReader();
        MedHeader header = handle.getHeader();
        fileStartTime = header.recordTime;
        byte[] ids = header.ids;
        EcgConstant.ECG_TYPE ecgMode = null;
        int ecgIndex = -1;
        byte idEcg = -1;
        byte idAcc = -1;
        byte idTemp = -1;
        int accIndex = -1;
        int tempIndex = -1;
        byte idMark = -1;
        // A position in ids also indexes the parallel samples, gains, precisions and voltages
        // arrays, so each index local remembers where its channel sits. If several ECG ids are
        // present, the last one wins.
        for(int i = 0; i < ids.length; i++) {
            switch(ids[i]) {
                case 25:
                    idMark = ids[i];
                    break;
                case 21:
                    idTemp = ids[i];
                    tempIndex = i;
                    break;
                case 22:
                    idAcc = ids[i];
                    accIndex = i;
                    break;
                case 0:
                    idEcg = ids[i];
                    ecgMode = EcgConstant.ECG_TYPE.ECG_1;
                    ecgIndex = i;
                    break;
                case 1:
                    idEcg = ids[i];
                    ecgMode = EcgConstant.ECG_TYPE.ECG_3;
                    ecgIndex = i;
                    break;
                case 3:
                    idEcg = ids[i];
                    ecgMode = EcgConstant.ECG_TYPE.ECG_4;
                    ecgIndex = i;
                    break;
                case 2:
                    idEcg = ids[i];
                    ecgMode = EcgConstant.ECG_TYPE.ECG_8;
                    ecgIndex = i;
                    break;
            }
        }
        this.ecgType = ecgMode;
        // The header holds a rate code, not a rate in Hz. Codes 0 to 5 map to 100, 128, 200, 256,
        // 500 and 512; for example, code 2 gives 200 Hz. Any other code is kept as the raw number.
        int ecgSampleFrequency = header.samples[ecgIndex];
        switch (ecgSampleFrequency) {
            case 0:
                ecgSampleFrequency = 100;
                break;
            case 1:
                ecgSampleFrequency = 128;
                break;
            case 2:
                ecgSampleFrequency = 200;
                break;
            case 3:
                ecgSampleFrequency = 256;
                break;
            case 4:
                ecgSampleFrequency = 500;
                break;
            case 5:
                ecgSampleFrequency = 512;
                break;
        }
        byte ecgGain = header.gains[ecgIndex];
        byte ecgBit = header.precisions[ecgIndex];
        byte ecgVoltage = header.voltages[ecgIndex];

        // A channel counts as present when its id was found in the loop above.
        hasAcc = idAcc != -1;
        hasHandle = idTemp != -1;
        hasEcg = idEcg != -1;
        hasMark = idMark != -1;
        // The four combinations of acc and temperature presence pick the data type; with neither,
        // it falls to BAT.
        this.dataType = hasAcc && hasHandle ? EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC :
            hasAcc && !hasHandle ? EcgConstant.BTA_DATA_TYPE.BAT_ACC :
            !hasAcc && hasHandle ? EcgConstant.BTA_DATA_TYPE.BAT_TEMP : EcgConstant.BTA_DATA_TYPE.BAT;
        if(hasHandle) {
            int rate = header.samples[tempIndex];
            switch (rate) {
                case 1:
                    this.tempRatio = 5;
                    break;
            }
        }
        // Acc rate codes 1, 2 and 3 set ecgRatio to 5, 25 and 50 readings per second. Other codes
        // leave it at 1.
        if(hasAcc) {
            int rate = header.samples[accIndex];
            switch (rate) {
                case 1:
                    this.ecgRatio = 5;
                    break;
                case 2:
                    this.ecgRatio = 25;
                    break;
                case 3:
                    this.ecgRatio = 50;
                    break;
            }
            if (header.precisions[accIndex] == 1) {
                this.voltageScale = 0.0039f;
            }
        }
        // The device is A04 when the header has a non-zero record time, otherwise A05.
        DeviceType.DEVICE_TYPE device = DeviceType.DEVICE_TYPE.A04;
        if (header.recordTime != 0)
            device = DeviceType.DEVICE_TYPE.A04;
        else {
            device = DeviceType.DEVICE_TYPE.A05;
        }
        collector = new EcgConfig(ecgType, ecgSampleFrequency, 200, dataType, 0, 0, device);
        // blockSize and unitCount are set after construction instead of being passed in.
        collector.blockSize = 4096;
        collector.unitCount = 3;
        collector.toString();
        Log.w("EcgPanel", "mCollector:" + collector.toString());
        this.totalLength = files.duration;
        // With an unknown length, construction ends here, before dataBuffer, renderer and the
        // first window exist.
        if (totalLength == -1) {
            return;
        }
        if (cursorTime == -1) {
            cursorTime = this.totalLength;
        }
        // The window ends 30 seconds past the cursor, clamped to the recording. For example, with
        // a total of 100, cursor 50 gives endTime 80 and cursor 90 gives 100.
        long end = cursorTime + 30;
        if (totalLength <= end) {
            endTime = totalLength;
        } else
            endTime = end;

        Log.v("EcgRealtimeRecordPanel", "recordname:" + files.recordName + ",len="
                + totalLength + ",currentTime=" + cursorTime
                + ",mEndTime=" + endTime);
        dataBuffer = new EcgWaveDrawer();
        leadNum = EcgConstant.ECG_TYPE.getChannelNum(ecgType);
        Log.e(getClass().getSimpleName(), "init---  mScreen.getmInchSize()=" + screen.getDistance()
        + ",mScreen.getPPI():" + screen.getZoom());
        Log.e(getClass().getSimpleName(), "init---  mScreen.getYDPMM():" + screen.getYScale()
                + ",mScreen.getXDPMM():" + screen.getXScale());
        // The renderer must exist before updateAxisLabels and reload, because both read its scales
        // and pixels per second.
        renderer = new EcgDisplayInfo(screen, collector, dataBuffer);
        updateAxisLabels();
        reload();
    }

    public EcgWaveDrawer getDataBuffer() {
        return this.dataBuffer;
    }

    public EcgConfig getCollector() {
        return this.collector;
    }

    public EcgConstant.BTA_DATA_TYPE getDataType() {
        return dataType;
    }

    public EcgDisplayInfo getRenderer() {
        return this.renderer;
    }

    /**
     * Move cursor to a new position
     * @param currentTime second, -1 means end of file
     */
    public void moveTo(long currentTime) throws UnknowFileException, UnsupportedVersionException {
        // Repositions the window the same way the constructor does: -1 means the end of the
        // recording, endTime becomes cursor + 30 clamped to the total, and the window is then
        // reloaded.
        final long totalSecond = totalLength;
        if (totalSecond == -1) {
            Log.d("EcgRealtimeRecordPanel", "record name:" + fileList.recordName + ",len=" + totalSecond);
            return;
        }
        // Now we set the end time
        if (currentTime == -1) {
            currentTime = totalSecond;
        }
        long end = currentTime + 30;
        if (totalSecond <= end) {
            endTime = totalSecond;
        } else
            endTime = end;

        reload();

    }

    /**
     * Gathers the index points of every file into one list of absolute sample positions and swaps
     * it in under lock. Nothing changes when the file list has no files.
     */
    public void readMarkEvents()
            throws IOException, UnknowFileException, UnsupportedVersionException {
        if (this.fileList == null) {
            return;
        }
        Log.d(getClass().getSimpleName(), "readMarkEvent");
        synchronized (lock) {
            int filenum = this.fileList.getFileCount();
            Log.d(getClass().getSimpleName(), "readMarkEvent---filenum:" + filenum);
            if( filenum > 0) {
                LinkedList<EcgMarkEvent> list = new LinkedList<EcgMarkEvent>();
                int samplingFrequency = this.collector.getSampleRate();
                for (int i = 0; i < filenum; i++) {
                    String filename = this.fileList.getFilePath(i);
                    Log.d(getClass().getSimpleName(), "readMarkEvent---i:" + i + ",filename:" + filename);
                    // Each point is a second offset within its own file.
                    short[] markEvents = MedFileApi.readFile(filename, filename).getIndexPoints();
                    if (markEvents != null) {
                        Log.d(getClass().getSimpleName(), "readMarkEvent---i:" + i + ",list.length:" + markEvents.length);
                        int count = 0;
                        for (int j = 0; j < markEvents.length; j++) {
                            // each file holds one hour of data
                            EcgMarkEvent eme = new EcgMarkEvent();
                            // Converts the hour-file offset to an absolute sample. For example,
                            // point 10 in file 1 at 200 Hz gives (10 + 3600) * 200 = 722000.
                            eme.set((byte)0,(markEvents[j] + i * 3600) * samplingFrequency);
                            list.add(eme);
                            count++;
                            Log.d(getClass().getSimpleName(), "readMarkEvent---count:" + count);
                        }
                    }
                }
                // The list is built aside and assigned in one step, so readers never see a
                // half-filled list.
                this.markEvents = list;
                Log.d(getClass().getSimpleName(), "mMarkEvent.size=" + this.markEvents.size());
            }
        }
    }

    public int getMarkCount() {
        synchronized (lock) {
            if (markEvents == null || markEvents.isEmpty()) {
                return 0;
            }
            return this.markEvents.size();
        }
    }

    public boolean hasMarkEvents() {
        synchronized (lock) {
            return markEvents != null && !markEvents.isEmpty();
        }
    }

    /**
     * Returns a shallow copy made under lock, so callers can iterate without holding lock, or null
     * when there are no marks. Calling hasMarkEvents here re-enters the same monitor, which Java
     * allows.
     */
    public LinkedList<EcgMarkEvent> getMarkEvents() {
        synchronized (lock) {
            if (hasMarkEvents()) {
                return (LinkedList<EcgMarkEvent>) markEvents.clone();
            }
            return null;
        }
    }

    /**
     * Fills targetList with the marks whose time falls between the two pixel positions. Positions
     * become absolute seconds as (position - screenNum) / pixels per second + viewStart; for
     * example, (500 - 100) / 25 + 40 = 56 s. Locks targetList first, then lock.
     */
    public void collectMarkEvents(int screenNum, int leftPosition,
                                  int rightPosition, LinkedList<EcgMarkEvent> targetList) {
        if (!hasMarkEvents()) {
            return;
        }

        float start = this.toSeconds(screenNum, leftPosition) + this.getViewStart();
        float end = this.toSeconds(screenNum, rightPosition) + this.getViewStart();
        float samplingFrequency = getmEcgSamplingFrequency();
        synchronized (targetList) {
            targetList.clear();
            synchronized (lock) {
                for (EcgMarkEvent event : markEvents) {
                    float ti = event.getEcgCount() / samplingFrequency;
                    if (ti < start) {
                        continue;
                    }

                    // Iteration stops at the first mark past the view, so the result is complete
                    // only when the marks are in ascending order.
                    if (ti > end) {
                        return;
                    }

                    targetList.add(event);
                }
            }
        }
    }

    /**
     * Builds the visible list of PR/QT results and reports the PR analysis to eventListener. When
     * there are no results, it reports 0 once and keeps reporting nothing until currentEvent
     * changes.
     */
    public void collectEcgEvents(int screenNum, int leftPosition,
                                 int rightPosition, LinkedList<EcgResult> targetList, boolean clear) {
        if (ecgEvents.isEmpty()) {
            if (eventListener != null && this.currentEvent != 0) {
                this.currentEvent = 0;
                eventListener.onIndexChanged(0);
            }
            return;
        }

        float start = this.toSeconds(screenNum, leftPosition) + this.getViewStart();
        float end = this.toSeconds(screenNum, rightPosition) + this.getViewStart();
        float samplingFrequency = getmEcgSamplingFrequency();
        synchronized (targetList) {
            // A range inside the previous one needs no work while the list still holds data. Any
            // other range becomes the new cached range before the list is rebuilt.
            if(!targetList.isEmpty() && rangeStart <= start && rangeEnd >= end) {
                return;
            } else {
                rangeStart = start;
                rangeEnd = end;
            }
            LinkedList<Short> prList = new LinkedList<Short>();
            targetList.clear();
            synchronized (ecgEvents) {
                for (EcgResult event : ecgEvents) {
                    if (event.heartRate == 0) {
                        // 不显示无效事件
                        continue;
                    }
                    float ti = event.timestamp / samplingFrequency;
                    // PR values are collected from every valid result up to and including the
                    // first one past the view, not only the visible ones.
                    prList.add(event.prInterval);
                    if (ti < start) {
                        continue;
                    }

                    if (ti > end) {
                        // Only non-negative analysis results that differ from the last reported
                        // value reach the listener.
                        int ef = PrIntervalAnalyzer.analyze(prList);
                        if (ef >= 0 && eventListener != null
                                && ef != currentEvent) {
                            this.currentEvent = ef;
                            eventListener.onIndexChanged(ef);
                        }
                        return;
                    }
                    // Entries are added only when clear is true; when it is false, the list is
                    // left empty after the clear above.
                    if (clear) {
                        targetList.add(event);
                    }
                }

                int ef = PrIntervalAnalyzer.analyze(prList);
                if (ef >= 0 && eventListener != null && ef != currentEvent) {
                    this.currentEvent = ef;
                    eventListener.onIndexChanged(ef);
                }
            }
        }
    }

    /**
     * Calls back with the last mark before the view and the first mark after it. When one side has
     * none, the callback gets (null, -1) for it, so the callback runs twice, previous side first.
     */
    public void findPrevAndNextEvent(int screenNum, int leftPosition, int rightPosition,
                                        EventCallback callback) {
        // Runs in a single pass: prev keeps the last mark before the view's start, and the
        // previous side is reported at the first mark at or after start. The next side is reported
        // at the first mark past the end. In-loop callbacks run while holding lock.
        if (!hasMarkEvents()) {
            return;
        }
        if (callback == null) {
            return;
        }
        boolean hasPrev = false;
        boolean hasNext= false;
        EcgMarkEvent prev = null;
        int prevIndex = 0;

        float start = this.toSeconds(screenNum, leftPosition) + this.getViewStart();
        float end = this.toSeconds(screenNum, rightPosition) + this.getViewStart();
        float samplingFrequency = getmEcgSamplingFrequency();
        boolean found = false;
        synchronized (lock) {
            int index = 0;
            boolean foundSelected = false;
            for (EcgMarkEvent event : markEvents) {
                float ti = event.getEcgCount() / samplingFrequency;
                if (!found) {
                    if (ti < start) {
                       prev = new EcgMarkEvent(event);
                        prevIndex = index;
                    } else {
                        if (prev != null) {
                            hasPrev = true;
                            callback.onEvent(prev, prevIndex);
                        } else {
                            hasPrev = true;
                            callback.onEvent(null, -1);
                        }
                        found = true;
                    }
                }
                if (!foundSelected && ti > end) {
                    hasNext = true;
                    callback.onEvent(new EcgMarkEvent(event), index);
                    foundSelected = true;
                }
                index++;
            }
        }
        // Reached when no mark lies at or after start. The last earlier mark, if any, is then
        // reported as the previous one.
        if (!hasPrev) {
            if (!found && prev != null) {
                callback.onEvent(prev, prevIndex);
            } else {
                callback.onEvent(null, -1);
            }

        }
        if (!hasNext) {
            callback.onEvent(null, -1);
            Log.e(getClass().getSimpleName(), "checkPreviousAndNext getNextEvent : no next");
        }
    }

    /**
     * Returns a copy of the last mark whose whole second lies before the view's left edge, or
     * null. Times are truncated; for example, 2100 samples at 200 Hz is 10.5 s, which counts as 10
     * and so falls before a start of 10.2.
     */
    public EcgMarkEvent findPreviousEvent(int screenNum, int leftPosition) {
        if (!hasMarkEvents()) {
            return null;
        }

        float start = this.toSeconds(screenNum, leftPosition) + this.getViewStart();
        float samplingFrequency = getmEcgSamplingFrequency();
        synchronized (lock) {
            EcgMarkEvent first = markEvents.getFirst();
            // When even the first mark is not before start, no mark can be.
            if ((long)(first.getEcgCount() / samplingFrequency) >= start) {
                return null;
            }
            EcgMarkEvent previous = null;
            for (EcgMarkEvent event : markEvents) {
                long ti = (long)(event.getEcgCount() / samplingFrequency);
                if (ti < start) {
                    previous = new EcgMarkEvent(event);
                } else if (ti >= start) {
                    return previous;
                }
            }
            return previous;
        }
    }

    /**
     * Returns a copy of the first mark whose truncated second lies after the left edge, or null.
     * The last mark is checked first so that a view past every mark skips the scan.
     */
    public EcgMarkEvent findNextEvent(int screenNum, int leftPosition) {
        if (!hasMarkEvents()) {
            return null;
        }

        float start = this.toSeconds(screenNum, leftPosition) + this.getViewStart();
        float samplingFrequency = getmEcgSamplingFrequency();
        synchronized (lock) {
            EcgMarkEvent last = markEvents.getLast();
            if ((long)(last.getEcgCount() / samplingFrequency) <= start) {
                return null;
            }
            for (EcgMarkEvent event : markEvents) {
                if ((long)(event.getEcgCount() / samplingFrequency) > start) {
                    return new EcgMarkEvent(event);
                }
            }
        }

        return null;
    }

    public EcgConstant.ECG_TYPE getEcgType() {
        return this.ecgType;
    }

    /**
     * Holds one sample instant. samples has one value per lead, already offset by -2048 and, for
     * 4- and 8-channel types, expanded to derived leads.
     */
    public static class EcgLead {
        public short[] samples = null;
    }

    /**
     * Synchronized on this, as getEcgData is, so readers never see buffers from two different
     * windows.
     */
    public void reload() throws UnknowFileException, UnsupportedVersionException {
        synchronized (this) {
            this.loading = true;
            this.windowSeconds = DEFAULT_WINDOW;
            // For example, endTime 100 gives start 40 and a 60-second window, while endTime 45
            // gives start 0 and a 45-second window. endTime 0 still gives a one-second window.
            long start = this.endTime - windowSeconds;
            // 不足一个窗口时长时，使用文件总时长
            int windowSecond = windowSeconds;
            if (start <= 0) {
                start = 0;
                windowSecond = (int) (this.endTime <= 0 ? 1 : this.endTime);
            }
            this.viewStart = start;

            // Buffer sizes scale with the window. For example, 60 s at 200 Hz gives 12000 ECG
            // slots, and with an acc ratio of 25 it gives 1500 acc slots.
            allocateBuffers((int)(windowSecond * getmEcgSamplingFrequency()),
                    windowSecond * this.ecgRatio, windowSecond * this.tempRatio);
            this.readData(start, windowSecond);
            // The wave buffer is sized in pixels: window seconds times pixels per second.
            int caliber = (int) (windowSecond * renderer.getPixelsPerSecond());
            this.waveBuffer = new EcgPackageBuffer(ecgType, caliber);
            // Runs after readData so that the packager sees the frames just stored.
            this.updateWave();
            this.loading = false;
        }
    }

    /**
     * Read data of a specified part of entire file
     * @param start start second
     * @param len number of seconds
     * @return number of seconds read, or -1
     */
    int readData(long start, int len) throws UnknowFileException, UnsupportedVersionException {
        // Reads across hour files, starting at file start / 3600 and offset start % 3600. The
        // length is clamped to the recording's end. It returns the seconds read, which is fewer if
        // the files run out, and -1 for an out-of-range start or an IOException.
        try {
            if (start >= totalLength || start < 0) {
                return -1;
            }
            int dataLen = (int) (totalLength < (start + len) ?
                    totalLength - start : len);
            int i = (int) (start / 3600);
            int fileCount = this.fileList.getFileCount();

            if (i >= fileCount || i < 0) {
                return -1;
            }
            openFile(i);

            // Seconds left in the first file after the offset. For example, start 3500 with a
            // 3600-second file leaves 100 seconds.
            long firstFileLeft = getPackageReader().getSecondCount() - start % 3600;

            Log.d(getClass().getSimpleName(), "read--  firstFileLeft=" + firstFileLeft
            + ",start=" + start + ",len=" + dataLen + ",filenum=" + fileCount
            + ",firstfilesize="+getPackageReader().getSecondCount());
            if (firstFileLeft >= dataLen) {
                readSeconds((short)(start % 3600), (short) dataLen);
                return dataLen;
            } else {
                // Continuing that example with a length of 200: 100 seconds come from the first
                // file at offset 3500, then the loop reads the remaining 100 from the start of the
                // next file.
                readSeconds((short)(start % 3600), (short) firstFileLeft);
                int count = (int) (0 + firstFileLeft);
                i++;

                while (count < dataLen && i < fileCount) {
                    openFile(i);
                    short per = getPackageReader().getSecondCount();
                    // Each later file is read from second 0, either whole or only for as many
                    // seconds as are still needed.
                    if ((dataLen - count) > per) {
                        readSeconds((short)0, per);
                        count += per;
                    } else {
                        readSeconds((short)0, (short) (dataLen - count));
                        count += (dataLen - count);
                    }
                    i++;
                }
                return count;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Opens the file at the given list position. getPackageReader refers to this file until the
     * next open.
     */
    void openFile(int itemIndex) throws IOException, UnknowFileException, UnsupportedVersionException {
        String filename = this.fileList.getFilePath(itemIndex);
        Log.d(getClass().getSimpleName(), "open---itemindex=" + itemIndex + ",filename=" + filename);
        open(filename);
    }

    /**
     *
     * @return data[i][j], i is channel, j is sample count
     */
    public short[][] getEcgData(int start_time,int end_time) {
        // Returns leadNum rows of samples from the current window between two sample indices.
        // start is clamped to 0 and end to the last index, and null is returned when the length is
        // not positive. Slots that hold no samples stay zero. For example, indices 100 to 300 give
        // 200 columns.
        Log.v(EcgRealtimePanel.class.getName(),"EcgDataHolderToData start_time="
                + start_time + ",end_time=" + end_time+",mEcgDataHolder.length="
                + (ecgDataHolder == null ? 0 : ecgDataHolder.length));
        synchronized (this) {
            if (ecgDataHolder == null) {
                return null;
            }

            int start = start_time ;
            int end = end_time ;
            if(start < 0) {
            	start = 0;
            }
            if(end >= ecgDataHolder.length) {
            	end = ecgDataHolder.length - 1;
            }

            int len = end - start;

            final int leadNum2 = leadNum;
            if (len <= 0) {
                return null;
            }

            Log.v(EcgRealtimePanel.class.getName(), "EcgDataHolderToData" + " leadNum=" + leadNum2 + ",len=" + len );
            short[][] data = new short[leadNum2][len];

            for (int i = start; i < end; i++) {
                final short[] samples = ecgDataHolder[i].samples;
                if (samples == null) {
                    continue;
                }
                for (int j = 0; j < samples.length; j++) {
                    // Adds back the 2048 offset that onSamples removed.
                    data[j][i - start] = (short) (samples[j] + 2048);
                }
            }
           return data;
        }
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getViewStart() {
        return viewStart;
    }

    /**
     * sec counts from the window start, so label 0 is the time at viewStart.
     */
    public String formatTime(long sec) {
        return formatTimeString(fileStartTime, viewStart + sec, TIME_FORMAT);
    }

    /**
     * time is in milliseconds, as Time.set expects, and offset is in seconds; for example, offset
     * 90 adds 90000 ms.
     */
    public static String formatTimeString(long time, long offset, String format) {
        Time t = new Time();
        t.set(time + offset * 1000);
        return t.format(format);
    }

    /**
     * The sample index is measured from the start of the file, not the window. For example, 24000
     * at 200 Hz is 120 s after fileStartTime.
     */
    public String formatSampleTime(long sample) {
        return formatTimeString(fileStartTime, (long)(sample /this.getmEcgSamplingFrequency()), TIME_FORMAT);
    }

    /**
     * Draw time scale on ECG wave screen
     * This rect is working as canvas
     * @param ratio horizontal offset of the wave in pixels
     * @param density scale unit in pixels
     * @param fixFourSec text size relative to density
     */
    public void drawTimeAxis(Canvas canvas, Rect rect, float ratio,
                             float density, float fixFourSec) {

        // All sizes are multiples of density. The baseline sits 5 density units above the bottom
        // of the rect.
        final float textSize = fixFourSec * density;
        float dotLineHeight = (float) (density * 0.2);
        float sp1 = 1f * density;
        float lineHeight = dotLineHeight / 2;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A label plus 20 px of padding sets the minimum spacing between labels.
        float width = textPaint.measureText(formatTime(0)) + 20;

        float textWidth = renderer.getPixelsPerSecond();
        // Labels are spaced a whole number of seconds apart. For example, a width of 170 px at 25
        // px/s gives ceil(6.8) = 7 seconds.
        int tick = (int) Math.ceil(width / textWidth);
        if (tick <= 0) {
            tick = 1;
        }
        float originX = -ratio;
        float y = rect.bottom - sp1 * 5;
        // Start Line
        linePaint.setColor(0xfff7a8ab);
        linePaint.setColor(0xffff0000);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect.left, y - dotLineHeight, rect.right, y, linePaint);
        // Starts one second before the left edge and ends one second past the right edge, so
        // partly visible labels are still drawn.
        for (int i = (int) (originX / textWidth) - 1, len = Math
                .round((originX + rect.width()) / textWidth)
                + 1; i < len; i += tick) {
            float x = i * textWidth + ratio + rect.left;

            // Scale lines
            canvas.drawRect(x - lineHeight, y, x + lineHeight, y + sp1,
                    linePaint);

            // Labels
            String text = formatTime(i);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(text, x, y + textSize, textPaint);
        }

        float centerX = rect.centerX();
    }

    /**
     * Moves the window 30 seconds back when it does not already start at 0. If viewStart is 30 or
     * less, endTime becomes the default window so that reload starts at 0; for example, viewStart
     * 20 gives endTime 60.
     */
    public boolean scrollBackward(int screenNum) throws UnknowFileException, UnsupportedVersionException {
        if (screenNum >= 0 && viewStart > 0) {
            if (viewStart > 30) {
                this.endTime -= 30;
            } else {
                this.endTime = DEFAULT_WINDOW;
            }
            reload();
            return true;
        }
        return false;
    }

    /**
     * Advances only when len - screenNum has reached the wave buffer's sample count and the window
     * does not already end at the recording's last second. It moves 30 seconds forward, or to the
     * end when fewer remain.
     */
    public boolean scrollForward(int screenNum, int len) throws UnknowFileException, UnsupportedVersionException {
        if (len - screenNum >= (waveBuffer.getSampleNum())
                && endTime < (int)totalLength - 1) {
            if (this.totalLength - endTime < 30) {
                this.endTime = totalLength;
            } else {
                this.endTime += 30;
            }
            reload();
            return true;
        }
        return false;
    }

    /**
     * With res = screenNum - dif, a negative dif is out of view when res < 0, and a positive dif
     * when index - res is below the wave sample count; a zero dif never is.
     */
    public boolean isOutOfView(int screenNum , int dif, int index) {
        int res = screenNum - dif;
        if (dif < 0) {
            if (res < 0) {
                return true;
            }
        } else if (dif > 0) {
            if ((index - res) < waveBuffer.getSampleNum()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert a pixel offset to seconds
     * @param screenNum
     * @param rightPosition
     * @return seconds
     */
    public float toSeconds(int screenNum, int rightPosition) {
        // Pixel distance divided by pixels per second. For example, (500 - 100) / 25 = 16 s,
        // measured from the window start.
        return (-screenNum + rightPosition) / renderer.getPixelsPerSecond();
    }

    /**
     * Multiplies the pixel value by pixels per second.
     */
    public int toSamples(int pixel) {
        return (int)(pixel * renderer.getPixelsPerSecond());
    }

    public String formatTimeAt(int screenNum) {
        return formatTime(screenNum);
    }

    public int getWaveCount() {
        return waveBuffer.getSampleNum();
    }

    /**
     * A new packager is made on every call. The first sampleCount frames are fed in order, and
     * each packaged result arrives through onPixelData into the current waveBuffer.
     */
    void updateWave() {
        waveDrawer = new EcgPixelPackager(this);
        int cnt = sampleCount;
        if (ecgDataHolder == null) {
            return;
        }
        // clamp to the buffer size
        if (cnt > ecgDataHolder.length) {
            cnt = ecgDataHolder.length;
        }
        for (int i = 0; i < cnt; i++) {
            EcgLead data = ecgDataHolder[i];
            if (data != null && data.samples != null) {
                waveDrawer.addPackage(data.samples);
            }
        }
    }
    /**
     * Resets the write positions and fills each array with fresh objects, so slots that receive no
     * data still read as non-null. Clearing ecgEvents keeps the results tied to the current
     * window.
     */
    void allocateBuffers(int ecgLen, int accLen, int tempLen) {
        secondCount = 0;
        sampleCount = 0;
        tempIndex = 0;
        accIndex = 0;
        // Sets the second count and element count of ecg to zero.
        ecgEvents.clear();
        ecgDataHolder = new EcgLead[ecgLen];
        for (int i = 0; i < ecgDataHolder.length; i++) {
            ecgDataHolder[i] = new EcgLead();
        }
        accSamples = new FloatTriple[accLen];
        for (int i = 0; i < accSamples.length; i++) {
            accSamples[i] = new FloatTriple();
        }
        tempSamples = new ParamHolder[tempLen];
        for (int i = 0; i < tempSamples.length; i++) {
            tempSamples[i] = new ParamHolder();
        }
    }
    /**
     * index is a raw acc slot, not a second, and it is clamped into the array.
     */
    public FloatTriple getAccSample(int index) {
        if(index <= 0 ) {
            index = 0;
        } else if(index > accSamples.length - 1) {
            index = accSamples.length - 1;
        }
        return accSamples[index];
    }

    /**
     * Seconds become slots through tempRatio before clamping; for example, ratio 5 and index 3
     * read slot 15.
     */
    public ParamHolder getTempSample(int index) {
        int idx = index * tempRatio;
        if(idx <= 0 ) {
            idx = 0;
        } else if(idx > tempSamples.length - 1) {
            idx = tempSamples.length - 1;
        }
        return tempSamples[idx];
    }

    /**
     * Returns the collector's gain.
     */
    public int getCollectorCount() {
        return this.collector.getGain();
    }
    /**
     * 获取Ecg采样频率
     *
     * @return mEcgSamplingFrequency
     */
    @Override
    public float getmEcgSamplingFrequency() {
        // The rate in Hz that the constructor derived from the header's rate code.
        return this.collector.getSampleRate();
    }

    @Override
    public void onPixelData(short[] pixelData) {
        // Packager output is appended to whichever wave buffer is current.
        waveBuffer.addSamples(pixelData);
    }

    @Override
    public float getOnePixelPackageNum() {
        return renderer.getOnePixelPackageNum();
    }

    @Override
    public int getEcgNum() {
        return leadNum;
    }

    public double getOnePixelValue() {
        return renderer.getOnePixelValue();
    }

    public EcgChannel[] getWaveData() {
        return waveBuffer.getChannels();
    }

    public float getScreenWidth() {
        return screen.getXScale();
    }

    public float getScreenHeight() {
        return screen.getYScale();
    }

    /**
     * Zooming changes pixels per second, so the wave buffer is resized and refilled from the
     * stored frames. Moving left or right only updates the labels.
     */
    public void zoomIn() {
        renderer.zoomIn();
        updateAxisLabels();
        rebuildBuffer();
    }

    public void moveLeft() {
        renderer.moveLeft();
        updateAxisLabels();
    }

    public void zoomOut() {
        renderer.zoomOut();
        updateAxisLabels();
        rebuildBuffer();
    }

    public void moveRight() {
        renderer.moveRight();
        updateAxisLabels();
    }

    /**
     * The listener gets both scales times 10, truncated, with Y first; for example, 25.0 mm/s is
     * sent as 250.
     */
    void updateAxisLabels() {
        setXUnit(renderer.getXScale() + " "
                + "MM/S");
        setYUnit(renderer.getYScale() + " "
                + "MM/mV");
        if (listener != null) {
            listener.onRangeChanged((int) (renderer.getYScale() * 10),
                    (int) (renderer.getXScale() * 10));
        }
    }

    /**
     * Uses the same window-length rule as reload but does not read the files again; it resizes
     * only the pixel buffer.
     */
    void rebuildBuffer() {
        long len = endTime - windowSeconds > 0
                ? windowSeconds : (int) (endTime <= 0 ? 1 : endTime);
        int size = (int)(len * renderer.getPixelsPerSecond());
        waveBuffer = new EcgPackageBuffer(ecgType, size);
        updateWave();
    }

    public float getXScale() {
        return renderer.getXScale();
    }

    public float getYScale() {
        return renderer.getYScale();
    }

    public String getXUnit() {
        return xUnit;
    }

    void setXUnit(String xUnit) {
        this.xUnit = xUnit;
    }

    public String getYUnit() {
        return yUnit;
    }

    void setYUnit(String yUnit) {
        this.yUnit = yUnit;
    }

    /**
     * Returns 501 when there is no buffer or the slot is null. Otherwise it returns the raw value
     * stored by accept at the clamped slot index * tempRatio.
     */
    public short getTempValue(int index) {
        short defaultValue = 501;
        if (tempSamples == null) {
            return 501;
        }
        int idx = index * tempRatio;
        if(idx <= 0 ) {
            idx = 0;
        } else if(idx > tempSamples.length - 1) {
            idx = tempSamples.length - 1;
        }
        return tempSamples[idx] != null ? tempSamples[idx].defaultValue : defaultValue;
    }

    public void setAccSensor(IndexProvider accSensor) {
        this.accSensor = accSensor;
    }

    /**
     * Checks the acc samples around the given second for motion
     */
    public boolean isMoving(int second) {
        // Reports whether any acc reading in a window around the given second shows motion.
        if (accSamples == null) {
            return false;
        }
        IndexProvider sensor = accSensor;
        if (sensor == null) {
            return false;
        }
        // Sensor levels 1, 2 and 3 select the LOW, MID and HIGH groups.
        int level = sensor.getIndex();
        AccConstant.ACC_SET_GROUP group = null;
        switch (level) {
            case 1:
                group = AccConstant.ACC_SET_GROUP.LOW;
                break;
            case 2:
                group = AccConstant.ACC_SET_GROUP.MID;
                break;
            case 3:
                group = AccConstant.ACC_SET_GROUP.HIGH;
                break;
        }
        int ratio = ecgRatio;
        // The window is accSecond * ecgRatio readings, centred on second * ecgRatio. For example,
        // with ratio 25, accSecond 2 and second 10, it covers readings 225 to 275.
        int range = group.accSecond * ecgRatio;
        int half = range / 2;
        int from = second * ratio - half;
        int to = second * ratio + half;
        // Near either end of the buffer, the window keeps its length by shifting inward instead of
        // shrinking.
        if (from < 0) {
            to = range;
            from = 0;
        }
        if (to > accSamples.length - 1) {
            to = accSamples.length - 1;
            from = to - range;
            if (from < 0) {
                from = 0;
            }
        }
        MotionDetector detector = new MotionDetector(group, ecgRatio);
        // Readings are fed in order, and the method returns as soon as the detector reports
        // movement.
        for (; from < to; from++) {
            FloatTriple sample = accSamples[from];
            if (sample != null) {
                boolean moving = detector.addAccel(sample.xValue, sample.yValue, sample.zValue);
                if (moving) {
                    return moving;
                }
            }
        }
        return false;
    }

    public void clearNeedsRefresh() {
        this.needsRefresh = false;
    }

    public LinkedList<EcgResult> getEcgEvents() {
        return ecgEvents;
    }

    /**
     * Always returns false.
     */
    public boolean isMarked(int screenNum) {
        return false;
    }
    @Override
    public void onTriple(short x, short y, short z) {
        // Each axis is scaled with voltageScale before storage.
        final FloatTriple sample = new FloatTriple();
        sample.xValue = MotionDetector.scaleCount(x, voltageScale);
        sample.yValue = MotionDetector.scaleCount(y, voltageScale);
        sample.zValue = MotionDetector.scaleCount(z, voltageScale);
        // Readings beyond the buffer are dropped, but accIndex still advances.
        if(accIndex >= 0 && accIndex < accSamples.length) {
            accSamples[accIndex] = sample;
        }
        accIndex++;
    }

    @Override
    public void accept(short sample) {
        // Stores the raw value as the next temperature reading.
        final ParamHolder data = new ParamHolder();
        data.defaultValue = sample;
        tempSamples[tempIndex] = data;
        tempIndex++;
    }

    @Override
    public void onSamples(short[] samples) {
        // Changes the caller's array in place. getEcgData adds the 2048 back.
        for (int i = 0; i < samples.length; i++) {
            samples[i] -= 2048;
        }

        EcgConstant.ECG_TYPE ecgType = getEcgType();
        // Eight-channel frames must have exactly 8 values and four-channel frames exactly 4; other
        // sizes are dropped. Valid frames are replaced by the derived lead arrays.
        if (ecgType== EcgConstant.ECG_TYPE.ECG_8) {
            if (samples.length != 8) {
                return;
            }
            samples = EcgConstant.computeTwelveLeads(samples);
        }
        if (ecgType == EcgConstant.ECG_TYPE.ECG_4){
            if (samples.length != 4) {
                return;
            }
            samples = EcgConstant.computeEightLeads(samples);
        }


        // At 200 Hz this fires at frames 0, 200, 400 and so on, and it still counts after the
        // buffer is full.
        if (this.sampleCount % ((int)this.getmEcgSamplingFrequency()) == 0) {
            secondCount++;
        }

        // Frames beyond the buffer's capacity are logged and discarded.
        if (sampleCount >= ecgDataHolder.length) {
            Log.d(getClass().getSimpleName(),"addEcgData----mEcgDataHolder.len="
            + ecgDataHolder.length+",getEcgDataNum="+sampleCount);
            return;
        }
        EcgLead data = ecgDataHolder[sampleCount];
        data.samples = samples;

        sampleCount++;
    }

    @Override
    public void onParams(EcgRecordFields recordInfo) {
        // The label comes from qtInterval through EVENT_LABELS. The append is synchronized on the
        // list, matching collectEcgEvents.
        final EcgResult result = new EcgResult(recordInfo.timestamp, recordInfo.heartRate,
                recordInfo.prInterval, recordInfo.qtInterval);
        result.label = getEventLabel(result.qtInterval);
        synchronized (ecgEvents) {
            ecgEvents.add(result);
        }
    }

    /**
     * The assert runs only when assertions are enabled. Otherwise, values outside 0 to 7 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getEventLabel(int qtInterval) {
        assert qtInterval >= 0 && qtInterval <= 7;
        return EVENT_LABELS[qtInterval];
    }

    /**
     * Measurements passed here are ignored.
     */
    @Override
    public void onMeasure(int i, int i1, int i2, int i3, int i4) {

    }

    /**
     * Event entries passed here are ignored.
     */
    @Override
    public void onEvent(EventEntry entry) {

    }

    /**
     * Does nothing.
     */
    public void onIndexChanged(int index) {

    }
}
