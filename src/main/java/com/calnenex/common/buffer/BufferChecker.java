/*
 * Decides how many items a consumer should emit on each tick, using how far the buffered count
 * lags behind the received package count. onDataTick feeds each package delta into a Counter set
 * to a one-second interval, and that counter's listener passes the reported value to
 * checkBufferLength, which can only widen maxBufferLength. A three-state machine then chooses the
 * result: WAIT returns 0 until the lag reaches maxBufferLength, NORMAL returns the requested
 * count, and OUTPUT adds a catch-up amount derived from the worst lag seen. setBufferOffset and
 * setDivisor feed the thresholds and the catch-up scaling, so they are meant to be set before
 * ticks arrive.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.Counter;

/**
 *根据缓冲积压情况调整输出数量的检查器
 */
public class BufferChecker {

    /**
     * Multiplier on bufferOffset that caps how far checkBufferLength may raise maxBufferLength;
     * static, so it is shared by every checker.
     */
    public static int factor = 1;
    static final int STATE_NORMAL = 0;
    static final int STATE_OUTPUT = 1;
    static final int STATE_WAIT = 2;

    /**
     * Lag threshold that drives every state change; it only grows, from setBufferOffset or
     * checkBufferLength, and nothing in this class lowers it.
     */
    private int maxBufferLength = 0;
    private int bufferOffset = 0;
    private int divisor = 0;

    /**
     * Whole extra items added to count in OUTPUT; fraction keeps the remainder so fractional
     * catch-up rates add up across ticks.
     */
    private int pendingOutput = 0;
    private float maxLag = 0;
    private float fraction = 0;
    private long stateStartTime = 0;
    private long lastTime = 0;
    /**
     * Largest lag seen since OUTPUT was entered; it is cleared when NORMAL enters OUTPUT and when
     * OUTPUT returns to NORMAL.
     */
    private long maxPacketTime = 0;

    private long currentPackage = 0;
    private long lastBuffered = 0;
    /**
     * Starts in WAIT, so nothing is emitted until a lag of at least maxBufferLength has built up.
     */
    private int state = STATE_WAIT;

    public BufferChecker() {
        super();
    }

    int maxInput = 0;
    int minInput = 0;

    /**
     * The instance initializer below wires this counter to checkBufferLength, so every new checker
     * adapts its threshold to the observed packet rate.
     */
    private Counter monitor = new Counter("CheckOutputAndInput");
    {
        monitor.setIntervalSeconds(1);
        monitor.setListener(new Counter.CountListener() {
            @Override
            public void onCount(float countvalue) {
                checkBufferLength((int) countvalue);
            }
        });
    }

    public void setBufferOffset(int bufferOffset) {
        this.bufferOffset = bufferOffset;
        if (maxBufferLength < this.bufferOffset) {
            maxBufferLength = this.bufferOffset;
        }
    }

    public void setDivisor(int divisor) {
        this.divisor = divisor;
    }

    public int getMaxBufferLength() {
        return maxBufferLength;
    }

    /**
     * Tracks the widest spread of reported rates and proposes twice that spread as the threshold,
     * capped at factor * bufferOffset. Example: max 12, min 0, factor 1, offset 20 gives 24,
     * capped to 20; maxBufferLength becomes 20 only if it was below that.
     */
    private void checkBufferLength(int input) {
        if (input > maxInput) {
            maxInput = input;
        }
        if (input < minInput) {
            minInput = input;
        }

        int absDiff = Math.abs(maxInput - minInput);
        int diff = absDiff * 2;

        diff = (diff > (factor * this.bufferOffset)) ? (factor * this.bufferOffset) : diff;

        if (diff > maxBufferLength) {
            maxBufferLength = diff;

            Log.d("CheckOI", "---checkMaxBufferLength--- bufferLength:" + maxBufferLength + ",diff=" + absDiff);
        }
    }

    /**
     * Records the new package and buffered positions, then uses lag = packageNum - bufferedNum to
     * pick the state and the number of items to return. Example: in NORMAL with maxBufferLength 10
     * and offset 4, a lag of 15 switches to OUTPUT and returns count, a lag of 0 switches to WAIT
     * and returns 0, and a lag of 7 returns count.
     */
    public int onDataTick(long packageNum, long bufferedNum, int count) {

        // The difference from the previous call is what the once-per-second threshold check sees.
        monitor.addCount((int) (packageNum - currentPackage));

        currentPackage = packageNum;
        lastBuffered = bufferedNum;

        final int bufferOffset = this.bufferOffset;
        long bufferLag = currentPackage - lastBuffered;

        int result = 0;
        switch (state) {
            case STATE_NORMAL:
                if (bufferLag > (maxBufferLength + bufferOffset)) {
                    pendingOutput = 0;
                    fraction = 0;
                    maxLag = 0;
                    stateStartTime = 0;
                    lastTime = 0;
                    maxPacketTime = 0;
                    stateStartTime = System.currentTimeMillis();

                    updateMaxLag(bufferLag);

                    setState(STATE_OUTPUT);
                    result = count;
                } else if (bufferLag <= 0) {
                    setState(STATE_WAIT);
                } else {
                    result = count;
                }

                break;
            case STATE_WAIT:
                // A zero threshold keeps the checker waiting even when lag is present.
                if (maxBufferLength > 0 && bufferLag >= maxBufferLength) {
                    setState(STATE_NORMAL);
                }

                break;
            case STATE_OUTPUT: {
                // Once lag falls back to the threshold, catch-up stops and its state is cleared;
                // this tick still returns count plus the now-zero pendingOutput.
                if (bufferLag <= (maxBufferLength)) {
                    setState(STATE_NORMAL);
                    pendingOutput = 0;
                    fraction = 0;
                    maxLag = 0;
                    stateStartTime = 0;
                    lastTime = 0;
                    maxPacketTime = 0;
                } else {
                    updateMaxLag(bufferLag);

                    // Adds the carried fraction so the integer output averages maxLag per tick.
                    // Example: with maxLag 1.5, one tick gives 1 with 0.5 carried and the next
                    // tick gives 2.
                    float value = maxLag + fraction;
                    pendingOutput = (int) value;
                    fraction = (value - pendingOutput);

                }

                result = count + pendingOutput;

                break;
            }
        }

        return result;
    }

    /**
     * Turns the worst lag into a catch-up rate: (maxPacketTime - maxBufferLength) /
     * maxBufferLength is long division, so it truncates before the float cast. It is then
     * multiplied by bufferOffset and divided by divisor. Example: threshold 10, lag 25, offset 4,
     * divisor 2 gives (15/10)=1, *4=4, /2=2.0. maxLag only rises.
     */
    private void updateMaxLag(long bufferLag) {
        if (maxPacketTime < bufferLag) {
            maxPacketTime = bufferLag;
        }

        float packetLagTime = (float) ((maxPacketTime - maxBufferLength) / maxBufferLength) * bufferOffset;

        float max = toRatio(packetLagTime);

        if (max > maxLag) {
            maxLag = max;
        }
    }

    private float toRatio(float packetLag) {
        return (packetLag / divisor);
    }

    /**
     * Logs and switches only on a real change; it does not reset any counters, so callers clear
     * catch-up state themselves.
     */
    public void setState(int newState) {
        if (state != newState) {
            long bufferLag = currentPackage - lastBuffered;
            Log.d("CheckOI", "---changeState--- bufferLength:" + maxBufferLength + ",bufferedNum:" + (bufferLag));
            Log.d("CheckOI", "---changeState--- oldstate:" + stateName(state) + ",newstate:" + stateName(newState));

            state = newState;
        }
    }

    private String stateName(int state) {
        switch (state) {
            case STATE_NORMAL:
                return "STATE_NORMAL(" + state + ")";
            case STATE_OUTPUT:
                return "STATE_OUTPUT(" + state + ")";
            case STATE_WAIT:
                return "STATE_WAIT(" + state + ")";
            default:
                return "UNKNOWN-STATE(" + state + ")";
        }
    }

    public int getState() {
        return state;
    }

}
