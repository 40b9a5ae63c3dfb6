/*
 * Displays a scanned QR code's text, passed in the QR_key extra, after a result label, and shows a
 * toast once the view is filled.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;

/**
 * 二维码类
 */
public class QrShowActivity extends BaseActivity {

    private TextView messageView;

    private String qrContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_show);

        // Read before initView, which needs it to fill the message.
        qrContent = getIntent().getStringExtra("QR_key");

        initView();

    }


    // 初始化View
    protected void initView() {
        setTopTitle(R.string.app_name, false);
        messageView = (TextView) findViewById(R.id.tv_QR_messages);

        messageView.setText(getString(R.string.sweep_result) + qrContent); //设置二维码的内容
        showToastRes(R.string.sweep_correct_qr_code);

    }

}
