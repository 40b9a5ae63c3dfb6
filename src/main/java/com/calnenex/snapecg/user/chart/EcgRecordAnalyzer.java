/*
 * Analyzes a stored ECG record. The constructor opens each record item's main MED file through the
 * inherited parser and reads it in one-minute windows. Per-beat results arrive through onParams
 * into shared lists, and add() closes each window by storing an average interval and resetting the
 * window state. Interval() then derives heart rates, min/max/average, sorted distinct qrsWidth
 * values, two ratios over the amplitude values, and heart-rate and rhythm percentage
 * distributions. When the stored average is blank, the constructor writes summaries back to the
 * record. Getters expose the results, and release() drops most of them.
 */
package com.calnenex.snapecg.user.chart;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.text.format.Time;

import com.calnenex.file.EcgFileParser;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcgRecordAnalyzer extends EcgFileParser {


    @WorkerThread
    public EcgRecordAnalyzer(Record record) {
        this.record = record;
        rrIntervals = new ArrayList<>();
        allRrIntervals = new ArrayList<>();
        segmentBeats = new ArrayList<>();
        allBeats = new ArrayList<>();
        segmentAverages = new ArrayList<>();
        rawValues = new ArrayList<>();

        // Loading must run first, because Interval() and every helper it calls read the lists, map
        // and counters that loading fills.
        loastData();
        Interval();

        // Only a blank stored average triggers the write-back. The suspected risk is the abnormal
        // share plus the irregular rhythm share, so a record with no rhythm marks stores -2, since
        // both shares are then -1.
        if (("".equals(record.averageHeartRate)) || TextUtils.isEmpty(record.averageHeartRate)){
            int[] heart = getHeartRateDistribution();
            int[] ry = getRhythmDistribution();
            record.averageHeartRate = averageHeart+"";
            record.normalRange = heart[0]+"";
            record.suspectedRisk =(ry[1]+ry[2])+"";
            EcgDataManager.getInstance().updateRecord(record);

        }

        timeList();
    }

    /**
     * s is an offset in seconds added to a millisecond time, so the label time is milliseconds + s
     * * 1000.
     */
    private String formatTime(long milliseconds, long s, String format) {
        Time time = new Time();
        time.set(milliseconds + s * 1000);
        return time.format(format);
    }

    /**
     * Label i sits i sixths of duration after startTime. duration is divided before multiplying,
     * so with duration 605 the step is 100 and label 6 lands at 600, not 605.
     */
    private String timeStr(long i) {
        if (getTotalSeconds() > 6 * 60) {
            return formatTime(startTime, i * (duration / 6), "");
        } else {
            return formatTime(startTime, i * (duration / 6), "");
        }
    }

    private void loastData() {
        try {

            String path = EcgUtil.getRecordDir(this.record);
            // Zero or one item takes the single-file path. With an empty item list, get(0) throws
            // and the catch below leaves every list empty.
            if (this.record.recordItems.size() <= 1) {
                int heart;
                open(path + record.createRecordTime + "/" + record.recordItems.get(0).fileName + "_main.MED");
                // The header code is mapped to samples per second through sampleRate(int), which
                // falls back to 500 for unknown codes.
                sampleRate = sampleRate((int) getPackageReader().getHeader().getTypeInfo(23).byte2);

                if ((totalSeconds = (int) getPackageReader().getSecondCount()) > 60) {
                    if (totalSeconds < 600) {
                        // The inclusive bound reads an extra window for the remainder: 150 seconds
                        // reads windows starting at 0, 60 and 120. Each beat's prInterval is
                        // stored.
                        for (int i = 0; i <= totalSeconds / 60; i++) {
                            readSeconds((short) (i * 60), (short) 60);
                            for (int j = 0; j < segmentBeats.size(); j++) {
                                rrIntervals.add((int) segmentBeats.get(j).prInterval);
                            }
                            add();
                        }
                    }else{
                        // Ten minutes or more stores one value per whole minute, segmentBeatCount
                        // + 1, instead of per-beat intervals. With 630 seconds, 10 windows are
                        // read and the last 30 seconds are skipped.
                        for (short i = 0; i < totalSeconds / 60; i++) {
                            readSeconds((short) (i * 60), (short) 60);
                            heart = segmentBeatCount + 1;
                            rrIntervals.add(heart);
                            add();
                        }
                    }
                } else {
                    // A recording of at most a minute is read as a single window.
                    readSeconds((short) 0, (short) totalSeconds);
                    for (int i = 0; i < segmentBeats.size(); i++) {
                        rrIntervals.add((int) segmentBeats.get(i).prInterval);
                    }
                    add();
                }

            } else {
                // With several items, totalSeconds sums all files, and sampleRate ends up as the
                // value from the last file opened. Each file contributes one value per whole
                // minute.
                for (int k = 0; k < this.record.recordItems.size(); k++) {

                    open(path + record.createRecordTime + "/" + record.recordItems.get(k).fileName + "_main.MED");

                    sampleRate = sampleRate((int) getPackageReader().getHeader().getTypeInfo(23).byte2);

                    int sec = (int) getPackageReader().getSecondCount();
                    this.totalSeconds += sec;
                    for (short i = 0; i < sec / 60; i++) {

                        if (i != sec / 60) {
                            readSeconds((short) (i * 60), (short) 60);
                        }
                        // add() resets segmentBeatCount, so this value counts only the current
                        // window.
                        int heart = segmentBeatCount + 1;
                        rrIntervals.add(heart);
                        add();

                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed, and the analysis then runs on whatever was collected
            // before the failure.
            e.printStackTrace();
        }
    }

    private int averageHeart = 0;
    private int minHeart = 0;

    private int maxHeart = 0;

    /**
     * 实时心率
     */
    private void Interval() {

        // For long or multi-file records, heartRatesIntervals becomes the same list object as
        // rrIntervals, and the per-minute values are used as rates directly.
        if (getTotalSeconds() >= 600 || record.recordItems.size() > 1) {
            heartRatesIntervals = rrIntervals;
        } else {
            if (rrIntervals.size() >= 9) {
                for (int i = 2; i < rrIntervals.size(); i++) {
                    // This test equals i <= size - 7. With 9 intervals, only i = 2 qualifies,
                    // averaging elements 2 to 6.
                    if (i + 5 <= rrIntervals.size() - 2) {
                        int heart = (rrIntervals.get(i) + rrIntervals.get(i + 1) + rrIntervals.get(i + 2) +
                                rrIntervals.get(i + 3) + rrIntervals.get(i + 4)) / 5;
                        // A zero average is stored as 0 to avoid dividing by zero. Otherwise 60000
                        // / average converts a millisecond interval to a per-minute rate, e.g. 800
                        // gives 75.
                        if (heart == 0) {
                            heartRatesIntervals.add(heart);
                        } else {
                            heartRatesIntervals.add(60000 / heart);
                        }
                    }
                }

            } else {
                for (int j = 0; j < rrIntervals.size(); j++) {
                    if(rrIntervals.get(j)==0){
                        heartRatesIntervals.add(rrIntervals.get(j));
                    }else {
                        heartRatesIntervals.add(60000 / rrIntervals.get(j));
                    }
                }

            }

        }

        int sum = 0;

        int heartLength = heartRatesIntervals.size();


        // With no rates, min, max and average all stay 0.
        if (heartLength > 0) {
            minHeart = heartRatesIntervals.get(0);
            maxHeart = heartRatesIntervals.get(0);
        }

        for (int i = 0; i < heartLength; i++) {
            int heat = heartRatesIntervals.get(i);
            if (minHeart > heat) {
                minHeart = heat;
            }

            if (maxHeart < heat) {
                maxHeart = heat;
            }
            sum += heat;
        }


        if (heartLength > 0) {
            // The integer division truncates: rates 70, 71 and 71 average to 70.
            averageHeart = sum / heartLength;
        }
        // rhythm_distribution comes last because it runs percentage() over allBeats and
        // segmentAverages.
        rrList_heart = intervalD();
        narrow();
        heartRateDistribution = heart_rhythm();
        rhythmDistribution = rhythm_distribution();

    }

    /**
     * This closes a window. segmentBeatCount is reset together with segmentBeats.clear(), which
     * keeps onParams' index arithmetic aligned with the list.
     */
    private void add() {
        if (segmentBeats.size() > 0) {
            withinSeconds(segmentBeats);
        }

        segmentBeatCount = 0;
        RR_Interval_SUM = 0;
        RR_Interval_Count = 0;

        segmentBeats.clear();
    }

    /**
     * When onParams found no run of three flagged beats, this falls back to averaging the
     * prInterval of every beat in the window.
     */
    private void withinSeconds(List<EcgResult> segmentBeats) {
        if (RR_Interval_Count == 0) {
            if (segmentBeats.size() > 10) {
                // More than 10 beats drops trim beats from each end. For 12 beats, only indices 5
                // and 6 are averaged, and 11 beats use index 5 alone. The count is never zero,
                // because the list is non-empty.
                for (int i = trim; i < segmentBeats.size() - trim; i++) {
                    RR_Interval_Count++;
                    RR_Interval_SUM += segmentBeats.get(i).prInterval;
                }
                segmentAverages.add(RR_Interval_SUM / RR_Interval_Count);
            } else {
                for (int i = 0; i < segmentBeats.size(); i++) {
                    RR_Interval_Count++;
                    RR_Interval_SUM += segmentBeats.get(i).prInterval;
                }
                segmentAverages.add(RR_Interval_SUM / RR_Interval_Count);
            }
        } else {
            // This uses the sum and count that onParams accumulated, with an integer quotient.
            segmentAverages.add(RR_Interval_SUM / RR_Interval_Count);
        }
    }


    /**
     * qrs宽度
     */
    private int[] intervalD() {
        // The map keys are copied and sorted ascending. Because the map holds each width once,
        // widths 3, 1, 3 give [1, 3]. An empty map gives an empty array.
        int[] heart;
        if (qrsWidth.size() == 0) {
            heart = new int[0];
        } else {
            heart = new int[qrsWidth.size()];


            int i = 0;
            Set<Map.Entry<Integer, Integer>> entrySet = qrsWidth.entrySet();

            for (Iterator<Map.Entry<Integer, Integer>> it = entrySet.iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Integer> m = it.next();
                heart[i++] = m.getKey();
            }
            Arrays.sort(heart);
        }
        return heart;
    }

    /**
     * nr and prema are ratios between 0 and 1 rounded to four places, or -2 when there were no
     * beats.
     */
    private double nr, prema;

    /**
     * 窄宽比  负正比值
     */
    private void narrow() {
        float totalBeats = rawValues.size();
        if (totalBeats <= 0) {
            nr = -2;
            prema = -2;
            return;
        }
        int nrrCount = 0;
        int premaCount = 0;

        for (int k = 0; k < totalBeats; k++) {
            // nr counts values whose magnitude is below 400, and prema counts negative values.
            if (Math.abs(rawValues.get(k)) < 1000 * 0.4) {
                nrrCount += 1;
            }

            if (rawValues.get(k) < 0) {
                premaCount += 1;
            }
        }
        // The quotients are rounded half-up through their decimal text: 3 of 7 gives 0.428571...,
        // which is stored as 0.4286.
        BigDecimal b = new BigDecimal(Double.valueOf(nrrCount / totalBeats).toString());
        BigDecimal b1 = new BigDecimal(Double.valueOf(premaCount / totalBeats).toString());
        nr = b.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
        prema = b1.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 心率分布
     */
    private int[] heart_rhythm() {
        // Rates below 50 (from 0) and at or above 120 count as flet2. Rates from 50 up to 60 and
        // above 100 up to 120 count as flet1. Rates from 60 to 100 count in neither.
        DecimalFormat df = new DecimalFormat("0");
        float flet1 = 0;
        float flet2 = 0;

        for (int i = 0; i < heartRatesIntervals.size(); i++) {
            int interval = heartRatesIntervals.get(i);
            if (interval >= 0 && interval < 50) {
                flet2 += 1;
            } else if (interval >= 50 && interval < 60) {
                flet1 += 1;
            } else if (interval >= 60 && interval <= 100) {
            } else if (interval > 100 && interval < 120) {
                flet1 += 1;
            } else if (interval >= 120) {
                flet2 += 1;
            }
        }

        String fletSafe;
        String fletWarn;
        if (heartRatesIntervals.size() == 0) {
            return new int[]{-1, -1, -1};
        } else {
            // The shares are rounded to whole percents. normal is the remainder, so the three
            // parts always sum to 100. Negative rates fall into no bucket and so add to normal.
            // For example, with 10 rates, two at 55 and one at 130, the result is {70, 20, 10}.
            fletWarn = df.format(flet1 / heartRatesIntervals.size() * 100);
            fletSafe = df.format(flet2 / heartRatesIntervals.size() * 100);
        }

        // Despite the names, safe holds the flet1 share and warn holds the flet2 share.
        int safe = EcgUtil.parseInt(fletWarn);
        int warn = EcgUtil.parseInt(fletSafe);
        int normal = 100 - (safe + warn);
        return new int[]{normal, safe, warn};
    }

    private int[] rhythm_distribution() {
        // This fills rhythm_heartRatesIntervals first. The result is {normal, ABNORMAL_RHYTHM
        // share, IRREGULAR_RHYTHM share}, or -1s when there are no marks.
        percentage();

        float flet1 = 0;
        float flet2 = 0;
        for (int i = 0; i < rhythm_heartRatesIntervals.size(); i++) {
            if (rhythm_heartRatesIntervals.get(i) == 5) {

            } else if (rhythm_heartRatesIntervals.get(i) == 15) {
                flet1 += 1;
            } else if (rhythm_heartRatesIntervals.get(i) == 25) {
                flet2 += 1;
            }

        }

        String fletWarn;
        String fletSafe;
        DecimalFormat df = new DecimalFormat("0");
        if (rhythm_heartRatesIntervals.size() == 0) {
            return new int[]{-1, -1, -1};
        } else {
            fletWarn = df.format(flet1 / rhythm_heartRatesIntervals.size() * 100);
            fletSafe = df.format(flet2 / rhythm_heartRatesIntervals.size() * 100);
        }

        int safe = EcgUtil.parseInt(fletWarn);
        int warn = EcgUtil.parseInt(fletSafe);
        int normal = 100 - (safe + warn);


        return new int[]{normal, safe, warn};
    }

    // 窗口计数
    private int RR_Interval_Count = 0;
    // 窗口累计
    private int RR_Interval_SUM = 0;

    // 瞬时率容差
    private static final int tolerance = 12;
    // 瞬时率窗口中 去除前后值
    private static final int trim = 5;

    /**
     * 节律标记：以每分钟窗口的平均RR间期为基准，
     * 误差在容差内为正常，否则按前后心搏的平均心率区分
     */
    private void percentage() {
        ArrayList<Integer> rhythmIntervals = new ArrayList<>();

        // This is one minute's worth of samples, used as the window length for beat timestamps;
        // e.g. 500 per second gives 30000. Window j covers timestamps below mill * j.
        int mill = sampleRate * 60;

        int j = 1;
        // The loop starts at 1, so the first beat is never marked. The mark list can therefore be
        // shorter than allBeats.
        for (int i = 1; i < allBeats.size(); i++) {

            // A beat at or past the current boundary, or beyond the last stored average, is
            // skipped. j only advances from inside this block.
            if (allBeats.get(i).timestamp < (mill * j) && j<= segmentAverages.size() ) {
                int beat = segmentAverages.get(j-1);
                float nb = allBeats.get(i).prInterval;
                float a = beat;
                // With a window average of 800, a beat of 880 deviates 10% and is normal, while
                // 1000 deviates 25% and goes to isArrhythmia. Only the upper side is capped at
                // 100.
                float percentage = (nb - a) / a;

                if (percentage * 100 > 100) {
                    percentage = 100;
                } else {
                    percentage = percentage * 100;
                }

                if (percentage >= -tolerance && percentage <= tolerance) {
                    rhythmIntervals.add(NORMAL_RHYTHM);
                } else {
                    if (isArrhythmia(i)) {
                        rhythmIntervals.add(IRREGULAR_RHYTHM);
                    } else {
                        rhythmIntervals.add(ABNORMAL_RHYTHM);
                    }
                }

                // j moves to the next window's average once the following beat crosses the
                // boundary.
                if ((i + 1) < allBeats.size() && (allBeats.get(i + 1).timestamp >= (mill * j))) {
                    j++;
                }
            }


        }

        rhythm_heartRatesIntervals = rhythmIntervals;
    }

    ArrayList<Integer> rhythm_heartRatesIntervals = new ArrayList<>();
    private int[] rrList_heart;

    // 取前后各3个心搏的平均RR间期，换算心率超过90为真
    private boolean isArrhythmia(int index) {
        // The prInterval is averaged over beats index - 3 to index + 3, clipped at both ends of
        // allBeats.
        int size = 3;
        int end = index + size;

        int sum = 0;
        int length = 0;
        if (index < size && end >= allBeats.size()) {
            for (int i = 0; i < allBeats.size(); i++) {
                sum += allBeats.get(i).prInterval;
            }
            length = sum / allBeats.size();
        } else if (index < size && end < allBeats.size()) {
            for (int i = 0; i <= end; i++) {
                sum += allBeats.get(i).prInterval;
            }
            length = sum / (end + 1);
        } else if ((index >= size) && end >= allBeats.size()) {
            for (int i = index - size; i < allBeats.size(); i++) {
                sum += allBeats.get(i).prInterval;
            }
            // The divisor counts the beats from index - 3 through the last beat.
            length = sum / (allBeats.size() - index + size);
        } else if ((index >= size) && end < allBeats.size()) {
            for (int i = index - size; i <= end; i++) {
                sum += allBeats.get(i).prInterval;
            }
            length = sum / (size + 1 + size);
        }
        if (length == 0) {
            return false;
        } else {
            // Integer division means this holds only for averages of 659 or less, since 60000 /
            // 660 gives 90.
            if (60000 / length > 90) {
                return true;
            }
        }
        return false;

    }
    /**
     * When onParams tests it, this is the index of the newest beat in segmentBeats.
     */
    private int segmentBeatCount = 0;

    /**
     * Holds {normal, flet1 share, flet2 share} in percent, or -1s.
     */
    int[] heartRateDistribution;
    private int[] rhythmDistribution;

    /**
     * Starts at 1 and rises to the highest categoryOf result seen.
     */
    private int maxCategory = 1;

    public long getStartTime() {
        return startTime;
    }

    public String[] getTimeList() {
        return timeList;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    /**
     * This holds per-beat prInterval values or per-minute values, depending on the loading path.
     */
    private List<Integer> rrIntervals = null;
    private List<Integer> allRrIntervals = null;
    private List<EcgResult> segmentBeats = null;
    private List<EcgResult> allBeats = null;
    /**
     * Holds one average interval per closed window, read by percentage() in window order.
     */
    private List<Integer> segmentAverages = null;
    /**
     * This is initialized at declaration, ahead of the constructor body, because Interval()
     * appends to it on short records.
     */
    private List<Integer> heartRatesIntervals = new ArrayList<>();
    /**
     * Keys and values are equal, so the map works as a set of distinct widths.
     */
    private HashMap<Integer, Integer> qrsWidth = new HashMap<>();

    int totalSeconds;

    private void timeList() {
        // Null items give seven null labels, and an empty item list keeps the zero-length array.
        if (record.recordItems == null) {
            timeList = new String[7];
            return;
        }

        if (record.recordItems.size() == 0) {
            return;
        }

        ArrayList<RecordItem> recordItems = record.recordItems;
        // Labels count from the first item's file time, parsed as milliseconds.
        startTime = EcgUtil.parseLong(DateUtil.parseToFormat(recordItems.get(0).fileTime, ""));
        timeList = new String[7];
        duration = EcgUtil.parseLong(record.duration);
        for (int i = 0; i < 7; i++) {
            String s = timeStr(i);
            timeList[i] = s;
        }
    }

    private long duration;
    private long startTime;
    private String[] timeList = new String[0];

    private List<Integer> rawValues = null;

    /**
     * This is used until a file header has been read.
     */
    private int sampleRate = 500;

    @Override
    public void onParams(EcgRecordFields r) {
        // The amplitude values feed narrow().
        rawValues.add((int) r.amplitude6);
        EcgResult rr = new EcgResult(r.timestamp, r.heartRate, r.prInterval, r.qtInterval, r.qrsWidth);
        allRrIntervals.add((int) rr.prInterval);
        allBeats.add(rr);
        segmentBeats.add(rr);

        // This records the width as seen and tracks the highest category.
        qrsWidth.put((int) rr.qrsWidth, (int) rr.qrsWidth);
        int category = categoryOf((int) rr.qrsWidth);

        if (category >= maxCategory) {
            maxCategory = category;
        }


        // 连续三个标记为1的心搏时，累计中间心搏的RR间期
        if (segmentBeatCount >= 2) {
            // For example, if flags at indices 0, 1 and 2 are all 1, the arrival of index 2 adds
            // index 1's prInterval to the window sum.
            if ((segmentBeats.get(segmentBeatCount - 2).qtInterval == 1) && (segmentBeats.get(segmentBeatCount - 1).qtInterval == 1) &&
                    (segmentBeats.get(segmentBeatCount).qtInterval == 1)) {
                RR_Interval_Count++;
                RR_Interval_SUM += segmentBeats.get(segmentBeatCount - 1).prInterval;
            }
        }
        segmentBeatCount++;

    }

    @Override
    public void onMeasure(int type, int v1, int v2, int v3, int v4) {

    }

    @Override
    public void onEvent(EventEntry e) {
    }

    @Override
    public void onSamples(short[] rawData) {
    }

    @Override
    public void onTriple(short on, short un, short durationTime) {

    }

    @Override
    public void accept(short i) {

    }

    /**
     * The results coincide with NORMAL_BEAT, PREMATURE_BEAT and OTHER_BEAT. Codes 0, 14 and 17 or
     * more map to 1.
     */
    private int categoryOf(int count) {
        if (count == 1 || count == 6 || count == 15 || count == 16) {
            return 2;
        } else if (count == 2 || count == 3 || count == 4 || count == 5 || count == 7 || count == 8 || count == 9 || count == 10 || count == 11 || count == 12 || count == 13) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Maps the header's rate code to samples per second, with 500 for any unknown code.
     */
    private int sampleRate(int sampleRate) {
        switch (sampleRate) {
            case 0:
                return 100;
            case 1:
                return 128;
            case 2:
                return 200;
            case 3:
                return 256;
            case 4:
                return 500;
            case 5:
                return 512;
        }
        return 500;
    }

    public int[] getHeartRateDistribution() {
        return heartRateDistribution;
    }

    public int[] getRhythmDistribution() {
        return rhythmDistribution;
    }

    public List<Integer> getHeartRatesIntervals() {
        return heartRatesIntervals;
    }

    public int getMaxCategory() {
        return maxCategory;
    }

    public double getNr() {
        return nr;
    }

    public double getPrema() {
        return prema;
    }

    public int[] getRrList_heart() {
        return rrList_heart;
    }

    public List<Integer> getAllRrIntervals() {
        return allRrIntervals;
    }

    public List<EcgResult> getAllBeats() {
        return allBeats;
    }

    public List<Integer> getSegmentAverages() {
        return segmentAverages;
    }

    public int getSampleRate() {
        return sampleRate;
    }


    public int getAverageRates() {
        return averageHeart;
    }

    public int getMinHeart() {
        return minHeart;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    // Names the report screen and the upload call; each is a getter above under another name.

    public int getAverageRate() {
        return getAverageRates();
    }

    public int getMinRate() {
        return getMinHeart();
    }

    public int getMaxRate() {
        return getMaxHeart();
    }

    public int[] getDistinctIntervals() {
        return getRrList_heart();
    }

    public double getNarrowRatio() {
        return getNr();
    }

    public double getNegativeRatio() {
        return getPrema();
    }

    public String[] getTimeLabels() {
        return getTimeList();
    }

    public List<Integer> getHeartRates() {
        return getHeartRatesIntervals();
    }

    public void release() {
        // After this, the getters for these fields return null. heartRatesIntervals, timeList and
        // the numeric results stay set.
        rrIntervals = null;
        allRrIntervals = null;
        segmentBeats = null;
        allBeats = null;
        segmentAverages = null;
        record = null;
        rawValues = null;
        qrsWidth = null;
        heartRateDistribution = null;
        rrList_heart = null;
        rhythmDistribution = null;

    }

    /**
     * These values match what categoryOf returns.
     */
    public static final int NORMAL_BEAT = 1;
    public static final int PREMATURE_BEAT = 2;
    public static final int OTHER_BEAT = 3;
    /**
     * These are the rhythm marks that percentage() stores and rhythm_distribution() counts.
     */
    private static final int NORMAL_RHYTHM = 5;
    private static final int ABNORMAL_RHYTHM = 15;
    private static final int IRREGULAR_RHYTHM = 25;

    private Record record;
}
