/*
 * Receives WeChat SDK callbacks in an activity whose window is shrunk to 1x1 at the top-left
 * corner. onCreate and onNewIntent pass each intent to IWXAPI with this activity as the handler.
 * Requests are ignored; each response shows a result toast, unregisters the API object and
 * finishes the activity. A successful response that carries a transaction may also send a
 * report-share request to the server or log an analytics event.
 */
package com.calnenex.snapecg.user.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.EcgToast;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.BaseActivity;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 微信分享
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Top-left gravity plus a 1x1 size keeps the window from covering the screen while the SDK
        // intent is handled.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.height = 1;// 高度
        lp.width = 1;// 宽度
        window.setAttributes(lp);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running instance is
        // reused, and each new intent is handled again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * No request type triggers any action; every branch only breaks.
     */
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // Only a successful response with a non-empty transaction is inspected. Its "key"
                // field selects the action, and its "value" field is forwarded as the record id
                // for ReportShare.
                if(!TextUtils.isEmpty(resp.transaction)) {
                    EcgLog.e("onReq:" + resp.transaction);
                    String key = EcgUtil.optJsonString(resp.transaction, "key");
                    String value = EcgUtil.optJsonString(resp.transaction, "value");
                    if("ReportShare".equals(key)) {
                        // send_type "1" is used for this path; the request is asynchronous, so it
                        // is still pending when finish() runs below.
                        shareRecord(value, "1");
                    } else if("FamilyAttentionShare".equals(key)) {
                        MobclickAgent.onEvent(activity, "shareToFamily");
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        // Every errCode branch reaches this point, so each response shows a toast and closes the
        // activity; result holds a string resource id.
        EcgToast.makeText(this, result, Toast.LENGTH_LONG).show();
        api.unregisterApp();
        finish();
    }

    private void shareRecord(String reportId, String shareType) {
        // The request tag is OkGo.getContext() rather than this activity, so cancelling by this
        // activity's tag would not reach it.
        OkGo.post(EcgUrl.SEND_RECORD_TO_OTHER)
                .tag(OkGo.getContext())
                .params("record_id", reportId)
                .params("send_type", shareType)
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult obj, Call call, Response response) {
                        BaseResult result = (BaseResult) obj;
                        handleResult(result, call, response);
                    }

                    public void handleResult(BaseResult response, Call call, Response realResponse) {

                    }
                });
    }
}
