/*
 * Upload-success screen that fetches and shows how many service uses remain for a device, and
 * offers a recharge link. onCreate finds the views, reads device_id and creates the holder that
 * the network callback fills; initViews wires the buttons and starts the request. Every way out
 * sets result 20041, which the upload-failure screen treats as a completed send: confirm, back, or
 * returning from the purchase screen.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Plaze;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.EcgUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：上传成功界面
 * 服务剩余次数
 */
public class SendEcgReportSuccessActivity extends BaseActivity {

    private Button btnSure;//确定按钮
    private TextView tvRecharge;//立即充值按钮
    private TextView tvTimes;//剩余次数
    private String deviceId;
    private Plaze serviceInfo;//服务详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ecg_report_success);
        btnSure = (Button) findViewById(R.id.btn_sure);
        tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvTimes = (TextView) findViewById(R.id.tv_times);
        deviceId = getIntent().getStringExtra("device_id");
        // Created before the request starts, so onSuccess can store into it.
        serviceInfo = new Plaze();
        initViews();
    }

    protected void initViews() {
        setTopTitle(R.string.send_ecg_success, true);
        // setFlags replaces all of the paint's existing flags with the underline flag alone.
        tvRecharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//文字添加下划线
        tvRecharge.setTextColor(getResources().getColor(R.color.button_color));//设置文字颜色
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(20041);
                finish();
            }
        });
        // backView comes from BaseActivity. The back control returns the same 20041 as confirm, so
        // the caller cannot tell them apart.
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(20041);
                finish();
            }
        });
        tvRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SendEcgReportSuccessActivity.this, BuyServiceActivity.class), 20040);
            }
        });
        requestServiceTimes();//请求次数
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the purchase screen, including a cancel, ends this screen with 20041.
        if (requestCode == 20040) {
            setResult(20041);
            finish();
        }
    }

    /**
     * 查询服务剩余次数
     */
    private void requestServiceTimes() {
        // Posts the device's parameters to the service-times endpoint and tags the request with
        // this activity.
        PostRequest postRequest = (PostRequest) OkGo.post(EcgUrl.GET_SERVICE_TIMES).tag(this);
        ((PostRequest) postRequest.params(RequestParamsHelper.GetSeviceLinkedHashMap(deviceId)))
                .execute(new JsonCallback<BaseResult>(this, true) {
                    @Override
                    public void onAfter(BaseResult baseResult, Exception e) {
                        super.onAfter(baseResult, e);
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult, Call call, Response response) {

                        // On a 200 code, reads is_sent and active_amount from the response's data
                        // object and formats the remaining count into surplus_times. Otherwise it
                        // only shows a toast, and the count text keeps its layout value.
                        if (isCode200()) {
                            String dataJson = EcgUtil.optJsonString(getResponseStr(), "data");
                            serviceInfo.isSent = EcgUtil.optJsonString(dataJson, "is_sent"); // 是否剩余次数耗尽
                            serviceInfo.active_amount = EcgUtil.optJsonString(dataJson, "active_amount");// 剩余次数
                            tvTimes.setText(String.format(getString(R.string.surplus_times), serviceInfo.active_amount));
                        } else {
                            showToastRes(R.string.get_read_service_fail);
                        }
                    }
                });
    }


}
