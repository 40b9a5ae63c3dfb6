/*
 * Turns ECG sample values into vertical pixel positions and draws them on an Android Canvas as
 * polylines, segments, clipped ranges or Bezier curves, along with event markers and labels. Each
 * sample goes through toPixel, which scales its distance from MIN_SAMPLE by amplitudeScale
 * (negating it first when mirrored). The result is subtracted from a baseline offsetY, so larger
 * values sit higher. X positions come from a cached array of consecutive indices starting at
 * offsetX, or directly from sample positions.
 */
package com.calnenex.param.ecg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

public class EcgWaveDrawer {
	private PointF controlPoint1 = new PointF();
	private PointF currentPoint = new PointF();
	private PointF controlPoint2 = new PointF();
	private float ratio;
	private float inverseRatio;
	private int[] indexCache;
	public static final short MIN_SAMPLE=0;
	public static final short MAX_SAMPLE=5000;
	
	public float amplitudeScale=0.3662F;
	
	private boolean mirrored = false;

	public static EcgWaveDrawer getInstance() {		
		// Creates the shared instance on the first call and returns that same one afterwards; the
		// public constructor still allows separate instances.
		return instance == null ? (instance = new EcgWaveDrawer()) : instance;
	}
	public EcgWaveDrawer() {
		setRatio(0.5f);
	}
	
	public void setMirrored(boolean mirrored){
		this.mirrored = mirrored;
	}
	private float toPixel(int value){
		// Example: with amplitudeScale 0.3662, a sample of 1000 maps to 366.2 pixels, so at
		// offsetY 400 it is drawn at y 33.8. Mirrored, it maps to -366.2 and lands at y 766.2.
		return ((mirrored ? reflect(value, MIN_SAMPLE) : value) - MIN_SAMPLE)*amplitudeScale;
	}
	
	public void setAmplitudeScale(float scale){
		amplitudeScale = scale;
	}
	public void setRatio(float ratio) {
		// ratio sets how far each Bezier control point sits between neighbouring points, and
		// inverseRatio is its complement; the default 0.5 puts both at midpoints.
		assert ratio > 0f && ratio <= 1f;
		this.ratio = ratio;
		this.inverseRatio = 1f - ratio;
	}

    // rebuilds the cached index array only when the requested length or start index changes
    private int[] getIndexArray(int len, int initIdx) {
        if (indexCache == null) {
            indexCache = new int[len];
            fillIndices(indexCache, initIdx);
        }
        // The array is shared and returned by reference, so its contents change whenever a later
        // call asks for a different length or start. A zero length skips the start check because
        // there is no first element.
        if (indexCache.length != len || (len > 0 && indexCache[0] != initIdx)) {
            indexCache = new int[len];
            fillIndices(indexCache, initIdx);
        }
        return indexCache;
    }

	private void fillIndices(int[] indices, int baseIdx) {
		int index = 0;
		for (int i = 0; i < indices.length; i++) {
			indices[index++] = baseIdx + i;
		}
	}
	
	public void drawWave(Canvas canvas, EcgChannel input, int offsetX,
			int offsetY, Paint paint) {
		int[] indices = getIndexArray(input.size(), offsetX);
        drawWaveWithX(canvas, indices, input, offsetY, paint);
	}
	
	public void drawWaveRange(Canvas canvas, EcgChannel input, final int begin,
			final int end, int offsetX,int offsetY, Paint paint) {
		drawSegments(canvas,input,begin,end,offsetX,offsetY,paint);
	}
	
	public void drawWaveWithX(Canvas canvas, int[] indices, EcgChannel input,
			int offsetY, Paint paint) {
		paint.setStrokeWidth(2);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		Path path= new Path();			
		// The first sample is read before the loop, so input must hold at least one sample. The
		// loop then repeats index 0 as a zero-length line before walking the rest.
		path.moveTo(indices[0],offsetY-toPixel(input.get(0)));
		for(int i=0;i<input.size();i++){
			path.lineTo(indices[i],offsetY-toPixel(input.get(i)));
		}		
		canvas.drawPath(path, paint);
    }
	
	public void drawWaveClipped(Canvas canvas, EcgChannel input, final int begin,
			final int end, int offsetX,int offsetY, Paint paint) {
		boolean isFirst=false;
		Path path= new Path();	
		// endIdx holds the first input index to draw (begin minus offsetX, raised to 0), and
		// beginIdx holds the index after the last one (end minus offsetX, capped at the channel
		// size).
		int endIdx =  (begin-offsetX);
		int beginIdx = (end-offsetX);
		if(endIdx < 0)
			endIdx = 0;
		if(beginIdx > input.size())
			beginIdx = input.size();
		int offsetToIdx=offsetX+endIdx;
		for(int i=endIdx;i<beginIdx;i++,offsetToIdx++){
			float y=offsetY-toPixel(input.get(i));
			if(offsetToIdx<=end&&offsetToIdx>=begin){
				if(!isFirst){
					path.moveTo(offsetToIdx,y);
					isFirst=true;
				}
				path.lineTo(offsetToIdx,offsetY-toPixel(input.get(i)));
			}
		}
		canvas.drawPath(path, paint);
    }
	
	public void drawSegments(Canvas canvas, EcgChannel input, final int begin,
			final int end, int offsetX,int offsetY, Paint paint) {
		paint.setStrokeWidth(2);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		int endIdx =  (begin-offsetX);
		int beginIdx = (end-offsetX);
		if(endIdx < 0)
			endIdx = 0;
		if(beginIdx > input.size())
			beginIdx = input.size();
		int offsetToIdx=offsetX+endIdx;
		float[] pts = new float[Math.abs(endIdx-beginIdx)*4];
		// Example: begin 100, end 150, offsetX 80 and 60 samples give input indices 20 to 59,
		// drawn as 40 one-pixel-wide segments at x 100 to 139, filling all 160 floats.
		for(int i=endIdx,pIdx=0;i<beginIdx;i++,offsetToIdx++){
			if(offsetToIdx<=end&&offsetToIdx>=begin){
				pts[pIdx++]=offsetToIdx;
				pts[pIdx++]=offsetY-toPixel(input.get(i));
				pts[pIdx++]=offsetToIdx+1;
				// This reads the next sample, held at the last sample of the channel at the end.
				pts[pIdx++]=offsetY-toPixel(input.get(Math.min(i+1, input.size()-1)));
			}
		}
		canvas.drawLines(pts, paint);
	}
	public void drawIndexed(Canvas canvas, int[] input, Paint paint, int offsetX, int offsetY) {
		int[] indices = getIndexArray(input.length, offsetX);
		float[] pxiel = this.scaleToY(input, offsetY);
        this.drawPolyline(canvas, indices, pxiel, paint);
    }

	public void drawLinePairs(Canvas canvas, int[] indices, float[] pixel, Paint paint) {
		for (int i = 0; i < pixel.length - 1; i++) {
			canvas.drawLine(indices[i], pixel[i], indices[i + 1], pixel[i + 1], paint);

		}
    }

	public void drawPolyline(Canvas canvas, int[] indices, float[] pixel, Paint paint) {
		Path path = new Path();
        path.moveTo(indices[0], pixel[0]);
		for (int i = 0; i < pixel.length; i++) {
			path.lineTo(indices[i], pixel[i]);
		}
        canvas.drawPath(path, paint);
    }
	
	public void drawBezier(Canvas canvas, int[] indices, float[] pixel, Paint paint) {
        Path path = new Path();
        path.moveTo(indices[0], pixel[0]);
        int preIdx;
        int currIdx;
        int nextIdx;
        for (currIdx = 0; currIdx < pixel.length; currIdx++) {
            // preIdx is the point after currIdx and nextIdx the one after that, each clamped to
            // the last point so reads stay inside the arrays.
            preIdx = ((currIdx + 1) < pixel.length) ? (currIdx + 1) : currIdx;
            nextIdx = ((currIdx + 2) < pixel.length) ? (currIdx + 2) : preIdx;

            interpolate(indices, pixel, controlPoint1, currIdx, preIdx, inverseRatio);
            currentPoint.set(indices[preIdx], pixel[preIdx]);
            interpolate(indices, pixel, controlPoint2, preIdx, nextIdx, ratio);

            // Each cubic ends at controlPoint2 and uses controlPoint1 and the sample at preIdx as
            // its control points. With ratio 0.5 and points (0,10), (1,20), (2,10), the first
            // curve runs from (0,10) to (1.5,15) with controls (0.5,15) and (1,20).
            path.cubicTo(controlPoint1.x, controlPoint1.y,
                    currentPoint.x, currentPoint.y, controlPoint2.x, controlPoint2.y);
        }
        canvas.drawPath(path, paint);
    }

    private void interpolate(int[] indices, float[] pixel, PointF controlPoint,
                             int aIdx, int bIdx, float r) {
        float aX = indices[aIdx];
        float aY = pixel[aIdx];
        float bX = indices[bIdx];
        float bY = pixel[bIdx];
        controlPoint.set(aX + (bX - aX) * r,
                aY + (bY - aY) * r);
    }
	
	private float[] scaleToY(int[] data, int offsetY) {
		float[] pxiel = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			pxiel[i] = offsetY - this.toPixel(data[i]);
		}
		return pxiel;
    }
	
	
    private static EcgWaveDrawer instance;
	public void drawMarker(Canvas canvas, Paint paint, int offsetX,
			int offsetY, final double eventOffset) {	
		// Example: eventOffset 50 at offsetY 300 gives a 4-pixel-wide bar from y 250 down to 300,
		// with 6-pixel ticks at both ends.
		float refY=(float) (offsetY-eventOffset);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(offsetX-2, refY, offsetX+2, offsetY, paint);	
		canvas.drawLine(offsetX-3,refY,offsetX+3,refY,paint);
		canvas.drawLine(offsetX-3,offsetY,offsetX+3,offsetY,paint);
	}
	public void drawLabel(Canvas canvas, Paint paint, int offsetX,
			int offsetY, String info, double eventOffset, float textSize,int color) {
		float dy=(float) (offsetY-eventOffset);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.LEFT);
		// The passed paint keeps the style, size, colour and alignment set here. The baseline sits
		// 20 pixels below the event height and 5 pixels right of offsetX.
		canvas.drawText(info, offsetX+5, dy+20, paint);
	}
	
    private static int reflect(int point, int horizon) {
        return horizon + horizon - point;
    }
	
	@Deprecated
	private void interpolate(float[] points, PointF controlPoint,
			int aIdx, int bIdx, float r) {
		float aX = points[aIdx];
		float aY = points[aIdx + 1];
		float bX = points[bIdx];
		float bY = points[bIdx + 1];
		controlPoint.set(aX + (bX - aX) * r,
				aY + (bY - aY) * r);
	}

	@Deprecated
	public void drawBezierPath(Canvas canvas, float[] pts, Paint paint) {
		Path path = new Path();
		path.moveTo(pts[0], pts[1]);
		int bIdx;
		int dIdx;
		for (int i = 0; i < pts.length; i += 2) {
			bIdx = ((i + 2) < pts.length) ? (i + 2) : i;
			dIdx = ((i + 4) < pts.length) ? (i + 4) : bIdx;

			interpolate(pts, controlPoint1, i, bIdx, inverseRatio);
			currentPoint.set(pts[bIdx], pts[bIdx + 1]);
			interpolate(pts, controlPoint2, bIdx, dIdx, ratio);

			path.cubicTo(controlPoint1.x, controlPoint1.y,
					currentPoint.x, currentPoint.y,
					controlPoint2.x, controlPoint2.y);
		}
		canvas.drawPath(path, paint);
	}
	
	@Deprecated
	private float[] buildPoints(int[] input, int offsetX, int offsetY) {
		float[] pts = new float[input.length * 2];
		for (int i = 0; i < input.length; i++) {
			pts[i * 2] = offsetX + i;
			pts[i * 2 + 1] = offsetY - this.toPixel(input[i]);
			Log.v("fillpoints", "pointsX:" + pts[i * 2] + ",pointsY:" + pts[i * 2 + 1]);
		}
		return pts;
	}
}
