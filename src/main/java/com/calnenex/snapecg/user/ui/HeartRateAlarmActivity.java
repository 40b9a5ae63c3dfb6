/*
 * Lets the user switch the heart-rate alarm on or off, showing a matching fragment for each state.
 * initFragments reads the saved "is_heart_rate" flag and picks index 1 (on) or 0 (off). It reuses
 * any fragments the manager already holds under the "close" and "open" tags, and shows the one for
 * the current state. Each tap on the switch row runs toggleAlarm. That swaps the visible fragment,
 * recolors the labels and icon, and writes the flipped flag back to preferences. initViews must
 * run before initFragments, because updateTabs uses the text and icon views it finds.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.fragment.BaseFragment;
import com.calnenex.snapecg.user.fragment.HeartRateAlarmCloseFragment;
import com.calnenex.snapecg.user.fragment.HeartRateAlarmOpenFragment;

public class HeartRateAlarmActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private HeartRateAlarmOpenFragment openFragment;
	private HeartRateAlarmCloseFragment closeFragment;
	private TextView openText, closeText, titleView;
	private ImageView alarmIcon;
	private LinearLayout switchLayout;
	private LinearLayout backButton;
	/**
	 * Index 0 is the off fragment and index 1 the on fragment, in the same order as TAGS, so one
	 * index selects the fragment, its tag and the label styling.
	 */
	private BaseFragment[] fragments;
    private int currentIndex;
	private int nextIndex;
	private boolean isAlarmOn;
	private static final String[] TAGS = {"close", "open"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_rate_alarm);
		initViews();
		initFragments();
	}

	private void initFragments() {

		isAlarmOn = SettingPrefs.getBooleanWithDefault("is_heart_rate", false);

		// After the activity is recreated, the manager may still hold the earlier fragments.
		// Looking them up by tag avoids adding a second copy to the container.
		closeFragment = (HeartRateAlarmCloseFragment) getSupportFragmentManager().findFragmentByTag(TAGS[0]);
		if (closeFragment == null) {
			closeFragment = new HeartRateAlarmCloseFragment();
		}
		openFragment = (HeartRateAlarmOpenFragment) getSupportFragmentManager().findFragmentByTag(TAGS[1]);
		if (openFragment == null) {
			openFragment = new HeartRateAlarmOpenFragment();
		}
		fragments = new BaseFragment[2];
		fragments[0] = closeFragment;
		fragments[1] = openFragment;

        // Example: a stored true gives currentIndex 1, so the open fragment is shown and the
        // closed one hidden.
        currentIndex = isAlarmOn ? 1 : 0;
		updateTabs(currentIndex);
		FragmentTransaction initTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 1 - currentIndex is the other fragment's index. It is hidden only if already added,
		// since hiding a fragment the manager does not hold has nothing to act on.
		if (fragments[1 - currentIndex].isAdded()) {
			initTransaction.hide(fragments[1 - currentIndex]);
		}
		if (!fragments[currentIndex].isAdded()) {
			initTransaction.add(R.id.rl_fragment,  fragments[currentIndex], TAGS[currentIndex]);
		}
		// commitAllowingStateLoss lets the commit go through even after the state has been saved,
		// at the cost of losing it if the activity is restored.
		initTransaction.show(fragments[currentIndex])
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_title);
		backButton = (LinearLayout) findViewById(R.id.back);
		openText = (TextView) findViewById(R.id.tv_open);
		closeText = (TextView) findViewById(R.id.tv_close);
		alarmIcon = (ImageView) findViewById(R.id.iv_alarm);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView.setText(getString(R.string.heart_rate_alarm));
		switchLayout = (LinearLayout) this
				.findViewById(R.id.ll_switch);
		switchLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_switch:
			toggleAlarm();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the label for the chosen index in the button color, dims the other label and
	 * swaps the icon. Any index other than 0 or 1 changes nothing.
	 */
	private void updateTabs(int index) {
		if (index == 0) {
			closeText.setTextColor(getResources().getColor(
					R.color.button_color));
			openText.setTextColor(getResources().getColor(
					R.color.default_text_color));
			alarmIcon.setBackgroundResource(R.drawable.off_alarm);
		}
		if (index == 1) {
			openText.setTextColor(getResources().getColor(
					R.color.button_color));
			closeText.setTextColor(getResources().getColor(
					R.color.default_text_color));
			alarmIcon.setBackgroundResource(R.drawable.open_alarm);
		}
	}

	/**
	 * Example: with currentIndex 0, nextIndex becomes 1. The off fragment is hidden and the on
	 * fragment added if needed and shown. The UI is restyled, and then the stored flag becomes
	 * true.
	 */
	private void toggleAlarm() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(fragments[currentIndex]);
        nextIndex = currentIndex == 0 ? 1 : 0;
		if (!fragments[nextIndex].isAdded()) {
			transaction.add(R.id.rl_fragment, fragments[nextIndex], TAGS[nextIndex]);
		}
		transaction.show(fragments[nextIndex]).commitAllowingStateLoss();
		updateTabs(nextIndex);
		switchLayout.setSelected(true);
        // currentIndex changes only after the transaction and restyle, which both still need the
        // old and new index.
        currentIndex = nextIndex;
		isAlarmOn = !isAlarmOn;
		// The new state is committed right away, so a restart reads the value the user just
		// picked.
		SettingPrefs.putBooleanCommit("is_heart_rate", isAlarmOn);

	}

}
