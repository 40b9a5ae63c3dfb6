/*
 * Shows the registration confirmation screen and returns to its caller with result code 200111,
 * passing back the intent it was started with. Both the start button and the back key end through
 * finishWithResult, so either exit gives the caller that code and intent.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RegisterSuccessActivity extends BaseActivity {

    @Bind(R.id.success_text)
    TextView successText;
    @Bind(R.id.begin_use)
    Button beginUseBtn;
    boolean fromLoginActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        ButterKnife.bind(this);
        setTopTitle(R.string.register_success, false);
        beginUseBtn.setOnClickListener(this);
        // The extra is present because RegisterInfoActivity forwards its own start intent here.
        // When the extra is absent the value is false, and the layout's own success text stays.
        fromLoginActivity = this.getIntent().getBooleanExtra("fromLoginActivity", false);
        showSuccessText();
    }

    protected void showSuccessText() {
        if (fromLoginActivity) {
            successText.setText(R.string.check_phone_success);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.begin_use:
                finishWithResult();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key replaces the default finish, which would end without setting
        // 200111.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishWithResult() {
        setResult(200111, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
