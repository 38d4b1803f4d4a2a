package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip above the classification pager of a mall's detail: the served
 * com.astuetz PagerSlidingTabStrip under the name the layouts and ClassifyViewPager use.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
