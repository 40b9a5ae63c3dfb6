/*
 * Wires RegisterActivity's input fields, buttons, agreement checkbox, disclaimer text and three
 * background layouts to their views, and clears them again. bind looks up each view by resource id
 * in source, casts it to the field's widget type and stores it on target. unbind nulls the same
 * eleven fields so the activity no longer holds its views. RegisterActivity calls ButterKnife.bind
 * in onCreate before setting any listener and ButterKnife.unbind in onDestroy, so these fields are
 * only usable between those two calls.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * findRequiredView is ButterKnife's lookup for views that must exist, so a missing id fails here
   * instead of leaving a null field; the quoted text only names the field in that failure message,
   * and castView uses it the same way when the view has the wrong widget type.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.accountInput = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.register_loginuser, "field 'registerLoginUser'"), R.id.register_loginuser, "field 'registerLoginUser'"));
    target.passwordInput = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.register_password, "field 'registerPassWord'"), R.id.register_password, "field 'registerPassWord'"));
    target.confirmPasswordInput = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.register_confirmpassword, "field 'registerConfirmPassword'"), R.id.register_confirmpassword, "field 'registerConfirmPassword'"));
    target.nextButton = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.register_next_btn, "field 'registerNextBtn'"), R.id.register_next_btn, "field 'registerNextBtn'"));
    target.agreeCheckBox = ((CheckBox)finder.castView((View)finder.findRequiredView(source, R.id.checkbox_button, "field 'checkboxButton'"), R.id.checkbox_button, "field 'checkboxButton'"));
    target.disclaimerText = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'"), R.id.disclaimer, "field 'disclaimer'"));
    target.codeInput = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.et_code, "field 'etCode'"), R.id.et_code, "field 'etCode'"));
    target.getCodeButton = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.bt_get_verification, "field 'btnGetVerification'"), R.id.bt_get_verification, "field 'btnGetVerification'"));
    target.layout01 = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.layout_01, "field 'layout01'"), R.id.layout_01, "field 'layout01'"));
    target.layout03 = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.layout_03, "field 'layout03'"), R.id.layout_03, "field 'layout03'"));
    target.layout04 = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.layout_04, "field 'layout04'"), R.id.layout_04, "field 'layout04'"));
  }
  
  /**
   * Sets all eleven bound fields back to null; any code that touches them afterwards, such as a
   * countdown still ticking, would see null, which is why the activity cancels its timer before
   * unbinding.
   */
  @Override
  public void unbind(T target)
  {
    target.accountInput = null;
    target.passwordInput = null;
    target.confirmPasswordInput = null;
    target.nextButton = null;
    target.agreeCheckBox = null;
    target.disclaimerText = null;
    target.codeInput = null;
    target.getCodeButton = null;
    target.layout01 = null;
    target.layout03 = null;
    target.layout04 = null;
  }
}
