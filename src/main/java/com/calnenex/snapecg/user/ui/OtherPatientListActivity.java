/*
 * Lets the user choose whose ECG is meant: themselves, a stored other patient, or a newly added
 * one, and returns that choice to the caller through setResult. Pulling the list calls
 * loadPatients, which fetches one page from the server. syncServerPatients saves those entries to
 * the local database on a background task and then shows the full local list for the user, so the
 * list shows database contents rather than only the fetched page. onResume reruns the local read
 * with no server data. An OCR access token is also requested on creation, and its outcome is kept
 * in a static flag.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.OtherPatientAdapter;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.widget.CircularImage;
import com.calnenex.snapecg.user.util.GlideUtil;
import com.calnenex.snapecg.user.util.OtherPatientSync;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 某人列表
 */
public class OtherPatientListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @Bind(R.id.iv_avatar)
    CircularImage avatarView;
    @Bind(R.id.lv_patient_list)
    PullToRefreshListView patientListView;

    @Bind(R.id.view_collect_for_myself)
    View collectForMyselfView;
    @Bind(R.id.view_add_patient)
    View addPatientView;
    /**
     * Read from preferences after the login check; here it is used only to load the avatar.
     */
    UserInfo userInfo;
    OtherPatientAdapter adapter;

    /**
     * Request code for the add-patient screen; onActivityResult matches on it to forward the new
     * patient.
     */
    private final int requestCodeAddPatient = 17;
    /**
     * Replaced, not appended, on each sync with the full local list for the current user.
     */
    List<OtherPatient> patients = new ArrayList<>();
    /**
     * Limits the automatic jump to the add screen to at most once per screen instance, on the
     * first sync that finds no patients.
     */
    private boolean firstLoad = true;
    /**
     * One-based server page; reset to 1 on pull-down and increased by one on pull-up.
     */
    private int pageNumber = 1;
    /**
     * Static, so it is shared by all instances; set when the OCR token arrives and cleared in
     * onDestroy.
     */
    public static boolean ocrTokenReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_patient_list);

        ButterKnife.bind(this);

        initView();

        // Without a logged-in user there is nothing to list, so the screen closes before any
        // network, database or OCR work starts.
        if (!SettingPrefs.isLoggedIn()) {
            finish();
            return;
        }

        userInfo = SettingPrefs.getUserInfo();

        GlideUtil.loadAvatar(activity, userInfo.user_image, avatarView);

        OtherPatientSync.uploadOtherPatients();

        // Posted so the refreshing state is set after the list has been attached and laid out, not
        // during onCreate.
        patientListView.post(new Runnable() {
            @Override
            public void run() {
                patientListView.setRefreshing(true);
            }
        });

        initOcr();

    }

    protected void initView() {
        setTitleWithBack(R.string.friend_info_name);
        setRightButton(R.string.edit_info, 0, this);

        collectForMyselfView.setOnClickListener(this);
        addPatientView.setOnClickListener(this);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page; both paths end in loadPatients.
        patientListView.setMode(PullToRefreshBase.Mode.BOTH);
        patientListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;

                loadPatients();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber++;

                loadPatients();
            }
        });

        adapter = new OtherPatientAdapter(this);
        patientListView.setAdapter(adapter);
        patientListView.setOnItemClickListener(this);
    }

    /**
     * Writes the given server entries into the local database and then rereads the full local list
     * on a background task, updating the adapter when done. Passing null skips the writes and only
     * refreshes from the database, as onResume does. An empty user id stops before any work.
     */
    private void syncServerPatients(final List<ServerOtherPatient> serverPatients) {
        final String user_id = SettingPrefs.getUserId();
        if (TextUtils.isEmpty(user_id))
            return;

        new AsyncUtils() {
            @Override
            public Object doAsync() throws Exception {
                if (serverPatients != null && serverPatients.size() > 0) {
                    for (ServerOtherPatient patient : serverPatients) {
                        OtherPatient other_patient = new OtherPatient();
                        other_patient.setName(patient.getOther_name());
                        other_patient.setSex(patient.getOther_sex());
                        other_patient.setAge(patient.getOther_age());
                        other_patient.setPhone(patient.getOther_phone());
                        other_patient.setNote(patient.getRemark());
                        // Upload flag set to 1 on every entry copied from the server.
                        other_patient.setUpload(1);

                        EcgDataManager.getInstance().saveOtherPatient(user_id, other_patient);
                    }
                }

                // Reads every stored patient for the user, including ones saved earlier, not just
                // this page.
                patients = database.listOtherPatients(user_id);

                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // The background result is always null, so the cast only satisfies the Void
                // parameter.
                onLoaded((Void) result);
            }

            public void onLoaded(Void v) {
                adapter.setData(patients);

                // Example: a user with no stored patients gets the add screen opened once; later
                // empty syncs just leave the list empty.
                if (patients.size() == 0 && firstLoad) {
                    firstLoad = false;
                    addPatientView.performClick();
                }
            }

            @Override
            public void onFailed(String message) {
            }
        };
    }

    /**
     * Requests the current page, with 15 entries per page and list_type 1, and hands a non-null
     * list to syncServerPatients; any other outcome leaves the shown list as it was.
     */
    private void loadPatients() {
        String user_id = SettingPrefs.getUserId();
        // Stops the refresh indicator here because no request will run to stop it.
        if (TextUtils.isEmpty(user_id)) {
            patientListView.onRefreshComplete();
            return;
        }

        OkGo.post(EcgUrl.GET_OTHER_PATIENTS)
                .tag(activity)
                .params("user_id", user_id)
                .params("list_type", 1)
                .params("page", "" + pageNumber)
                .params("max", 15)
                .execute(new JsonCallback<BaseResult<ServerOtherResult>>() {
                    @Override
                    public void onSuccess(BaseResult<ServerOtherResult> result, Call call, Response response) {
                        // Only a 200 result code with a data list is stored; otherwise nothing is
                        // synced.
                        if (isCode200()) {
                            if (result.data != null) {
                                if (result.data.getList() != null)
                                    syncServerPatients(result.data.getList());
                            }
                        }
                    }

                    @Override
                    public void onAfter(BaseResult<ServerOtherResult> result, Exception e) {
                        super.onAfter(result, e);

                        // onAfter runs after the request finishes either way, so the refresh
                        // indicator stops on errors too.
                        patientListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the list position down by one before indexing the adapter, so list position 1
        // maps to adapter item 0.
        position--;
        OtherPatient patient = (OtherPatient) adapter.getItem(position);
        if (patient == null)
            return;
        // Returns the picked patient to the caller under the key other_patient and closes.
        setResult(RESULT_OK, new Intent().putExtra("other_patient", patient));
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.view_collect_for_myself:
                // RESULT_OK with no other_patient extra is how the choice of the user themselves
                // is returned.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.operation:
                startActivity(new Intent(this, OtherPatientEditListActivity.class));
                break;

            case R.id.view_add_patient:
                // Opened for a result so that a newly added patient can be returned straight to
                // the caller.
                startActivityForResult(new Intent(this, OtherPatientInfoActivity.class).putExtra("isAdd", true), requestCodeAddPatient);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the local database each time the screen returns to the foreground, without any
        // server data.
        syncServerPatients(null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared flag so a later reader does not see the token state this screen
        // obtained.
        ocrTokenReady = false;

        ButterKnife.unbind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful add is forwarded: the new patient becomes the selection and this
        // screen closes, so adding also acts as choosing.
        if (requestCode == requestCodeAddPatient && resultCode == RESULT_OK) {
            OtherPatient patient = (OtherPatient) data.getSerializableExtra("otherPatient");
            if (patient == null)
                return;
            setResult(RESULT_OK, new Intent().putExtra("other_patient", patient));
            finish();
        }
    }

    private void initOcr() {
        // Requests the OCR access token asynchronously; success sets ocrTokenReady, and failure
        // only prints the error and leaves the flag unchanged.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                onTokenReceived(accessToken);
            }

            public void onTokenReceived(AccessToken accessToken) {
                ocrTokenReady = true;
                System.out.println("licence方式获取token成功");
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                System.out.println("licence方式获取token失败:----> " + error.getMessage());
            }
        }, EcgApplication.getAppContext());
    }
}
