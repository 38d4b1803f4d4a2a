/*
 * Makes a ViewPager take the height of its current page. onMeasure measures that page with no
 * height limit, then measures the pager at exactly that height.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 增加ViewPager高度自适应功能
 */
public class AutoContentViewPager extends ViewPager {

    public AutoContentViewPager(Context context) {
        super(context);
    }

    public AutoContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int width, int height) {
        try {
            int h = 0;
            int position = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            // With no adapter or a null page, h stays 0 and the pager is measured at zero height.
            if (adapter != null) {
                View child = (View) adapter.instantiateItem(this, position);
                if (child != null) {
                    // Width keeps the parent's spec and UNSPECIFIED height lets the page report
                    // its full natural height, e.g. a page of 480 px makes the pager exactly 480
                    // px tall.
                    child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    h = child.getMeasuredHeight();
                }
            }
            height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(width, height);
    }
}
