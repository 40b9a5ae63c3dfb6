/*
 * Shows the layout for the heart-rate alarm's closed state; it only inflates the view and runs the
 * base class's view setup, with no data loading of its own.
 */
package com.calnenex.snapecg.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnenex.snapecg.user.R;

public class HeartRateAlarmCloseFragment extends BaseFragment {

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_rate_alarm_close, null);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    private void initData() {

    }

}
