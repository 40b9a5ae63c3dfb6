/*
 * Start and stop contract for a playback component.
 */
package com.calnenex.ecg.playback;

public interface PlaybackControl {

    void start();

    void stop();

}
