/*
 * A FrameLayout holding exactly one child that the user drags, rightward or upward, to signal
 * dismissal through SwipeBackListener.onFinish. A ViewDragHelper receives touches from
 * onInterceptTouchEvent and onTouchEvent, captures only that child and clamps its motion to the
 * chosen axis. On release it decides by distance whether to report finish and animates the child
 * back to 0,0, driven frame by frame from computeScroll. The direction is read in every callback,
 * so changing it mid-drag changes which checks apply.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class QSwipeBackLayout extends FrameLayout {

    public static final int LEFT_TO_RIGHT = 1;
    public static final int BOTTOM_TO_TOP = 2;

    /**
     * LEFT_TO_RIGHT or BOTTOM_TO_TOP; any other value takes the upward branches on position change
     * and release, while neither clamp method lets the child move.
     */
    private int defaultDir = LEFT_TO_RIGHT;

    private ViewDragHelper viewDragHelper;

    /**
     * Set in onFinishInflate; every drag callback calls equals on it, so the layout must be
     * inflated before touches arrive.
     */
    private View contentView;

    private SwipeBackListener listener;

    public QSwipeBackLayout(@NonNull Context context) {
        super(context);

        init();
    }

    public QSwipeBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public QSwipeBackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    public void setSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    public void setSwipeDirctor(int dir) {
        defaultDir = dir;
    }

    private void init() {

        // Sensitivity 1.0 keeps the helper's normal touch slop.
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the single child can be dragged.
                return contentView.equals(child);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (contentView.equals(changedView)) {
                    if(defaultDir == LEFT_TO_RIGHT) {
                        // Reports finish as soon as the child reaches the far edge mid-drag, e.g.
                        // left equal to 1080 on a 1080-pixel-wide layout.
                        if(contentView.getLeft() == getWidth() && listener != null) {
                            listener.onFinish();
                        }
                    } else {
                        //从底部向上滑动
                        if(contentView.getBottom() == 0 && listener != null) {
                            listener.onFinish();
                        }
                    }
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {

                if (defaultDir == LEFT_TO_RIGHT) {
                    if (contentView.equals(releasedChild)) {
                        // A release at a quarter of the width or more counts as dismissal; on a
                        // 1080-pixel layout, left 270 finishes and 269 does not.
                        if (contentView.getLeft() >= getWidth() / 4) {
                            // Read before settling so onFinish is not sent again when
                            // onViewPositionChanged already reported the edge.
                            boolean reportedAtEdge = contentView.getLeft() == getWidth();
                            viewDragHelper.settleCapturedViewAt(0, 0);

                            if (listener != null && !reportedAtEdge) {
                                listener.onFinish();
                            }
                        } else {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                        }

                        invalidate();
                    }
                }
                else {
                    if (contentView.equals(releasedChild)) {
                        // An upward release counts as dismissal once the bottom has risen by a
                        // fifth of the height; on a 1920-pixel layout, bottom 1536 or less
                        // finishes.
                        if (contentView.getBottom() <= 4*getHeight() / 5) {
                            // Read before settling so onFinish is not sent again when
                            // onViewPositionChanged already reported bottom 0.
                            boolean reportedAtEdge = contentView.getBottom() == 0;
                            viewDragHelper.settleCapturedViewAt(0, 0);

                            if (listener != null && !reportedAtEdge) {
                                listener.onFinish();
                            }
                        } else {
                            viewDragHelper.settleCapturedViewAt(0, 0);
                        }

                        invalidate();
                    }
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if(defaultDir == LEFT_TO_RIGHT) {
                    if (contentView.equals(child)) {
                        // Keeps left within 0..width, so the child moves only rightward, up to
                        // fully off-screen.
                        return Math.min(Math.max(left, 0), getWidth());
                    }
                }
                return super.clampViewPositionHorizontal(child, left, dx);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if(defaultDir == BOTTOM_TO_TOP) {
                    if (contentView.equals(child)) {
                        // Keeps top within -height..0, so the child moves only upward until its
                        // bottom reaches 0.
                        return Math.min(Math.max(top, -getHeight()), 0);
                    }
                }
                return super.clampViewPositionVertical(child, top, dy);
            }
        });
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Exactly one child is required; none or several throws.
        if (getChildCount() != 1) {
            throw new IllegalStateException("SwipeBackLayout must have only one child.");
        }
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        viewDragHelper.processTouchEvent(event);

        // Consumes every touch so the helper sees the whole gesture once it has intercepted.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Advances the settle animation one step and requests another frame until it completes.
        if(viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public interface SwipeBackListener {
        void onFinish();
    }
}
