/*
 * Pairs a record id with a seconds count, both public and mutable.
 */
package com.calnenex.snapecg.user.event.record_event;

/**
 * 描述 ：更新记录秒数Event
 *
 */

public class UpdateSeconds {
    public long recordId;
    public int seconds;

    public UpdateSeconds(long recordId, int seconds) {
        this.recordId = recordId;
        this.seconds = seconds;
    }
}
