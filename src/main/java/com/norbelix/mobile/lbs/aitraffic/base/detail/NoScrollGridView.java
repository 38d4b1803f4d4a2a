/*
 * GridView that measures tall enough for all its rows, so it does not scroll by itself and can sit
 * in a scrolling parent. It also reports its column count on both old and new API levels.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in the low 30 bits. Integer.MAX_VALUE >> 1 is 2^30 - 1, the
        // largest size that fits, so AT_MOST here sets no practical limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public int getNumColumnsCompat() {
        int result = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                result = getNumColumnsCompat11();
                return result;
            }

            // Below API 11 the count is estimated as grid width divided by the first child's
            // width, for example 720 / 240 = 3. With no children or zero width it returns
            // AUTO_FIT, and any exception returns -1.
            int columns = 0;
            int children = getChildCount();
            if (children > 0) {
                int width = getChildAt(0).getMeasuredWidth();
                if (width > 0) {
                    columns = getWidth() / width;
                }
            }
            return columns > 0 ? columns : AUTO_FIT;
        } catch (Exception e) {
            return result;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNumColumnsCompat11() {
        return getNumColumns();
    }

}
