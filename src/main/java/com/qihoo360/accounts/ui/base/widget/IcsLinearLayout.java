/*
 * Lays out children with a divider drawable before each visible child that has a visible sibling
 * earlier in the list. Before each measure pass it sets a top or left margin on those children
 * equal to the divider size, so the layout leaves room for it. onDraw then paints the divider
 * inside that margin. The divider can be resolved through the style resource lookup and tinted,
 * falling back to the theme attribute.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.accounts.config.StyleResourceManager;
import com.qihoo360.accounts.config.model.ResourceItem;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * LinearLayout that reserves space for and draws a divider before each visible child.
 */
public class IcsLinearLayout extends LinearLayout {
    /**
     * The order here sets the indexes used in the constructor: 0 is the drawable, 1 the show mode,
     * 2 the padding.
     */
    private static final int[] DIVIDER_ATTRS = {
        android.R.attr.divider,
        android.R.attr.showDividers,
        android.R.attr.dividerPadding
    };

    public static final int SHOW_DIVIDER_NONE = 0;
    /**
     * Used as a bit flag and tested with a mask, so a show mode with this bit set among others
     * still draws middle dividers.
     */
    public static final int SHOW_DIVIDER_MIDDLE = 2;

    private Drawable divider;
    /**
     * Both sizes include the padding on each side, so they give the full gap the divider takes up,
     * not just the drawable's size.
     */
    private int dividerWidth;
    private int dividerHeight;
    private int showDividers;
    private int dividerPadding;

    public IcsLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
        showDividers = a.getInteger(1, SHOW_DIVIDER_NONE);
        // Padding must be read before setDividerDrawable runs below, because that method folds it
        // into the divider width and height.
        dividerPadding = a.getDimensionPixelSize(2, 0);

        // A resource id of -1 means no divider attribute was set, and the plain attribute value is
        // used.
        final int dividerID = a.getResourceId(0, -1);
        if (dividerID != -1) {
            String name = context.getResources().getResourceName(dividerID);
            ResourceItem res = StyleResourceManager.getImpl().getResourceItem(name);
            // The tinted drawable is used only when the resource name maps to a style item and
            // tinting gives a drawable; every other case falls back to the raw attribute.
            if (!TextUtils.isEmpty(name) && res != null) {
                Drawable d = ResourceReadUtils.getTintDrawable(context, res);
                if (d != null) {
                    setDividerDrawable(d);
                } else {
                    setDividerDrawable(a.getDrawable(0));
                }
            } else {
                setDividerDrawable(a.getDrawable(0));
            }
        } else {
            setDividerDrawable(a.getDrawable(0));
        }
        a.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable drawable) {
        // Passing the same instance again skips the size update and the relayout.
        if (drawable == divider) {
            return;
        }
        divider = drawable;
        if (drawable != null) {
            // Example: a 2px-high drawable with 4px padding gives dividerHeight 10, meaning 4px
            // gap, 2px line, 4px gap.
            dividerWidth = drawable.getIntrinsicWidth() + dividerPadding * 2;
            dividerHeight = drawable.getIntrinsicHeight() + dividerPadding * 2;
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // With no divider, the view is marked as not drawing, so onDraw is skipped.
        setWillNotDraw(drawable == null);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins must be set before the superclass measures, or the children would not be placed
        // below or beside the divider space.
        updateDividerMargins();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateDividerMargins() {
        final int count = getChildCount();
        // Update the margins of all children
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            // indexOfChild(c) equals i here, so pos is just the child's position.
            int pos = indexOfChild(c);

            final int orientation = getOrientation();
            final LayoutParams lp = (LayoutParams) c.getLayoutParams();
            // Children without a divider before them keep whatever margin they already have; this
            // method only ever writes the divider size.
            if (hasDividerBefore(pos)) {
                if (orientation == VERTICAL) {
                    lp.topMargin = dividerHeight;
                } else {
                    lp.leftMargin = dividerWidth;
                }
            }
        }
    }

    private boolean hasDividerBefore(int pos) {
        if (pos == 0 || pos == getChildCount()) { // No dividers before the first and after the last child
            return false;
        }
        // A divider is owed only if some earlier child is not GONE, so leading gone children do
        // not leave an empty divider gap.
        if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // Walk backwards to find the last visible child
            boolean hasVisibleViewBefore = false;
            for (int i = pos - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasVisibleViewBefore = true;
                    break;
                }
            }
            return hasVisibleViewBefore;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawHorizontalDividers(canvas);
            } else {
                drawVerticalDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                final boolean hasDividerBefore = hasDividerBefore(i);
                if (hasDividerBefore) {
                    // Draw top border
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // The margin set in updateDividerMargins is the divider's slot, so its top
                    // edge is the child's top minus that margin.
                    final int yt = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, yt);
                }
            }
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // With dividerHeight 10 and padding 4, the bounds run from top+4 to top+6, the drawable's
        // 2px, inset by padding on the left and right too.
        divider.setBounds(getPaddingLeft() + dividerPadding, top + dividerPadding,
                          getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight - dividerPadding);
        divider.draw(canvas);
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                final boolean hasDividerBefore = hasDividerBefore(i);
                if (hasDividerBefore) {
                    // Draw left border
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final int xl = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, xl);
                }
            }
        }
    }

    /**
     * Draws a simple divider
     */
    public void drawVerticalDivider(Canvas canvas, int left) {
        // Mirrors drawHorizontalDivider on the x axis: the slot starts at left, and the drawable
        // spans the padded height of the layout.
        divider.setBounds(left + dividerPadding, getPaddingTop() + dividerPadding, left + dividerWidth - dividerPadding,
                getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }
}
