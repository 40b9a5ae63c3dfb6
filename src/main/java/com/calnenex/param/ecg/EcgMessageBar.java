/*
 * Shows queued text messages one at a time as white centered text over a black rectangle. enqueue
 * adds messages under the queue lock. drawMessage is meant to run on every frame: it moves to the
 * next message once the current one has been shown for displayDurationMs. When the queue is empty
 * it keeps the last message until that time passes.
 */
package com.calnenex.param.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.LinkedList;

public class EcgMessageBar {
	LinkedList<String> messageQueue = new LinkedList<String>();
	long shownTime = 0l;
	long displayDurationMs = 1500l;
	String currentMessage = null;
	Paint textPaint = new Paint();
	Rect bounds = new Rect();

	public void setBounds(Rect bounds) {
		this.bounds.set(bounds);
	}
	public boolean isIdle(){
		return currentMessage==null&&messageQueue.isEmpty();
	}
	public void drawMessage(Canvas canvas) {
		if (!messageQueue.isEmpty()) {
			// Example: with A and B queued at t=0, A is shown at t=0 and B replaces it at t=1500.
			// With nothing more queued, B is cleared on the first frame at or after t=3000.
			if (currentMessage == null) {
				synchronized (messageQueue) {
					currentMessage = messageQueue.poll();
					Log.d(getClass().getSimpleName(),
							"drawPreviousAndNext currMsg=" + currentMessage);
					shownTime = System.currentTimeMillis();
				}
			} else {
				if (System.currentTimeMillis() - shownTime >= displayDurationMs) {
					// display next currentMessage
					synchronized (messageQueue) {
						currentMessage = messageQueue.poll();
						shownTime = System.currentTimeMillis();
						Log.d(getClass().getSimpleName(),
								"drawPreviousAndNext currMsg=" + currentMessage);
					}
				}
			}
		} else {
			if (System.currentTimeMillis() - shownTime >= displayDurationMs) {
				currentMessage = null;
				// With currentMessage null, the next enqueued message is taken on the following
				// frame no matter what shownTime holds.
				shownTime = 0l;
			}
		}
		if (currentMessage != null) {
			Log.d(getClass().getSimpleName(),
					"drawPNmsg currMsg=" + currentMessage);
			drawText(canvas);
		}
		
	}

	void drawText(Canvas canvas) {
		textPaint.setColor(Color.BLACK);
		canvas.drawRect(bounds, textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(30);
		canvas.drawText(currentMessage, bounds.centerX(), bounds.centerY(),
				textPaint);
	}

	public void enqueue(String msg) {
		synchronized (messageQueue) {
			messageQueue.add(msg);
		}		
	}
}
