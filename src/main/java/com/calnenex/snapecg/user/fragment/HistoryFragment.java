/*
 * Hosts the report-history screen: a title message with a new-screening entry when there is
 * nothing to list, or two tabs that swap child fragments for the user's own reports and for
 * patients recorded for others. onCreateView binds the views, starts a request that syncs the
 * states of already-sent records from the server into the local database, and then calls
 * checkRecordsAndShow without waiting for that reply. checkRecordsAndShow chooses between
 * showMessage and showRecordTab; both end in selectTab, which owns the child fragment
 * transactions. selectedButton remembers the chosen tab so later calls restore it.
 */
package com.calnenex.snapecg.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.LoginActivity;
import com.calnenex.snapecg.user.ui.ScreenActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment {
    private LinearLayout centerLayout;
    private Button selectedButton;
    private Button leftButton;
    private Button rightButton;
    /**
     * Both children are created once per view in bindViews, added to content_layout on first
     * selection, and after that only hidden and shown.
     */
    private MineHistoryFragment mineFragment;
    private OtherPeopleInfoListFragment otherPeopleFragment;
    FragmentManager childFragmentManager;
    View screeningView;
    TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bindViews(view);

        // 从服务器更新报告状态（异步，不阻塞UI）
        fetchRecordStates(SettingPrefs.getUserId());

        checkRecordsAndShow();
        return view;
    }

    public void checkRecordsAndShow() {
        //检查数据库的数据，包括他人建档的病人信息以及属于本人的报告
        runSafelyOnUi(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) {
                    return;
                }
                // A logged-out user gets the message view with the screening entry; no upload
                // check or database query is made.
                if (!SettingPrefs.isLoggedIn()) {
                    showMessage(getString(R.string.history_report), true);
                    return;
                }
                //检查是否有未上传的报告
                String userId = SettingPrefs.getUserId();
                // 启动报告上传任务
                RecordUploadTask.getInstance().checkNoUploadRecord();

                //没有数据的话显示开始筛查按钮
                if (database.listOtherPatients(userId).size() == 0) {
                    //显示筛查按钮
                    showMessage(getString(R.string.history_report), true);
                } else {
                    //有数据的话，切换tab
                    showRecordTab();
                }

            }
        });
    }

    private void bindViews(View view) {
        centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
        titleText = (TextView) view.findViewById(R.id.top_title);
        screeningView = view.findViewById(R.id.screening);
        screeningView.setOnClickListener(this);
        leftButton = (Button) view.findViewById(R.id.bt_left);
        rightButton = (Button) view.findViewById(R.id.bt_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mineFragment = new MineHistoryFragment();
        otherPeopleFragment = new OtherPeopleInfoListFragment();
        // Tab transactions go through the child manager so the tab fragments live inside this
        // fragment's view.
        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_left:
                selectTab(leftButton);
                break;
            case R.id.bt_right:
                selectTab(rightButton);
                break;
            case R.id.screening:
                // Screening needs a user id, so without one the login screen opens instead and
                // screening is not started.
                if (TextUtils.isEmpty(SettingPrefs.getUserId())){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                }
                startActivity(new Intent(activity, ScreenActivity.class));
                break;
        }
    }

    private void selectTab(Button tabBtn) {

        // Any button other than bt_left is treated as the right tab.
        if (tabBtn.getId() == R.id.bt_left) {
            leftButton.setActivated(true);
            rightButton.setActivated(false);
            leftButton.setTextColor(getResources().getColor(R.color.title_top_color));
            rightButton.setTextColor(getResources().getColor(R.color.white));
            screeningView.setVisibility(View.VISIBLE);
            selectedButton = leftButton;

            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            // Only a visible other child is hidden, and isAdded decides whether mine must be added
            // first, so it is added once and reused. Example: the first left selection adds
            // mineFragment with tag 0 and shows it; later ones only show it.
            if (otherPeopleFragment.isVisible()) {
                transaction.hide(otherPeopleFragment);
            }
            if (!mineFragment.isAdded()) {

                transaction.add(R.id.content_layout, mineFragment, "0");

            }
            // commitAllowingStateLoss lets the switch run even after state has been saved, at the
            // cost that such a change may not be restored.
            transaction.show(mineFragment).commitAllowingStateLoss();
        } else {
            leftButton.setActivated(false);
            rightButton.setActivated(true);
            rightButton.setTextColor(getResources().getColor(R.color.title_top_color));
            leftButton.setTextColor(getResources().getColor(R.color.white));
            // The screening entry belongs to the left tab and is hidden while the right tab is
            // active.
            screeningView.setVisibility(View.GONE);
            selectedButton = rightButton;

            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (mineFragment.isVisible()) {
                transaction.hide(mineFragment);
            }
            if (!otherPeopleFragment.isAdded()) {
                transaction.add(R.id.content_layout, otherPeopleFragment, "1");
            }
            transaction.show(otherPeopleFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Used when there are no records to list or no login; the centre tab bar is hidden and the
     * title shows msg.
     */
    public void showMessage(String msg, boolean isShowNewScreeningBtn) {
        titleText.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.GONE);
        titleText.setText(msg);

        if (isShowNewScreeningBtn) {
            screeningView.setVisibility(View.VISIBLE);
        } else {
            screeningView.setVisibility(View.GONE);
        }
        // Selecting the left tab here also attaches mineFragment when it is not yet added.
        selectTab(leftButton);
    }

    public void showRecordTab() {
        titleText.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);

        // selectedButton is null only before this view's first selectTab, so the left tab is the
        // default.
        if (selectedButton != null) {
            selectTab(selectedButton);
        } else {
            selectTab(leftButton);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields are dropped with the view; bindViews creates new child fragments and lookups when
        // the view is created again.
        centerLayout = null;
        selectedButton = null;
        leftButton = null;
        rightButton = null;
        mineFragment = null;
        otherPeopleFragment = null;
        childFragmentManager = null;
        screeningView = null;
        titleText = null;
    }

    // ==================== 获取报告最新状态 ====================

    /**
     * 从服务器获取本地所有已上传报告的最新状态，更新本地数据库
     */
    public void fetchRecordStates(String userId) {
        // Nothing is requested without a user id or when no sent record ids are stored locally;
        // null and an empty array both stop here.
        if (isEmpty(userId)) {
            return;
        }
        org.json.JSONArray recordIdsJson = database.getSentRecordIdsJson(userId);
        if (recordIdsJson == null || recordIdsJson.length() <= 0) {
            return;
        }

        // The ids go as one JSON string in the record_ids form field, and the reply is read again
        // as text from getResponseStr() rather than from the parsed result.
        OkGo.<BaseResult>post(EcgUrl.GET_RECORDS_STATE)
                .tag(this)
                .params("record_ids", recordIdsJson.toString())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            applyRecordStates(getResponseStr());
                        }
                    }
                });
    }

    /**
     * Walks the data array of the response and updates each matching local record's sendStatus,
     * writing to the database only when the value changes. Records are matched by server id; items
     * with no local match, non-object items and a missing data array are skipped.
     */
    private void applyRecordStates(String jsonStr) {
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            JSONArray dataArray = resultObj.optJSONArray("data");
            if (dataArray == null) {
                return;
            }
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // A missing record_id reads as an empty string and a missing record_state as 0,
                // because org.json's opt methods supply those instead of failing; a missing state
                // is then mapped like state 0.
                String recordId = item.optString("record_id");
                Record record = EcgDataManager.getInstance().findRecordByServerId(recordId);
                if (record == null) {
                    continue;
                }

                int state = item.optInt("record_state");
                int newSendStatus;
                boolean changed = false;

                // map the server's record_state to the local sendStatus
                switch (state) {
                    // Server states map to local values 0 to 1, 1 to 2, 2 to 4, 3 to 5 and 4 to 3;
                    // any other state leaves the record unchanged. Example: state 2 on a record
                    // already at 4 leaves changed false, so nothing is written.
                    case 0:
                        newSendStatus = 1;
                        if (record.sendStatus != newSendStatus) {
                            record.sendStatus = newSendStatus;
                            changed = true;
                        }
                        break;
                    case 1:
                        newSendStatus = 2;
                        if (record.sendStatus != newSendStatus) {
                            record.sendStatus = newSendStatus;
                            changed = true;
                        }
                        break;
                    case 2:
                        newSendStatus = 4;
                        if (record.sendStatus != newSendStatus) {
                            record.sendStatus = newSendStatus;
                            changed = true;
                        }
                        break;
                    case 3:
                        newSendStatus = 5;
                        if (record.sendStatus != newSendStatus) {
                            record.sendStatus = newSendStatus;
                            changed = true;
                        }
                        break;
                    case 4:
                        newSendStatus = 3;
                        if (record.sendStatus != newSendStatus) {
                            record.sendStatus = newSendStatus;
                            changed = true;
                        }
                        break;
                    default:
                        break;
                }

                // Each changed record is written on its own, so a failure later in the loop leaves
                // earlier updates in place.
                if (changed) {
                    EcgDataManager.getInstance().updateSendStatus(record);
                }
            }
        } catch (Exception e) {
            // Parse or lookup errors end the loop and are only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
