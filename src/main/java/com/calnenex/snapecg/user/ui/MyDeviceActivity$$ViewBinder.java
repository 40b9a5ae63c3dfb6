/*
 * Binds MyDeviceActivity's device summary texts, card list and refresh layout to the views of its
 * layout by id. bind finds each required view in source, casts it to the field's type and assigns
 * it to target. unbind clears the same five fields, and the activity's request callback
 * null-checks the refresh layout before using it.
 */
package com.calnenex.snapecg.user.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class MyDeviceActivity$$ViewBinder<T extends MyDeviceActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.tv_bind_device, "field 'mBindDeviceTV'");
		target.bindDeviceText = (TextView) finder.castView(view, R.id.tv_bind_device, "field 'mBindDeviceTV'");
		view = (View) finder.findRequiredView(source, R.id.tv_left_service, "field 'mLeftServiceTV'");
		target.leftServiceText = (TextView) finder.castView(view, R.id.tv_left_service, "field 'mLeftServiceTV'");
		view = (View) finder.findRequiredView(source, R.id.my_device_no_cards_info, "field 'myDeviceNoCardsInfo'");
		target.noCardsInfoText = (TextView) finder.castView(view, R.id.my_device_no_cards_info, "field 'myDeviceNoCardsInfo'");
		// The quoted descriptions only label a field in the error raised when its id is missing.
		view = (View) finder.findRequiredView(source, R.id.my_device_service_card_list, "field 'listView'");
		target.serviceCardList = (ListView) finder.castView(view, R.id.my_device_service_card_list, "field 'listView'");
		view = (View) finder.findRequiredView(source, R.id.SwipeRefresh, "field 'mSwipeRefresh'");
		target.swipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.SwipeRefresh, "field 'mSwipeRefresh'");
	}

	@Override
	public void unbind(T target) {
		target.bindDeviceText = null;
		target.leftServiceText = null;
		target.noCardsInfoText = null;
		target.serviceCardList = null;
		target.swipeRefresh = null;
	}
}
