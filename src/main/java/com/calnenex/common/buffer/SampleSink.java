/*
 * Accepts data either as one event object or as time, type and value.
 */
package com.calnenex.common.buffer;

public interface SampleSink {
    int writeEvent(DataObject event);
    int writeValue(long time, int type, Object value);
}
