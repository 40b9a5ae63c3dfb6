/*
 * Draws a hint bitmap centred in a bounds rectangle while a visible flag is set, and hides it when
 * a touch lands in a hit area twice the image size. setBounds lays out the image offset and hit
 * rectangle, and draw only reads those results, so until setBounds runs the image is drawn at the
 * origin. One shared instance comes from getInstance.
 */
package com.calnenex.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Tap the screen to display a prompt overlay.
 *
 */
public class TapHintOverlay {
    static TapHintOverlay instance;
    public static TapHintOverlay getInstance() {
        if (instance == null)
            instance = new TapHintOverlay();
        return instance;
    }
    TapHintOverlay() {

    }

    Bitmap image;

    boolean visible = false;
    long lastTouchTime = 0;

    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    Rect hitRect = new Rect();
    Rect bounds = new Rect();
    int offsetX = 0, offsetY = 0;
    public void draw(Canvas canvas) {
        if (!this.visible)
            return;
        if (this.image != null) {
            canvas.drawBitmap(image, offsetX, offsetY, null);
        }
        Paint paint = new Paint();
        // A fully transparent colour, so the hit-rectangle outline does not show.
        paint.setColor(0x00000000);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(hitRect, paint);
    }
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        int w = this.bounds.width();
        int h = this.bounds.height();
        int imageW, imageH;
        final int DEF_SIZE = 80;
        // Layout uses the image size present at this call, or an 80 × 80 size without an image, so
        // a later image change needs another setBounds.
        if (this.image != null) {
            imageW = this.image.getWidth();
            imageH = this.image.getHeight();
        } else {
            imageW = imageH = DEF_SIZE;
        }
        int hitH = imageH * 2;
        int hitTop = (h - hitH) / 2;
        int hitW = imageW * 2;
        int hitLeft = (w - hitW) / 2;
        // Despite the names, imageOffX centres vertically and imageOffY horizontally. For bounds
        // (0, 0, 800, 480) and no image, the image goes at (360, 200) and the hit rectangle spans
        // (320, 190) to (480, 320), its top pushed 30 px down.
        int imageOffX = (h - imageH) / 2;
        int imageOffY = (w - imageW) / 2;
        offsetX = this.bounds.left + imageOffY;
        offsetY = this.bounds.top + imageOffX;
        hitRect.set(this.bounds.left + hitLeft, this.bounds.top + hitTop + 30, this.bounds.left + hitLeft + hitW, this.bounds.top + hitTop + hitH);
    }
    public void onTouch(int x, int y) {
        if (!checkVisible())
            this.visible = false;
        else {
            if (this.visible) {
                // A touch inside the hit area hides the overlay and records the time in
                // lastTouchTime.
                if (hitRect.contains(x, y)) {
                    this.visible = false;
                    resetTimer();
                }
            }
            else {
                tryShow();
            }
        }
    }
    public void onUpdate() {
        if (!checkVisible())
            this.visible = false;
        else {
            if (!this.visible) {
                tryShow();
            }
        }
    }
    private void tryShow() {
        long curTime = System.currentTimeMillis();
        // Shows the overlay only if 3000 ms have passed since lastTouchTime; otherwise restarts
        // that wait.
        if (curTime - this.lastTouchTime >= 3000)
            this.visible = true;
        else
            resetTimer();
    }
    private void resetTimer() {
        this.lastTouchTime = System.currentTimeMillis();
    }
    private boolean checkVisible() {
        return this.visible;
    }
}
