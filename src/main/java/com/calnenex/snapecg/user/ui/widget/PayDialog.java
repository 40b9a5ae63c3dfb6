/*
 * Bottom-sheet dialog that shows a payment total and reports which pay button was pressed. Setters
 * are chained after construction: setDefaultPrice and addOtherService store prices and redraw the
 * total, and toggling the checkbox redraws it again through showPrice. Each pay button dismisses
 * the dialog and then calls its registered callback with the dialog itself, so the caller can
 * still read isOtherServiceSelected.
 */
package com.calnenex.snapecg.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;

/**
 * Asks how to pay for sending a report to a doctor: shows the default price, an optional extra
 * service that adds its price to the total, and two pay buttons (positive = Alipay, negative =
 * WeChat).
 */
public class PayDialog extends Dialog {

    public interface PayDialogCallback {
        void onClick(PayDialog dialog, EcgDialogAction which);
    }

    private final TextView priceView;
    private final CheckBox otherServiceBox;
    private PayDialogCallback positiveCallback;
    private PayDialogCallback negativeCallback;
    private float defaultPrice;
    private float otherPrice;
    private String currencySymbol = "";

    public PayDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_pay);
        priceView = (TextView) findViewById(R.id.tv_pay_price);
        otherServiceBox = (CheckBox) findViewById(R.id.cb_other_service);
        // The extra-service checkbox stays hidden until addOtherService is called, and while
        // hidden it adds nothing to the total even if checked.
        otherServiceBox.setVisibility(View.GONE);
        otherServiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPrice();
            }
        });
        findViewById(R.id.btn_pay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; with no callback set, a click only
                // closes it.
                dismiss();
                if (positiveCallback != null) {
                    positiveCallback.onClick(PayDialog.this, EcgDialogAction.POSITIVE);
                }
            }
        });
        findViewById(R.id.btn_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeCallback != null) {
                    negativeCallback.onClick(PayDialog.this, EcgDialogAction.NEGATIVE);
                }
            }
        });
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PayDialog addOtherService(float price, String desc) {
        otherPrice = price;
        // The pay_other_service string receives the description as its first argument and the
        // price text as its second.
        otherServiceBox.setText(String.format(getContext().getString(R.string.pay_other_service), desc, String.valueOf(price)));
        otherServiceBox.setVisibility(View.VISIBLE);
        showPrice();
        return this;
    }

    public PayDialog setDefaultPrice(float price, String currencySymbol) {
        defaultPrice = price;
        // A null symbol becomes an empty prefix, so the price text never starts with "null".
        this.currencySymbol = currencySymbol == null ? "" : currencySymbol;
        showPrice();
        return this;
    }

    public PayDialog setPositiveCallback(PayDialogCallback callback) {
        positiveCallback = callback;
        return this;
    }

    public PayDialog setNegativeCallback(PayDialogCallback callback) {
        negativeCallback = callback;
        return this;
    }

    public boolean isOtherServiceSelected() {
        return otherServiceBox.getVisibility() == View.VISIBLE && otherServiceBox.isChecked();
    }

    private void showPrice() {
        // Example: default 10 and extra 5 with the box checked gives 15.0, shown as the symbol
        // followed by "15.0"; the float is printed with its default toString, not a fixed number
        // of decimals.
        float total = defaultPrice + (isOtherServiceSelected() ? otherPrice : 0);
        priceView.setText(currencySymbol + total);
    }
}
