/*
 * Each update call takes one aVal and one avgVal, stores them in ring buffers of 5 and 8 slots,
 * and then recomputes the two flags that isLow and isT report until the next update. The low flag
 * is set either by more than three consecutive aVal values under lowThreshold or by a full
 * five-value mean under it. The T flag is evaluated only while low and needs all eight avgVal
 * slots filled. reset clears both buffers and all counters, and the constructor runs it.
 */
package com.calnenex.test;

import android.util.Log;

// 根据近期幅值判断是否处于低幅状态，
// 低幅状态下再根据拟T波幅值成对变化的比例判断是否为T波

public class RAmplitudeDetector {

    private boolean isLow = false;

    // 是T波标记
    private boolean isT = false;

    // 近期列表 用于判断平均值 （R波列表）
    private float[] recentValues;
    // 当前记录数量
    private int historyCount = 0;
    // 当前存值位置
    private int historyIndex = 0;

    // 近期幅值  (拟T波)
    private short[] ampBuffer;

    // 当前近期拟T波记录数量
    private int bufferCount = 0;

    // 当前幅值存值位置
    private int bufferIndex = 0;

    // T波低幅门限值 (近期R波幅值的60%)
    private float lowThreshold = 0.6F;
    // 判定为T波近期拟T波幅值最小数量，达到的话低幅门限值启用
    private int lowCount = 0;

    // 幅值变化比例;  >1放大,<1缩小
    private float ratioThreshold = 1.5F;

    // 拟T波双变化分类阈值
    private float diffRatio = 0.3F;

    public RAmplitudeDetector() {
        reset();
    }

    /**
     * 重位
     */
    public void reset() {
        isLow = false;
        isT = false;

        // 清空R均值幅值队列
        recentValues = new float[5];
        historyCount = 0;
        historyIndex = 0;

        // 清空疑似T波幅值数据
        bufferCount = 0;
        bufferIndex = 0;
        ampBuffer = new short[8];
        lowCount = 0;
    }

    public void update(float aVal, short avgVal) {

        // Both buffers take the new values before any flag is computed, so the current call's
        // values already count toward its own decision.
        addHistory(aVal);

        addAmplitude(avgVal);

        // 计数拟T波持续的点
        if (updateLowCount(aVal) || isLowAverage()) {
            isLow = true;
        } else {
            isLow = false;
        }

        // 检测拟T波 是否算T波
        if (isLow) {
            isT = isTWave();
        } else {
            isT = false;
        }

    }

    public boolean isLow() {
        return isLow;
    }

    public boolean isT() {
        return isT;
    }

    /**
     * True once the R history is full, so the low-state average can be judged.
     */
    public boolean isReady() {
        return historyCount >= recentValues.length;
    }


    /** 记录点 */
    private boolean updateLowCount(float isSTvalue) {
        if (isSTvalue < lowThreshold) {
            lowCount++;
        } else {
            lowCount = 0;
        }

        // Becomes true on the fourth consecutive value under lowThreshold, for example 0.5 four
        // times in a row; any value at or above it restarts the count.
        return lowCount > 3;
    }

    /** 算均值 */
    private float average(float[] values) {
        if (values == null) {
            return 0;
        }

        float result = 0;
        for (int i = 0; i < values.length; i++) {
            result += values[i];
        }
        // Divides by the full array length, so the mean is meaningful only once every slot has
        // been written, which isLowAverage checks first.
        result /= values.length;

        return result;
    }

    private void addHistory(float aVal) {

        // 记录数量最多为队列长度
        if (historyCount >= recentValues.length) {
            historyCount = recentValues.length;
        } else {
            historyCount++;
        }

        // push item
        recentValues[historyIndex] = aVal;
        historyIndex++;

        // 环形队列，回到开头
        if (historyIndex > recentValues.length - 1) {
            historyIndex = 0;
        }
    }

    private void addAmplitude(short avgVal) {
        if (bufferCount >= ampBuffer.length) {
            bufferCount = ampBuffer.length;
        } else {
            bufferCount++;
        }
        ampBuffer[bufferIndex] = avgVal;
        bufferIndex++;
        if (bufferIndex > ampBuffer.length - 1) {
            bufferIndex = 0;
        }
    }

    /** 记录点均值 */
    private boolean isLowAverage() {
        boolean result = false;
        if (historyCount >= recentValues.length) {
            float avg = average(recentValues);

            if (avg < lowThreshold) {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean isTWave() {
        boolean result = false;

        if (isPairsConsistent()) {

            result = comparePairs();

        }

        return result;
    }

    /**  拟T波变化幅值比 */
    private boolean comparePairs() {
        boolean result = false;

        // upSum totals the even slots and downSum the odd slots, and the larger must exceed 1.5
        // times the smaller: four 700/300 pairs give 2800/1200, about 2.33. Equal sums give false.
        // A zero smaller sum with a positive larger one gives Infinity, which passes.
        int pairs = ampBuffer.length / 2;
        float upSum = 0.0F;
        float downSum = 0.0F;
        for (int i=0; i<pairs; i++) {

            upSum += ampBuffer[i*2];
            downSum += ampBuffer[i*2+1];
        }

        if (upSum < downSum) {
            result = downSum / upSum > ratioThreshold;
        } else if (upSum > downSum) {
            result = upSum / downSum > ratioThreshold;
        }

        return result;
    }

    /**
     * 将疑似T波幅值分组，判定每组的关系
     */
    private boolean isPairsConsistent() {
        boolean result = false;

        if (bufferCount >= ampBuffer.length) {

            // Pairs are fixed slot pairs (0,1), (2,3), (4,5) and (6,7). Because writes start at
            // slot 0 after reset, each pair holds two consecutive updates, starting at an
            // even-numbered one.
            int pairs = ampBuffer.length / 2;
            int[] paired = new int[pairs];
            boolean success = true;
            for (int i=0; i<pairs; i++) {
                paired[i] = classifyPair(ampBuffer[i*2], ampBuffer[i*2+1]);
                if (paired[i] == 0) {
                    success = false;
                    break;
                }
            }

            // Every pair must share the class of the first pair, so a mix of rising and falling
            // pairs is rejected.
            if (success) {
                for (int i=1; i<pairs; i++) {
                    if (paired[i] != paired[0]) {
                        success = false;
                        break;
                    }
                }
            }
            if (success) {
                result = true;
            }
        }

        return result;
    }

    /**  拟T波变化比例分划阈值 */
    int classifyPair(int upwards, int downwards) {
        int result = 0;
        if (upwards > downwards) {
            // A pair counts as changed when the difference is at least 30% of the larger value.
            // 700 and 300 give 0.57 and return 1; 400 and 350 give 0.125 and return 0; equal
            // values also return 0.
            float diffRatioOfUp = (float)(upwards - downwards) / (float) upwards;
            if (diffRatioOfUp >= diffRatio) {
                result = 1;
            }
        } else if (upwards < downwards) {
            float diffRatioOfDown = (float)(downwards - upwards) / (float) downwards;
            if (diffRatioOfDown >= diffRatio) {
                result = -1;
            }
        }

        return result;
    }

    /** 模拟方波幅值变化测试 */
    public static void simulateAmplitudes() {
        // With these inputs isLow turns true at i=4, and isT first turns true at i=11, when all
        // four slot pairs hold 700 then 300.
        short[] savgValues  = {300, 300, 700, 700, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300};
        float[] isSTValues  = {0.7F, 0.3F, 0.3F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F};
        int i = 0;

        RAmplitudeDetector ampDetector = new RAmplitudeDetector();

        while (i < savgValues.length) {
            ampDetector.update(isSTValues[i], savgValues[i]);
            boolean isT = ampDetector.isT();
            boolean isLow = ampDetector.isLow();

            Log.i(RAmplitudeDetector.class.getSimpleName(), "RAmplitude ---  " + "isLow=" + isLow + "isT=" + isT + ",i="+i);

            i++;
        }
    }

}
