package com.calnenex.snapecg.user.ui;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

/**
 * Assigns each bound view field of the login screen; every view is required, so a layout missing
 * any of these ids fails at bind time.
 */
public class LoginActivity$$ViewBinder<T extends com.calnenex.snapecg.user.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        unbindViews(target);
    }


    public void bindViews(ButterKnife.Finder finder, final T target, Object source) {

        // The quoted field names appear only in error messages and differ from the current field
        // names; the id is what decides the lookup.
        target.loginModeGroup = finder.castView(finder.findRequiredView(source, R.id.rg_login, "field 'mLoginRG'"), R.id.rg_login, "field 'mLoginRG'");

        target.accountRadio = finder.castView(finder.findRequiredView(source, R.id.rb_login_account, "field 'mLoginAccountRB'"), R.id.rb_login_account, "field 'mLoginAccountRB'");

        target.phoneRadio = finder.castView(finder.findRequiredView(source, R.id.rb_login_phone, "field 'mLoginPhoneRB'"), R.id.rb_login_phone, "field 'mLoginPhoneRB'");

        target.accountView = finder.findRequiredView(source, R.id.view_account, "field 'mAccountView'");

        target.accountEdit = finder.castView(finder.findRequiredView(source, R.id.edit_account, "field 'mLoginAccountEdt'"), R.id.edit_account, "field 'mLoginAccountEdt'");

        target.passwordEdit = finder.castView(finder.findRequiredView(source, R.id.edit_password, "field 'mPasswordEdt'"), R.id.edit_password, "field 'mPasswordEdt'");

        target.pwdVisibleCheck = finder.castView(finder.findRequiredView(source, R.id.cb_pwd_visible, "field 'mPwdVisibleCB'"), R.id.cb_pwd_visible, "field 'mPwdVisibleCB'");

        target.phoneView = finder.findRequiredView(source, R.id.view_phone, "field 'mPhoneView'");

        target.phoneEdit = finder.castView(finder.findRequiredView(source, R.id.edit_phone, "field 'mLoginPhoneEdt'"), R.id.edit_phone, "field 'mLoginPhoneEdt'");

        target.verifyCodeEdit = finder.castView(finder.findRequiredView(source, R.id.edit_verify_code, "field 'mVerifyCodeEdt'"), R.id.edit_verify_code, "field 'mVerifyCodeEdt'");

        target.getCodeButton = finder.castView(finder.findRequiredView(source, R.id.btn_get_code, "field 'mGetVerifyCodeBtn'"), R.id.btn_get_code, "field 'mGetVerifyCodeBtn'");

        target.loginButton = finder.castView(finder.findRequiredView(source, R.id.btn_login, "field 'mLoginBtn'"), R.id.btn_login, "field 'mLoginBtn'");

        target.forgetPwdText = finder.castView(finder.findRequiredView(source, R.id.tv_forget_password, "field 'mForgetPwdTV'"), R.id.tv_forget_password, "field 'mForgetPwdTV'");

        target.registerButton = finder.castView(finder.findRequiredView(source, R.id.btn_register, "field 'mRegisterBtn'"), R.id.btn_register, "field 'mRegisterBtn'");

        target.agreementCheck = finder.castView(finder.findRequiredView(source, R.id.checkbox_button, "field 'checkboxButton'"), R.id.checkbox_button, "field 'checkboxButton'");

        target.disclaimerText = finder.castView(finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'"), R.id.disclaimer, "field 'disclaimer'");
    }

    /**
     * Clears each reference set in bindViews so the views can be freed after unbind; a field added
     * to one method must be added to the other.
     */
    public void unbindViews(T target) {

        target.loginModeGroup = null;
        target.accountRadio = null;
        target.phoneRadio = null;
        target.accountView = null;
        target.accountEdit = null;
        target.passwordEdit = null;
        target.pwdVisibleCheck = null;
        target.phoneView = null;
        target.phoneEdit = null;
        target.verifyCodeEdit = null;
        target.getCodeButton = null;
        target.loginButton = null;
        target.forgetPwdText = null;
        target.registerButton = null;
        target.agreementCheck = null;
        target.disclaimerText = null;
    }
}
