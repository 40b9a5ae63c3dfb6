/*
 * Shows the device bound to the signed-in user, the remaining service count and the list of
 * service cards. onCreate binds the views and fills placeholders, then closes the screen when no
 * user id is stored. Each onResume posts a task that turns on the spinner and calls onRefresh,
 * which posts the user id to the device-and-card URL. A 200 reply with data and a serial number
 * fills the texts and the adapter, and the spinner is cleared when the request ends.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.MyDeviceAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.mine.myDevice.GetDeviceCard;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的设备
 */
public class MyDeviceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.tv_bind_device)
	TextView bindDeviceText; //绑定的设备
	@Bind(R.id.tv_left_service)
	TextView leftServiceText; //剩余次数
	@Bind(R.id.my_device_no_cards_info)
	TextView noCardsInfoText; //没有卡时显示
	@Bind(R.id.my_device_service_card_list)
	ListView serviceCardList;
	@Bind(R.id.SwipeRefresh)
	SwipeRefreshLayout swipeRefresh;

	MyDeviceAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device);
		ButterKnife.bind(this);

		initViews();
		// Without a stored user id, the screen closes right after its views are set up.
		if (TextUtils.isEmpty(SettingPrefs.getUserId())) {
			finish();
		}
	}

	private void initViews() {
		setTopTitle(R.string.my_device, true);
		setRightButton(R.string.buy, 0, this);

		// Until a reply arrives, both texts show "--" inside their formatted strings.
		bindDeviceText.setText(String.format(getString(R.string.bind_device), "--"));
		leftServiceText.setText(String.format(getString(R.string.left_service), "--"));

		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
		swipeRefresh.setProgressBackgroundColor(R.color.white);
		// Disabling the layout stops the user from pulling to refresh; the code still drives the
		// spinner from onResume and from the request callback.
		swipeRefresh.setEnabled(false);

		adapter = new MyDeviceAdapter(this);
		serviceCardList.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			// The operation view opens the service package purchase screen.
			case R.id.operation://买服务套餐
				startActivity(new Intent(this, BuyServiceActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * 获取用户现在持有的设备及服务卡
	 */
	private void loadDeviceInfo() {
		String userId = SettingPrefs.getUserId();
		if (TextUtils.isEmpty(userId)) {
			EcgLog.i("未登录，不绑定设备");
			return;
		}

		PostRequest request = OkGo.post(EcgUrl.GET_BIND_DEVICE_AND_SERVICE_CARD).tag(this);
		request.params(RequestParamsHelper.getUserDeviceLinkedHashMap(SettingPrefs.getUserId()));
		request.execute(new JsonCallback<BaseResult<GetDeviceCard>>(this, false) {
			@Override
			public void onSuccess(BaseResult<GetDeviceCard> o, Call call, Response response) {
				BaseResult result = (BaseResult) o;
				handleResult(result, call, response);
			}

			@Override
			public void onAfter(BaseResult<GetDeviceCard> o, Exception e) {
				BaseResult result = (BaseResult) o;
				handleFinish(result, e);
			}

			public void handleResult(BaseResult<GetDeviceCard> result, Call call, Response response) {
				// The reply needs both a 200 code and a non-null data object; otherwise the views
				// keep their current values.
				if (isCode200() && result.data!=null) {
					EcgLog.i("获取我的设备成功");
					GetDeviceCard data = result.data;

					// An empty serial means no device is bound, so the texts, the notice's
					// visibility and the card list are all left unchanged.
					if(TextUtils.isEmpty(data.device_sn)){
						EcgLog.e("未绑定设备！");
						return;
					}

					bindDeviceText.setText(String.format(getString(R.string.bind_device), data.device_sn));
					leftServiceText.setText(String.format(getString(R.string.left_service), data.card_amount));

					// For example, a card_amount of "3" hides the no-cards notice while "0" shows
					// it; the count text shows the raw string either way.
					if(NumUtil.parseInt(data.card_amount)>0){
						noCardsInfoText.setVisibility(View.GONE);
					}else{
						noCardsInfoText.setVisibility(View.VISIBLE);
					}

					adapter.setData(data.cards);
				}
			}

			public void handleFinish(BaseResult<GetDeviceCard> result, Exception e) {
				// Runs the base onAfter, then stops the spinner if the view is still bound.
				super.onAfter(result, e);
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
			}
		});


	}

	@Override
	public void onRefresh() {
		loadDeviceInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the work to the view's message queue, so the spinner appears and the data
		// reloads each time the screen comes back.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				onRefresh();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}
}
