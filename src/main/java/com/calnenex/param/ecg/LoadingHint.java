package com.calnenex.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A simple loading indicator that shows a text message with animated dots.
 * Displays a black rectangle with white text and up to 10 trailing dots
 * while text is set. Clears the text after a fixed duration once hidden.
 */
public class LoadingHint {
    /** The message text. */
	String text;
    /** Current dot count for the animation cycle. */
	int dotCount=1;

    /** Paint for drawing. */
	Paint paint=new Paint();
    /** Bounds where the hint is drawn. */
	Rect bounds=new Rect();
    /** True when the hint is currently visible. */
	boolean visible=false;
    /** Timestamp when the hint was last shown (ms). */
	long showTime=0;
    /** Delay in milliseconds before a hidden hint is cleared. */
	long displayDuration=1500;

	/**
	 * Sets the bounds for drawing the hint.
	 * @param view the rect defining the hint area
	 */
	public void setBounds(Rect view){
		bounds.set(view);
	}

	/**
	 * Shows the hint with the given text.
	 * @param text the message to display
	 */
	public void show(String text){
		// Showing again while visible drops the old text and starts the dots over.
		if (visible){
			reset();
		}
		this.text=text;
		dotCount=1;
		visible=true;
		showTime=System.currentTimeMillis();
	}

	/**
	 * Hides the hint.
	 */
	public void hide(){
		// Only clears the flag; the text stays until draw sees the display time elapsed, so
		// isEmpty stays false until then.
		visible=false;
	}

    /**
     * Resets the text and dot count.
     */
    void reset() {
		text=null;
		dotCount=1;
	}

    /**
     * Returns true when no text is set.
     * @return true if showing nothing
     */
    public boolean isEmpty() {
		// Empty means no text, not invisible, so a hidden hint counts as busy until draw clears
		// it.
		return text==null;
	}

    /**
     * Draws the loading hint with animated dots.
     * After displayDuration, calls reset() if hidden.
     * @param canvas the canvas to draw on
     */
    public void draw(Canvas canvas) {
		if (text==null) {
			return;
		}
		paint.setColor(Color.BLACK);
		canvas.drawRect(bounds, paint);

		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text sizes are raw pixels, not scaled to screen density.
		paint.setTextSize(30);
		canvas.drawText(text, bounds.centerX(), bounds.centerY(),paint);

		paint.setTextSize(5);
		StringBuffer dots=new StringBuffer();
		for (int i = 0; i < dotCount; i++) {
			dots.append(".");
		}
		canvas.drawText(dots.toString(), bounds.centerX(), bounds.centerY()+10, paint);

		// The dot count advances on every draw call, cycling 1 to 10.
		dotCount++;
		if (dotCount>10){
			dotCount=1;
		}

		long now=System.currentTimeMillis();
		// Clearing waits for both the display time since show and the hidden flag; without draw
		// calls it never clears.
		if (now -showTime>displayDuration){
			if (!this.visible) {

				reset();
			}
		}
	}

}
