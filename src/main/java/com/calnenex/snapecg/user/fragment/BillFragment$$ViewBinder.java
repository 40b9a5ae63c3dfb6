/*
 * Looks up BillFragment's list and empty-state views by id in the inflated view and stores them in
 * its fields, failing if either id is missing; unbind nulls both again.
 */
package com.calnenex.snapecg.user.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.calnenex.snapecg.user.R;

public class BillFragment$$ViewBinder<T extends BillFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_bill, "field 'lvBill'");
    target.billList = finder.<PullToRefreshListView>castView(view, R.id.lv_bill, "field 'lvBill'");
    view = finder.findRequiredView(source, R.id.no_data_layout, "field 'llNoData'");
    // noDataLayout is kept as a plain View, so no cast is needed.
    target.noDataLayout = view;
  }

  @Override public void unbind(T target) {
    target.billList = null;
    target.noDataLayout = null;
  }
}
