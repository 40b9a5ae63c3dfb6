/*
 * Activity that receives WeChat pay results through the SDK and passes them on inside the app.
 * handleIntent hands the launching intent to this handler, and onResp turns a pay response into a
 * PAY_MSG broadcast carrying errCode. The activity finishes after any response.
 */
package com.calnenex.snapecg.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnenex.snapecg.user.util.PayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果码用广播 PAY_MSG（int "errCode"，0 成功，-1 失败，-2 取消）交给 util/PayUtil。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String PAY_MSG = "com.calnenex.snapecg.user.wxapi.WXPayEntryActivity.PAY_MSG";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayUtil.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored so that later getIntent() calls see the newest result rather than
        // the one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(PAY_MSG);
            intent.putExtra("errCode", resp.errCode);
            sendBroadcast(intent);
        }
        // The activity finishes for every response type, including ones that are not pay results
        // and send no broadcast.
        finish();
    }
}
