/*
 * Carries one fibrillation event point: a state code from the STATE_ constants, a position and a
 * time string, set either through the three-argument constructor or through the setters.
 */
package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

public class RecordFibrillationInfo implements Serializable {
    public static final int STATE_NONE = 0;                         //无数据
    public static final int STATE_START = 1;                        //房颤开始
    public static final int STATE_ING = 2;                          //房颤持续
    public static final int STATE_END = 3;                          //房颤结束
    /**
     * Starts at STATE_NONE (0), and the setter accepts any int, not only 0 through 3.
     */
    private int state = STATE_NONE;
    private long rPosition = 0;
    private String occurrenceTime = "";

    public RecordFibrillationInfo() {
    }

    public RecordFibrillationInfo(int state, long rPosition, String time) {
        this.state = state;
        this.rPosition = rPosition;
        this.occurrenceTime = time;
    }

    /**
     * The printed label reads RecordFibrillations rather than this class's name, so log lines for
     * both classes start alike.
     */
    @Override
    public String toString() {
        return "RecordFibrillations{" +
                "state=" + state +
                ", rPosition=" + rPosition +
                ", occurrenceTime='" + occurrenceTime + '\'' +
                '}';
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getrPosition() {
        return rPosition;
    }

    public void setrPosition(long rPosition) {
        this.rPosition = rPosition;
    }

    public String getOccurrenceTime() {
        return occurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }
}
