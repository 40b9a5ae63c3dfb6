/*
 * Static, stateless helpers for input validation, parsing, gender code mapping and saving
 * pictures. Several methods pass straight through to EcgUtil, StringUtils or FileSizeUtil, and the
 * rest apply null checks, length ranges or regular expressions themselves.
 */
package com.calnenex.snapecg.user.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnenex.snapecg.user.R;
import com.dallatec.public_library.basic.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Small checks and conversions shared by the screens and helpers.
 */
public class AppUtil {

    /**
     * True for null, an empty (or blank) string, an empty collection or map.
     */
    public static boolean isNullOrEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            // Text is trimmed first, so "  " counts as empty; any other type, such as an array or
            // a number, never does.
            return o.toString().trim().length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return false;
    }

    public static String toTrimmedString(Object o) {
        // Never returns null: null becomes an empty string.
        return o == null ? "" : o.toString().trim();
    }

    public static long getFileSizeKb(String path) {
        return (long) FileSizeUtil.getFileSizeInUnit(path, FileSizeUtil.UNIT_KB);
    }

    public static boolean isNetworkAvailable(Context context) {
        return EcgUtil.isNetworkConnected(context);
    }

    public static int dpToPx(Context context, float dp) {
        return EcgUtil.dpToPx(context, dp);
    }

    public static boolean isPhone(String s) {
        return StringUtils.isPhone(s);
    }

    public static boolean isMobile(String s) {
        return StringUtils.isPhone(s);
    }

    public static boolean isEmail(String s) {
        return StringUtils.isEmail(s);
    }

    /**
     * Passwords are 6 to 16 characters.
     */
    public static boolean isValidPassword(String s) {
        // Only the length is checked, counted in UTF-16 chars; the content is not.
        return isLengthInRange(s, 6, 16);
    }

    /**
     * True when every character is a Chinese (CJK) character.
     */
    public static boolean isChinese(String s) {
        // The range covers only the common CJK Unified Ideographs block, so a space, punctuation
        // or any character outside it fails the whole string; null and empty also fail.
        return !TextUtils.isEmpty(s) && s.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * Real names are 2 to 5 characters.
     */
    public static boolean isValidNameLength(String s) {
        return isLengthInRange(s, 2, 5);
    }

    public static boolean isLengthInRange(String s, int min, int max) {
        // Both bounds are inclusive and null is always out of range; with min 2 and max 5, "ab"
        // passes and "abcdef" fails.
        return s != null && s.length() >= min && s.length() <= max;
    }

    /**
     * Device (Bluetooth) names: 1 to 16 letters, digits, '_' or '-'.
     */
    public static boolean isValidUsername(String s) {
        // matches needs the whole string to fit, so it must be 1 to 16 of these characters and
        // nothing else.
        return s != null && s.matches("[A-Za-z0-9_-]{1,16}");
    }

    /**
     * Device serial numbers: letters followed by digits, such as "U09130200002".
     */
    public static boolean isValidUserId(String s) {
        // One or more upper-case letters followed by at least six digits and nothing after;
        // lower-case letters fail.
        return s != null && s.matches("[A-Z]+[0-9]{6,}");
    }

    public static int parseIntOrZero(String s) {
        return EcgUtil.parseInt(s);
    }

    public static double parseDoubleOrZero(String s) {
        return EcgUtil.parseDouble(s);
    }

    /**
     * Sex code "1" male, "2" female, anything else not set.
     */
    public static String getGenderText(String code, Context context) {
        // Calling equals on the literal lets a null code fall through to the not-set text.
        if ("1".equals(code)) {
            return context.getString(R.string.sex_man);
        } else if ("2".equals(code)) {
            return context.getString(R.string.sex_woman);
        }
        return context.getString(R.string.morensex);
    }

    /**
     * Compares against the same localized strings that getGenderText returns, so any other text,
     * including null, gives "0".
     */
    public static String getGenderCode(String text, Context context) {
        if (context.getString(R.string.sex_man).equals(text)) {
            return "1";
        } else if (context.getString(R.string.sex_woman).equals(text)) {
            return "2";
        }
        return "0";
    }

    /**
     * Copies an image into the phone's picture gallery.
     */
    public static void saveImageToGallery(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // Only a lower-case .png suffix is labelled PNG; any other name, including .PNG in
        // capitals, is labelled JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means no gallery entry was created, so nothing is copied.
        if (uri == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Reached only after the whole file was copied; a copy failure returns before this
        // broadcast.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
