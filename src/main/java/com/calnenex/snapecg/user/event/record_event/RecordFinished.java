/*
 * Wraps a Record in a public field, set through the single constructor.
 */
package com.calnenex.snapecg.user.event.record_event;

import com.calnenex.snapecg.user.domain.Record;

/**
 * 描述 ：数据采集完成Event
 *
 */

public class RecordFinished {
    public Record record;

    public RecordFinished(Record record) {
        this.record = record;
    }
}
