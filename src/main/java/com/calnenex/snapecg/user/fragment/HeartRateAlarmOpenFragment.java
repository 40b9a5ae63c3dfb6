/*
 * Lets the user pick lower and upper heart-rate alarm limits on two tune wheels and saves them in
 * SettingPrefs. onCreateView must call initViews before loadSavedRange, since the latter
 * configures the wheels and labels found there. The complete button works in two modes kept in
 * isDefaultState: at first it resets both wheels to 60 and 100; once a wheel has moved or a reset
 * has run, it checks that min is below max, stores both and closes the activity.
 */
package com.calnenex.snapecg.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.interf.IndexCallback;
import com.calnenex.snapecg.user.ui.view.CustomHorizontalTuneWheel;

public class HeartRateAlarmOpenFragment extends BaseFragment {

    private static final int DEFAULT_MIN_RATE = 60;
    private static final int DEFAULT_MAX_RATE = 100;
    private TextView minRateText;
    private TextView maxRateText;
    private CustomHorizontalTuneWheel minWheel;
    private CustomHorizontalTuneWheel maxWheel;
    private TextView sizeExtentText;
    private Button completeButton;
    /**
     * True until a wheel reports a selection or the button performs a reset; it decides both the
     * button label and which branch confirmHeartRate takes.
     */
    private boolean isDefaultState = true;
    private int minRate = DEFAULT_MIN_RATE;
    private int maxRate = DEFAULT_MAX_RATE;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_rate_alarm_open, null);
        initViews(view);
        loadSavedRange();
        return view;
    }

    private void loadSavedRange() {
        // The key spelling must match the writes in confirmHeartRate exactly, including the
        // capital M in heart_rate_Max; the defaults apply when nothing is stored.
        maxRate = SettingPrefs.getIntWithDefault("heart_rate_Max", DEFAULT_MAX_RATE);
        minRate = SettingPrefs.getIntWithDefault("heart_rate_min", DEFAULT_MIN_RATE);

        minWheel.configure(new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                minRateText.setText(String.format(getActivity().getResources().getString(R.string.min_heart_rate), String.valueOf(index)));
                // The range label combines this wheel's new index with the other wheel's current
                // value, e.g. moving min to 55 while max sits at 100 shows 55-100.
                sizeExtentText.setText(index + "-" + (int) maxWheel.getValue());
                isDefaultState = false;
                completeButton.setText(R.string.finish);
            }
        }, 200, 30, minRate);
        maxWheel.configure(new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                maxRateText.setText(String.format(getActivity().getResources().getString(R.string.max_heart_rate), String.valueOf(index)));
                sizeExtentText.setText((int) minWheel.getValue() + "-" + index);
                isDefaultState = false;
                completeButton.setText(R.string.finish);
            }
        }, 200, 30, maxRate);
        minRateText.setText(String.format(getActivity().getResources().getString(R.string.min_heart_rate), String.valueOf(minRate)));
        maxRateText.setText(String.format(getActivity().getResources().getString(R.string.max_heart_rate), String.valueOf(maxRate)));
        sizeExtentText.setText(minRate + "-" + maxRate);
        // With isDefaultState still true, the first press resets rather than saves.
        completeButton.setText(R.string.resetting);
    }

    @Override
    protected void initViews(View view) {
        minRateText = (TextView) view.findViewById(R.id.tv_min_text);
        maxRateText = (TextView) view.findViewById(R.id.tv_max_text);
        sizeExtentText = (TextView) view.findViewById(R.id.tv_size_extent);
        minWheel = (CustomHorizontalTuneWheel) view.findViewById(R.id.cht_view_select_1);
        maxWheel = (CustomHorizontalTuneWheel) view.findViewById(R.id.cht_view_select_2);
        completeButton = (Button)view.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                confirmHeartRate();
                break;
            default:
                break;
        }
    }

    private void confirmHeartRate() {
        if (isDefaultState){
            minWheel.setValue(DEFAULT_MIN_RATE);
            maxWheel.setValue(DEFAULT_MAX_RATE);
            minRateText.setText(String.format(getActivity().getResources().getString(R.string.min_heart_rate), String.valueOf(DEFAULT_MIN_RATE)));
            maxRateText.setText(String.format(getActivity().getResources().getString(R.string.max_heart_rate), String.valueOf(DEFAULT_MAX_RATE)));

            isDefaultState = false;
            completeButton.setText(R.string.finish);
        }else {
            // Equal limits are rejected too, e.g. 90 and 90 shows the toast and nothing is saved;
            // the int casts drop any fraction before comparing.
            if ((int)minWheel.getValue() >= (int)maxWheel.getValue()){
                showToast(R.string.heart_rate_save);
                return;
            }

            // Both limits are written before finish(), so the activity closes only after a valid
            // save.
            SettingPrefs.putInt("heart_rate_Max", (int)maxWheel.getValue());
            SettingPrefs.putInt("heart_rate_min", (int)minWheel.getValue());
            getActivity().finish();
        }
    }
}
