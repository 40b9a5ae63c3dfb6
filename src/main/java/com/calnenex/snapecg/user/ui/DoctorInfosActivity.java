/*
 * Shows one doctor's profile and priced services. From it the user can send a bind request, remove
 * the binding after confirming, or open the doctor's follow-up page in a web view. onCreate binds
 * the views, reads the doctor id from the launching intent and immediately posts a request for the
 * full doctor info. The response fills the header texts, chooses between the bottom bar and the
 * add button, and hands the service list to the adapter. The doctorId field is the shared key used
 * by every request and by the follow-up link.
 */
package com.calnenex.snapecg.user.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.ScrollListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.DoctorServiceAdapterV247;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.doctor.DoctorServiceInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.GlideUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public class DoctorInfosActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    /**
     * Intent extra key that callers set to the doctor's id. If it is absent, doctorId stays null
     * and that null is what the requests and the follow-up link use.
     */
    public static final String DOCTOR_ID_EXTRA = "doctorId";

    @Bind(R.id.iv_doctor_head)
    ImageView             headImage;
    @Bind(R.id.tv_doctor_name)
    TextView              doctorName;
    @Bind(R.id.tv_doctor_hospital)
    TextView              doctorHospital;
    @Bind(R.id.tv_doctor_department)
    TextView              doctorDepartment;
    @Bind(R.id.tv_doctor_level)
    TextView              doctorLevel;
    @Bind(R.id.tv_no_service)
    TextView              noServiceText;
    @Bind(R.id.tv_doctor_add)
    TextView              addDoctorButton;
    @Bind(R.id.tv_doctor_unbind)
    TextView              unbindDoctorButton;
    @Bind(R.id.tv_follow_up_records)
    TextView              followUpRecordsButton;
    @Bind(R.id.listview)
    ScrollListView        serviceListView;
    @Bind(R.id.ll_buttom_1)
    LinearLayout          bottomLayout;

    /**
     * Created in initViews, then filled or cleared by the info response.
     */
    private DoctorServiceAdapterV247 serviceAdapter;
    private String doctorId;
    /**
     * Last successful info response. It is set only when isCode200() holds, so it stays null until
     * then.
     */
    private DoctorServiceInfo doctorServiceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_infos);

        // Binding must come before initViews, because initViews uses serviceListView.
        ButterKnife.bind(this);

        doctorId = getIntent().getStringExtra(DOCTOR_ID_EXTRA);

        initViews();
        loadDoctorInfo(doctorId);
    }

    @Override
    protected void applyStatusBarColor() {
        // On Lollipop and later the content is laid out behind a fully transparent status bar. On
        // KitKat only the translucent-status flag is used. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    protected void initViews() {
        setTitleWithBack(R.string.detailed_information);

        // A transparent root lets the layout show through the transparent status bar set up in
        // applyStatusBarColor.
        setRootBackgroundColor(Color.TRANSPARENT);

        serviceAdapter = new DoctorServiceAdapterV247(context);
        serviceListView.setAdapter(serviceAdapter);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    private void loadDoctorInfo(String doctorId) {
        // The request is tagged with the context. Its result is used only when isCode200() holds,
        // so a failed call leaves the views as inflated.
        OkGo.post(EcgUrl.GET_DOCTOR_FULL_INFO).tag(context).params("doctor_id",
                doctorId).execute(new JsonCallback<BaseResult<DoctorServiceInfo>>(activity) {

            @Override
            public void onSuccess(BaseResult<DoctorServiceInfo> result, Call call, Response response) {
                handleResult(result, call, response);
            }

            public void handleResult(BaseResult<DoctorServiceInfo> result, Call call, Response response) {
                if (isCode200()) {
                    doctorServiceInfo = result.data;

                    GlideUtil.loadAvatar(activity, doctorServiceInfo.doctor_image, headImage);
                    doctorName.setText(doctorServiceInfo.doctor_name);
                    doctorHospital.setText(doctorServiceInfo.doctor_hospital);
                    doctorDepartment.setText(doctorServiceInfo.doctor_office);
                    doctorLevel.setText(doctorServiceInfo.doctor_level);

                    // Only the exact string "1" shows the bottom bar and hides the add button.
                    // Null or any other value does the opposite.
                    if ("1".equals(doctorServiceInfo.is_friends)) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        addDoctorButton.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        addDoctorButton.setVisibility(View.VISIBLE);
                    }

                    // A null charge list and an empty one are handled alike: the no-service text
                    // shows and the adapter is cleared, so no earlier rows remain.
                    if (doctorServiceInfo.doctor_charge != null && doctorServiceInfo.doctor_charge.size() > 0) {
                        noServiceText.setVisibility(View.GONE);
                        serviceAdapter.setData(doctorServiceInfo.doctor_charge);
                    } else {
                        noServiceText.setVisibility(View.VISIBLE);
                        serviceAdapter.clear();
                    }
                }
            }
        });
    }

    private void bindDoctor(String doctorId) {
        // On success the page does not reload, so the add button stays visible. The toast only
        // reports that the request was sent.
        OkGo.post(EcgUrl.BIND_DOCTOR).tag(context).params("doctor_id", doctorId).execute(new
                JsonCallback<BaseResult>(activity) {

            @Override
            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                handleResult(baseResult, call, response);
            }

            public void handleResult(BaseResult baseResult, Call call, Response response) {
                if (isCode200()) {
                    MobclickAgent.onEvent(DoctorInfosActivity.this, "bindDoctor");
                    EcgToast.showToast(context, R.string.send_friend_request);
                }
            }
        });
    }

    /**
     * On success the page is finished; on failure it stays open.
     */
    private void unbindDoctor(String doctorId) {
        OkGo.post(EcgUrl.UNBIND_DOCTOR).tag(context).params("doctor_id", doctorId).execute(new
                JsonCallback<BaseResult>(activity) {

            @Override
            public void onSuccess(BaseResult result, Call call, Response response) {
                handleResult(result, call, response);
            }

            public void handleResult(BaseResult result, Call call, Response response) {
                if (isCode200()) {
                    EcgToast.showToast(context, R.string.unbind_doc_success);
                    MobclickAgent.onEvent(DoctorInfosActivity.this, "unbindDoctor");
                    finish();
                }
            }
        });
    }

    @OnClick({R.id.tv_doctor_add, R.id.tv_doctor_unbind, R.id.tv_follow_up_records})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_doctor_add: // 添加好友
                bindDoctor(doctorId);
                break;
            case R.id.tv_follow_up_records: //医生回访
                // The web host depends on the stored server type. "debug" and "gray" each pick
                // their own host, and any other value, including null, falls to the third host.
                // For doctorId 42 the link is the host followed by
                // /followUp?doctorId=42&token=<user token>&isApp=true.
                String host = "";
                String serverType = SettingPrefs.getServerType();
                if ("debug".equals(serverType)) {
                    host = "https://usertest.cardiocare.example/#";
                } else if ("gray".equals(serverType)) {
                    host = "https://usergray.cardiocare.example/#";
                } else {
                    host = "https://user.cardiocare.example/#";
                }
                String url =
                        host + "/followUp?doctorId=" + doctorId + "&token=" + SettingPrefs.getUserInfo().user_token + "&isApp=true";
                startActivity(X5WebViewActivity.createIntent(this, url, 0, null));

                break;
            case R.id.tv_doctor_unbind: // 解除关联
                // Unbinding starts only after the user confirms the dialog; cancel does nothing.
                EcgDialog.build(context).title(R.string.warn_prompt).content(R.string.unbind_doctor_info)
                        .positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new EcgDialog
                        .SingleButtonCallback() {

                    @Override
                    public void onClick(EcgDialog dialog, EcgDialogAction which) {
                        unbindDoctor(doctorId);
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every bound view field through the binder.
        ButterKnife.unbind(this);
    }
}
