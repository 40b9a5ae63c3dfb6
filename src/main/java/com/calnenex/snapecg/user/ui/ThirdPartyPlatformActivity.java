/*
 * Lists the third-party platforms returned by the server and lets the user unbind one. setupViews
 * and a successful unbind both call setRefreshing on the pull-to-refresh list. Loads are issued
 * only from onRefresh, which posts GET_BINDED_THIRD_LIST through OkGo, hands the returned list to
 * the adapter and shows or hides the empty layout. Tapping an item, reported by the adapter
 * through clickThirdPartyPlatform, opens a confirm dialog that can post UNBIND_THIRD_PLAT with
 * that platform's ids. The platforms list is the shared state: a successful load replaces it and a
 * successful unbind clears it.
 */
package com.calnenex.snapecg.user.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.ThirdPartyPlatformAdapter;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.ThirdPartyPlatform;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 功能描述：查看第三方互联者信息
 */

public class ThirdPartyPlatformActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,ThirdPartyPlatformAdapter.ThirdPartyPlatformListener{
    @Bind(R.id.third_party_list)
    PullToRefreshListView listView;
    @Bind(R.id.no_data_layout)
    View noDataLayout;
    ThirdPartyPlatformAdapter adapter;
    private ConfirmDialog confirmDialog;

    private ArrayList<ThirdPartyPlatform> platforms = new ArrayList<ThirdPartyPlatform>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_platform);
        // ButterKnife.bind must run after setContentView, since it fills listView and noDataLayout
        // from the inflated layout, and before setupViews uses them.
        ButterKnife.bind(this);
        MobclickAgent.onEvent(context, "thirdPlatform");
        setupViews();
    }

    protected void setupViews(){
        setTopTitle(R.string.third_party_platform,true);
        // progressDialog is not declared here, so it is inherited; it is later handed to the
        // unbind callback.
        progressDialog = EcgDialog.buildProgress(this, R.string.is_unbind_third_party_platform);
        progressDialog.setCanceledOnTouchOutside(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只有下拉刷新
        listView.setOnRefreshListener(this);
        adapter = new ThirdPartyPlatformAdapter(this,this);
        listView.setAdapter(adapter);
        // Puts the list into its refreshing state; the request itself is sent only from onRefresh.
        listView.setRefreshing();
    }

    private void loadPlatforms() {
        OkGo.post(EcgUrl.GET_BINDED_THIRD_LIST).tag(this)
                .execute(new JsonCallback<BaseResult<ArrayList<ThirdPartyPlatform>>>() {
                    @Override
                    public void onSuccess(BaseResult<ArrayList<ThirdPartyPlatform>> result, Call call, Response response) {
                        handleLoadResult(result, call, response);
                    }

                    // Runs for a successful HTTP response; only an isCode200 result replaces
                    // platforms, and any other result shows request_failed and keeps the list on
                    // screen.
                    public void handleLoadResult(BaseResult<ArrayList<ThirdPartyPlatform>> result, Call call, Response response) {
                        // platforms is replaced by the server list; a null or empty list shows the
                        // empty layout. In that case the adapter is given an empty list.
                        if (isCode200()) {
                            platforms = null == result.data ? new ArrayList<ThirdPartyPlatform>() : result.data;
                            if (null == platforms || platforms.size() <= 0) {
                                adapter.setData(platforms);
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setData(platforms);
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            showToastRes(R.string.request_failed);

                        }
                    }

                    @Override
                    public void onAfter(BaseResult<ArrayList<ThirdPartyPlatform>> result, Exception e) {
                        handleLoadAfter(result, e);
                    }

                    // Ends the refresh indicator from onAfter, so it stops whether the request
                    // succeeded or failed.
                    public void handleLoadAfter(BaseResult<ArrayList<ThirdPartyPlatform>> result, Exception e) {
                        super.onAfter(result, e);
                        listView.onRefreshComplete();
                    }
                });

    }

    private void unbindPlatform(final ThirdPartyPlatform platform) {
        // Sends the tapped platform's plat_id as third_plat_id and its third_user_id as
        // third_user_id; the callback is built with this activity and progressDialog.
        OkGo.post(EcgUrl.UNBIND_THIRD_PLAT).tag(this)
                .params("third_plat_id", platform.plat_id)
                .params("third_user_id", platform.third_user_id)
                .execute(new JsonCallback<BaseResult>(this,progressDialog) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        handleUnbindResult(result,call,response);
                    }

                    public void handleUnbindResult(BaseResult result, Call call, Response response) {
                        // On success the local list is emptied and handed to the adapter so the
                        // unbound item disappears at once, then setRefreshing leads to a fresh
                        // load; on failure the list is left untouched.
                        if (isCode200()) {
                            platforms.clear();
                            adapter.setData(platforms);
                            listView.setRefreshing();
                            showToastRes(R.string.xsl_unbind_success);
                        } else {
                            showToastRes(R.string.xsl_unbind_failure);
                        }

                    }
                });
    }

    @Override
    public void clickThirdPartyPlatform(final ThirdPartyPlatform platform) {
        // A new dialog is built on every tap, and its listener captures the tapped platform; only
        // a button index of 1 starts the unbind.
        confirmDialog = null;
        confirmDialog = new ConfirmDialog(this, R.string.unbind_third_party_platform);
        confirmDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 1) {
                    unbindPlatform(platform);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each refresh requests the full list again.
        loadPlatforms();
    }
}
