/*
 * Lets the user pick one image from the gallery, compresses it into the app's picture cache,
 * previews it, and uploads it as a medical record. The pick intent returns through
 * onActivityResult, which resolves the URI to a path with getRealPathFromUri and starts
 * compression; only the compression success callback sets imageFile. Submit refuses to post until
 * imageFile is set, then sends it as the "fname" parameter and closes the screen when the server
 * reports code 200.
 */
package com.calnenex.snapecg.user.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallatec.public_library.basic.utils.BitmapUtils;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.GlideUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 上传病例档案
 */
public class UploadMedicalRecordsActivity extends BaseActivity implements View.OnClickListener {

    protected static final String MIME_IMAGE = "image/*";
    /**
     * Request code matched in onActivityResult; it is the only one handled there.
     */
    protected static final int REQUEST_PICK_IMAGE = 1;

    @Bind(R.id.upload_medical_records_img)
    ImageView uploadImageView;
    @Bind(R.id.submit)
    TextView submitView;

    /**
     * Stays null until a picked image has been compressed; a failed compression leaves the
     * previous value in place.
     */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_medical_records);
        ButterKnife.bind(this);

        setTitleWithBack(R.string.user_info_upload_medical_records);

    }

    @Override
    @OnClick({R.id.upload_medical_records_img, R.id.submit})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.upload_medical_records_img:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_IMAGE);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.submit:

                // Without a compressed image nothing is posted, only an error toast is shown.
                if (imageFile == null) {
                    EcgToast.showToast(this, R.string.user_info_upload_medical_records_err);
                    return;
                }
                final EcgDialog ecgDialog = EcgDialog.buildProgress(this, R.string.feedback_submit);

                // The request is tagged with this activity, and the file goes out as a multipart
                // field named "fname".
                OkGo.post(EcgUrl.UPLOAD_MEDICAL_RECORDS)
                        .tag(this)
                        .params("fname", imageFile)
                        .execute(new JsonCallback<BaseResult>(this, ecgDialog) {
                            @Override
                            public void onSuccess(BaseResult result, Call call, Response response) {
                                // Only a 200 result code shows the success toast and closes the
                                // screen; any other code leaves the user here to retry.
                                if (isCode200()) {
                                    UploadMedicalRecordsActivity.this.showToastRes2(R.string.file_upload_success);
                                    UploadMedicalRecordsActivity.this.finish();
                                }
                            }
                        });

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK and is ignored, keeping any
        // earlier image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A null data intent or any error while resolving or starting compression is
                    // caught here and only printed.
                    try {
                        Uri uri = data.getData();
                        final String path = getRealPathFromUri(context, uri);
                        // The millisecond timestamp gives each compressed copy its own name, in
                        // the form user_feedback_<millis>.jpg under the cache picture directory.
                        final String picPath = EcgApplication.getCachePic() + "user_feedback_" + System.currentTimeMillis() + ".jpg";
                        EcgLog.e("srcPath", path);
                        // Compresses with bounds 1080 by 1920 at quality 88 into picPath; the
                        // preview and imageFile change only if this succeeds.
                        BitmapUtils.compressPicture(path, picPath, 1080, 1920, 88, new BitmapUtils.CallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                imageFile = new File(picPath);
                                GlideUtil.loadImage(context, imageFile.getAbsolutePath(), uploadImageView);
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

    public static String getRealPathFromUri(Context context, Uri contentUri) {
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
