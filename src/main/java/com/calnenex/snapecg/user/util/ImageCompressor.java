/*
 * Shrinks an image file toward a JPEG of about 512 KB on a worker thread and reports the outcome
 * to an ErrorCallback on the activity's UI thread. compress validates the paths, stores them with
 * the request id in fields, and starts a thread on this Runnable. run then picks quality-only or
 * pixel-sampling mode, and both modes end in compressBitmapToFile, which writes the target file
 * and calls back. setMode must be called before compress for its mode to apply to that run.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.snapecg.user.interf.ErrorCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap压缩
 * 1、按质量压缩（默认）；2、按像素压缩
 */
public class ImageCompressor implements Runnable {

    /**
     * bitmap压缩方式标识
     */
    public static final int MODE_QUALITY = 0;
    public static final int MODE_PIXEL = 1;

    /**
     * 标识压缩方式，默认按质量压缩
     */
    private int mode = MODE_QUALITY;

    /**
     * The request id and paths are kept in fields because run takes no arguments; each compress
     * call overwrites them.
     */
    private ErrorCallback callback;
    private int requestId;
    private String sourcePath;
    private String targetPath;
    private Activity activity;

    public ImageCompressor(Activity activity, ErrorCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void compress(int requestId, String sourcePath, String targetPath) {
        this.requestId = requestId;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        // Empty paths or a missing source fail at once on the calling thread through onErrorCode,
        // and no thread is started.
        if (AppUtil.isNullOrEmpty((Object) sourcePath) || AppUtil.isNullOrEmpty((Object) targetPath) ||
                !new File(sourcePath).exists()) {
            if (this.callback != null) {
                this.callback.onErrorCode(requestId);
            }
        } else {
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    // 设置压缩方式
    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void run() {
        if (mode == MODE_PIXEL) {
            compressByPixels(requestId, sourcePath, targetPath);
        } else {
            compressByQuality(requestId, sourcePath, targetPath);
        }
    }

    private void compressByQuality(final int requestId, final String sourcePath, final String targetPath) {
        EcgLog.i("按质量压缩原文件路径：" + sourcePath + "----->原文件大小：" + AppUtil.getFileSizeKb(sourcePath) + "kb");
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        compressBitmapToFile(requestId, bitmap, targetPath);
    }

    /**
     * 按质量压缩bitmap并写入文件
     * 如果图片大于512kb，压缩质量从100起每次降低10，直到不大于512kb或质量降为0
     */
    private void compressBitmapToFile(final int requestId, Bitmap bitmap, final String targetPath) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // Because of integer division, the loop continues while the JPEG is 513 KB (525312
            // bytes) or more. Quality steps through 90, 80 and so on down to 0, so at most ten
            // re-encodes follow the first.
            while (outputStream.toByteArray().length / 1024 > 512) {
                outputStream.reset();
                quality -= 10;
                if (quality < 0)
                    quality = 0;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                // At quality 0 the loop stops even if the output is still over the limit, and that
                // last output is what gets written.
                if (quality == 0) {
                    break;
                }
                EcgLog.i("压缩级别：" + quality);
            }
            // 写文件
            File newFile = new File(targetPath);
            FileOutputStream fos = new FileOutputStream(newFile);
            fos.write(outputStream.toByteArray());
            fos.flush();
            fos.close();

            EcgLog.i("按质量压缩新文件路径：" + targetPath + "----->新文件大小：" + AppUtil.getFileSizeKb(targetPath) + "kb");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // Success is reported through onErrorWithMessage with the target path; the
                        // failure paths here and in compress use onErrorCode with only the request
                        // id.
                        callback.onErrorWithMessage(requestId, targetPath);
                    }
                }
            });
        } catch (Exception e) {
            EcgLog.i(getClass().getSimpleName() + e);
            // A null bitmap from a failed decode throws inside this try and ends here as
            // onErrorCode.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onErrorCode(requestId);
                    }
                }
            });
        }
    }

    /**
     * 通过像素率压缩这张图
     */
    private void compressByPixels(final int requestId, final String sourcePath, final String targetPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only reads the dimensions into opts; the second decode below uses them
        // to choose the sample size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, opts);
        opts.inJustDecodeBounds = false;
        int width = opts.outWidth;
        int height = opts.outHeight;
        float maxSize = 1000;//压缩的最大尺寸
        int be = 1;//be=1表示不缩放
        // For example, 3000x2000 gives be = 3 and inSampleSize 4. A square image, or one within
        // 1000 px, keeps be = 1, so its inSampleSize is still 2.
        if (width > height && width > maxSize) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (opts.outWidth / maxSize);
        } else if (width < height && height > maxSize) {//如果高度高的话根据高度固定大小缩放
            be = (int) (opts.outHeight / maxSize);
        }
        opts.inSampleSize = be + 1;//设置缩放比例,这个数字越大,图片大小越小.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;// 同时设置才会有效
        opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opts);

        EcgLog.i("按像素压缩原文件路径：" + sourcePath + "----->原文件大小：" + AppUtil.getFileSizeKb(sourcePath) + "kb");
        //再压缩一下
        compressBitmapToFile(requestId, bitmap, targetPath);
    }

}
