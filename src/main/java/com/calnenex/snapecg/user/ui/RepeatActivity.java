/*
 * Lets the user choose days of the week and returns the choice to the caller. The seven-entry days
 * array comes in and goes out under the key_days extra, with index 0 for Sunday and 1 to 6 for
 * Monday to Saturday. Tapping a day row flips that day's entry and shows or hides the row's check
 * image. The title button returns the array with result code 801, while the back view finishes
 * without setting a result.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;

public class RepeatActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout operationLayout;
    private TextView titleText, titleRight;

    private ImageView monImage;
    private ImageView tuesdayImage;
    private ImageView wednesdayImage;
    private ImageView thursdayImage;
    private ImageView fridayImage;
    private ImageView saturdayImage;
    private ImageView sundayImage;
    private RelativeLayout monLayout;
    private RelativeLayout tuesdayLayout;
    private RelativeLayout wednesdayLayout;
    private RelativeLayout thursdayLayout;
    private RelativeLayout fridayLayout;
    private RelativeLayout saturdayLayout;
    private RelativeLayout sundayLayout;
    /**
     * One flag per day, Sunday first. initViews replaces it with the caller's array or with a new
     * all-false one.
     */
    private boolean[] days = new boolean[]{false, false, false, false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        initViews();
    }

    private void initViews() {
        setTopTitle(EcgApplication.getAppContext().getString(R.string.add_remiad_repeat), true);
        titleRight = (TextView) findViewById(R.id.top_title_right);
        operationLayout = (LinearLayout) findViewById(R.id.operation);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setOnClickListener(this);
        titleRight.setText(EcgApplication.getAppContext().getString(R.string.add_remiad_save_date));
        titleRight.setTextColor(Color.parseColor("#FFFFFF"));

        monImage = (ImageView) findViewById(R.id.im_mon);
        thursdayImage = (ImageView) findViewById(R.id.im_Thursday);
        wednesdayImage = (ImageView) findViewById(R.id.im_Wednesday);
        tuesdayImage = (ImageView) findViewById(R.id.im_Tuesday);
        fridayImage = (ImageView) findViewById(R.id.im_Friday);
        saturdayImage = (ImageView) findViewById(R.id.im_saturday);
        sundayImage = (ImageView) findViewById(R.id.im_snuday);

        monLayout = (RelativeLayout) findViewById(R.id.rl_mon);
        tuesdayLayout = (RelativeLayout) findViewById(R.id.rl_Tuesday);
        wednesdayLayout = (RelativeLayout) findViewById(R.id.rl_Wednesday);
        thursdayLayout = (RelativeLayout) findViewById(R.id.rl_Thursday);
        fridayLayout = (RelativeLayout) findViewById(R.id.rl_Friday);
        saturdayLayout = (RelativeLayout) findViewById(R.id.rl_saturday);
        sundayLayout = (RelativeLayout) findViewById(R.id.rl_snuday);
        monLayout.setOnClickListener(this);
        tuesdayLayout.setOnClickListener(this);
        wednesdayLayout.setOnClickListener(this);
        thursdayLayout.setOnClickListener(this);
        fridayLayout.setOnClickListener(this);
        saturdayLayout.setOnClickListener(this);
        sundayLayout.setOnClickListener(this);
        // The back view is routed to this class's onClick, where the back case finishes without a
        // result.
        backView.setOnClickListener(this);

        // The array taken from the intent is the one edited below and sent back, so taps change it
        // in place.
        days = getIntent().getBooleanArrayExtra("key_days");
        // With no array or an empty one, a fresh seven-entry array is used and setup stops before
        // the images are touched, so they keep their layout visibility.
        if (days == null || days.length == 0) {
            days = new boolean[]{false, false, false, false, false, false, false};
            return;
        }
        // Images start from their layout visibility and are made visible here only for days
        // already set. Index 0 is handled last because it is Sunday.
        if (days[1]) {
            monImage.setVisibility(View.VISIBLE);
        }
        if (days[2]) {
            tuesdayImage.setVisibility(View.VISIBLE);
        }
        if (days[3]) {
            wednesdayImage.setVisibility(View.VISIBLE);
        }
        if (days[4]) {
            thursdayImage.setVisibility(View.VISIBLE);
        }
        if (days[5]) {
            fridayImage.setVisibility(View.VISIBLE);
        }
        if (days[6]) {
            saturdayImage.setVisibility(View.VISIBLE);
        }
        if (days[0]) {
            sundayImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // This onClick does not call super.onClick, so only the cases below react to clicks.
        switch (v.getId()) {
            case R.id.back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // key_days.
                finish();
                break;
            case R.id.operation:
                // Returns the edited array with code 801. For example, an incoming array with only
                // Sunday set comes back, after a tap on Monday, as true, true and five false.
                Intent intent = new Intent();
                intent.putExtra("key_days", days);
                setResult(801, intent);
                finish();
                break;
            // Each day case flips one entry and its image together. It hides the image with
            // INVISIBLE so the row keeps its space. Monday uses index 1.
            case R.id.rl_mon:
                if (days[1]) {
                    monImage.setVisibility(View.INVISIBLE);
                    days[1] = false;
                } else {
                    monImage.setVisibility(View.VISIBLE);
                    days[1] = true;
                }
                break;
            case R.id.rl_Tuesday:
                if (days[2]) {
                    tuesdayImage.setVisibility(View.INVISIBLE);
                    days[2] = false;
                } else {
                    tuesdayImage.setVisibility(View.VISIBLE);
                    days[2] = true;
                }

                break;
            case R.id.rl_Wednesday:
                if (days[3]) {
                    wednesdayImage.setVisibility(View.INVISIBLE);
                    days[3] = false;
                } else {
                    wednesdayImage.setVisibility(View.VISIBLE);
                    days[3] = true;
                }

                break;
            case R.id.rl_Thursday:
                if (days[4]) {
                    thursdayImage.setVisibility(View.INVISIBLE);
                    days[4] = false;
                } else {
                    thursdayImage.setVisibility(View.VISIBLE);
                    days[4] = true;
                }
                break;
            case R.id.rl_Friday:
                if (days[5]) {
                    fridayImage.setVisibility(View.INVISIBLE);
                    days[5] = false;
                } else {
                    fridayImage.setVisibility(View.VISIBLE);
                    days[5] = true;
                }
                break;
            case R.id.rl_saturday:
                if (days[6]) {
                    saturdayImage.setVisibility(View.INVISIBLE);
                    days[6] = false;
                } else {
                    saturdayImage.setVisibility(View.VISIBLE);
                    days[6] = true;
                }
                break;
            // Sunday maps to index 0, matching how initViews reads it back.
            case R.id.rl_snuday:
                if (days[0]) {
                    sundayImage.setVisibility(View.INVISIBLE);
                    days[0] = false;
                } else {
                    sundayImage.setVisibility(View.VISIBLE);
                    days[0] = true;
                }
                break;
        }
    }
}
