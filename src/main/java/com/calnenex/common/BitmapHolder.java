package com.calnenex.common;

import android.graphics.Bitmap;

/**
 * Bitmaps with a timestamp.
 *
 */
public class BitmapHolder {
    /**
     * backBitmap is a second bitmap, presumably for double buffering; the timestamp belongs to
     * bitmap.
     */
    Bitmap bitmap;
    long timestamp;
    Bitmap backBitmap;
}
