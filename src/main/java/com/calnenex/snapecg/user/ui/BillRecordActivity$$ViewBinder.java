/*
 * Binds BillRecordActivity's view fields for ButterKnife. bind looks up each required view by id
 * in source and casts it to the field's type. findRequiredView throws if the id is missing, and
 * the quoted field text only appears in that error message. unbind sets every field back to null.
 * The activity calls ButterKnife.bind after setContentView in onCreate, and ButterKnife.unbind in
 * onDestroy. This keeps the fields usable only between those two calls.
 */
package com.calnenex.snapecg.user.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class BillRecordActivity$$ViewBinder<T extends BillRecordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.backLayout = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
        target.topTitle = (TextView) finder.castView(finder.findRequiredView(source, R.id.top_title, "field 'topTitle'"), R.id.top_title, "field 'topTitle'");
        target.rechargeText = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_bill_recharge, "field 'tvBillRecharge'"), R.id.tv_bill_recharge, "field 'tvBillRecharge'");
        // The underline views are kept as plain View, so no cast is needed.
        target.rechargeLine = (View) finder.findRequiredView(source, R.id.bill_recharge_line, "field 'billRechargeLine'");
        target.rechargeRecordLayout = (RelativeLayout) finder.castView(finder.findRequiredView(source, R.id.rl_recharge_record, "field 'rlRechargeRecord'"), R.id.rl_recharge_record, "field 'rlRechargeRecord'");
        target.consumptionText = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_bill_consumption, "field 'tvBillConsumption'"), R.id.tv_bill_consumption, "field 'tvBillConsumption'");
        target.consumptionLine = (View) finder.findRequiredView(source, R.id.bill_consumption_line, "field 'billConsumptionLine'");
        target.consumptionRecordLayout = (RelativeLayout) finder.castView(finder.findRequiredView(source, R.id.rl_consumption_record, "field 'rlConsumptionRecord'"), R.id.rl_consumption_record, "field 'rlConsumptionRecord'");
        target.viewPager = (ViewPager) finder.castView(finder.findRequiredView(source, R.id.viewPager_bill, "field 'viewPagerBill'"), R.id.viewPager_bill, "field 'viewPagerBill'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops references to the destroyed view tree; any use after unbind
        // throws a NullPointerException.
        target.backLayout = null;
        target.topTitle = null;
        target.rechargeText = null;
        target.rechargeLine = null;
        target.rechargeRecordLayout = null;
        target.consumptionText = null;
        target.consumptionLine = null;
        target.consumptionRecordLayout = null;
        target.viewPager = null;
    }
}
