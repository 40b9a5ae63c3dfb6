/*
 * Shows the intro slides in a pager and either sends a first-time user to login or returns to the
 * caller. onCreate binds the views and then calls initViews, which reads the "fromAboutUs" extra.
 * That flag decides whether the close image shows, what finishOnboarding does and how the back key
 * behaves. Both the guide button and a click on the last slide lead to finishOnboarding, which
 * clears the "FIRST_USE" preference.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.GuidePageAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.nineoldandroids.view.ViewHelper;

/**
 * 描述：引导页
 */
public class GuideActivity extends BaseActivity implements
        View.OnClickListener {

    @Bind(R.id.guide_viewPager) ViewPager viewPager;
    @Bind(R.id.guide_btn) ImageButton guideButton;
    @Bind(R.id.image) ImageView closeImage;

    private GuidePageAdapter pageAdapter;
    /**
     * Slides in display order; the adapter receives this array, so adding a drawable here adds a
     * page.
     */
    private int[] introImages = new int[]{
            R.drawable.introduce01,
            R.drawable.introduce02,
            R.drawable.introduce03,
            R.drawable.introduce04
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void applyStatusBarColor() {
        com.jaeger.library.StatusBarUtil.setColor(this, Color.WHITE);
    }

    /**
     * Set once in initViews from the launching intent, and read later by finishOnboarding and
     * onKeyDown.
     */
    private boolean fromAboutUs;

    protected void initViews() {
        fromAboutUs = getIntent().getBooleanExtra("fromAboutUs", false);

        if (fromAboutUs) {
            closeImage.setVisibility(View.VISIBLE);
        } else {
            closeImage.setVisibility(View.GONE);
        }

        pageAdapter = new GuidePageAdapter(this, introImages);
        // Tapping the last page ends onboarding the same way as the guide button, so the two paths
        // stay in step.
        pageAdapter.setOnLastViewClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finishOnboarding();
            }
        });
        viewPager.setAdapter(pageAdapter);
        guideButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_btn:
                finishOnboarding();
                break;
            case R.id.image:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The flag is cleared with a commit before navigation, so it is stored even though the
     * activity finishes right after. From the about screen the user simply returns; otherwise
     * LoginActivity is started first.
     */
    private void finishOnboarding() {
        SettingPrefs.putBooleanCommit("FIRST_USE", false);
        if (fromAboutUs) {
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Back is always consumed. It closes the screen only in about mode, so a first-time user
     * cannot leave onboarding with the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromAboutUs) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面转换时的动画
     */
    private void transformPage(View page, float position) {
        if (position == 0) return;
        ViewHelper.setAlpha(page, position);
        ViewHelper.setScaleX(page, position);
        ViewHelper.setScaleY(page, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views after the base teardown has run.
        ButterKnife.unbind(this);
    }
}
