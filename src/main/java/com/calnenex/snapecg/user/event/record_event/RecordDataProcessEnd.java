/*
 * Wraps a Record object in a public field set by its only constructor.
 */
package com.calnenex.snapecg.user.event.record_event;

import com.calnenex.snapecg.user.domain.Record;

/**
 * 描述 ：数据处理完成Event
 *
 */

public class RecordDataProcessEnd {
    public Record record;

    public RecordDataProcessEnd(Record record) {
        this.record = record;
    }
}
