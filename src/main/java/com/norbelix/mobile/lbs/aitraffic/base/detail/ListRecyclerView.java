/*
 * Extends RecyclerView to report which child is first in layout order, with its adapter position,
 * to one registered listener. Each constructor installs the same inner scroll listener. That
 * listener reports only when the first child becomes a different View object. onLayout reports
 * after every layout pass, whether the first child changed or not, and both paths share
 * mCurrentFirstView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ListRecyclerView extends RecyclerView {

    /**
     * Last first child seen. It is compared by identity, so a recycled view reused at a new
     * position does not trigger a scroll report.
     */
    private View mCurrentFirstView;
    private OnItemScrollChangeListener mItemScrollChangeListener;
    private Context context;
    private View selectView;
    private boolean selectHold = false;

    public ListRecyclerView(Context context) {
        super(context);
        setOnScrollListener(new CustomScroll());
        init(context);
    }

    public ListRecyclerView(Context context, AttributeSet attr) {
        super(context, attr);
        setOnScrollListener(new CustomScroll());
        init(context);
    }

    public ListRecyclerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setOnScrollListener(new CustomScroll());
        init(context);
    }


    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        this.mItemScrollChangeListener = listener;
    }

    public void init(Context context1) {
        this.context = context1;
    }


    /**
     * Reads child 0 after each scroll and notifies only when it differs. Scroll state changes go
     * to the base class unchanged.
     */
    public class CustomScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View childView = getChildAt(0);
            if (mItemScrollChangeListener != null && childView != null) {
                if (childView != mCurrentFirstView) {
                    mCurrentFirstView = childView;
                    mItemScrollChangeListener.onChange(mCurrentFirstView, getChildPosition(mCurrentFirstView));
                }
            }
        }
    }

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This is set before the listener check, so later scroll comparisons start from this
        // layout even when no listener is registered.
        mCurrentFirstView = getChildAt(0);
        if (mItemScrollChangeListener != null) {
            mItemScrollChangeListener.onChange(mCurrentFirstView,
                    getChildPosition(mCurrentFirstView));
        }
    }

}
