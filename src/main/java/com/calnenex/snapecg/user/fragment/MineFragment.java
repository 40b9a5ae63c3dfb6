/*
 * Drives the account page: on view creation it binds the layout and switches between a logged-in
 * and a logged-out look based on SettingPrefs. A single onClick routes each tappable row to its
 * screen or to an in-app web page. updateLoginState and showMessageHint may be called from
 * outside; they post their view changes to the UI thread through the host activity, and only when
 * isActive() is true. Bound fields hold views only between onCreateView and onDestroyView.
 */
package com.calnenex.snapecg.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.LinkUrls;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.AboutUsActivity;
import com.calnenex.snapecg.user.ui.FamilyAttentionActivity;
import com.calnenex.snapecg.user.ui.FriendRequestsActivity;
import com.calnenex.snapecg.user.ui.LoginActivity;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MyAccountActivity;
import com.calnenex.snapecg.user.ui.MyDoctorActivity;
import com.calnenex.snapecg.user.ui.SettingActivity;
import com.calnenex.snapecg.user.ui.ThirdPartyPlatformActivity;
import com.calnenex.snapecg.user.ui.UserFeedbackActivity;
import com.calnenex.snapecg.user.ui.UserInfoActivity;
import com.calnenex.snapecg.user.ui.X5WebViewActivity;
import com.calnenex.snapecg.user.util.GlideUtil;

public class MineFragment extends BaseFragment {


    @Bind(R.id.fragment_userinfo_image)
    ImageView userInfoImage;
    @Bind(R.id.fragment_userinfo_tv_name)
    TextView userNameText;
    @Bind(R.id.fragment_rl_userinfo)
    RelativeLayout userInfoLayout;

    @Bind(R.id.mine_my_account)
    View myAccountView;
    @Bind(R.id.mine_my_doctor)
    View myDoctorView;
    @Bind(R.id.mine_my_message)
    View myMessageView;
    @Bind(R.id.tv_msg_hint)
    TextView messageHintText;

    @Bind(R.id.family_attention)
    View familyAttentionView;  // 未登录状态不显示
    @Bind(R.id.system_settings)
    View systemSettingsView;

    @Bind(R.id.login_buy)
    View buyView;
    @Bind(R.id.login_problems)
    View problemsView;
    @Bind(R.id.login_feedback)
    View feedbackView;
    @Bind(R.id.login_about_us)
    View aboutUsView;

    @Bind(R.id.mine_login_head)
    RelativeLayout loginHeadLayout; // 未登录状态不显示
    @Bind(R.id.mine_no_login_head)
    TextView noLoginHeadText;
    @Bind(R.id.mine_login_content)
    LinearLayout loginContentLayout;   // 未登录状态不显示

    @Bind(R.id.third_party_platform)
    LinearLayout thirdPartyLayout;
    @Bind(R.id.tv_ask_doctor)
    TextView askDoctorText;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come before updateLoginState, which reads the bound fields; in the reverse
        // order it would find null views.
        ButterKnife.bind(this, rootView);
        // Runs on every view creation so the header matches the stored login state each time the
        // view is rebuilt.
        updateLoginState();
        return rootView;
    }

    @Override
    @OnClick({R.id.fragment_rl_userinfo, R.id.mine_my_account, R.id.mine_my_doctor, R.id.mine_my_message,
            R.id.family_attention, R.id.login_problems, R.id.login_feedback, R.id.system_settings,
            R.id.login_about_us, R.id.third_party_platform, R.id.login_buy,R.id.tv_ask_doctor})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fragment_rl_userinfo:
                // Logged in opens the profile screen, passing the name currently displayed and the
                // stored avatar reference as the "name" and "image" extras; logged out goes to the
                // login screen instead.
                if (SettingPrefs.isLoggedIn()) {
                    startActivity(new Intent(activity, UserInfoActivity.class)
                            .putExtra("name", userNameText.getText().toString())
                            .putExtra("image", SettingPrefs.getUserInfo().user_image));
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.mine_my_account:
                // Started for a result, so when the account screen finishes its result arrives
                // with request code 20003.
                startActivityForResult(new Intent(activity, MyAccountActivity.class), 20003);
                break;
            case R.id.mine_my_doctor:
                startActivity(new Intent(activity, MyDoctorActivity.class));
                break;
            case R.id.mine_my_message:
                // Hiding the hint before opening the requests screen clears the indicator that
                // showMessageHint turned on.
                messageHintText.setVisibility(View.GONE);
                startActivity(new Intent(activity, FriendRequestsActivity.class));
                break;
            case R.id.family_attention:
                startActivity(new Intent(activity, FamilyAttentionActivity.class));
                break;
            case R.id.system_settings:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.third_party_platform:
                startActivity(new Intent(activity, ThirdPartyPlatformActivity.class));
                break;
            case R.id.login_buy:
                // The store and common-problems pages are looked up in LinkUrls by key, each
                // passed with a title string resource and a tag string to
                // X5WebViewActivity.createIntent.
                startActivity(X5WebViewActivity.createIntent(activity,
                        LinkUrls.getLink("micro_store_address"), R.string.into_store, "buyByUser"));
                break;
            case R.id.login_problems:
                startActivity(X5WebViewActivity.createIntent(activity,
                        LinkUrls.getLink("common_problems"), R.string.common_problems, "normalProblem"));
                break;
            case R.id.login_feedback:
                startActivity(new Intent(activity, UserFeedbackActivity.class));
                break;
            case R.id.login_about_us:
                startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            case R.id.tv_ask_doctor:
                // Unlike the other web entries, this address is written inline rather than looked
                // up in LinkUrls.
                startActivity(X5WebViewActivity.createIntent(activity,
                        "https://web.medlinker.com/h5/interlocution-pay/index.html?_opentype=trans&med_channel=simceredx&sectionId=15",
                        R.string.ask_doctor, "normalProblem"));
                break;
        }

    }

    /**
     * Only delegates; showing the fragment again does not refresh the login look.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Can be called off the UI thread because the view changes are posted with runOnUiThread;
     * isActive() is checked at call time, before posting.
     */
    public void updateLoginState() {
        if (isActive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logged out: the header shows only the prompt text and a default avatar, and
                    // the login content, family attention and third-party sections are hidden.
                    if (!SettingPrefs.isLoggedIn()) {
                        loginHeadLayout.setVisibility(View.GONE);
                        noLoginHeadText.setVisibility(View.VISIBLE);
                        userInfoImage.setImageResource(R.drawable.morentouxiang);
                        loginContentLayout.setVisibility(View.GONE);
                        familyAttentionView.setVisibility(View.GONE);
                        thirdPartyLayout.setVisibility(View.GONE);
                    } else {
                        // Logged in: name and avatar come from the stored user info, the avatar
                        // loaded through GlideUtil, and every section the other branch hides is
                        // shown again, so one call fully switches the page after login or logout.
                        userNameText.setText(SettingPrefs.getUserInfo().user_fullname);
                        GlideUtil.loadAvatar(activity,SettingPrefs.getUserInfo().user_image, userInfoImage);
                        loginHeadLayout.setVisibility(View.VISIBLE);
                        noLoginHeadText.setVisibility(View.GONE);
                        loginContentLayout.setVisibility(View.VISIBLE);

                        familyAttentionView.setVisibility(View.VISIBLE);
                        thirdPartyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Sets two indicators together, the host's tab hint through MainActivity.getInstance() and
     * this page's message hint text; the latter is hidden again when the message row is clicked.
     */
    public void showMessageHint() {
        if (isActive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().setMineHintVisible(true);
                    messageHintText.setVisibility(View.VISIBLE);
                }
            });
        }
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super nulls every bound field, so later calls must not reach them.
        ButterKnife.unbind(this);
    }

}
