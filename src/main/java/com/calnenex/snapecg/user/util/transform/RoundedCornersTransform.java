/*
 * A Glide bitmap transformation that redraws an image with rounded corners at the image's own
 * size. The radius is fixed at construction, converted from dp to pixels by the system display
 * density. getId folds the radius into the identifier Glide uses to tell transformations apart.
 */
package com.calnenex.snapecg.user.util.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

// 图片圆角处理
public class RoundedCornersTransform extends BitmapTransformation {

    // 圆角的弧度
    private float radius = 0.0f;

    public RoundedCornersTransform(Context context) {
        this(context, 4);
    }

    /**
     * dp is scaled by the system density, so the default 4 dp becomes 8 px at density 2.0.
     */
    public RoundedCornersTransform(Context context, int dp) {
        super(context);
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result keeps the source's dimensions.
        return roundCorners(pool, toTransform);
    }

    // 核心方法 用来实现圆角的图形
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // Reuses a pooled bitmap of the same size and config when Glide has one; otherwise
        // allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        Paint mPaint = new Paint();
        // The clamped shader paints the source pixels at their own positions, so drawing the
        // rounded rectangle keeps only the part of the image inside the rounded outline.
        mPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mPaint.setAntiAlias(true);   //图片的边界处理

        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded to whole pixels, so radii that round to the same value share an
        // id; for example, 8.4 and 7.6 both give 8.
        return getClass().getName() + Math.round(radius);
    }
}
