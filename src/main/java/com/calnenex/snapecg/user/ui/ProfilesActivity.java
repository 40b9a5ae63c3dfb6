/*
 * Shows the app name and its installed version name under a titled top bar; the back button closes
 * the screen.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

/**
 * 功能简介
 */
public class ProfilesActivity extends BaseActivity {
    @Bind(R.id.activity_briefing_vision)
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_briefing);
        ButterKnife.bind(this);
        setTopTitle(R.string.profiles, true);

        showVersion();
    }

    /**
     * If the package lookup throws, version stays empty and the label shows only the app name
     * followed by a space.
     */
    private void showVersion() {
        String version = "";
        try {
            version = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionText.setText(getString(R.string.app_name) + " " + version);
    }

    /**
     * 获取版本号
     */
    private String getVersionName() throws Exception {
        // Reads versionName from the package manager for this app's own package, so it matches the
        // installed build; flag 0 asks for no extra package details.
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ButterKnife.unbind(this);
    }
}
