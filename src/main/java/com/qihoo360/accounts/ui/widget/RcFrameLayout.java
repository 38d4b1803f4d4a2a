/*
 * A FrameLayout whose shape (rounded corners or a circle, plus an optional stroke) is handled by
 * RcLayoutHelper. The helper is created in every constructor, receives size changes, draws over
 * the children on older API levels, and can veto touches. The setters pass values to it and call
 * invalidate so the new shape is drawn.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo360.accounts.ui.tools.RcLayoutHelper;

public class RcFrameLayout extends BaseTouchFrameLayout {

    private RcLayoutHelper layoutHelper;

    public RcFrameLayout(@NonNull Context context) {
        super(context);
        initLayoutHelper(context, null);
    }

    public RcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayoutHelper(context, attrs);
    }

    public RcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutHelper(context, attrs);
    }

    public void setCircle(boolean isCircle) {
        layoutHelper.setCircle(isCircle);
        invalidate();
    }

    public void setCorner(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        layoutHelper.setCorner(topLeft, topRight, bottomRight, bottomLeft);
        invalidate();
    }

    public void setStroke(int width, int color) {
        layoutHelper.setStroke(width, color);
        invalidate();
    }

    private void initLayoutHelper(Context context, AttributeSet attrs) {
        layoutHelper = new RcLayoutHelper(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwards the new width and height to the helper after the base class has handled the
        // change.
        layoutHelper.onSizeChange(this, w, h, oldw, oldh);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // On API 28 and above the children are drawn directly, with no layer and no helper
            // pass. On older versions an offscreen layer the size of the canvas is saved, the
            // children are drawn into it, and the helper then draws on top.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                super.dispatchDraw(canvas);
            } else {
                RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
                super.dispatchDraw(canvas);
                layoutHelper.dispatchDraw(canvas);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper claims the event, it is reported as not handled and never reaches the
        // children.
        if (layoutHelper.dispatchTouchEvent(event))
            return false;
        return super.dispatchTouchEvent(event);
    }


}
