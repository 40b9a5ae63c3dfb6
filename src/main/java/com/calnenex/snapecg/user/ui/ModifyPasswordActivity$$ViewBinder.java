/*
 * Wires the password-change screen's widgets into ModifyPasswordActivity's package-visible fields
 * and clears them again. bind looks up each widget by id in source, casts it to the field's type
 * and stores it on target. unbind nulls exactly the eight fields that bind sets, so the two
 * methods must be changed together whenever a field is added or removed.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails on a missing id instead of returning null. The quoted text only
		// labels the field in that failure message and is not the name of the field assigned.
		view = (View) finder.findRequiredView(source, R.id.back, "field 'mBackView'");
		target.backLayout = (LinearLayout) finder.castView(view, R.id.back, "field 'mBackView'");
		view = (View) finder.findRequiredView(source, R.id.tv_set_pwd_hint, "field 'mSetPasswordHintTV'");
		target.setPasswordHintText = (TextView) finder.castView(view, R.id.tv_set_pwd_hint, "field 'mSetPasswordHintTV'");
		// No cast is needed because the field is a plain View, and the activity only toggles its
		// visibility.
		target.oldPasswordView = (View) finder.findRequiredView(source, R.id.view_old_password, "field 'mOldPasswordView'");
		view = (View) finder.findRequiredView(source, R.id.edit_old_password, "field 'mOldPasswordEdt'");
		target.oldPasswordEdit = (EditText) finder.castView(view, R.id.edit_old_password, "field 'mOldPasswordEdt'");
		view = (View) finder.findRequiredView(source, R.id.edit_new_password, "field 'mNewPasswordEdt'");
		target.newPasswordEdit = (EditText) finder.castView(view, R.id.edit_new_password, "field 'mNewPasswordEdt'");
		view = (View) finder.findRequiredView(source, R.id.edit_confirm_password, "field 'mConfirmPasswordEdt'");
		target.confirmPasswordEdit = (EditText) finder.castView(view, R.id.edit_confirm_password, "field 'mConfirmPasswordEdt'");
		view = (View) finder.findRequiredView(source, R.id.btn_modify, "field 'mModifyBtn'");
		target.modifyButton = (Button) finder.castView(view, R.id.btn_modify, "field 'mModifyBtn'");
		view = (View) finder.findRequiredView(source, R.id.tv_tip, "field 'mTipTV'");
		target.tipText = (TextView) finder.castView(view, R.id.tv_tip, "field 'mTipTV'");
	}

	@Override
	public void unbind(T target) {
		target.backLayout = null;
		target.setPasswordHintText = null;
		target.oldPasswordView = null;
		target.oldPasswordEdit = null;
		target.newPasswordEdit = null;
		target.confirmPasswordEdit = null;
		target.modifyButton = null;
		target.tipText = null;
	}
}
