/*
 * A TextView that centers its text horizontally, together with its left compound drawable when one
 * is set, by shifting the canvas before the normal drawing. The shift is half of the free width.
 * The free width is the view width minus the text width, minus the drawable width and drawable
 * padding when a drawable is present.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class DrawableCenterTextView extends TextView {


    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 0 of getCompoundDrawables is the left drawable, so that is the one measured
            // here.
            Drawable drawableTop = drawables[0];
            if (drawableTop != null) {
                float actualWidth = getPaint().measureText(getText().toString()) + drawableTop.getIntrinsicWidth() + getCompoundDrawablePadding();
                // Example: width 300, text 100, drawable 24 and padding 8 give actualWidth 132, so
                // the canvas shifts right by 84.
                canvas.translate((this.getWidth() - actualWidth) / 2.0F, 0);
            } else {
                float actualWidth = getPaint().measureText(getText().toString());
                canvas.translate((this.getWidth() - actualWidth ) / 2.0F, 0);
            }
        }
        super.onDraw(canvas);
    }
}
