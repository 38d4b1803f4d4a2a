/*
 * Paints a filled rounded rectangle with a drop shadow, inset from its bounds far enough for the
 * shadow to fit. Radius, offsets and shadow color come from a ShadowProperty and are set on the
 * paint once in the constructor. The size is cached from each non-empty bounds change and then
 * used by draw.
 */
package com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ShadowViewDrawable extends Drawable {
    private Paint paint;
    private int cornerRadius;
    private int shadowRadius;
    private ShadowProperty shadowProperty;
    private int shadowWidth;
    private int shadowHeight;

    public ShadowViewDrawable(ShadowProperty shadowProperty, int color) {
        this.shadowProperty = shadowProperty;
        shadowRadius = this.shadowProperty.getShadowRadius();
        cornerRadius = this.shadowProperty.getCornerRadius();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setShadowLayer(shadowProperty.getShadowRadius(),
                shadowProperty.getShadowDx(), shadowProperty.getShadowDy(),
                shadowProperty.getShadowColor());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty or inverted bounds are ignored, keeping the last size; until a valid size arrives
        // both stay zero.
        if (bounds.right - bounds.left > 0 && bounds.bottom - bounds.top > 0) {
            shadowWidth = bounds.right - bounds.left;
            shadowHeight = bounds.bottom - bounds.top;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by the shadow radius on every side, then by the absolute offsets, so with width
        // 100, radius 10 and dx -4 the rectangle spans left 14 to right 86.
        RectF rec = new RectF(shadowRadius, shadowRadius, shadowWidth
                - shadowRadius, shadowHeight - shadowRadius);
        int shadow_dy = shadowProperty.getShadowDy();
        int shadow_dx = shadowProperty.getShadowDx();
        if (shadow_dy > 0) {
            rec.top+=shadow_dy;
            rec.bottom-=shadow_dy;
        } else if (shadow_dy < 0) {
            rec.top+=Math.abs(shadow_dy);
            rec.bottom-=Math.abs(shadow_dy);
        }

        if (shadow_dx > 0) {
            rec.left+=shadow_dx;
            rec.right-=shadow_dx;
        } else if (shadow_dx < 0) {
            rec.left+=Math.abs(shadow_dx);
            rec.right-=Math.abs(shadow_dx);
        }
        canvas.drawRoundRect(rec, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Returns this for chaining; no invalidate is requested, so the new color shows on the next
     * redraw.
     */
    public ShadowViewDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    @SuppressLint("WrongConstant")
	@Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
