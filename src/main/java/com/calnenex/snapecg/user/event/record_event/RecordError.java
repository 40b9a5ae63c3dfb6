/*
 * Wraps an Exception in a public field; a null value is not checked.
 */
package com.calnenex.snapecg.user.event.record_event;

/**
 * 描述 ：采集错误Event
 *
 */

public class RecordError {
    public Exception exception;

    public RecordError(Exception exception) {
        this.exception = exception;
    }
}
