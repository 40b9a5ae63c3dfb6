/*
 * A LinearLayout that consumes every touch event reaching its own onTouchEvent, so those events
 * are not passed back up to its parent. Children still receive events first through normal
 * dispatch.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLayout extends LinearLayout {

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context,AttributeSet attrs,int defstyle) {
		super(context,attrs,defstyle);
	}

	public MyLayout(Context context,AttributeSet attrs) {
		super(context,attrs,0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
