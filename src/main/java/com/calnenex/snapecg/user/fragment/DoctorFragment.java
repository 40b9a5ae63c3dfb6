/*
 * Shows the user's doctors in a pull-to-refresh list under a title bar whose top-right action
 * opens doctor search. onCreateView binds the views, then initView fills the title bar and wires
 * the list; each onResume calls refreshContent, which hides the list when logged out or otherwise
 * sets it refreshing. loadDoctorList, called only from the list's refresh listener, posts to the
 * doctor-list URL and hands the result to the adapter. The bound fields are usable only between
 * ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.calnenex.snapecg.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.MainDoctorListAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseDoctor;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.doctor.DoctorInfos;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.DoctorInfosActivity;
import com.calnenex.snapecg.user.ui.SearchDoctorActivity;

import okhttp3.Call;
import okhttp3.Response;

public class DoctorFragment extends BaseFragment {

    @Bind(R.id.image)
    ImageView imageView;

    @Bind(R.id.back_text)
    TextView backText;

    @Bind(R.id.back)
    LinearLayout backLayout;

    @Bind(R.id.top_title)
    TextView topTitle;

    @Bind(R.id.right_icon)
    ImageView rightIcon;

    @Bind(R.id.top_title_right)
    TextView topTitleRight;

    @Bind(R.id.operation)
    LinearLayout operationLayout;

    @Bind(R.id.rl_root)
    RelativeLayout rootLayout;

    @Bind(R.id.no_data_layout)
    View noDataLayout;

    @Bind(R.id.lv_chat)
    PullToRefreshListView chatListView;
    
    /**
     * Created in initView and shared by the item-click handler and the load callback, so getItem
     * positions refer to whatever list setData last received.
     */
    MainDoctorListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor, container, false);
        // Binding must come before initView, because initView and the title-bar helpers use the
        // bound fields.
        ButterKnife.bind((Object) this, view);
        initView();
        return view;
    }

    private void initView() {
        setTitleAndBack(R.string.fragment_b, true);
        // This fragment becomes the operation click listener, handled in onClick.
        setTopRight(R.string.add_doc, 0, this);
        adapter = new MainDoctorListAdapter(activity);

        chatListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chatListView.setAdapter(adapter);
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull-to-refresh header row
                BaseDoctor d = adapter.getItem(position - 1);
                startActivity(new Intent(activity, DoctorInfosActivity.class).putExtra("doctorId", d.doctor_id));
            }
        });
        chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadDoctorList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    public void refreshContent() {
        if (isActive()) {
            // Logged out, both the list and the empty-state layout are hidden, leaving the content
            // area blank; logged in, the list is shown and set refreshing, which clears only
            // through onRefreshComplete in loadDoctorList.
            if (!SettingPrefs.isLoggedIn()){
                noDataLayout.setVisibility(View.GONE);
                chatListView.setVisibility(View.GONE);
            }else {
                chatListView.setVisibility(View.VISIBLE);
                chatListView.setRefreshing();
            }
        }

    }

    private void loadDoctorList() {
        // The login check is repeated here because a pull can start a refresh at any time, and the
        // spinner must still be stopped before returning.
        if (!SettingPrefs.isLoggedIn()) {
            chatListView.onRefreshComplete();
             return;
        }
        OkGo.<BaseResult<DoctorInfos>>post(EcgUrl.GET_DOCTOR_LIST)
                .tag(this)
                .execute(new JsonCallback<BaseResult<DoctorInfos>>() {
                    @Override
                    public void onAfter(BaseResult<DoctorInfos> baseResult, Exception e) {
                        // onAfter runs once the request finishes, whether it succeeded or failed,
                        // so the refresh indicator is stopped in both cases.
                        super.onAfter(baseResult, e);
                        chatListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(BaseResult<DoctorInfos> baseResult, Call call, Response response) {
                        // Only a 200 result touches the view; otherwise the previous list and
                        // empty-state visibility stay. Example: a null or empty doctor_list shows
                        // noDataLayout and is still passed to the adapter.
                        if (isCode200()) {
                            DoctorInfos d = baseResult.data;
                            if (d.doctor_list != null && d.doctor_list.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(d.doctor_list);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.operation:
                // Without a stored user id only a toast is shown and search is not opened.
                if (isEmpty(SettingPrefs.getUserId())) {
                    showToast(R.string.login_first);
                    return;
                }
                startActivity(new Intent(getActivity(), SearchDoctorActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind((Object) this);
    }

    public void setTitleAndBack(int stringId, boolean isBack) {
        topTitle.setText(stringId);
        if (isBack) {
            // Back clicks reach this fragment's onClick, whose switch has no case for them, so any
            // handling is left to super.onClick.
            backLayout.setOnClickListener(this);
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTopRight(int stringId, int drawableId, View.OnClickListener listener) {
        operationLayout.setVisibility(View.VISIBLE);

        // A 0 string id hides the right-hand text; a 0 drawable id or a null listener leaves the
        // current icon or listener in place, so initView's 0 drawable keeps the layout's icon.
        if (stringId != 0) {
            topTitleRight.setText(stringId);
            topTitleRight.setVisibility(View.VISIBLE);
        } else {
            topTitleRight.setVisibility(View.GONE);
        }
        if (drawableId != 0) {
            rightIcon.setImageResource(drawableId);
        }
        if (listener != null) {
            operationLayout.setOnClickListener(listener);
        }
    }

    public void setRootBackground(int bg) {
        if (bg != 0) {
            rootLayout.setBackgroundResource(bg);
        }
    }

}
