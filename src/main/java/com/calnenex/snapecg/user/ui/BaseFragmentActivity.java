package com.calnenex.snapecg.user.ui;

/**
 * Base for the screens that host fragments (MainActivity, HeartRateAlarmActivity,
 * BillRecordActivity, ImagePagerActivity). BaseActivity already is a FragmentActivity, so this
 * only gives those screens the name they extend.
 */
public class BaseFragmentActivity extends BaseActivity {
}
