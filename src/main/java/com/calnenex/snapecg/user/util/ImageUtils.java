package com.calnenex.snapecg.user.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image and package helpers for WeChat sharing (a share thumbnail must stay under 32 KB).
 */
public class ImageUtils {

    private static final int THUMB_LIMIT = 32 * 1024;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // Flags 0: only whether the package exists is checked.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless; the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycled after compressing. The caller must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * JPEG bytes of the bitmap, quality lowered step by step until they fit a share thumbnail.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality runs 100, 90 … 10 and stops at 10, so the bytes may still exceed 32 KB.
        while (out.size() > THUMB_LIMIT && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
