/*
 * Shows a list of image URLs one per page, with a "position of count" indicator. The URLs and a
 * start index come from intent extras, and the activity closes at once if the URL list is missing.
 * Each page is an ImageDetailFragment built from its URL by ImageUrlPagerAdapter. A page-change
 * listener keeps the indicator text current. The pager's current item is saved on state save and
 * restored on recreate.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.HackyViewPager;
import com.calnenex.snapecg.user.fragment.ImageDetailFragment;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseFragmentActivity implements
		View.OnClickListener {


	/**
	 * Extra keys a caller uses to pass the start page and the URL list.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private static final String STATE_POSITION_KEY = "STATE_POSITION";

	private int currentPosition;
	private ArrayList<String> imageUrls;

	private TextView indicator;

	private HackyViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// Without a URL list there is nothing to page, so the activity stops before any view
		// setup.
		if (imageUrls == null) {
			finish();
			return;
		}
		setTitleWithBack(R.string.image_details);

		// Copies the list into an array because the adapter indexes plain strings by position.
		String[] urls = new String[imageUrls.size()];
		for (int i = 0; i < imageUrls.size(); i++) {
			urls[i] = imageUrls.get(i);
		}
		pager = ((HackyViewPager) findViewById(R.id.pager));
		ImageUrlPagerAdapter adapter = new ImageUrlPagerAdapter(
				getSupportFragmentManager(), urls);
		pager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);

		// The indicator's format string takes a one-based page number and the page count, so page
		// 0 of 3 shows as 1 of 3.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved position takes precedence over the intent's start index, so rotating keeps the
		// page the user was viewing.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION_KEY);
		}

		pager.setCurrentItem(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
	}

	/**
	 * A state-saving pager adapter may destroy fragments for pages far from the current one and
	 * rebuild them later through getItem.
	 */
	private class ImageUrlPagerAdapter extends FragmentStatePagerAdapter {
		public String[] imageUrls;

		public ImageUrlPagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null array counts as zero pages rather than failing.
			return this.imageUrls == null ? 0 : this.imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = this.imageUrls[position];
			return ImageDetailFragment.newInstance(url);
		}

	}
}
