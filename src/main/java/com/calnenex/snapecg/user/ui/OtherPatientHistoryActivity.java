/*
 * Shows a paged history of records for one other contact, named by the otherPhone extra, and lets
 * records be opened or deleted. Pull-down resets pageIndex to 1 and pull-up advances it, then
 * loadRecords asks the server for that page of 15 and passes the parsed list to showRecords.
 * showRecords saves server records into the local database, reads the same page back from the
 * database, and either replaces or appends the adapter's rows depending on pageIndex. A
 * RefreshEvent from EventBus restarts at page 1. A long-press deletes a record locally, first
 * asking the server when the record has a server id.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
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
import com.calnenex.snapecg.user.util.EcgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherPatientHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private HistoryAdapter adapter;
    private View noDataLayout;

    private String otherName;
    private String otherPhone;  // 其它联系人phone

    /**
     * Set on tap or long-press; the delete dialog's callbacks read this field at the moment they
     * run.
     */
    private Record selectedRecord = null;
    /**
     * 1-based page number shared by the pull handlers, onRefresh, loadRecords and the database
     * query in showRecords; each page holds 15 records.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_patient_history);

        MobclickAgent.onEvent(this, "otherHistory");
        otherName = getIntent().getStringExtra("otherName");
        otherPhone = getIntent().getStringExtra("otherPhone");
        setTitleWithBack(otherName + " " + getString(R.string.report_activity_other_patient_tip));
        adapter = new HistoryAdapter(this);

        noDataLayout = findViewById(R.id.no_data_layout);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down and pull-up; each handler sets pageIndex before calling
        // loadRecords, so the request and the later local query use the same page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageIndex = 1;
                        loadRecords();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageIndex += 1;
                        loadRecords();
                    }
                });

        refreshListView.setAdapter(adapter);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // When logged in, cached rows are shown from the database at once, with null meaning there
        // is no server data to merge, and setRefreshing is posted to the view's queue instead of
        // being called directly inside onCreate.
        if (SettingPrefs.isLoggedIn()) {
            showRecords((ArrayList<Record>) null);
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setRefreshing(true);
                }
            });
        }
        // Registered here and unregistered in onDestroy, so onRefresh only receives events while
        // this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent refreshEvent) {
        // Type 0 reloads from the server starting at page 1; any other type only re-reads page 1
        // from the local database.
        if (refreshEvent.refreshType == 0) {
            pageIndex = 1;
            loadRecords();
        } else {
            pageIndex = 1;
            showRecords((ArrayList<Record>) null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // List positions are one higher than adapter indexes here, so position 1 selects adapter
        // item 0.
        selectedRecord = adapter.getItem(pos - 1);
        startActivity(new Intent(this, ReportDetailsActivity.class).putExtra("record", selectedRecord));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        selectedRecord = adapter.getItem(pos - 1);
        EcgDialog.build(this)
                .title(R.string.warn_prompt)
                .content(R.string.del_record)
                .positiveText(R.string.confirm)
                .onPositive(new EcgDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(EcgDialog dialog, EcgDialogAction action) {
                        // A record with no serverFileId is deleted from disk, database and adapter
                        // with no request sent.
                        if (isEmptyText(selectedRecord.serverFileId)) {
                            deleteRecord(selectedRecord);
                            return;
                        }
                        // Records with sendStatus 2, 3 or 4 get a failure toast and nothing is
                        // deleted.
                        if (selectedRecord.sendStatus == 3
                                || selectedRecord.sendStatus == 4
                                || selectedRecord.sendStatus == 2) {
                            showToastRes(R.string.del_fail);
                            return;
                        }

                        // The request is tagged with the activity and sends both the server record
                        // id and the file's unique id.
                        PostRequest request = OkGo.post(EcgUrl.DeleteRecord)
                                .tag(activity)
                                .params("record_id", selectedRecord.serverFileId)
                                .params("file_id", selectedRecord.fileUniqueId);

                        request.execute(new JsonCallback<BaseResult>(activity, true) {
                            @Override
                            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                                handleDeleteResult(baseResult, call, response);
                            }

                            public void handleDeleteResult(BaseResult baseResult, Call call, Response response) {
                                // The local delete runs only when the server answered with code
                                // 200; otherwise the record stays in the list.
                                if (isCode200()) {
                                    deleteRecord(selectedRecord);
                                }
                            }
                        });
                    }
                })
                .negativeText(R.string.cancel)
                .show();
        return true;
    }

    /**
     * Removes the record's local file and database row, shows a success toast and drops the row
     * from the adapter, so the list changes without reloading the page.
     */
    private void deleteRecord(Record record) {
        EcgUtil.deleteLocalMedFile(record);
        EcgUtil.deleteRecordOfDB(record);
        showToastRes(R.string.del_success);
        adapter.removeItem(record);
    }

    private void loadRecords() {
        String userId = SettingPrefs.getUserId();
        // Without a user id no request is sent, and the refresh indicator is closed after a 200 ms
        // delay on the list's queue.
        if (isEmptyText(userId)) {
            showRecords((ArrayList<Record>) null);
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            }, 200);
            return;
        }

        // The page number and the page size 15 are sent as strings together with otherPhone, which
        // limits the server query to this contact's records.
        PostRequest request = (PostRequest) OkGo.post(EcgUrl.GET_RECORDS).tag(this)
                .params(RequestParamsHelper.getRecordsHistoryParams(userId, pageIndex + "", 15 + "", otherPhone));
        request.execute(new JsonCallback<BaseResult>(activity, false) {
            @Override
            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                handleSuccess(baseResult, call, response);
            }

            public void handleSuccess(BaseResult baseResult, Call call, Response response) {
            }

            @Override
            public void onAfter(BaseResult baseResult, Exception e) {
                handleAfter(baseResult, e);
            }

            // All response handling happens here and not in handleSuccess: the refresh indicator
            // stops, then a 200 code leads to parsing the records, while any other result shows
            // only what the local database holds.
            public void handleAfter(BaseResult baseResult, Exception e) {
                super.onAfter(baseResult, e);
                refreshListView.onRefreshComplete();
                if (isCode200()) {
                    // The record list is nested in the body under data and then list, so two
                    // lookups are needed before parsing.
                    String data = EcgUtil.optJsonString(getResponseStr(), "data");
                    String recordJson = EcgUtil.optJsonString(data, "list");
                    ArrayList<Record> records = ResponseAnalysisHelper.getRecordFiles(recordJson);
                    showRecords(records);
                } else {
                    showRecords((ArrayList<Record>) null);
                }
            }
        });

    }

    public void showRecords(final ArrayList<Record> items) {
        final String userId = SettingPrefs.getUserId();
        // Nothing is queried or shown without both a user id and otherPhone, so the rows and the
        // empty-state view keep their previous state.
        if (isEmptyText(userId) || isEmptyText(otherPhone)) {
            return;
        }
        new AsyncUtils<ArrayList<Record>>() {
            @Override
            public ArrayList<Record> doAsync() throws Exception {
                return queryRecords();
            }

            @Override
            public void onSuccess(ArrayList<Record> records) {
                showResult(records);
            }

            @Override
            public void onFailed(String errorMsg) {
            }

            public ArrayList<Record> queryRecords() {
                // items is null when only cached data is wanted; the merge is then skipped and the
                // database is just read again.
                if (items != null) {
                    // 1.如果网络有最新数据, 自动保存到本地数据库
                    for (Record serverRecord : items) {
                        Record localRecord = database.getRecordByFileId(serverRecord.fileUniqueId);
                        // A lookup miss shows up as an empty fileUniqueId on the returned record,
                        // and the server record is then inserted as new.
                        if (isEmptyText(localRecord.fileUniqueId)) {
                            database.saveRecord(serverRecord, true);
                        } else { // 数据库中该数据存在, 保留本地中的部分数据更新到服务器数据中
                            database.updateRecord(localRecord, serverRecord);
                        }
                    }
                }
                // The rows shown always come from this database read, never straight from the
                // server response; with pageIndex 3 this asks for the third block of 15 for this
                // user and otherPhone.
                return database.getOtherRecords(userId, otherPhone, pageIndex, 15);
            }

            public void showResult(ArrayList<Record> records) {
                adapter.getCount();
                // Page 1 replaces all rows, so a pull-down or RefreshEvent drops pages loaded
                // earlier; later pages are added at the end.
                if (pageIndex == 1) {
                    adapter.setData(records);
                } else {
                    adapter.addLastData(records);
                }
                // The empty-state view depends on the adapter's total row count, so it shows only
                // when the adapter holds no rows at all.
                if (adapter.getCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

}
