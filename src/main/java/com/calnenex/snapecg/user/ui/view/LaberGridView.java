/*
 * A GridView that lays out every row at full height and does not scroll in response to drags.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class LaberGridView extends GridView {

	public LaberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaberGridView(Context context) {
		super(context);
	}

	public LaberGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     *   重写这个方法，让宽高自适应，没有滚动条
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with a very large size lets the grid report the height of all its rows. The size
        // is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拦截移动事件，使网格不滚动
    	if(ev.getAction()==MotionEvent.ACTION_MOVE){
    		return true;
    	}
    	return super.dispatchTouchEvent(ev);
    }
}
