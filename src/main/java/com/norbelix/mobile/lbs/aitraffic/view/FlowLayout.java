package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits. With
 * tail-more set it keeps to one line: the children that don't fit are left out and the tail image
 * marks that there are more.
 */
public class FlowLayout extends ViewGroup {

    private int mLineSpacing;
    private boolean mTailMore;
    private Drawable mTail;
    /** Left and top of each child after measuring; a left of -1 leaves the child out. */
    private int[] mLefts = new int[0];
    private int[] mTops = new int[0];
    private boolean mTailShown;
    private int mTailLeft;
    private int mFirstLineHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Space in pixels between two lines. */
    public void setLineSpacing(int lineSpacing) {
        mLineSpacing = lineSpacing;
        requestLayout();
    }

    public void setTailMore(boolean tailMore) {
        mTailMore = tailMore;
        setWillNotDraw(false);
        requestLayout();
    }

    /** The image drawn after the last child shown when children were left out. */
    public void setTailBkResId(int resId) {
        mTail = getContext().getResources().getDrawable(resId);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        mLefts = new int[count];
        mTops = new int[count];
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int lastShown = -1;
        boolean overflow = false;
        mFirstLineHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            mLefts[i] = -1;
            if (child.getVisibility() == GONE || overflow) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                if (mTailMore) {
                    overflow = true;
                    continue;
                }
                y += lineHeight + mLineSpacing;
                x = 0;
                lineHeight = 0;
            }
            mLefts[i] = x + lp.leftMargin;
            mTops[i] = y + lp.topMargin;
            x += w;
            lineHeight = Math.max(lineHeight, h);
            if (y == 0) {
                mFirstLineHeight = lineHeight;
            }
            usedWidth = Math.max(usedWidth, x);
            lastShown = i;
        }
        mTailShown = overflow && mTail != null;
        if (mTailShown) {
            // Children leave the line from its end until the tail fits after the last one.
            int tailWidth = mTail.getIntrinsicWidth();
            while (lastShown > 0 && x + tailWidth > maxWidth) {
                View child = getChildAt(lastShown);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                x = mLefts[lastShown] - lp.leftMargin;
                mLefts[lastShown] = -1;
                do {
                    lastShown--;
                } while (lastShown > 0 && mLefts[lastShown] < 0);
            }
            mTailLeft = x;
            usedWidth = Math.max(usedWidth, x + tailWidth);
            lineHeight = Math.max(lineHeight, mTail.getIntrinsicHeight());
            mFirstLineHeight = lineHeight;
        }
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
            View child = getChildAt(i);
            if (mLefts[i] < 0) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + mLefts[i];
            int top = getPaddingTop() + mTops[i];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTailShown) {
            int left = getPaddingLeft() + mTailLeft;
            int top = getPaddingTop() + (mFirstLineHeight - mTail.getIntrinsicHeight()) / 2;
            mTail.setBounds(left, top, left + mTail.getIntrinsicWidth(), top + mTail.getIntrinsicHeight());
            mTail.draw(canvas);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
