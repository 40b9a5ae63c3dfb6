/*
 * Shows the signed-in user's saved contacts for other people in a pull-to-refresh list, and opens
 * a contact's history when one is tapped. Pulls and refresh events call loadData, which posts for
 * one server page at a time. The reply goes to saveOtherPatients, which merges the rows into the
 * local database on a background thread and then hands the full local list to the adapter. The
 * page field is shared by the pull handlers, the event handler and the request, so each handler
 * sets it before calling loadData.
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
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.OtherPeopleInfoListAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherResult;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.OtherPatientHistoryActivity;
import com.calnenex.snapecg.user.util.OtherPatientSync;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherPeopleInfoListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private OtherPeopleInfoListAdapter adapter;
    /**
     * One-based server page number. It is reset to 1 for a fresh load and advanced by one for each
     * pull-up, before the request is sent.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_people_info_list, container, false);
        initViews(view);

        //  登录状态下显示之前同步的联系人数据
        if (SettingPrefs.isLoggedIn())
        {
            OtherPatientSync.uploadOtherPatients();

            // Passing null skips the merge and only fills the adapter from the local table, so
            // previously synced contacts appear before any server reply.
            saveOtherPatients(null);

            // Shows the list's refreshing indicator; onRefreshComplete in loadData clears it.
            listView.setRefreshing();
        }

        // Registration happens after initViews, so an incoming RefreshEvent always finds the
        // adapter already created; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the bus would keep delivering events to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        // 类型 0 重新从服务器加载第一页，否则只刷新本地数据
        if (event.refreshType == 0) {
            // Resetting here means a later pull-up continues from page 2.
            page = 1;
            loadData(false);
        } else {
            saveOtherPatients(null);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        adapter = new OtherPeopleInfoListAdapter(getActivity());
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is advanced before the request, so the first pull-up after page 1
                // asks for page 2.
                page++;
                loadData(false);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 获取外人联系人列表
     */
    private void loadData(final boolean show) {

        // The show flag is forwarded to JsonCallback; every caller in this class passes false.
        if (SettingPrefs.isLoggedIn())
        {
            // Requests list_type 1 with 15 records per page; the page number is sent as a string.
            OkGo.<BaseResult<ServerOtherResult>>post(EcgUrl.GET_OTHER_PATIENTS)
                    .tag(this)
                    .params("user_id", SettingPrefs.getUserId())
                    .params("list_type", 1)
                    .params("page", page + "")
                    .params("max", 15)
                    .execute(new JsonCallback<BaseResult<ServerOtherResult>>(activity, show) {

                        @Override
                        public void onSuccess(BaseResult<ServerOtherResult> data, Call call, Response response) {
                            // Only a 200 code with a non-null list is merged; any other reply
                            // leaves the displayed list unchanged.
                            if (isCode200() && data.data != null && data.data.getList() != null)
                                saveOtherPatients(data.data.getList());
                        }

                        @Override
                        public void onAfter(@Nullable BaseResult<ServerOtherResult> data, @Nullable Exception e) {
                            super.onAfter(data, e);
                            // onAfter runs once the request finishes, on success or failure, so
                            // the pull indicator is always cleared.
                            listView.onRefreshComplete();
                        }
                    });
        }
        else
        {
            saveOtherPatients(null);
            // With no session there is no request to end the refresh, so the indicator is cleared
            // after a 200 ms delay instead.
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    private void saveOtherPatients(final List<ServerOtherPatient> list) {

        // Does nothing when logged out, so the adapter keeps its current contents.
        if (SettingPrefs.isLoggedIn()) {
            new AsyncUtils<ArrayList<OtherPatient>>() {
                @Override
                public ArrayList<OtherPatient> doAsync() throws Exception {
                    // Null or empty input skips the merge and just rereads the local table.
                    if (list != null && list.size() > 0) {
                        for (ServerOtherPatient patient : list) {
                            OtherPatient other = new OtherPatient();
                            other.setName(patient.getOther_name());
                            other.setSex(patient.getOther_sex());
                            other.setAge(patient.getOther_age());
                            other.setPhone(patient.getOther_phone());
                            other.setNote(patient.getRemark());
                            // Records that came from the server are stored with upload flag 1.
                            other.setUpload(1);
                            EcgDataManager.getInstance().saveOtherPatient(SettingPrefs.getUserId(), other);
                        }
                    }
                    // Returns every stored contact for the user, not only the page just fetched,
                    // so the adapter always shows the whole local table.
                    return database.listOtherPatients(SettingPrefs.getUserId());
                }

                @Override
                public void onSuccess(ArrayList<OtherPatient> data) {
                    // Receives the background result and replaces the adapter's data with it.
                    adapter.setData(data);
                }

                @Override
                public void onFailed(String msg) {
                }
            };
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions reported by the refreshable list are one ahead of adapter indexes, so tapping
        // position 1 opens the first contact.
        OtherPatient patient = adapter.getItem(position - 1);
        Intent intent = new Intent(activity, OtherPatientHistoryActivity.class);
        intent.putExtra("otherName", patient.getName());
        intent.putExtra("otherPhone", patient.getPhone());
        startActivity(intent);
    }

}
