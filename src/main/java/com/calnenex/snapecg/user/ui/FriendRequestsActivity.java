/*
 * Loads the message list page by page from GET_MESSAGE_LIST into a MyMessageAdapter inside a
 * pull-to-refresh list. pageIndex is the shared state: the refresh listener resets or increments
 * it, loadMessages posts it, and showMessages reads it to choose between replacing and appending,
 * stepping it back when a later page comes back empty. The empty-state view appears whenever the
 * adapter ends with no rows. The screen closes straight away if nobody is logged in.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.MyMessageAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.mine.myMessage.MyMessage;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的消息: the message center (doctors' replies and friend requests), 15 per page; pull down
 * reloads page 1, pull up appends the next page. Opened from the Mine tab and from a push of type 8.
 */
public class FriendRequestsActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private View noDataLayout;
    private MyMessageAdapter adapter;
    /**
     * 1-based number of the page most recently requested.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_requests);
        setTitleWithBack(R.string.my_message);

        noDataLayout = findViewById(R.id.no_data_layout);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH turns on pull-down and pull-up gestures.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts at page 1, which showMessages treats as a full replace.
                pageIndex = 1;
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; showMessages steps it back if that page turns
                // out empty.
                pageIndex += 1;
                loadMessages();
            }
        });
        adapter = new MyMessageAdapter(this);
        refreshListView.setAdapter(adapter);

        // The listener and adapter are already set up, but a logged-out user gets no request and
        // the screen closes.
        if (!SettingPrefs.isLoggedIn()) {
            finish();
            return;
        }
        loadMessages();
    }

    private void loadMessages() {
        OkGo.post(EcgUrl.GET_MESSAGE_LIST)
                .tag(this)
                .params("page", "" + pageIndex)
                .params("max", 15)
                .execute(new JsonCallback<BaseResult>(activity, pageIndex == 1) {
                    @Override
                    public void onSuccess(BaseResult baseResult, Call call, Response response) {
                        if (isCode200()) {
                            // The page sits under "list" in the response data; the TypeToken makes
                            // Gson build a List<MyMessage> rather than generic maps.
                            List<MyMessage> messages = gson.fromJson(EcgUtil.optJsonString(getResponseData(), "list"),
                                    new TypeToken<List<MyMessage>>() {
                                    }.getType());
                            showMessages(messages);
                        }
                    }

                    @Override
                    public void onAfter(BaseResult baseResult, Exception e) {
                        super.onAfter(baseResult, e);
                        // OkGo calls onAfter after both success and error, so the refresh
                        // indicator is dismissed either way.
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    /** Page 1 replaces the list, later pages are appended; an empty page past the first keeps the page number. */
    private void showMessages(List<MyMessage> messages) {
        if (pageIndex == 1) {
            // setData with null or an empty list clears the adapter, so an empty first page shows
            // the no-data view.
            adapter.setData(messages);
        } else if (messages == null || messages.isEmpty()) {
            // Example: if page 3 comes back empty, pageIndex returns to 2, so the next pull up
            // asks for page 3 again.
            pageIndex -= 1;
            showToastRes(R.string.no_more_data);
        } else {
            adapter.addLastData(messages);
        }
        // Runs after every branch, so the empty view always reflects the adapter's final row
        // count.
        noDataLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
