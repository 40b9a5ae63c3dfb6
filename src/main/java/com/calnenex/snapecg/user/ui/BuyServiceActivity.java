/*
 * Lets a logged-in user buy a service card for a device and pay for it. On start it posts a
 * refresh that asks the server for the bound device, its remaining service amount and the cards on
 * offer. The reply fills the header texts and hands the cards to the adapter. The modify button
 * lets the user type another device number, which is kept in inputDeviceSn and sent with the next
 * refresh. Each pay button reads the card the adapter holds as selected and passes its price and
 * id, plus the device number from the last reply, to createOrder, which wraps them in an order for
 * PayUtil.
 */
package com.calnenex.snapecg.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogET;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.BuyServiceAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OrderBean;
import com.calnenex.snapecg.user.domain.mine.myDevice.GetCurrentUserDevice;
import com.calnenex.snapecg.user.domain.mine.myDevice.ServiceCardOrder;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.dallatec.public_library.common.pullrefresh.ScrollListView;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.PayUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:服务套餐购买界面
 */
public class BuyServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and set to null by unbind in
     * onDestroy, so callbacks that arrive later must check them.
     */
    @Bind(R.id.tv_recharge_device)
    TextView rechargeDeviceTV;
    @Bind(R.id.btn_modify)
    TextView modifyTV;
    @Bind(R.id.tv_left_service)
    TextView leftServiceTV;
    @Bind(R.id.SwipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.lv_buy_service)
    ScrollListView buyServiceListView;
    @Bind(R.id.tv_alipay_recharge)
    TextView alipayRechargeTV;
    @Bind(R.id.tv_weixin_charge)
    TextView weixinChargeTV;

    private BuyServiceAdapter adapter;
    /**
     * Remaining-service text from the last server reply, shown in leftServiceTV.
     */
    private String activeAmount;
    private EcgDialog requestDialog;
    /**
     * Device number from the server's reply, used by both pay buttons; it stays null until a reply
     * passes handleResult's checks.
     */
    private String deviceSn;
    /**
     * Last text typed in the modify dialog, upper-cased, even if it failed validation; null until
     * the user types one, and sent as device_sn on each refresh.
     */
    private String inputDeviceSn;
    private ConfirmDialog insufficientBalanceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_service);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(this, "purchasingService");
        adapter = new BuyServiceAdapter(this);
        buyServiceListView.setAdapter(adapter);
        initViews();
        // initViews has already queued the first refresh by the time this check can call finish.
        if (!SettingPrefs.isLoggedIn()) {
            finish();
        }
    }

    private void initViews() {
        setTopTitle(R.string.buy_service, true);
        // The "--" placeholders fill the device and remaining-service texts until the first reply
        // replaces them.
        rechargeDeviceTV.setText(String.format(getString(R.string.recharge_device), "--"));
        leftServiceTV.setText(Html.fromHtml(String.format(getString(R.string.buy_service_time_detil), "--")));

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        swipeRefresh.setProgressBackgroundColor(R.color.white);
        // Pull-to-refresh is turned off, so the spinner shows only when onRefresh is called from
        // code: once at start and after a valid device change.
        swipeRefresh.setEnabled(false);
        // Posting defers the first load until the view is attached, so setRefreshing(true) inside
        // onRefresh acts on a laid-out view.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
        requestDialog = EcgDialog.buildProgress(this, R.string.sending_a_request);
        requestDialog.setCanceledOnTouchOutside(false);

        insufficientBalanceDialog = new ConfirmDialog(this, R.string.insufficient_balance_recharge);
        insufficientBalanceDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only button index 1 opens the account screen; any other index does nothing here.
                if (i == 1) {
                    startActivity(new Intent(BuyServiceActivity.this, MyAccountActivity.class));
                }
            }
        });
        alipayRechargeTV.setOnClickListener(this);
        weixinChargeTV.setOnClickListener(this);
        modifyTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_alipay_recharge://支付宝充值服务卡
                // The card is the adapter's current selection, and its price string is parsed by
                // NumUtil. With no selection, an error toast is shown and no order is made.
                // deviceSn is the number from the last server reply, not the typed inputDeviceSn.
                GetCurrentUserDevice.ServiceCard card = adapter.selectCard;
                if (card != null) {
                    createOrder(NumUtil.parseFloat(card.price), "3", card.servicecard_id, deviceSn);
                } else {
                    showToastRes(R.string.buy_service_card_err);
                }

                break;
            case R.id.tv_weixin_charge://微信充值服务卡
                GetCurrentUserDevice.ServiceCard card1 = adapter.selectCard;
                if (card1 != null) {
                    // Same path as the Alipay button except that the pay type is "2" instead of
                    // "3".
                    createOrder(NumUtil.parseFloat(card1.price), "2", card1.servicecard_id, deviceSn);
                } else {
                    showToastRes(R.string.buy_service_card_err);
                }

                break;
            //修改设备号
            case R.id.btn_modify:
                final String deviceLabel = getString(R.string.device);
                // autoDismiss(false) keeps the dialog open after a tap, so each callback dismisses
                // it itself; that lets an invalid number leave the dialog up for another try.
                EcgDialog.build(BuyServiceActivity.this)
                        .title(R.string.warn_prompt)
                        .appendEditLine(new EcgDialogET(deviceLabel, "", getString(R.string.market_device), ""))
                        .positiveText(R.string.modify)
                        .onPositive(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                EcgDialogET deviceEditText = dialog.getEditLine().get(deviceLabel);
                                inputDeviceSn = deviceEditText.getValue();
                                // Input is upper-cased before validation, so "ab12" is checked and
                                // later sent as "AB12". An invalid value still overwrites
                                // inputDeviceSn but starts no refresh.
                                inputDeviceSn = inputDeviceSn.toUpperCase();
                                if (AppUtil.isValidUserId(inputDeviceSn)) {
                                    dialog.dismiss();
                                    // Reloads with the new number so the header and the card list
                                    // show that device.
                                    onRefresh();
                                } else {
                                    showToastRes(R.string.deviceSN_validate_error);
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .autoDismiss(false)
                        .show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is shown by hand here; handleFinish clears it after the request ends,
        // whether it succeeded or failed.
        swipeRefresh.setRefreshing(true);
        loadDeviceAndCards();
    }

    /**
     * @Description: 获取当前账号绑定设备以及相关购买套餐数据
     */
    private void loadDeviceAndCards() {
        // Posts the user id and the trimmed typed device number; onAfter and onSuccess delegate to
        // the two helper methods below.
        OkGo.<BaseResult<GetCurrentUserDevice>>post(EcgUrl.GET_BIND_DEVCIE_AND_SERVICE_CARDS)
                .tag(this)
                .params("user_id", SettingPrefs.getUserId())
                .params("device_sn", AppUtil.toTrimmedString((Object) inputDeviceSn))
                .execute(new JsonCallback<BaseResult<GetCurrentUserDevice>>(activity, false) {
                    @Override
                    public void onAfter(BaseResult<GetCurrentUserDevice> body, Exception e) {
                        handleFinish(body, e);
                    }

                    @Override
                    public void onSuccess(BaseResult<GetCurrentUserDevice> body, Call call, Response response) {
                        handleResult(body, call, response);
                    }

                    public void handleResult(BaseResult<GetCurrentUserDevice> body, Call call, Response response) {
                        // Updates only when isCode200 passes, the reply carries data and the views
                        // are still bound. After onDestroy the binder has set rechargeDeviceTV to
                        // null, so a late reply changes nothing.
                        if (isCode200() && body.data != null && rechargeDeviceTV != null) {
                            GetCurrentUserDevice getCurrentUserDevice = body.data;
                            // Stores the server's device number and amount; deviceSn is what the
                            // pay buttons later send with the order.
                            deviceSn = getCurrentUserDevice.device_sn;
                            activeAmount = getCurrentUserDevice.active_amount;
                            rechargeDeviceTV.setText(String.format(getString(R.string.recharge_device), deviceSn));
                            leftServiceTV.setText(Html.fromHtml(String.format(getString(R.string.buy_service_time_detil), activeAmount)));
                            // Hands the offered cards to the adapter, whose selectCard field the
                            // pay buttons read.
                            adapter.setData(getCurrentUserDevice.cards);
                        }
                    }

                    public void handleFinish(BaseResult<GetCurrentUserDevice> body, Exception e) {
                        // Since onAfter is overridden to call this method, it forwards to
                        // JsonCallback's own onAfter before stopping the spinner. The null check
                        // covers a reply that arrives after unbind.
                        super.onAfter(body, e);
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * @param deviceSn 设备SN号
     * @Description: 创建订单以及调用第三方支付
     */
    private void createOrder(float order_price, String pay_type, String servicecard_id, String deviceSn) {
        // progressDialog stays up until PayUtil reports either success or failure.
        progressDialog.show();
        ServiceCardOrder serviceCardOrder = new ServiceCardOrder();
        serviceCardOrder.servicecard_id = servicecard_id;
        serviceCardOrder.device_sn = deviceSn;
        OrderBean<ServiceCardOrder> orderBean = new OrderBean<>();
        orderBean.pay_type = pay_type;
        // The order is given order_type "2" and carries the card id and device number as its
        // order_info.
        orderBean.order_type = "2";
        orderBean.order_price = order_price;
        orderBean.order_info = serviceCardOrder;

        PayUtil payUtil = new PayUtil();
        payUtil.pay(this, orderBean, new PayUtil.PayCallback() {
            @Override
            public void onPaySuccess(String orderID) {
                progressDialog.dismiss();
                startActivity(new Intent(context, BuyServiceSuccessActivity.class));
                // When no device number was typed, this screen closes behind the success screen;
                // after a manual device change it stays open.
                if (isEmptyText(inputDeviceSn)) {
                    finish();
                }
            }

            @Override
            public void onPayFailed(int errorCode) {
                // The error code is not used; the dialog closes and the screen stays open.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields that pending network callbacks check before touching the
        // UI.
        ButterKnife.unbind(this);
    }
}
