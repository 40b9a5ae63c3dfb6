/*
 * Displays the signed-in user's profile from SettingPrefs and lets each row open its own editor or
 * picker through startActivityForResult. When an editor answers, onActivityResult applies the one
 * changed field to clone() of the stored UserInfo, and saveUserInfo posts the whole profile. Only
 * a code-200 reply writes it back locally and refreshes this screen and the mine fragment. A new
 * avatar takes a longer path: the picked image is compressed into a cache file and uploaded, and
 * the returned img_url is then sent through saveUserInfo like any other field. Logging out clears
 * local login and opens LoginActivity.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.FragmentProvider;
import com.calnenex.snapecg.user.util.GlideUtil;
import com.dallatec.public_library.basic.utils.BitmapUtils;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.lzy.okgo.OkGo;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息：头像、姓名、性别、年龄、地区、手机、家人号码，修改密码、上传病历、退出登录。
 * 各项在各自的页面编辑，返回后在这里提交服务器，成功后保存到本地。
 */
public class UserInfoActivity extends BaseActivity {

    /** UserInfoModifyActivity 的 "ID"：姓名、年龄、手机（请求码同 ID） */
    private static final int FIELD_NAME = 5;
    private static final int FIELD_AGE = 3;
    private static final int FIELD_PHONE = 6;
    private static final int FIELD_EMAIL = 2;
    private static final int FIELD_ID_CARD = 4;
    /**
     * The area, sex, family and avatar request codes start at 11, so they never match the field
     * IDs 2 to 6, which editField also uses as request codes; new codes must stay distinct from
     * both sets.
     */
    private static final int REQUEST_AREA = 11;
    private static final int REQUEST_SEX = 12;
    private static final int REQUEST_FAMILY = 13;
    private static final int REQUEST_AVATAR = 14;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView areaText;
    private TextView phoneText;
    private TextView familyText;
    private TextView emailText;
    private TextView idCardText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitleWithBack(R.string.user_info);

        avatarImage = (ImageView) findViewById(R.id.user_info_avatar);
        nameText = (TextView) findViewById(R.id.user_info_name);
        sexText = (TextView) findViewById(R.id.user_info_sex);
        ageText = (TextView) findViewById(R.id.user_info_age);
        areaText = (TextView) findViewById(R.id.user_info_area);
        phoneText = (TextView) findViewById(R.id.user_info_phone);
        familyText = (TextView) findViewById(R.id.user_info_family);
        emailText = (TextView) findViewById(R.id.user_info_email);
        idCardText = (TextView) findViewById(R.id.user_info_idcard);
        // Every row in this array shares this activity's onClick, and each id must exist in
        // activity_user_info, since a null from findViewById fails on setOnClickListener.
        int[] rows = {R.id.user_info_avatar_row, R.id.user_info_name_row, R.id.user_info_sex_row,
                R.id.user_info_age_row, R.id.user_info_area_row, R.id.user_info_phone_row,
                R.id.user_info_email_row, R.id.user_info_idcard_row,
                R.id.user_info_family_row, R.id.user_info_password_row, R.id.user_info_records_row,
                R.id.user_info_logout};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }

        // The name and avatar passed by the caller are shown first. showUserInfo then replaces the
        // name from stored info when there is any, but the avatar stays as loaded here.
        nameText.setText(getIntent().getStringExtra("name"));
        GlideUtil.loadAvatar(this, getIntent().getStringExtra("image"), avatarImage);
        showUserInfo();
    }

    /**
     * Returns without touching the views when nothing is stored, so the name from the intent
     * remains.
     */
    private void showUserInfo() {
        UserInfo userInfo = SettingPrefs.getUserInfo();
        if (userInfo == null) {
            return;
        }
        nameText.setText(userInfo.user_fullname);
        // Any user_sex other than the two known constants, including null, leaves the sex row
        // empty.
        if (UserInfo.SEX_MAN.equals(userInfo.user_sex)) {
            sexText.setText(R.string.male);
        } else if (UserInfo.SEX_WOMAN.equals(userInfo.user_sex)) {
            sexText.setText(R.string.female);
        } else {
            sexText.setText("");
        }
        ageText.setText(userInfo.user_age);
        areaText.setText(joinArea(userInfo));
        phoneText.setText(userInfo.user_phone);
        familyText.setText(userInfo.user_family_phone);
        emailText.setText(userInfo.user_mail);
        idCardText.setText(userInfo.user_cardno);
    }

    /**
     * Joins the non-empty province, city and district names with single spaces; for example "A",
     * "" and "C" give "A C", and three empty names give "".
     */
    private String joinArea(UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{userInfo.user_province_name, userInfo.user_city_name, userInfo.user_area_name}) {
            if (!TextUtils.isEmpty(s)) {
                sb.append(sb.length() > 0 ? " " : "").append(s);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stored info is read again on each click, so an editor starts from the value saved after
        // any earlier edit.
        UserInfo userInfo = SettingPrefs.getUserInfo();
        switch (v.getId()) {
            case R.id.user_info_avatar_row:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pick, REQUEST_AVATAR);
                break;
            case R.id.user_info_name_row:
                editField(FIELD_NAME, userInfo.user_fullname);
                break;
            case R.id.user_info_age_row:
                editField(FIELD_AGE, userInfo.user_age);
                break;
            case R.id.user_info_phone_row:
                editField(FIELD_PHONE, userInfo.user_phone);
                break;
            case R.id.user_info_email_row:
                editField(FIELD_EMAIL, userInfo.user_mail);
                break;
            case R.id.user_info_idcard_row:
                editField(FIELD_ID_CARD, userInfo.user_cardno);
                break;
            case R.id.user_info_sex_row:
                // The sex picker is seeded with the text currently shown, not the stored code.
                startActivityForResult(new Intent(this, CityActivity.class).putExtra("kind", 2)
                        .putExtra("flag", sexText.getText().toString()), REQUEST_SEX);
                break;
            case R.id.user_info_area_row:
                startActivityForResult(new Intent(this, CityActivity.class).putExtra("kind", 1), REQUEST_AREA);
                break;
            case R.id.user_info_family_row:
                startActivityForResult(new Intent(this, FamilyNumberActivity.class), REQUEST_FAMILY);
                break;
            case R.id.user_info_password_row:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.user_info_records_row:
                startActivity(new Intent(this, UploadMedicalRecordsActivity.class));
                break;
            case R.id.user_info_logout:
                EcgDialog.build(this)
                        .content(R.string.log_out_confirm)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                logOut();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * The field ID doubles as the request code, which is how onActivityResult tells which
     * single-field editor answered.
     */
    private void editField(int id, String current) {
        startActivityForResult(new Intent(this, UserInfoModifyActivity.class).putExtra("ID", id)
                .putExtra("flag", current), id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled picker, changes nothing and sends nothing.
        if (data == null) {
            return;
        }
        UserInfo changed = (UserInfo) SettingPrefs.getUserInfo().clone();
        // The area test must come before the general 20001 branch, because REQUEST_AREA matches
        // none of the field IDs there and that branch would return without saving.
        if (resultCode == 20001 && requestCode == REQUEST_AREA) {
            changed.user_province_id = data.getStringExtra("provinceId");
            changed.user_city_id = data.getStringExtra("cityId");
            changed.user_area_id = data.getStringExtra("districtId");
            changed.user_province_name = data.getStringExtra("province");
            changed.user_city_name = data.getStringExtra("city");
            changed.user_area_name = data.getStringExtra("district");
        } else if (resultCode == 20001) {
            String value = data.getStringExtra("flagInfo");
            if (requestCode == FIELD_NAME) {
                changed.user_fullname = value;
            } else if (requestCode == FIELD_AGE) {
                changed.user_age = value;
            } else if (requestCode == FIELD_PHONE) {
                changed.user_phone = value;
            } else if (requestCode == FIELD_EMAIL) {
                changed.user_mail = value;
            } else if (requestCode == FIELD_ID_CARD) {
                changed.user_cardno = value;
            } else {
                return;
            }
        } else if (resultCode == 20024 && requestCode == REQUEST_SEX) {
            changed.user_sex = data.getStringExtra("flagInfo");
        } else if (resultCode == 20022 && requestCode == REQUEST_FAMILY) {
            changed.user_family_phone = data.getStringExtra("familyNumber");
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_AVATAR) {
            compressAndUploadAvatar(data.getData());
            return;
        } else {
            return;
        }
        // Each accepted result sends one request carrying the full profile, not just the changed
        // field.
        saveUserInfo(changed);
    }

    /**
     * 提交修改后的资料，服务器确认后才保存到本地并刷新
     */
    private void saveUserInfo(final UserInfo changed) {
        OkGo.post(EcgUrl.MODIFY_USER_INFO).tag(this)
                .params(RequestParamsHelper.ModifyUserInfoLinkedHashMap(changed))
                .execute(new JsonCallback<BaseResult>(this, true) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        // On any other reply nothing is written locally and the screen keeps the
                        // old values.
                        if (isCode200()) {
                            SettingPrefs.saveUserInfo(changed);
                            showUserInfo();
                            // The avatar is reloaded here because showUserInfo does not touch the
                            // image.
                            GlideUtil.loadAvatar(UserInfoActivity.this, changed.user_image, avatarImage);
                            // The mine fragment is refreshed only when it currently exists.
                            if (FragmentProvider.getMineFragment() != null) {
                                FragmentProvider.getMineFragment().updateLoginState();
                            }
                        }
                    }
                });
    }

    private void compressAndUploadAvatar(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = UploadMedicalRecordsActivity.getRealPathFromUri(this, uri);
        // A timestamp in the file name gives each pick a new cache file.
        final String picPath = EcgApplication.getCachePic() + "avatar_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.compressPicture(path, picPath, 480, 480, 88, new BitmapUtils.CallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The compressed copy is uploaded, not the original image.
                uploadAvatar(new File(picPath));
            }

            @Override
            public void onFailed(String str) {
                showToastRes(R.string.operation_failed);
            }
        });
    }

    private void uploadAvatar(File file) {
        OkGo.post(EcgUrl.UPLOAD_AVATAR).tag(this)
                .params("fname", file)
                .execute(new JsonCallback<BaseResult>(this, true) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // Stored info is read when the upload answers, and only user_image is
                            // replaced, with img_url from the response data; the profile post then
                            // records it and reloads the avatar.
                            UserInfo changed = (UserInfo) SettingPrefs.getUserInfo().clone();
                            changed.user_image = EcgUtil.optJsonString(getResponseData(), "img_url");
                            saveUserInfo(changed);
                        }
                    }
                });
    }

    /**
     * 通知服务器退出（不等结果），清除本地登录信息，回到登录页
     */
    private void logOut() {
        OkGo.post(EcgUrl.USER_LOGOUT).tag(EcgApplication.getAppContext())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                    }
                }.showErr(false));
        EcgApplication.loginOut();
        // finish() closes the profile screen so that Back from LoginActivity does not return to
        // it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
