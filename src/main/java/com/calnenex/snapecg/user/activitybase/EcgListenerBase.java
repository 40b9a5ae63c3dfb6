/*
 * Implements every EcgDisplayReader.AllListeners callback as an empty method and mixes in
 * ActivityRunner. A subclass overrides only the display events it cares about and pushes view
 * changes through runOnUi, which runs them on the held activity's UI thread only while that
 * activity is alive.
 */
package com.calnenex.snapecg.user.activitybase;

import android.app.Activity;

import com.calnenex.common.buffer.EcgDisplayReader;

public class EcgListenerBase extends ActivityRunner implements EcgDisplayReader.AllListeners {

    /**
     * The no-argument form leaves the activity null, so runOnUi does nothing for instances built
     * this way.
     */
    public EcgListenerBase() {
        super();
    }

    public EcgListenerBase(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onFloat(float data) {

    }

    @Override
    public void onInt(int data) {

    }

    @Override
    public void onIntPair(int index, int data) {

    }

    @Override
    public void onLongTriple(long startTime, long endTime, int dataType) {

    }

    @Override
    public void onShort(short data) {

    }

    @Override
    public void onShortTriple(short data0, short data1, short data2) {

    }

    @Override
    public void onLeadOff(boolean off) {

    }

    @Override
    public void onDoubleArray(double[] value) {

    }

    @Override
    public void onShortArray(short[] value) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSampleCount(int count) {

    }

    @Override
    public void onPaceDetected(boolean isPace) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSkip(int value) {

    }

    @Override
    public void onFrame() {

    }

    @Override
    public void onValue(int value) {

    }

    @Override
    public void onFlag(int value) {

    }

    @Override
    public void onEvent(int type) {

    }

    /**
     * A no-op hook that subclasses may override to clear their own state; nothing in this class
     * calls it.
     */
    public void reset(){

    }
    @Override
    public void onDataComplete() {

    }
}
