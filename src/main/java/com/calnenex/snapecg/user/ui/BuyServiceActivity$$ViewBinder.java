/*
 * Connects each view field of a BuyServiceActivity to the view with the matching id in its layout.
 * bind runs once after the layout is set. It looks up seven views in turn and casts each one to
 * its field's type. unbind sets the same seven fields back to null. findRequiredView fails with an
 * error when an id is absent, so a layout missing any of these ids stops binding at that view.
 */
package com.calnenex.snapecg.user.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.calnenex.snapecg.user.R;
import com.dallatec.public_library.common.pullrefresh.ScrollListView;

public class BuyServiceActivity$$ViewBinder<T extends BuyServiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The quoted text appears only in the error message when the view is missing. castView then
    // narrows the found View to the field's declared type, here TextView.
    view = finder.findRequiredView(source, R.id.tv_recharge_device, "field 'mRechargeDeviceTV'");
    target.rechargeDeviceTV = finder.castView(view, R.id.tv_recharge_device, "field 'mRechargeDeviceTV'");
    view = finder.findRequiredView(source, R.id.btn_modify, "field 'mModifyTV'");
    target.modifyTV = finder.castView(view, R.id.btn_modify, "field 'mModifyTV'");
    view = finder.findRequiredView(source, R.id.tv_left_service, "field 'mLeftServiceTV'");
    target.leftServiceTV = finder.castView(view, R.id.tv_left_service, "field 'mLeftServiceTV'");
    view = finder.findRequiredView(source, R.id.SwipeRefresh, "field 'mSwipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.SwipeRefresh, "field 'mSwipeRefresh'");
    view = finder.findRequiredView(source, R.id.lv_buy_service, "field 'mBuyServiceLV'");
    target.buyServiceListView = finder.castView(view, R.id.lv_buy_service, "field 'mBuyServiceLV'");
    view = finder.findRequiredView(source, R.id.tv_alipay_recharge, "field 'tv_alipay_recharge'");
    target.alipayRechargeTV = finder.castView(view, R.id.tv_alipay_recharge, "field 'tv_alipay_recharge'");
    view = finder.findRequiredView(source, R.id.tv_weixin_charge, "field 'tv_weixin_charge'");
    target.weixinChargeTV = finder.castView(view, R.id.tv_weixin_charge, "field 'tv_weixin_charge'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroy; afterwards the activity's network callbacks
   * see null views and skip their UI updates.
   */
  @Override public void unbind(T target) {
    target.rechargeDeviceTV = null;
    target.modifyTV = null;
    target.leftServiceTV = null;
    target.swipeRefresh = null;
    target.buyServiceListView = null;
    target.alipayRechargeTV = null;
    target.weixinChargeTV = null;
  }
}
