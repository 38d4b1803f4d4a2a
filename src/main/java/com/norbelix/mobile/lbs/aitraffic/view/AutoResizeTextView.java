package com.norbelix.mobile.lbs.aitraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that shrinks its text, down to half of the size it was given, until the text fits
 * its width on one line. A new text or width starts again from the given size.
 */
@SuppressLint("AppCompatCustomView")
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private final TextPaint mMeasurePaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        if (mMaxTextSize <= 0) {
            // Called from TextView's constructor, before the given size is known.
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        float size = mMaxTextSize;
        float min = mMaxTextSize / 2;
        mMeasurePaint.set(getPaint());
        mMeasurePaint.setTextSize(size);
        while (size > min && mMeasurePaint.measureText(text, 0, text.length()) > available) {
            size -= 1;
            mMeasurePaint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min));
    }
}
