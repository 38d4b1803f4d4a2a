package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn as an outline with a cap on the right, filled from the left as far as the
 * charge goes.
 */
public class BatteryView extends View {

    private float mPercent;
    private int mBatteryColor = Color.GREEN;
    private int mBorderColor = Color.GRAY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The charge from 0 to 100. */
    public void setBatteryPercent(float percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setBatteryColor(int color) {
        mBatteryColor = color;
        invalidate();
    }

    public void setBatteryBoaderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float stroke = Math.max(1f, h / 10f);
        float capWidth = w / 10f;
        float body = w - capWidth;

        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2);
        canvas.drawRect(mRect, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(body, h / 3f, w, h * 2f / 3f);
        canvas.drawRect(mRect, mPaint);

        mPaint.setColor(mBatteryColor);
        float inner = body - stroke * 4;
        mRect.set(stroke * 2, stroke * 2, stroke * 2 + inner * mPercent / 100f, h - stroke * 2);
        canvas.drawRect(mRect, mPaint);
    }
}
