package com.qihoo360.accounts.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.base.AppViewActivity;

/**
 * The sheet that holds the account pages: it can be dragged down, and let go past a third of its
 * height it closes the screen; otherwise it slides back. A drag starts only while the page's
 * scrolling view is at its top. A tap that no child takes counts as a click on the sheet.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        /** fractionAnchor: share of the close distance dragged; fractionScreen: share of the height. */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);

        void onClickEvent();
    }

    private final ViewDragHelper dragHelper;
    private SwipeBackListener listener;
    private View scrollChild;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /** Finds the scrolling view of the page now shown. */
    public void updateScrollView() {
        scrollChild = findScrollView(this);
    }

    private static View findScrollView(View view) {
        if (view instanceof ScrollView || view instanceof AbsListView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean childCanScrollUp() {
        return scrollChild != null && scrollChild.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (childCanScrollUp()) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getY() - downY) < dragHelper.getTouchSlop() && listener != null) {
            listener.onClickEvent();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void close() {
        Context context = getContext();
        if (context instanceof AppViewActivity) {
            ((AppViewActivity) context).exitForBack();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !childCanScrollUp();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (listener != null && getHeight() > 0) {
                listener.onViewPositionChanged(top / (getHeight() / 3f), top / (float) getHeight());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild.getTop() > getHeight() / 3) {
                close();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}
