/*
 * Wraps a RecordInfo, not a Record, in a public field named record.
 */
package com.calnenex.snapecg.user.event.record_event;

import com.calnenex.file.RecordInfo;

/**
 * 描述 ：数据采集开始Event
 *
 */

public class RecordStart {
    public RecordInfo record;

    public RecordStart(RecordInfo record) {
        this.record = record;
    }
}
