/*
 * Shows an update prompt for the UpdateApk passed under the updateApk extra, with three actions.
 * Later closes the prompt, ignore commits the version code to apkIgnoreVersion, and now opens
 * UpdatingActivity with the same UpdateApk. isWifi is taken once in onCreate as whether
 * NetUtil.getNetworkType returns 1. Together with isForcedUpdate, it decides whether later becomes
 * an exit that ends the process and whether back is blocked. Touches outside the window do not
 * finish the activity.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.utils.NetUtil;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.UpdateApk;

/**
 * 功能描述：更新提示界面
 */

public class UpdateActivity extends BaseActivity {
    UpdateApk updateApk;
    TextView versionText,versionContentText,versionSizeText, laterButton, nowButton;
    LinearLayout ignoreLayout;
    boolean isWifi = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Every later step dereferences updateApk, so the launching intent must carry it.
        updateApk =(UpdateApk)getIntent().getParcelableExtra("updateApk");

        isWifi = NetUtil.getNetworkType(this) == 1;
        versionText = (TextView)findViewById(R.id.tv_version);
        versionContentText = (TextView)findViewById(R.id.tv_version_content);
        versionSizeText = (TextView)findViewById(R.id.tv_version_size);
        laterButton = (TextView)findViewById(R.id.tv_update_later);
        nowButton = (TextView)findViewById(R.id.tv_update_now);
        ignoreLayout = (LinearLayout)findViewById(R.id.ll_update_ignore);
        laterButton.setOnClickListener(this);
        nowButton.setOnClickListener(this);
        ignoreLayout.setOnClickListener(this);

        versionText.setText(updateApk.getVersion());
        versionContentText.setText(updateApk.getVersionContent());
        versionSizeText.setText(updateApk.getVersionSize());
        // A forced update hides the ignore row whatever the network type; forced while isWifi is
        // false still hides it, but keeps the normal later label and back key.
        if(updateApk.isForcedUpdate())
            ignoreLayout.setVisibility(View.GONE);

        if(isWifi && updateApk.isForcedUpdate()){
                laterButton.setText(R.string.update_exit);
        }

        setFinishOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_update_later:
                    // Ends the process with a delay only for a forced update seen with isWifi true
                    // while MainActivity.getInstance() is non-null; the activity finishes in every
                    // case.
                    if(isWifi && updateApk.isForcedUpdate()&&MainActivity.getInstance()!=null){
                        AppManager.getAppManager().killProcessDelayed(this);
                    }
                finish();
                break;
            case R.id.ll_update_ignore:
                SettingPrefs.putIntCommit("apkIgnoreVersion",updateApk.getVersionCode());
                finish();
                break;
            case R.id.tv_update_now:
                // The network type is checked again at click time rather than reusing isWifi; any
                // type other than 1 asks for confirmation first, and only the positive button
                // starts UpdatingActivity.
                if (NetUtil.getNetworkType(this) != 1) {
                    EcgDialog.build(this)
                            .title(R.string.warn_prompt)
                            .content(R.string.network_warning)
                            .positiveText(R.string.update_now)
                            .negativeText(R.string.update_later)
                            .onPositive(new EcgDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(EcgDialog dialog, EcgDialogAction eDialogAction) {
                                    startActivity(new Intent(UpdateActivity.this,UpdatingActivity.class)
                                            .putExtra("updateApk", updateApk));
                                    finish();
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(this, UpdatingActivity.class)
                            .putExtra("updateApk", updateApk));
                    finish();
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed with a toast only in the same forced, isWifi case that turns later
            // into exit; otherwise the default handling runs.
            if(isWifi && updateApk.isForcedUpdate()){
                showToastRes(R.string.update_selector);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
