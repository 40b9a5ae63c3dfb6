/*
 * Implements every EcgEventListener callback as a no-op on top of ActivityRunner. A subclass
 * overrides only the events it needs and can use runOnUi to move UI updates onto the main thread.
 */
package com.calnenex.snapecg.user.activitybase;

import android.app.Activity;

import com.calnenex.param.ecg.EcgEventListener;
import com.calnenex.param.ecg.RecordInfo;

public class EcgAnalysisListener extends ActivityRunner implements EcgEventListener {
    /**
     * With no activity held, the inherited runOnUi discards every runnable, so UI work posted from
     * callbacks never runs.
     */
    public EcgAnalysisListener() {
        super();
    }

    public EcgAnalysisListener(Activity activity) {
        super(activity);
    }

    @Override
    public void onChannelChanged(int channel) {

    }
    @Override
    public void onEcgDataAdded(RecordInfo recordInfo) {

    }
    @Override
    public void onEcgDataRemoved(RecordInfo recordInfo) {

    }
    @Override
    public void onSizeChanged(int h , int w) {

    }
    @Override
    public void onWidthChanged(int leads){

    }

    @Override
    public void onResultReceived(short code, boolean state, int data, String messageId) {

    }

    @Override
    public void clearData(){

    }

    @Override
    public void reset() {

    }
}
