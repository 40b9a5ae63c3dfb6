/*
 * Wires MineFragment's layout to its fields and its click handler. bind looks up each required
 * view by id in source and stores it on the target, cast to the field's type where the field is
 * narrower than View. It also attaches a listener to twelve of those views that forwards every
 * click to target.onClick. unbind nulls the same eighteen fields, after which the target must not
 * read them.
 */
package com.calnenex.snapecg.user.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.snapecg.user.R;

/**
 * T extends MineFragment lets subclasses reuse this binding; the fields it writes are
 * package-private on the target, which is why this class sits in the same package.
 */
public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_userinfo_image, "field 'fragmentUserinfoImage'");
    target.userInfoImage = finder.castView(view, R.id.fragment_userinfo_image, "field 'fragmentUserinfoImage'");
    view = finder.findRequiredView(source, R.id.fragment_userinfo_tv_name, "field 'fragmentUserinfoTvName'");
    target.userNameText = finder.castView(view, R.id.fragment_userinfo_tv_name, "field 'fragmentUserinfoTvName'");
    // A view that is both a field and a click target is looked up once and serves both roles.
    view = finder.findRequiredView(source, R.id.fragment_rl_userinfo, "field 'fragmentRlUserinfo' and method 'onClick'");
    target.userInfoLayout = finder.castView(view, R.id.fragment_rl_userinfo, "field 'fragmentRlUserinfo'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // opens one screen; every listener forwards the clicked view to the same onClick, which
    // switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_my_account, "field 'user_account' and method 'onClick'");
    // Fields declared as plain View need no cast, so the found view is assigned directly.
    target.myAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_my_doctor, "field 'my_doctor' and method 'onClick'");
    target.myDoctorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_my_message, "field 'mMyMessageView' and method 'onClick'");
    target.myMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The message hint and the header and content containers get no listener; the fragment only
    // shows or hides them.
    view = finder.findRequiredView(source, R.id.tv_msg_hint, "field 'mMyMessageHintTV'");
    target.messageHintText = finder.castView(view, R.id.tv_msg_hint, "field 'mMyMessageHintTV'");
    view = finder.findRequiredView(source, R.id.family_attention, "field 'familyAttention' and method 'onClick'");
    target.familyAttentionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.system_settings, "field 'systemSettings' and method 'onClick'");
    target.systemSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_buy, "field 'mBuyView' and method 'onClick'");
    target.buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_problems, "field 'mProblemsView' and method 'onClick'");
    target.problemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_feedback, "field 'mUserFeedback' and method 'onClick'");
    target.feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_about_us, "field 'userAboutUs' and method 'onClick'");
    target.aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_login_head, "field 'mine_login_head'");
    target.loginHeadLayout = finder.castView(view, R.id.mine_login_head, "field 'mine_login_head'");
    view = finder.findRequiredView(source, R.id.mine_no_login_head, "field 'mine_no_login_head'");
    target.noLoginHeadText = finder.castView(view, R.id.mine_no_login_head, "field 'mine_no_login_head'");
    view = finder.findRequiredView(source, R.id.mine_login_content, "field 'mine_login_content'");
    target.loginContentLayout = finder.castView(view, R.id.mine_login_content, "field 'mine_login_content'");
    view = finder.findRequiredView(source, R.id.third_party_platform, "field 'third_party_platform' and method 'onClick'");
    target.thirdPartyLayout = finder.castView(view, R.id.third_party_platform, "field 'third_party_platform'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ask_doctor, "field 'tvAskDoctor' and method 'onClick'");
    target.askDoctorText = finder.castView(view, R.id.tv_ask_doctor, "field 'tvAskDoctor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.userInfoImage = null;
    target.userNameText = null;
    target.userInfoLayout = null;
    target.myAccountView = null;
    target.myDoctorView = null;
    target.myMessageView = null;
    target.messageHintText = null;
    target.familyAttentionView = null;
    target.systemSettingsView = null;
    target.buyView = null;
    target.problemsView = null;
    target.feedbackView = null;
    target.aboutUsView = null;
    target.loginHeadLayout = null;
    target.noLoginHeadText = null;
    target.loginContentLayout = null;
    target.thirdPartyLayout = null;
    target.askDoctorText = null;
  }
}
