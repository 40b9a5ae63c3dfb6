/*
 * Draws a horizontal bar on a light grey background, filled from the left to progress percent of
 * the width with a two-colour gradient. Each draw picks the normal or abnormal gradient from
 * abnormalStyle. Both shaders are built once, from the width at the first draw, and reused
 * afterwards.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变色进度条
 *
 */
public class MyProgressBar extends View {
    private Paint paint;
    private int progress = 50;
    private boolean abnormalStyle = false;// true为异常风格，false为正常风格
    private static final int DEFAULT_HEIGHT=250;
    
    int []abnormalColors=new int[]{0xFFF9BD9C,0xFFF68A6B};
    int []normalColors=new int[]{0xFFB2E6E5,0xFF73CBC9};
    /**
     * Colour stops sit at the start and the end of the bar.
     */
    float []gradientPositions=new float[]{0,1};
    LinearGradient abnormalGradient=null;
    LinearGradient normalGradient=null;
    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF1F1F1);
        
        if(abnormalGradient==null){
        	abnormalGradient=new LinearGradient(0.0f, 0.0f, getWidth(), 0.0f, abnormalColors, gradientPositions, Shader.TileMode.CLAMP);
        }
        if(normalGradient==null){
        	normalGradient=new LinearGradient(0.0f, 0.0f, getWidth(), 0.0f, normalColors, gradientPositions, Shader.TileMode.CLAMP);
        }
        if(abnormalStyle){
        	paint.setShader(abnormalGradient);
        }else{
        	paint.setShader(normalGradient);
        }
        
        // Progress is a percentage of the width, so 50 on a 300 px view fills 150 px.
        float f = (float) progress / 100f;
        canvas.drawRect(0, 0, getWidth() * f, getHeight(), paint);
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Used for both dimensions, so wrap_content gives at most 250 px in width as well as height,
     * and an unspecified size gives exactly 250 px.
     */
    private int measureSize(int measureSpec) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                return specSize;
            case View.MeasureSpec.AT_MOST:
                return Math.min(DEFAULT_HEIGHT, specSize);
            default:
                return DEFAULT_HEIGHT;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
    
    public boolean isAbnormalStyle() {
	    return abnormalStyle;
    }
    /**
     * 设置进度条是否显示异常风格，true为异常风格，false为正常风格
     * @param abnormalStyle
     */
    public void setAbnormalStyle(boolean abnormalStyle) {
	    // Only stores the flag. The new colours appear at the next draw, because no redraw is
	    // requested here.
	    this.abnormalStyle = abnormalStyle;
    }
}
