/*
 * Lets the user find a doctor either by keyword search or by scanning a QR code, and opens
 * DoctorInfosActivity with the chosen doctor's id. The search button checks for a keyword and a
 * network, then posts the keyword to the doctor-search endpoint through OkGo. The reply either
 * fills the list adapter or shows a not-found image. The title bar's right button starts
 * CaptureActivity. List item clicks and accepted scan results both end in openDoctorInfo.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.SearchDoctorAdapter;
import com.calnenex.snapecg.user.domain.BaseDoctor;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.QrCode;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SearchDoctorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.et_search_doctor)
    EditText etSearchDoctor;

    @Bind(R.id.iv_delete)
    ImageView ivDelete;

    @Bind(R.id.tv_search_doctor)
    TextView tvSearchDoctor;

    @Bind(R.id.lv_doctor_list)
    ListView lvDoctorList;
    @Bind(R.id.ll_image)
    LinearLayout llImage;

    @Bind(R.id.image_doctor)
    ImageView imageDoctor;

    /**
     * Trimmed text of the last search that passed the empty check.
     */
    private String keyword;

    private SearchDoctorAdapter adapter;
    private EcgDialog searchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);
        ButterKnife.bind(this);
        initViews();
    }

    protected void initViews() {
        setTitleWithBack(R.string.add_doc);
        setRightButton(R.string.scan_add, 0, this);
        searchDialog = EcgDialog.buildProgress(this, R.string.is_searching_doc);
        adapter = new SearchDoctorAdapter(this);
        lvDoctorList.setAdapter(adapter);
        lvDoctorList.setOnItemClickListener(this);

        ivDelete.setOnClickListener(this);
        tvSearchDoctor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.operation:  //扫码添加
                // The scan result is read in onActivityResult only when both this request code and
                // result code 10030 match.
                startActivityForResult(new Intent(this, CaptureActivity.class), 20031);
                break;
            case R.id.iv_delete: //清空搜索内容
                if (etSearchDoctor.getText().toString() == null) {
                    //不作处理
                } else {
                    etSearchDoctor.setText("");
                }
                break;
            case R.id.tv_search_doctor: //搜索
                // Trimming means whitespace-only input counts as empty and gets the toast without
                // any request.
                keyword = etSearchDoctor.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showToastRes(R.string.search_doctor_ed_is_empty);
                    return;
                }
                // The request is skipped when no network is available, so the list keeps its
                // previous contents.
                if (!AppUtil.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_unavailable);
                    return;
                }
                searchDoctor(keyword);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20031 && resultCode == 10030) {
            // The scan screen supplies the QrCode as a serializable extra named "qrCode".
            QrCode qrCode = (QrCode) data.getSerializableExtra("qrCode");
            // Only a code whose flag is set and whose role is 2 opens a doctor page. Every other
            // scan shows the wrong-code toast.
            if (qrCode.isFlag && qrCode.getRole() == 2) { //扫描医生的二维码
                openDoctorInfo(qrCode.getUserId());
            } else {
                showToastRes(R.string.sweep_correct_qr_code);
            }
        }
    }

    private void searchDoctor(String keyword) {
        // The request is tagged with context, so it can be cancelled through OkGo by that tag.
        OkGo.post(EcgUrl.SEARCH_DOCTOR)
                .tag(context)
                .params("keyword", keyword)
                .execute(new JsonCallback<BaseResult<List<BaseDoctor>>>(this) {

                    @Override
                    public void onSuccess(BaseResult<List<BaseDoctor>> baseDoctors, Call call, Response response) {
                        // The list is only touched when the callback reports code 200; any other
                        // reply leaves the screen as it is.
                        if (isCode200()) {
                            List<BaseDoctor> doctorList = baseDoctors.data;
                            // A null or empty list clears the adapter and shows the not-found
                            // image and toast. A non-empty list hides the image and replaces the
                            // adapter's data.
                            if (null != doctorList && doctorList.size() > 0) {
                                llImage.setVisibility(View.GONE);
                                adapter.setData(doctorList);
                            } else {
                                adapter.clear();
                                llImage.setVisibility(View.VISIBLE);
                                imageDoctor.setImageResource(R.drawable.search_doctor_fail);
                                showToastRes(R.string.doctor_unexsit);
                            }
                        }
                    }


                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is used as the adapter index, and only the doctor's id is passed on.
        BaseDoctor doc = (BaseDoctor) adapter.getItem(i);
        openDoctorInfo(doc.doctor_id);
    }

    /**
     * 打开医生详细资料界面
     *
     * @param doctorId
     */
    private void openDoctorInfo(String doctorId) {
        Intent intent = new Intent(this, DoctorInfosActivity.class);
        // The next screen reads the doctor id from the "doctorId" extra.
        intent.putExtra("doctorId", doctorId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the six bound fields through the generated binder.
        ButterKnife.unbind(this);
    }
}
