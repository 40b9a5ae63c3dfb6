package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

/**
 * One reminder alarm for util/AlarmUtils: whether it rings, the repeat days as a 7-character
 * "0"/"1" string (index 0 = Sunday) and the epoch ms of the first ring.
 */
public class AlarmInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean ringBell;
    /**
     * Seven characters, one per weekday from Sunday, where "1" marks a ringing day: "0111110" is
     * Monday to Friday.
     */
    private String days;
    private long settingalarmTime;

    public boolean isRingBell() {
        return ringBell;
    }

    public String getDays() {
        return days;
    }

    public long getsettingalarmTime() {
        return settingalarmTime;
    }
}
