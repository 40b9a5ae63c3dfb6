/*
 * Lets the user enter a recharge amount and pay it through PayUtil. A text watcher keeps the clear
 * icon and the recharge button in step with whether the field is empty. Pressing the button parses
 * the amount and builds an order whose pay type depends on the isweichate intent flag. A progress
 * dialog covers order creation, and on success the screen closes with a result code that tells the
 * caller which pay type was used.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.OrderBean;
import com.calnenex.snapecg.user.domain.mine.myAccount.RechargeOrder;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.PayUtil;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity {

    @Bind(R.id.back)
    LinearLayout backView2;
    @Bind(R.id.top_title)
    TextView titleView;
    @Bind(R.id.et_recharge)
    EditText amountInput;
    @Bind(R.id.iv_delete)
    ImageView deleteView;
    @Bind(R.id.btn_recharge)
    Button rechargeButton;

    private int paddingPx;
    private EcgDialog orderDialog;
    private String amountText;
    /**
     * Taken from the isweichate extra; it selects pay type 2 when true and 3 otherwise.
     */
    private boolean weChatMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        weChatMode = getIntent().getBooleanExtra("isweichate", false);
        initView();
    }

    private void initView() {
        setTopTitle(R.string.recharge, true);
        // Computed once and reapplied after each background swap, since setBackgroundResource can
        // replace a view's padding with the drawable's own.
        paddingPx = AppUtil.dpToPx(this, 0.0f);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs with the text as it was before the edit; onTextChanged then runs with the
                // new text, so its branch sets the final state. Example: deleting the last digit
                // first enables the button here, then disables it in onTextChanged.
                if (charSequence.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                    rechargeButton.setBackgroundResource(R.drawable.btn_unclick);
                    rechargeButton.setPadding(0, paddingPx, 0, paddingPx);
                    rechargeButton.setClickable(false);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    rechargeButton.setBackgroundResource(R.drawable.button_btn_selector);
                    rechargeButton.setPadding(0, paddingPx, 0, paddingPx);
                    rechargeButton.setClickable(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                    rechargeButton.setBackgroundResource(R.drawable.btn_unclick);
                    rechargeButton.setPadding(0, paddingPx, 0, paddingPx);
                    rechargeButton.setClickable(false);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    rechargeButton.setBackgroundResource(R.drawable.button_btn_selector);
                    rechargeButton.setPadding(0, paddingPx, 0, paddingPx);
                    rechargeButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        deleteView.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable; the button starts
        // disabled until text is entered.
        rechargeButton.setClickable(false);
        orderDialog = EcgDialog.buildProgress(this, R.string.is_creating_order_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher, which hides this icon and disables the
                // button.
                amountInput.setText("");
                break;
            case R.id.btn_recharge:
                amountText = amountInput.getText().toString().trim();
                if (weChatMode) {
                    createOrder(NumUtil.parseFloat(amountText), "2");
                } else {
                    createOrder(NumUtil.parseFloat(amountText), "3");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 创建预支付订单
     */
    private void createOrder(float order_price, String pay_type) {
        // The progress dialog stays up until PayUtil reports success or failure, and both
        // callbacks dismiss it.
        orderDialog.show();
        //预支付订单
        RechargeOrder rechargeOrder = new RechargeOrder();
        rechargeOrder.user_id = SettingPrefs.getUserId();

        OrderBean<RechargeOrder> orderBean = new OrderBean<>();
        orderBean.pay_type = pay_type;
        orderBean.order_type = "1";
        orderBean.order_price = order_price;
        orderBean.order_info = rechargeOrder;

        // On success, the result code depends on the pay type reported back: 20030 for 2 and 20029
        // for 3. Any other value sets no result code before the screen finishes.
        new PayUtil().pay(this, orderBean, new PayUtil.PayCallback() {
            @Override
            public void onPaySuccess(String pay_type) {
                orderDialog.dismiss();
                if ("2".equals(pay_type)) {
                    setResult(20030);
                } else if ("3".equals(pay_type)) {
                    setResult(20029);
                }
                finish();
            }

            @Override
            public void onPayFailed(int pay_type) {
                // Failure only removes the dialog; the screen stays open with the entered amount
                // in place.
                orderDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

}
