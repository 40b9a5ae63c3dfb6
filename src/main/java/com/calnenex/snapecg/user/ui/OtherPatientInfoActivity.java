/*
 * Shows a form for adding another person's profile or editing an existing one, then saves it for
 * the logged-in user. onCreate picks the mode from the intent and takes either a fresh
 * OtherPatient or one passed in; initViews then fills the form, the record summary and the
 * listeners. Sex and age are chosen in SelectMessageDialogActivity, and an ID card scan can fill
 * name, age and sex. Both arrive through onActivityResult, and the scan is recognized
 * asynchronously. Pickers, scan and save all write into the shared patient object. The save button
 * validates it, asks for confirmation when adding, writes it to the database and starts an upload
 * before closing.
 */
package com.calnenex.snapecg.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.c;
import com.dallatec.public_library.basic.utils.StringUtils;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;
import com.calnenex.snapecg.user.ui.widget.OtherPatientGuideDialog;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.FileUtil;
import com.calnenex.snapecg.user.util.OtherPatientSync;

import java.io.File;
import java.util.List;

public class OtherPatientInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each bound view is set when ButterKnife.bind runs in onCreate and reset to null by
     * ButterKnife.unbind in onDestroy, so none may be used before binding or after destruction.
     */
    @Bind(R.id.edt_name)
    EditText nameEdit;//姓名
    @Bind(R.id.edt_phone)
    EditText phoneEdit;//手机号
    @Bind(R.id.edt_note)
    EditText noteEdit;//备注
    @Bind(R.id.tv_remain)
    TextView remainText;

    @Bind(R.id.view_age)
    View ageView;
    @Bind(R.id.tv_age)
    TextView ageText;
    @Bind(R.id.view_sex)
    View sexView;
    @Bind(R.id.tv_sex)
    TextView sexText;

    @Bind(R.id.tv_first_collect_time)
    TextView firstCollectText;
    @Bind(R.id.tv_last_collect_time)
    TextView lastCollectText;
    @Bind(R.id.tv_total_collect)
    TextView totalCollectText;
    @Bind(R.id.btn_save)
    Button saveButton;

    @Bind(R.id.view_ocr_ll)
    View ocrLayout;//扫描

    /**
     * Logged-in user; its user_id keys every database read and write below.
     */
    UserInfo userInfo;
    /**
     * Profile being shown. The pickers, ID card recognition and the save handler all write into
     * this same object, and it is the one handed to savePatient.
     */
    OtherPatient patient;
    /**
     * Picker positions are passed to SelectMessageDialogActivity and updated from its result.
     * sexIndex is "1" for sex code "2" and "0" otherwise.
     */
    String sexIndex;
    String ageIndex;
    /**
     * Age labels "10" to "120" offered by the age picker.
     */
    String[] ages;
    ConfirmDialog saveDialog;
    /**
     * True when creating a profile, false when editing one passed in the intent.
     */
    boolean isAdd = true;
    /**
     * Separates OCR camera results from the picker codes 101 and 104 in onActivityResult.
     */
    private static final int OCR_REQUEST_CODE = 1002;//OCR扫描


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_patient_info);
        ButterKnife.bind(this);

        // A missing extra means add mode. Edit mode expects the profile as a Serializable under
        // other_patient.
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        patient = isAdd ? new OtherPatient() : (OtherPatient) getIntent().getSerializableExtra("other_patient");
        userInfo = SettingPrefs.getUserInfo();
        // Without a login or a profile, for example an edit intent lacking the extra, the screen
        // closes before initViews runs, since initViews dereferences both.
        if (SettingPrefs.isLoggedIn() && patient != null) {
            initViews();
            initOcr();//扫描
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            finish();
        }
    }

    protected void initViews() {
        setTitleWithBack(isAdd ? R.string.add_patient_info : R.string.friend_info_name);
        ageView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        ocrLayout.setOnClickListener(this);
        if (isAdd) {
            // The guide dialog appears only when this user has no saved profiles yet.
            if (database.getOtherPatients(userInfo.user_id).size() == 0) {
                OtherPatientGuideDialog dialog = new OtherPatientGuideDialog(this);
                dialog.show();
            }
        } else {
            // Phone stays read-only when editing; it is also the key used to fetch this person's
            // records below.
            phoneEdit.setEnabled(false);
            nameEdit.setText(patient.getName());
            nameEdit.setSelection(patient.getName().length());
            ageText.setText(String.format(getString(R.string.patient_age), patient.getAge()));
            sexText.setText(AppUtil.getGenderText(patient.getSex(), this));
            phoneEdit.setText(patient.getPhone());
            noteEdit.setText(patient.getNote());
            remainText.setText(noteEdit.getText().length() + "/" + 50);
            // The first-collect time is read from the last element and the last-collect time from
            // the first, so this relies on getRecords returning newest first. With no records, the
            // three labels keep their layout text.
            List<Record> list = database.getRecords(userInfo.user_id, patient.getPhone());
            int count = list.size();
            if (count != 0) {
                String right = DateUtil.parseToFormat(list.get(count - 1).createRecordTime, "yyyy-MM-dd HH:mm:ss");
                firstCollectText.setText(right);
                right = DateUtil.parseToFormat(list.get(0).createRecordTime, "yyyy-MM-dd HH:mm:ss");
                lastCollectText.setText(right);
                totalCollectText.setText(String.valueOf(count));
            }
        }
        // Updates the counter as the note changes. Any length of 50 or more shows 50/50, so 63
        // characters also show 50/50.
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if (string.length() < 50) {
                    remainText.setText(string.length() + "/" + 50);
                } else {
                    remainText.setText(50 + "/" + 50);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Index i holds age i + 10, so the array spans 10 to 120. An age of "35" sets ageIndex to
        // "25"; an empty age or one outside that range leaves ageIndex null.
        ages = new String[111];
        for (int i = 0; i <= 110; i++) {
            ages[i] = String.valueOf(i + 10);
            if (ages[i].equals(patient.getAge())) ageIndex = String.valueOf(i);
        }
        sexIndex = "2".equals(patient.getSex()) ? "1" : "0";

        saveDialog = new ConfirmDialog(this, R.string.save_other_patient_tip);
        saveDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button value of 1 is treated as confirmation; any other value leaves the
                // profile unsaved.
                if (which == 1) {
                    savePatient(userInfo.user_id, patient);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click, then the id decides the action here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_ocr_ll:
                startOcrCamera();
                break;
            case R.id.view_sex:
                // Sex picker uses kind 1 and request 101; its answer returns in onActivityResult.
                Intent intent = new Intent(this, SelectMessageDialogActivity.class);
                intent.putExtra("kind", 1);
                intent.putExtra("key_index", sexIndex);
                startActivityForResult(intent, 101);
                break;

            case R.id.view_age:
                // Age picker uses kind 4 and request 104, and receives the label array to list.
                Intent ageIntent = new Intent(this, SelectMessageDialogActivity.class);
                ageIntent.putExtra("kind", 4);
                ageIntent.putExtra("key_index", ageIndex);
                ageIntent.putExtra("key_age", ages);
                startActivityForResult(ageIntent, 104);
                break;

            case R.id.btn_save:
                // Trimmed input is written into patient before validation, so a rejected save
                // still leaves these values on the object.
                patient.setName(nameEdit.getText().toString().trim());
                patient.setPhone(phoneEdit.getText().toString().trim());
                patient.setNote(noteEdit.getText().toString().trim());
                // Checks stop at the first failure, each with its own toast. The name must be 2 to
                // 5 long and pass AppUtil.isChinese, age and sex must be set, the phone must pass
                // isPhone, and in add mode the entry must not already exist for this user.
                if (TextUtils.isEmpty(patient.getName()) || !AppUtil.isLengthInRange(patient.getName(), 2, 5) || !AppUtil.isChinese(patient.getName())) {
                    showToastRes(R.string.other_patient_name_tip);
                    return;
                }
                if (TextUtils.isEmpty(patient.getAge())) {
                    showToastRes(R.string.other_patient_age_tip);
                    return;
                }
                if (TextUtils.isEmpty(patient.getSex())) {
                    showToastRes(R.string.other_patient_sex_tip);
                    return;
                }

                if (!StringUtils.isPhone(patient.getPhone())) {
                    showToastRes(R.string.other_patient_phone_tip);
                    return;
                }
                if (isAdd && database.isOtherPatientExist(userInfo.user_id, patient)) {
                    showToastRes(R.string.other_patient_exist);
                    return;
                }
                // New profiles need confirmation through saveDialog; edits are saved at once.
                if (isAdd) {
                    saveDialog.show();
                } else {
                    savePatient(userInfo.user_id, patient);
                }
                break;

            default:
                break;
        }


    }

    private void savePatient(String userId, OtherPatient patient) {
        // The upload flag is reset to 0 on every save, before the database write and the upload
        // call.
        patient.setUpload(0);
        OtherPatient object = database.saveOtherPatient(userId, patient);
        // A null return means the write failed; the screen then stays open with the entered
        // values.
        if (object == null) {
            showToastRes(R.string.save_failure);
        } else {
            showToastRes(R.string.save_success);
            OtherPatientSync.uploadOtherPatients();
            // Only add mode returns the saved object, under otherPatient; edit mode finishes
            // without a result.
            if (isAdd) setResult(RESULT_OK, new Intent().putExtra("otherPatient", object));
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            // Picker results come as "label,index". For example, "35,25" sets the age text and age
            // to "35" and ageIndex to "25". The sex label is turned back into a gender code before
            // it is stored.
            if (requestCode == 101) {
                String result = data.getStringExtra("key_result");
                String[] results = result.split(",");
                sexText.setText(results[0]);
                patient.setSex(AppUtil.getGenderCode(results[0], this));
                sexIndex = results[1];
            } else if (requestCode == 104) {
                String result = data.getStringExtra("key_result");
                String[] results = result.split(",");
                ageText.setText(String.format(getString(R.string.patient_age), results[0]));
                patient.setAge(results[0]);
                ageIndex = results[1];
            } else if (requestCode == OCR_REQUEST_CODE) {
                if (data != null) {
                    // 获取返回类型
                    String contentType = data.getStringExtra("contentType");
                    // 获取保存路径
                    String filePath = FileUtil.getCachePicFile(getApplicationContext()).getAbsolutePath();
                    // filePath is the same cache file that startOcrCamera gave the camera as
                    // outputFilePath. Any non-empty type shows the waiting toast, but only the two
                    // ID card types start recognition.
                    if (!TextUtils.isEmpty(contentType)) {
                        showToastRes(R.string.ocr_success_wait_value);
                        if ("IDCardFront".equals(contentType)) {
                            recognizeIdCard("front", filePath);
                        } else if ("IDCardBack".equals(contentType)) {
                            recognizeIdCard("back", filePath);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        c.a();
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    /**
     * 加载离线本地质量控制注册信息：
     */
    private void initOcr() {
        // This sets up local quality control for the OCR camera using the OCR license. Failures
        // are only logged with a readable reason, and scanning is still gated by
        // OtherPatientListActivity.ocrTokenReady.
        c.a(this, OCR.getInstance(this).getLicense(), new c.a() {
            @Override
            public void a(int errorCode, Throwable e) {
                String str;
                // Only codes 10, 11 and 12 get a reason text; any other code is logged as its
                // number.
                switch (errorCode) {
                    case 10:
                        str = "加载so失败，请确保apk中存在ui部分的so";
                        break;
                    case 11:
                        str = "授权本地质量控制token获取失败";
                        break;
                    case 12:
                        str = "本地质量控制";
                        break;
                    default:
                        str = String.valueOf(errorCode);
                        break;
                }
                // getClass() here is the anonymous listener class, so the log tag is its name
                // rather than the activity's.
                Log.v(getClass().getName(), "本地质量控制初始化错误，错误原因： " + str);
            }
        });
    }

    private void startOcrCamera() {
        // When the flag is false, the camera is never opened and only a toast is shown.
        if (!OtherPatientListActivity.ocrTokenReady) {
            showToastRes(R.string.ocr_init_fail);
            return;
        }
        // 调用身份证正面扫描界面
        Intent intent = new Intent(this, CameraActivity.class);
        // 生成临时保存文件
        intent.putExtra("outputFilePath", FileUtil.getCachePicFile(getApplication()).getAbsolutePath());
        // 设置身份证正反模式
        intent.putExtra("contentType", "IDCardFront");
        // Only the front side is requested here. The result arrives in onActivityResult under
        // OCR_REQUEST_CODE.
        startActivityForResult(intent, OCR_REQUEST_CODE);
    }

    private void recognizeIdCard(String idCardSide, String filePath) {
        // idCardSide is "front" or "back", as chosen in onActivityResult. The request also sends
        // direction detection and a quality value of 20 with the image, and the fields are filled
        // later from the callback, not when this method returns.
        IDCardParams param = new IDCardParams();
        // 设置cameraFile为身份证图片的file
        param.setImageFile(new File(filePath));
        // 设置idCardSide
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        // 调用身份证识别
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A null result fills no fields and shows no toast.
                if (result != null) {
                    fillFromIdCard(result);
                    showToastRes(R.string.ocr_success);
                }
            }

            @Override
            public void onError(OCRError error) {
                // Failure only shows a toast and logs; the fields entered so far stay unchanged.
                showToastRes(R.string.ocr_fail);
                Log.d("OCR扫描", error.getMessage());
            }
        });
    }

    private void fillFromIdCard(IDCardResult result) {
        // A missing name, birthday or gender becomes "" or "0", so the string calls below never
        // see null. Recognized values overwrite anything typed.
        patient.setName(result.getName() == null ? "" : result.getName() + "");
        String birth = result.getBirthday() == null ? "0" : result.getBirthday() + "";
        // An age string of "0" is stored as empty, so save will still ask for an age, and the age
        // label is cleared below.
        String age = EcgUtil.getAgeString(birth).equals("0") ? "" : EcgUtil.getAgeString(birth);
        patient.setAge(age);
        patient.setSex(AppUtil.getGenderCode(result.getGender() == null ? "" : result.getGender() + "", this));

        // Only the view texts are refreshed here; ageIndex and sexIndex keep their earlier values.
        nameEdit.setText(patient.getName());
        nameEdit.setSelection(patient.getName().length());
        ageText.setText(patient.getAge().equals("") ? "" : (String.format(getString(R.string.patient_age), patient.getAge())));
        sexText.setText(AppUtil.getGenderText(patient.getSex(), this));
    }

}
