package com.norbelix.mobile.lbs.aitraffic.utils;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Measuring and scrolling of the POI lists that share the screen with the map.
 */
public class ListViewUtils {

    /**
     * The height the list would need to show every row (headers and footers included), with its
     * dividers and padding, at its current width.
     */
    public static int measureListViewHeightIfFitAllItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int width = listView.getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        return height;
    }

    /** Scrolls smoothly until the row at position sits at the top of the list. */
    public static void smoothScrollToPositionFromTop(ListView listView, int position) {
        listView.smoothScrollToPositionFromTop(position, 0);
    }
}
