/*
 * Shows the user's record history as a paged pull-to-refresh list backed by the local database.
 * loadRecords fetches a server page, showRecords merges it into the database, and the list is then
 * refilled from the database at the current pageIndex, which pull-down resets to 1 and pull-up
 * increments. A RefreshEvent from EventBus either reloads from the server and scrolls to the top,
 * or only redisplays local data. Tapping a row opens its report; a long press asks to delete it,
 * either locally only or on the server first, depending on its upload state.
 */
package com.calnenex.snapecg.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.HistoryAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.ReportDetailsActivity;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    View rootView;

    private PullToRefreshListView pullRefreshListView;
    private ListView contentListView;
    private HistoryAdapter historyAdapter;
    private View noDataLayout;

    /**
     * Holds the row chosen by the last tap or long press; the delete callbacks read this field
     * when they run, not the value it had at press time.
     */
    private Record selectedRecord = null;

    /**
     * A 1-based page of 15 rows; showRecords replaces the list on page 1 and appends on later
     * pages.
     */
    private int pageIndex = 1;
    /**
     * Set by a type-0 RefreshEvent and cleared by the next display that has rows to scroll.
     */
    boolean scrollToTopPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_history, container, false);
        initViews(rootView);
        // Shows whatever page 1 the database already holds before any network reply arrives.
        showRecords((ArrayList<Record>) null);
        if (SettingPrefs.isLoggedIn()) {
            // Posted so the refresh starts once the list view is attached; only logged-in users
            // start it.
            pullRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    pullRefreshListView.setRefreshing();
                }
            });
        }
        // Registered here and unregistered in onDestroyView, so each view lifetime has one
        // registration; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        // Type 0 reloads page 1 from the server, passing true as JsonCallback's second argument
        // where pull gestures pass false, and marks the list to scroll to the top. Any other type
        // skips the network and redisplays page 1 from the database.
        if (event.refreshType == 0) {
            pageIndex = 1;
            scrollToTopPending = true;
            loadRecords(true);
        } else {
            pageIndex = 1;
            showRecords((ArrayList<Record>) null);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        historyAdapter = new HistoryAdapter(getActivity());
        noDataLayout = view.findViewById(R.id.no_data_layout);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setAdapter(historyAdapter);
        // Item listeners go on the inner ListView, whose positions are offset by one from adapter
        // indexes; see onItemClick.
        contentListView = pullRefreshListView.getRefreshableView();
        contentListView.setOnItemClickListener(this);
        contentListView.setOnItemLongClickListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        loadRecords(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex++;
        loadRecords(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 maps a list position to an adapter item; for example, position 1 is adapter
        // item 0.
        selectedRecord = historyAdapter.getItem(position - 1);
        startActivity(new Intent(getActivity(), ReportDetailsActivity.class)
                .putExtra("record", selectedRecord));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedRecord = historyAdapter.getItem(position - 1);
        EcgDialog.build(getActivity())
                .title(R.string.warn_prompt).content(R.string.del_record)
                .positiveText(R.string.confirm).onPositive(new EcgDialog.SingleButtonCallback() {
            @Override
            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                // Records without a server id exist only locally and are deleted at once. Send
                // statuses 2, 3 and 4 refuse deletion with a toast, and any other record is
                // deleted on the server first.
                if (isEmpty(selectedRecord.serverFileId)) {
                    deleteRecord(selectedRecord);
                } else if (selectedRecord.sendStatus == 3 ||
                        selectedRecord.sendStatus == 4 ||
                        selectedRecord.sendStatus == 2) {
                    showToast(R.string.del_fail);
                } else {
                    // Local deletion follows only a code-200 reply, so a failed server call leaves
                    // the record in place.
                    OkGo.post(EcgUrl.DeleteRecord).tag(activity)
                            .params("record_id", selectedRecord.serverFileId)
                            .params("file_id", selectedRecord.fileUniqueId)
                            .execute(new JsonCallback<BaseResult>(activity, true) {
                                @Override
                                public void onSuccess(BaseResult result, Call call, Response response) {
                                    if (isCode200()) {
                                        deleteRecord(selectedRecord);
                                    }
                                }
                            });
                }
            }
        }).negativeText(R.string.cancel)
                .show();
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    /**
     * Removes the raw file, then the database row, then the adapter row, in that order.
     */
    private void deleteRecord(Record record) {
        //删除本地原始文件
        EcgUtil.deleteLocalMedFile(record);
        //删除本地数据库
        EcgUtil.deleteRecordOfDB(record);
        showToast(R.string.del_success);
        //刷新界面
        historyAdapter.removeItem(record);
    }

    private void loadRecords(final boolean refresh) {
        // Requests page pageIndex with a page size of 15, the same size showRecords reads from the
        // database.
        if (SettingPrefs.isLoggedIn()) {
            OkGo.post(EcgUrl.GET_RECORDS).tag(this)
                    .params(RequestParamsHelper.getRecordsHistoryParams(SettingPrefs.getUserId(), pageIndex + "", "15", ""))
                    .execute(new JsonCallback<BaseResult>(activity, refresh) {
                        // The reply is handled in onAfter instead, which OkGo runs after both
                        // success and error, so the refresh indicator always stops.
                        @Override
                        public void onSuccess(BaseResult result, Call call, Response response) {
                        }

                        @Override
                        public void onAfter(BaseResult result, Exception e) {
                            super.onAfter(result, e);
                            pullRefreshListView.onRefreshComplete();
                            // On code 200 the data object yields the record list and a has_others
                            // flag; the string "true" asks the parent HistoryFragment to show its
                            // record tab, so this fragment must be hosted by one.
                            if (isCode200()) {
                                String data = EcgUtil.optJsonString(getResponseStr(), "data");
                                String list = EcgUtil.optJsonString(data, "list");
                                String has_others = EcgUtil.optJsonString(data, "has_others");
                                if ("true".equals(has_others)) {
                                    ((HistoryFragment) getParentFragment()).showRecordTab();
                                }
                                showRecords(ResponseAnalysisHelper.getRecordFiles(list));
                            } else {
                                // Any other outcome still redisplays local data for the current
                                // page.
                                showRecords((ArrayList<Record>) null);
                            }
                        }
                    });
        } else {
            // Logged out: only local data is shown, and the refresh indicator is closed after a
            // 200 ms delay.
            showRecords((ArrayList<Record>) null);
            pullRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshListView.onRefreshComplete();
                }
            }, 200);
        }
    }

    public void showRecords(final ArrayList<Record> records) {
        // merges server records into the local database, then shows the current page from it
        new AsyncUtils<ArrayList<Record>>() {
            @Override
            public ArrayList<Record> doAsync() throws Exception {
                // A null records argument means there is nothing to merge, only the local page to
                // show.
                if (records != null) {
                    for (Record remoteRecord : records) {
                        Record localRecord = database.findRecord(remoteRecord.fileUniqueId);
                        // findRecord's result is dereferenced, so a missing record must come back
                        // as an object with an empty fileUniqueId, which leads to a save;
                        // otherwise the stored record is updated from the server copy.
                        if (isEmpty(localRecord.fileUniqueId)) {
                            database.saveRecord(remoteRecord, true);
                        } else {
                            database.updateRecord(localRecord, remoteRecord);
                        }
                    }
                }
                // Reads pageIndex when the query runs and returns up to 15 of the current user's
                // records for that page.
                return database.queryRecords(SettingPrefs.getUserId(),"",pageIndex,15);
            }


            @Override
            public void onSuccess(ArrayList<Record> result) {
                int count = historyAdapter.getCount();
                // Page 1 replaces all rows; after one pull-up, page 2 appends its rows below the
                // first 15.
                if (pageIndex == 1) {
                    historyAdapter.setData(result);
                } else {
                    historyAdapter.addLastData(result);
                }

                // Scrolling happens only when there are rows. An empty result shows the no-data
                // layout and leaves scrollToTopPending set for the next load.
                if (historyAdapter.getCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    if (scrollToTopPending) {
                        scrollToTopPending = false;
                        contentListView.smoothScrollToPositionFromTop(0, 0, 300);
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(String message) {

            }
        };

    }
}
