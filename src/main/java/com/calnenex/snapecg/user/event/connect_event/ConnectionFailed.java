/*
 * Carries an integer failure type, set once through the constructor.
 */
package com.calnenex.snapecg.user.event.connect_event;

/**
 * 描述 ：连接失败Event
 *
 */

public class ConnectionFailed {
    public int failedType;

    public ConnectionFailed(int failedType) {
        this.failedType = failedType;
    }
}
