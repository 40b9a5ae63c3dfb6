/*
 * Connects MyAccountActivity's widget fields to the views of its layout and releases them again.
 * bind finds each required view by id in source, casts it to the field's type and assigns it on
 * target. unbind sets the same six fields to null, so any code that runs later and touches them
 * has to check for null.
 */
package com.calnenex.snapecg.user.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class MyAccountActivity$$ViewBinder<T extends MyAccountActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted text only labels the field in the error raised when the id is absent; it need
		// not match the field's name.
		view = (View) finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
		target.balanceText = (TextView) finder.castView(view, R.id.tv_num, "field 'tvNum'");
		view = (View) finder.findRequiredView(source, R.id.top_title_right, "field 'topTitleRight'");
		target.rightTitleText = (TextView) finder.castView(view, R.id.top_title_right, "field 'topTitleRight'");
		view = (View) finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
		target.rightIconView = (ImageView) finder.castView(view, R.id.right_icon, "field 'rightIcon'");
		view = (View) finder.findRequiredView(source, R.id.operation, "field 'operation'");
		target.operationLayout = (LinearLayout) finder.castView(view, R.id.operation, "field 'operation'");
		view = (View) finder.findRequiredView(source, R.id.login_my_device, "field 'login_my_device'");
		target.myDeviceText = (TextView) finder.castView(view, R.id.login_my_device, "field 'login_my_device'");
		// The refresh layout is bound last; the activity drives its spinner and receives pull
		// events through this field.
		view = (View) finder.findRequiredView(source, R.id.SwipeRefresh, "field 'SwipeRefresh'");
		target.swipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.SwipeRefresh, "field 'SwipeRefresh'");
	}

	@Override
	public void unbind(T target) {
		target.balanceText = null;
		target.rightTitleText = null;
		target.rightIconView = null;
		target.operationLayout = null;
		target.myDeviceText = null;
		target.swipeRefresh = null;
	}
}
