package com.norbelix.mobile.lbs.aitraffic.view.filtration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. The part
 * between the thumbs is drawn in the highlight colour; each drag tells the listener the new range.
 *
 * @param <T> Integer, Long, Float or Double
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private T mAbsoluteMin;
    private T mAbsoluteMax;
    /** The thumbs' places from 0 (absolute minimum) to 1 (absolute maximum). */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    private int mHighLightColor = Color.BLUE;
    private OnRangeSeekBarChangeListener<T> mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private boolean mDraggingMin;

    public RangeSeekBar(Context context) {
        super(context);
        mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setRangeValues(T min, T max) {
        mAbsoluteMin = min;
        mAbsoluteMax = max;
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMax;
    }

    public void setSelectedMinValue(T value) {
        mNormalizedMin = Math.min(normalize(value), mNormalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mNormalizedMax = Math.max(normalize(value), mNormalizedMin);
        invalidate();
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private double normalize(T value) {
        double min = mAbsoluteMin.doubleValue();
        double span = mAbsoluteMax.doubleValue() - min;
        if (span == 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / span));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double min = mAbsoluteMin.doubleValue();
        double v = min + normalized * (mAbsoluteMax.doubleValue() - min);
        if (mAbsoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (mAbsoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (mAbsoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private float toX(double normalized) {
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - mThumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (mThumbRadius * 20) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mThumbRadius * 3);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mThumbRadius, cy, getWidth() - mThumbRadius, cy, mPaint);
        float minX = toX(mNormalizedMin);
        float maxX = toX(mNormalizedMax);
        mPaint.setColor(mHighLightColor);
        canvas.drawLine(minX, cy, maxX, cy, mPaint);
        canvas.drawCircle(minX, cy, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAbsoluteMin == null) {
            return false;
        }
        double at = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb moves; at a tie, the one on the side of the touch.
                double toMin = Math.abs(at - mNormalizedMin);
                double toMax = Math.abs(at - mNormalizedMax);
                mDraggingMin = toMin < toMax || (toMin == toMax && at < mNormalizedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(at);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(at);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(double at) {
        if (mDraggingMin) {
            mNormalizedMin = Math.min(at, mNormalizedMax);
        } else {
            mNormalizedMax = Math.max(at, mNormalizedMin);
        }
        invalidate();
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, valueOf(mNormalizedMin), valueOf(mNormalizedMax));
        }
    }
}
