/*
 * Routes touch input and drawing to at most one cursor handler at a time: a scroll handler built
 * from IntervalCursorView or a zoom handler built from EcgCursorView. Each start method calls
 * reset first, which drops the other handler, so starting one mode ends the other.
 */
package com.calnenex.param.ecg;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.calnenex.common.cursor.CursorDataSource;
import com.calnenex.common.cursor.EcgCursorView;
import com.calnenex.common.cursor.IntervalCursorView;

public class EcgTouchController {
	EcgCursorView zoomHandler;
	IntervalCursorView scrollHandler;
	boolean scrollActive=false;
	boolean zoomActive=false;
	public boolean isActive(){
		return scrollActive||zoomActive;
	}
	public void startScroll(EcgDisplayInfo info, Rect lcdRect) {
		reset();
		scrollHandler=new IntervalCursorView(info, lcdRect);
		scrollActive=true;
	}

	public void startZoom(EcgDisplayInfo info,Rect lcdRect,CursorDataSource dataSource) {
		reset();
		zoomHandler=new EcgCursorView(info,lcdRect,dataSource);
		zoomActive=true;
	}
	public void reset(){
		zoomHandler=null;
		scrollHandler=null;
		scrollActive=false;
		zoomActive=false;
	}
	/**
	 * Events are forwarded only while a mode is active; after reset they are dropped.
	 */
	public void onTouchEvent(MotionEvent ev) {
		if(zoomActive)
			zoomHandler.onTouchEvent(ev);
		if(scrollActive)
			scrollHandler.onTouchEvent(ev);
	}

	public void drawHandlers(Canvas canvas) {		
		if (scrollHandler != null && scrollActive)
			scrollHandler.draw(canvas);
		if (zoomHandler != null && zoomActive)
			zoomHandler.draw(canvas);
	}
}
