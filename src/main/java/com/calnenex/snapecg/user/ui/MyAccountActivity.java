/*
 * Shows the user's account balance and links to bills, recharge and devices. On every onResume
 * with the network available, a posted task turns on the refresh spinner and calls onRefresh, the
 * same method a pull gesture triggers. Both paths post to the account-query URL. A 200 reply
 * stores the balance text and animates the display from zero up to it. The spinner is switched off
 * when the request finishes, whatever its outcome.
 */
package com.calnenex.snapecg.user.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.tv_num)
	TextView balanceText; //余额
	@Bind(R.id.top_title_right)
	TextView rightTitleText; //右边按钮文字
	@Bind(R.id.right_icon)
	ImageView rightIconView;
	@Bind(R.id.operation)
	LinearLayout operationLayout;//充值
	@Bind(R.id.login_my_device)
	TextView myDeviceText; //我的设备
	@Bind(R.id.SwipeRefresh)
	SwipeRefreshLayout swipeRefresh;

	/**
	 * Raw balance text from the last successful reply; only showBalanceAnimation reads it.
	 */
	private String balanceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		ButterKnife.bind(this);
		MobclickAgent.onEvent(this, "myAccount");

		initViews();

	}

	private void initViews() {
		setTitleWithBack(R.string.my_account);
		// The right-hand title button gets the bill label and this activity as its click listener.
		setRightButton(R.string.bill, 0, this);
		myDeviceText.setOnClickListener(this);

		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
		swipeRefresh.setProgressBackgroundColor(R.color.white);
		swipeRefresh.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			// The operation view opens the bill record screen and is counted under the bill
			// analytics event.
			case R.id.operation:
				MobclickAgent.onEvent(this, "bill");
				startActivity(new Intent(this, BillRecordActivity.class));
				break;
			case R.id.btn_account_recharge:
				startActivity(new Intent(this, RechargeActivity.class));
				break;
			case R.id.login_my_device:
				MobclickAgent.onEvent(this, "myDevice");
				startActivity(new Intent(this, MyDeviceActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		loadAccount();
	}

	/**
	 * 查询余额
	 */
	private void loadAccount() {
		// The account query carries no parameters of its own.
		OkGo.post(EcgUrl.SEARCH_ACCOUNT).tag(this).execute(new JsonCallback() {
			@Override
			public void onSuccess(Object o, Call call, Response response) {
				BaseResult result = (BaseResult) o;
				handleResult(result, call, response);
			}

			@Override
			public void onAfter(Object o, Exception e) {
				BaseResult result = (BaseResult) o;
				handleFinish(result, e);
			}

			public void handleResult(BaseResult result, Call call, Response response) {
				if (isCode200()) {
					balanceValue = ResponseAnalysisHelper.getAccount(getResponseData());
					showBalanceAnimation();
				}
			}

			public void handleFinish(BaseResult result, Exception e) {
				// The base callback's own onAfter still runs before the spinner is cleared.
				super.onAfter(result, e);
				// The reply may arrive after onDestroy has unbound the views, so the field is
				// null-checked.
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When offline, only a toast is shown and no request is made, so the last displayed
		// balance stays.
		if (!AppUtil.isNetworkAvailable(this)) {
			showToastRes(R.string.network_unavailable);
			return;
		}

		if (swipeRefresh != null) {
			// Posting defers the work to the view's message queue, so the spinner is turned on
			// after layout and the load starts on the UI thread.
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	private void showBalanceAnimation() {
		float fromValue = 0.0f;
		// For example, a balance of "12.5" animates from 0 to 12.5 over two seconds and ends
		// showing "¥12.50". Each new reply restarts the animation from zero.
		final float toValue = (float) AppUtil.parseDoubleOrZero(balanceValue);
		ValueAnimator balanceAnimator = ValueAnimator.ofFloat(fromValue, toValue);
		balanceAnimator.setDuration(2000);
		balanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float animatedValue = (Float) valueAnimator.getAnimatedValue();
				// Update frames can still fire after unbind has nulled the field, so it is checked
				// first.
				if (balanceText != null) {
					balanceText.setText(String.format("\u00a5%.2f", animatedValue));
				}
			}
		});

		balanceAnimator.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}
}
