/*
 * Shows the build's version name inside a formatted string. Two rows are wired through the shared
 * onClick to the profile and guide screens; the guide is started with the extra fromAboutUs set to
 * true. A long press on the logo opens DeveloperActivity instead.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.user.BuildConfig;
import com.calnenex.snapecg.user.R;

/**
 * 关于我们：版本号，功能简介，引导页；长按图标进入开发者选项
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleWithBack(R.string.about_us);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_name, BuildConfig.VERSION_NAME));
        findViewById(R.id.about_profiles).setOnClickListener(this);
        findViewById(R.id.about_guide).setOnClickListener(this);
        findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(AboutUsActivity.this, DeveloperActivity.class));
                // Returning true consumes the long press, so it is not also treated as a click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Calls the base class first so BaseActivity's own handling still runs before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_profiles:
                startActivity(new Intent(this, ProfilesActivity.class));
                break;
            case R.id.about_guide:
                startActivity(new Intent(this, GuideActivity.class).putExtra("fromAboutUs", true));
                break;
        }
    }
}
