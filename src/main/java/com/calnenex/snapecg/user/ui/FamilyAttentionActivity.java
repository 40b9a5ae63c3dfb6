/*
 * Shows a QR image fetched from the server and lets the user share it through the WeChat SDK. On
 * creation, a POST asks for the image URL. Glide then downloads the file in the background, and
 * the result goes to showQrImage. A successful download records the file path used by the share
 * button; any failure shows the reload view, which runs the whole fetch again.
 */
package com.calnenex.snapecg.user.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.Response;

public class FamilyAttentionActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.qr_image)
    ImageView qrImage;
    @Bind(R.id.share_to_wx)
    TextView shareToWx;

    /**
     * Holds the local path of the downloaded QR file. It stays empty until a download succeeds,
     * and sharing is refused until then.
     */
    String imagePath;//二维码地址
    @Bind(R.id.click_reload)
    TextView clickReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_attention);
        ButterKnife.bind(this);

        setTitleWithBack(R.string.family_attention);

        // The fetch starts on every creation. Reload repeats it through the same method.
        loadWxShareImage();
    }

    @Override
    @OnClick({R.id.share_to_wx, R.id.click_reload})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_to_wx://分享到微信
                // An empty path means the image never downloaded, so a failure toast is shown
                // instead of sharing.
                if (!isEmptyText(imagePath)) {
                    shareImageToWx(imagePath);
                } else {
                    showToastRes(R.string.family_attention_share_to_wx_fail);
                }
                break;
            case R.id.click_reload://重新加载二维码
                loadWxShareImage();
                break;
        }
    }

    private IWXAPI wxApi;

    // 图片转化缩略图时的宽高值
    private static final int THUMB_SIZE = 240;

    private void shareImageToWx(String imagePath) {

        // The API object is created on first share and reused after that, but registerApp runs on
        // every share.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");//和平台appid保持一致
        }

        wxApi.registerApp("YOUR_WX_APP_ID");
        WXMediaMessage msg = new WXMediaMessage();
        // The message carries the full-size decoded image, and a separate smaller decode supplies
        // the thumbnail.
        WXImageObject mageObj = new WXImageObject(BitmapFactory.decodeFile(imagePath));

        msg.mediaObject = mageObj;
        // A sample size of 2 decodes at half width and half height. For example, an 800x800 file
        // becomes 400x400, which is then scaled to 240x240.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, createSampleOptions(2));
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The sampled bitmap is recycled once the scaled copy exists; only thumbBmp is used after
        // this.
        bmp.recycle();
        msg.thumbData = ImageUtils.compressBitmap(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "{key:FamilyAttentionShare}";
        req.message = msg;
        // In the WeChat SDK, scene 0 is the session (chat) target.
        req.scene = 0;
        wxApi.sendReq(req);
    }

    private BitmapFactory.Options createSampleOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    private void loadWxShareImage() {

        // The request is tagged with this activity, so it can be looked up by that tag later.
        OkGo.<BaseResult>post(EcgUrl.GET_WX_SHARE_IMAGE).tag(this).execute(new JsonCallback<BaseResult>(this) {

            @Override
            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                handleResult(baseResult, call, response);
            }


            public void handleResult(BaseResult baseResult, Call call, Response response) {
                // On a non-200 reply, the reload view appears so the user can try again.
                if (isCode200()) {
                    // The image URL is taken from the img_url field of the response data and
                    // passed straight to the downloader.
                    final String imgUrl = EcgUtil.optJsonString(getResponseData(), "img_url");

                    downloadQrImage(imgUrl);

                } else {
                    clickReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                clickReload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载二维码图片
     */
    private void downloadQrImage(final String imgUrl) {

        // doAsync's return value goes to onSuccess. onFailed passes null, so both outcomes end in
        // showQrImage.
        new AsyncUtils() {

            @Override
            public Object doAsync() throws Exception {
                return loadFile();
            }

            @Override
            public void onFailed(String errorMessage) {
                showQrImage(null);
            }

            @Override
            public void onSuccess(Object data) {
                showQrImage((File) data);
            }

            public File loadFile() throws ExecutionException, InterruptedException {
                // Blocks until Glide has the file at a 400 by 400 target, then returns the file
                // itself rather than a bitmap.
                return Glide.with(activity)
                        .load(imgUrl)
                        .downloadOnly(400, 400)
                        .get();
            }

            public void showQrImage(File file) {
                // The download can finish after the activity is gone, so views are not touched
                // then.
                if (isDestroyed()) {
                    return;
                }
                // A null file, from onFailed, leaves imagePath unchanged and shows reload.
                if (file != null) {
                    imagePath = file.getAbsolutePath();

                    EcgLog.e(imagePath);
                    qrImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    clickReload.setVisibility(View.GONE);
                } else {
                    clickReload.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
