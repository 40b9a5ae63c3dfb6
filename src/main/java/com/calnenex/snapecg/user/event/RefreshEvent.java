/*
 * Holds an integer refresh type; the no-argument constructor leaves it at 0.
 */
package com.calnenex.snapecg.user.event;

public class RefreshEvent {
    public int refreshType;

    public RefreshEvent() {

    }

    public RefreshEvent(int refreshType) {
        this.refreshType = refreshType;
    }
}
