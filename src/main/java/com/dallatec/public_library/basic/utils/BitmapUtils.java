/*
 * Shrinks an image file to fit a size box and stores it as JPEG on a background thread.
 * compressPicture wraps compress in AsyncUtils, so the saved file or the failure message reaches
 * the optional callback on the main thread. compress reads the bounds first and decodes with a
 * power-of-two sample. It then scales the rest of the way exactly, writes the JPEG and recycles
 * the bitmap.
 */
package com.dallatec.public_library.basic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 结果回调，在主线程执行
     */
    public interface CallBack {
        void onSuccess(Object obj);

        void onFailed(String str);
    }

    /**
     * 在后台将图片缩小到不超过 maxWidth x maxHeight（保持宽高比），以 JPEG 格式保存到 dstPath
     *
     * @param quality JPEG 质量 0-100
     * @param callBack 成功时回调保存后的文件
     */
    public static void compressPicture(final String srcPath, final String dstPath, final int maxWidth,
                                       final int maxHeight, final int quality, final CallBack callBack) {
        new AsyncUtils<File>() {
            @Override
            public File doAsync() throws Exception {
                return compress(srcPath, dstPath, maxWidth, maxHeight, quality);
            }

            @Override
            public void onSuccess(File result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailed(String message) {
                if (callBack != null) {
                    callBack.onFailed(message);
                }
            }
        };
    }

    private static File compress(String srcPath, String dstPath, int maxWidth, int maxHeight, int quality)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // A file that is not a decodable image leaves the bounds non-positive. The exception
        // thrown here ends up in onFailed.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片：" + srcPath);
        }
        // 先按 2 的幂采样解码，再精确缩放到限定尺寸内
        int sample = 1;
        // The sample doubles while either halved side still reaches its limit. For 4000x3000 into
        // 800x800: 2000 and 1000 both reach 800, but 500 and 375 do not, so sample is 4 and the
        // decode is about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // A new Options object clears inJustDecodeBounds, so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片：" + srcPath);
        }
        // Continuing the example, scale is min(1, 0.8, 1.07) = 0.8, which gives 800x600. A bitmap
        // already inside the box keeps scale 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return its input when the size is unchanged, and that bitmap
            // must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(dst);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // This runs even if compress throws, so the stream is closed and the bitmap freed on
            // every path.
            out.close();
            bitmap.recycle();
        }
        return dst;
    }
}
