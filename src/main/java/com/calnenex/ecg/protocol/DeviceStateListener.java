/*
 * Eight void callbacks for device state changes, several of them carrying an int rate, lead code,
 * sample rate or other value.
 */
package com.calnenex.ecg.protocol;

public interface DeviceStateListener {

    void onStart();

    void onRateChanged(int rate);

    void onLeadsChanged(int leadCode, int sampleRate);

    void onStop();

    void onGainChanged(int version);

    void onReset();

    void onConnected();

    void onDisconnected();
}
