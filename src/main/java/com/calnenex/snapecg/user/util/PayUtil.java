/*
 * Runs one in-app payment: it asks the server to create an order, passes the returned payment data
 * to the WeChat or Alipay SDK, and reports the outcome through PayCallback. pay() stores the
 * activity, callback and pay type in fields. The WeChat path, its broadcast receiver and the
 * Alipay task all read those fields later, so one instance serves one payment at a time. WeChat
 * results arrive as a broadcast handled by the receiver that payWithWechat registers; Alipay
 * results come back from a background task.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OrderBean;
import com.calnenex.snapecg.user.domain.OrderBeanResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.PayResult;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public class PayUtil {

    /**
     * Public and static, and overwritten with the server's app_id at the start of each WeChat
     * payment.
     */
    public static String wxAppId;
    public static final String PAY_TYPE_WECHAT = "2";
    public static final String PAY_TYPE_ALIPAY = "3";
    /**
     * 支付方式
     */
    public static final String PAY_TYPE_OTHER = "1";
    /**
     * The secondary constants hold the same values as PAY_TYPE_WECHAT and PAY_TYPE_ALIPAY, so
     * either name matches the same orders.
     */
    public static final String PAY_TYPE_WECHAT_SECONDARY = "2";
    public static final String PAY_TYPE_ALIPAY_SECONDARY = "3";

    private static final String TAG = "PayUtil";

    private PayCallback payCallback;
    private Activity activity;
    private String payType;

    public interface PayCallback {
        void onPaySuccess(String payType);

        /**
         * Failure codes: -888 when the server refuses the order, -999 on a request or Alipay task
         * error, and -998 when WeChat is missing or too old. Otherwise the code is the WeChat
         * errCode or the parsed Alipay status.
         */
        void onPayFailed(int code);
    }

    public void pay(final Activity activity, final OrderBean orderBean, final PayCallback callback) {

        // Missing arguments fail at once with a RuntimeException, before any request is sent or
        // any field is set.
        if (activity == null || orderBean == null || callback == null) {
            throw new RuntimeException("支付请求参数异常！");
        }

        this.activity = activity;
        this.payCallback = callback;
        this.payType = orderBean.pay_type;

        // order_info is sent as a JSON string made by the shared Gson, and the request is tagged
        // with the activity.
        OkGo.post(EcgUrl.GET_APP_PAY_DATA)
                .tag(activity)
                .params("order_price", orderBean.order_price)
                .params("order_type", orderBean.order_type)
                .params("pay_type", orderBean.pay_type)
                .params("order_info", JsonCallback.gson.toJson(orderBean.order_info))
                .execute(new JsonCallback<BaseResult<OrderBeanResult>>() {
                    @Override
                    public void onSuccess(BaseResult<OrderBeanResult> o, Call call, Response response) {
                        handleOrderResult((BaseResult<OrderBeanResult>) o, call, response);
                    }

                    public void handleOrderResult(BaseResult<OrderBeanResult> orderInfoBean, Call call, Response response) {

                        // On code 200 the pay_type picks the SDK. An unknown type throws inside
                        // the callback instead of reaching onPayFailed.
                        if (isCode200()) {

                            OrderBeanResult data = orderInfoBean.data;
                            if (PAY_TYPE_WECHAT.equals(orderBean.pay_type)) {
                                payWithWechat(data);
                            } else if (PAY_TYPE_ALIPAY.equals(orderBean.pay_type)) {
                                payWithAlipay(data);
                            } else {
                                throw new RuntimeException("无法识别支付类型！");
                            }
                        } else if ("201".equals(orderInfoBean.code)) {
                            // A 201 response reports success straight away, without opening any
                            // payment SDK.
                            callback.onPaySuccess(orderBean.pay_type);
                        } else {
                            EcgToast.showToast(activity, orderInfoBean.msg);
                            // Any other code shows the server's message and reports -888.
                            callback.onPayFailed(-888);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        EcgLog.e(TAG, e);
                        // Transport failures report -999 after the base class has handled the
                        // error.
                        callback.onPayFailed(-999);
                    }

                }.showLogicErr(false));
    }

    /**
     * Created on the first WeChat payment with that payment's app id, then reused by later
     * payments on this instance.
     */
    private IWXAPI wxApi;

    private void payWithWechat(OrderBeanResult data) {
        wxAppId = data.app_id;
        // 先注册app
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, wxAppId);
        }
        // Both checks report -998 and return before the receiver is registered, so there is
        // nothing to clean up.
        if (!wxApi.isWXAppInstalled()) {
            EcgToast.showToast(activity, R.string.install_wechat);
            payCallback.onPayFailed(-998);
            return;
        }

        if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            EcgToast.showToast(activity, R.string.wechat_not_support_payment);
            payCallback.onPayFailed(-998);
            return;
        }

        // The app is registered before sendReq, and the receiver's cleanup undoes this with
        // unregisterApp.
        wxApi.registerApp(wxAppId);
        PayReq request = new PayReq(); // 调起微信支付

        // Every PayReq field is copied one to one from the server's order result. The sign also
        // comes from the server, so nothing is signed here.
        request.appId = data.app_id;
        request.partnerId = data.partner_id;
        request.prepayId = data.prepay_id;
        request.packageValue = data.package_value;
        request.nonceStr = data.noncestr;
        request.timeStamp = data.timestamp;
        request.sign = data.sign;

        // 配置跳转wxpay后的回调接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnenex.snapecg.user.wxapi.WXPayEntryActivity.PAY_MSG");
        // The receiver is registered before sendReq so the result broadcast with this action,
        // which carries errCode, is not missed.
        activity.registerReceiver(payResultReceiver, filter);
        wxApi.sendReq(request);
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode reads as 0 and counts as success. Both -1 and -2 show the cancel
            // toast, and only -2 is also logged.
            int wxCode = intent.getIntExtra("errCode", 0);
            if (wxCode == 0) {
                EcgToast.showToast(activity, R.string.pay_for_success);
                MobclickAgent.onEvent(activity, "wechatPaySuccess");
                payCallback.onPaySuccess(payType);
            } else if (wxCode == -1) {
                EcgToast.showToast(context, R.string.pay_for_cancel);
                payCallback.onPayFailed(wxCode);
            } else if (wxCode == -2) {
                EcgToast.showToast(context, R.string.pay_for_cancel);
                EcgLog.e(TAG, "微信 支付失败：" + wxCode);
                payCallback.onPayFailed(wxCode);
            } else {
                EcgLog.e(TAG, "微信 支付失败：" + wxCode);
                payCallback.onPayFailed(wxCode);
            }

            // Cleanup runs after every result. Errors, such as unregistering a receiver that is no
            // longer registered, are caught and printed.
            try {
                activity.unregisterReceiver(payResultReceiver);
                wxApi.unregisterApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    private void payWithAlipay(final OrderBeanResult orderBeanResult) {
        new AsyncUtils() {

            @Override
            public PayResult doAsync() throws Exception {
                com.alipay.sdk.app.c alipay = new com.alipay.sdk.app.c(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.a(orderBeanResult.pay_info, true);
                return new PayResult(result);
            }

            @Override
            public void onSuccess(Object payResult) {
                // The result is cast back to the PayResult built in doAsync.
                handleAlipayResult((PayResult) payResult);
            }

            @Override
            public void onFailed(String message) {
                EcgLog.e(TAG, message);
                // Any exception from the background work arrives here and reports -999.
                payCallback.onPayFailed(-999);
            }

            public void handleAlipayResult(PayResult payResult) {
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    EcgToast.showToast(activity, R.string.pay_for_success);
                    MobclickAgent.onEvent(activity, "alipaySuccess");
                    payCallback.onPaySuccess(payType);
                } else {
                    // 8000 shows a confirmation-pending toast but is still reported through
                    // onPayFailed with code 8000. Every other non-9000 status shows the failure
                    // toast.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        EcgToast.showToast(activity, R.string.payment_confirmation);
                        payCallback.onPayFailed(NumUtil.parseInt(resultStatus));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        EcgToast.showToast(activity, R.string.pay_for_fail);
                        EcgLog.e(TAG, "支付宝 支付失败：" + resultStatus);
                        payCallback.onPayFailed(NumUtil.parseInt(resultStatus));
                    }
                }
            }
        };
    }
}
