/*
 * Collects a feedback message, a contact prefilled from the stored user info and an optional
 * picked image, and posts them to the feedback endpoint. A picked image is resolved to a path,
 * compressed into the picture cache and previewed, and selectedImageFile is set only when
 * compression succeeds. onClick routes three ids: the log upload action, the image picker and the
 * submit button. fillUserContact runs in onCreate and again on every onResume, so the contact
 * field is refilled from preferences whenever the screen returns to the foreground.
 */
package com.calnenex.snapecg.user.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.BitmapUtils;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.FeedbackLogUploader;
import com.calnenex.snapecg.user.util.GlideUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    protected static final String MIME_IMAGE = "image/*";
    protected static final int REQUEST_PICK_IMAGE = 1;

    @Bind(R.id.user_feedback_phone)
    EditText phoneInput;
    @Bind(R.id.user_feedback_msg)
    EditText messageInput;
    @Bind(R.id.user_feedback_img)
    ImageView imageView;
    @Bind(R.id.user_feedback_commit)
    Button commitButton;
    @Bind(R.id.tv_length_limit)
    TextView lengthLimitText;
    /**
     * Null until a compressed image exists; submit attaches it only when set.
     */
    private File selectedImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        ButterKnife.bind(this);

        // Records a "feedback" analytics event each time the screen is created.
        MobclickAgent.onEvent(context, "feedback");

        initViews();
        fillUserContact();
    }

    protected void initViews() {
        setTitleWithBack(R.string.feedback);
        setRightButton(0, R.drawable.err_upload_icon, this);
        imageView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 1500, e.g. 42 characters give "42/1500"; the
                // watcher only displays the count and blocks no input.
                lengthLimitText.setText(s.toString().length() + "/1500");
            }
        });
    }

    public void fillUserContact() {
        // The stored phone takes precedence over the mail; if both are empty the field keeps
        // whatever it holds.
        UserInfo userInfo = SettingPrefs.getUserInfo();
        if (!TextUtils.isEmpty(userInfo.user_phone)) {
            phoneInput.setText(userInfo.user_phone);
        } else if (!TextUtils.isEmpty(userInfo.user_mail)) {
            phoneInput.setText(userInfo.user_mail);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Hands a progress dialog to FeedbackLogUploader, which uploads logs apart from the
            // feedback form.
            case R.id.operation:
                final EcgDialog dialog = EcgDialog.buildProgress(this, R.string.feedback_submit);
                new FeedbackLogUploader().uploadLogs(this, dialog);
                break;

            case R.id.user_feedback_img:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_IMAGE);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.user_feedback_commit:
                // Both the contact and the message must be non-empty, while the image is optional.
                if (TextUtils.isEmpty(phoneInput.getText().toString()) || TextUtils.isEmpty(messageInput.getText().toString())) {
                    EcgToast.showToast(this, R.string.feedback_err1);
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("user_name", phoneInput.getText().toString());
                params.put("content", messageInput.getText().toString());
                // content_pic is added only when an image was compressed, so a text-only post
                // omits the field.
                if (selectedImageFile != null) {
                    params.put("content_pic", selectedImageFile);
                }

                final EcgDialog ecgDialog = EcgDialog.buildProgress(this, R.string.feedback_submit);
                OkGo.post(EcgUrl.FEED_BACK)
                        .tag(this)
                        .params(params)
                        .execute(new JsonCallback<BaseResult>(this, ecgDialog) {
                            @Override
                            public void onSuccess(BaseResult result, Call call, Response response) {
                                // Only a 200 result code shows the thank-you toast and closes the
                                // screen; otherwise the form stays filled for another try.
                                if (isCode200()) {
                                    UserFeedbackActivity.this.showToastRes2(R.string.feedback_opinion_info);
                                    UserFeedbackActivity.this.finish();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning from the image picker replaces a contact
        // typed by the user whenever a phone or mail is stored.
        fillUserContact();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK and is ignored, keeping any
        // earlier image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    try {
                        Uri uri = data.getData();
                        final String path = getRealPathFromUri(context, uri);
                        final String fileName = "user_feedback_" + System.currentTimeMillis() + ".jpg";
                        final String picPath = EcgApplication.getCachePic() + fileName;
                        EcgLog.e("srcPath", path);
                        // Compresses with bounds 1080 by 1920 at quality 88 into a timestamp-named
                        // cache file; the preview and selectedImageFile change only on success.
                        BitmapUtils.compressPicture(path, picPath, 1080, 1920, 88, new BitmapUtils.CallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                selectedImageFile = new File(picPath);
                                GlideUtil.loadImage(context, selectedImageFile.getAbsolutePath(), imageView);
                            }

                            @Override
                            public void onFailed(String str) {
                                EcgLog.e("BitmapUtils.compressPicture", str);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * A file URI or one without a scheme yields its path, a content URI yields the DATA column of
     * the first row, and a null URI, other schemes, an empty cursor or a missing column yield
     * null.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        String res = null;
        if (null == contentUri) return res;
        String scheme = contentUri.getScheme();
        if (null == scheme) res = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            res = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        res = cursor.getString(columnIndex);
                    }
                }
                // Closed whenever the query returned a cursor, whether or not a row was read.
                cursor.close();
            }
        }

        return res;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the activity is destroyed.
        ButterKnife.unbind(this);
    }
}
