/*
 * Upload-failure screen that shows tips and buttons chosen by a fail_kind code, and lets the user
 * retry, recharge, call support or move on. onCreate binds the views and reads the failure code
 * and the Record extra; showFailState then sets visibility and listeners. Results flow upward: a
 * child result of 20041 is passed back as 20041. Moving on, or any other result from retry or
 * recharge, returns 20042.
 */
package com.calnenex.snapecg.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;

/**
 * 上传失败
 */
public class SendEcgReportFailActivity extends BaseActivity {

    @Bind(R.id.btn_send_again)
    Button btnSendAgain;
    @Bind(R.id.btn_recharge)
    Button btnRecharge;
    @Bind(R.id.btn_next)
    Button btnNext;
    @Bind(R.id.btn_customer)
    Button btnCustomer;
    @Bind(R.id.tv_tip1)
    TextView tvTip1;
    @Bind(R.id.tv_tip2)
    TextView tvTip2;
    @Bind(R.id.tv_tip3)
    TextView tvTip3;
    @Bind(R.id.tv_tip4)
    TextView tvTip4;
    @Bind(R.id.tv_tip5)
    TextView tvTip5;

    /**
     * showFailState adjusts visibility only for 20043, 20044 and 20045.
     */
    private int failKind;// 上传失败种类
    private String deviceId;
    private ConfirmDialog callDialog;
    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ecg_report_fail);
        ButterKnife.bind(this);
        failKind = getIntent().getIntExtra("fail_kind", 20043);// 默认20043
        // The Record extra is required: its deviceId is read at once, and the record is forwarded
        // to the retry screen.
        record = (Record) getIntent().getSerializableExtra("record");
        deviceId = record.deviceId;
        showFailState();
    }

    protected void showFailState() {

        setTopTitle(R.string.send_ecg_fail, true);
        // 根据失败种类设置内容
        if (failKind == 20043) {
            tvTip1.setVisibility(View.VISIBLE);
            tvTip2.setVisibility(View.VISIBLE);
            tvTip3.setVisibility(View.GONE);
            tvTip4.setVisibility(View.GONE);
            tvTip5.setVisibility(View.GONE);
            btnSendAgain.setVisibility(View.VISIBLE);
            btnRecharge.setVisibility(View.GONE);
        } else if (failKind == 20044) {
            tvTip1.setVisibility(View.GONE);
            tvTip2.setVisibility(View.GONE);
            tvTip3.setVisibility(View.VISIBLE);
            tvTip3.setText(String.format(getString(R.string.send_ecg_fail_tip_2),
                    deviceId));
            tvTip4.setVisibility(View.VISIBLE);
            tvTip5.setVisibility(View.GONE);
            btnSendAgain.setVisibility(View.INVISIBLE);
            btnRecharge.setVisibility(View.GONE);
        } else if (failKind == 20045) {
            tvTip1.setVisibility(View.GONE);
            tvTip2.setVisibility(View.GONE);
            tvTip3.setVisibility(View.GONE);
            tvTip4.setVisibility(View.GONE);
            tvTip5.setVisibility(View.VISIBLE);
            btnSendAgain.setVisibility(View.GONE);
            btnRecharge.setVisibility(View.VISIBLE);
        }
        // The support dialog is built once here and shown from the customer button.
        callDialog = new ConfirmDialog(this, R.string.confirm_call_servicetel);
        callDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button index 1 opens the dialer with the number filled in, without placing the
                // call. If no app can handle the dial intent, the exception is caught and printed.
                if (which == 1) {

                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:400-0000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // All four buttons are handled by onClick below.
        btnSendAgain.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnCustomer.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_again:// 重新发送
                // Both retry and recharge use request code 20040, and any result for that code
                // other than 20041 closes this screen with 20042.
                startActivityForResult(new Intent(this,
                                SendReportListActivity.class).putExtra("record",
                        record), 20040);
                break;
            case R.id.btn_recharge:// 充值并发送
                startActivityForResult(new Intent(this,
                        BuyServiceActivity.class), 20040);
                break;
            case R.id.btn_customer:// 联系客服
                callDialog.show();
                break;
            case R.id.btn_next:// 发送下一份
                // Moving on returns 20042, the same code used when a retry or recharge does not
                // end in a completed send.
                setResult(20042);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed send (20041) is passed back up; any other result for 20040 closes this
        // screen with 20042.
        if (requestCode == 20040 && resultCode != 20041) {
            setResult(20042);
            finish();
        }
        // This check ignores the request code, so a 20041 from any child also closes this screen
        // with 20041. It never runs after the first branch, whose condition excludes 20041.
        if (resultCode == 20041) {
            setResult(20041);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the base class has handled destruction.
        ButterKnife.unbind(this);
    }
}
