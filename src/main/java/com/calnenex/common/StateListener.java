package com.calnenex.common;

/**
 * Listen to the start and stop operations of the device
 *
 */

public interface StateListener {
    /**
     * Callback for the start of device recording.
     */
    public void onStart();

    /**
     * Callback for the stop of device recording.
     */
    public void onStop();
}
