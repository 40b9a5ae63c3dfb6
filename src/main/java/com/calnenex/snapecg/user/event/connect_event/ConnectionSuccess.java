/*
 * Carries the sn string handed to its constructor, stored unchanged.
 */
package com.calnenex.snapecg.user.event.connect_event;

/**
 * 描述 ：连接成功Event
 *
 */

public class ConnectionSuccess {
    public String sn;

    public ConnectionSuccess(String sn) {
        this.sn = sn;
    }
}
