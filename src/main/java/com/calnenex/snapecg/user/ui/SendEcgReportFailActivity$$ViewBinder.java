/*
 * ButterKnife view binder for SendEcgReportFailActivity. bind looks up the four buttons and five
 * tip texts by id in the source and assigns them to the activity's fields; unbind clears them.
 * ButterKnife.bind in the activity's onCreate reaches bind, and ButterKnife.unbind in onDestroy
 * reaches unbind.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

/**
 * ButterKnife
 */

public class SendEcgReportFailActivity$$ViewBinder<T extends SendEcgReportFailActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        unbindViews(target);
    }

    public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is missing from the
        // layout. castView checks the found view against the field type. Either failure stops
        // binding.
        target.btnSendAgain = (Button) finder.castView((View) finder.findRequiredView(source,
                        R.id.btn_send_again, "field 'btnSendAgain'"), R.id.btn_send_again,
                "field 'btnSendAgain'");
        target.btnRecharge = (Button) finder.castView((View) finder.findRequiredView(source,
                        R.id.btn_recharge, "field 'btnRecharge'"), R.id.btn_recharge,
                "field 'btnRecharge'");
        target.btnNext = (Button) finder.castView((View) finder.findRequiredView(source,
                R.id.btn_next, "field 'btnNext'"), R.id.btn_next, "field 'btnNext'");
        target.btnCustomer = (Button) finder.castView((View) finder.findRequiredView(source,
                        R.id.btn_customer, "field 'btnCustomer'"), R.id.btn_customer,
                "field 'btnCustomer'");
        target.tvTip1 = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.tv_tip1, "field 'tvTip1'"), R.id.tv_tip1, "field 'tvTip1'");
        target.tvTip2 = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.tv_tip2, "field 'tvTip2'"), R.id.tv_tip2, "field 'tvTip2'");
        target.tvTip3 = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.tv_tip3, "field 'tvTip3'"), R.id.tv_tip3, "field 'tvTip3'");
        target.tvTip4 = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.tv_tip4, "field 'tvTip4'"), R.id.tv_tip4, "field 'tvTip4'");
        target.tvTip5 = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.tv_tip5, "field 'tvTip5'"), R.id.tv_tip5, "field 'tvTip5'");
    }

    public void unbindViews(T target) {
        // Nulls every bound field so the activity stops referencing its views after unbinding.
        // This list must match the fields set in bindViews.
        target.btnSendAgain = null;
        target.btnRecharge = null;
        target.btnNext = null;
        target.btnCustomer = null;
        target.tvTip1 = null;
        target.tvTip2 = null;
        target.tvTip3 = null;
        target.tvTip4 = null;
        target.tvTip5 = null;
    }

}
