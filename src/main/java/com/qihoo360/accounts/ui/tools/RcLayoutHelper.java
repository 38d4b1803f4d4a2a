/*
 * Helper for a layout that clips its content to a rounded rectangle or a circle and can draw a
 * border. The constructor reads the corner radii and circle flag from XML; onSizeChange must run
 * before drawing to build the clip path and touch region; dispatchDraw draws the stroke, then
 * masks the content to the path; dispatchTouchEvent tests points against the region.
 */
package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;

public class RcLayoutHelper {

    //圆角半径，每个角两个值（x、y）
    private float[] corners = new float[8];
    //圆边
    private boolean circle;
    private Region touchRegion;
    private Paint paint;
    private Path path;

    /**
     * Used only to move the path's current point past each side of the view in circle mode.
     */
    private int circleOffset = 10;

    //边及颜色
    private int strokeColor;
    private int strokeWidth;


    /**
     * 在xml中声明Rc时提取属性用的
     *
     * @param context
     * @param attrs
     */
    public RcLayoutHelper(Context context, AttributeSet attrs) {

        // Each per-corner radius defaults to the shared corner value, which itself defaults to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RcLayout);

        boolean circle = ta.getBoolean(
                R.styleable.RcLayout_isCircle,
                false
        );

        int corner = ta.getDimensionPixelSize(
                R.styleable.RcLayout_corner,
                0
        );

        int cornerTopLeft = ta.getDimensionPixelSize(
                R.styleable.RcLayout_cornerTopLeft,
                corner
        );
        int cornerTopRight = ta.getDimensionPixelSize(
                R.styleable.RcLayout_cornerTopRight,
                corner
        );
        int cornerBottomLeft = ta.getDimensionPixelSize(
                R.styleable.RcLayout_cornerBottomLeft,
                corner
        );
        int cornerBottomRight = ta.getDimensionPixelSize(
                R.styleable.RcLayout_cornerBottomRight,
                corner
        );

        ta.recycle();

        this.circle = circle;
        setCorner(cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight);
        path = new Path();
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        touchRegion = new Region();
    }


    /**
     * Path.addRoundRect expects x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, so bl goes last.
     */
    public void setCorner(int tl, int tr, int bl, int br) {
        corners[0] = tl;
        corners[1] = tl;
        corners[2] = tr;
        corners[3] = tr;
        corners[4] = br;
        corners[5] = br;
        corners[6] = bl;
        corners[7] = bl;
    }

    public void setStroke(int strokeWidth, int strokeColor) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }


    /**
     * Rebuilds the path and touch region from the size minus padding; setCorner, setCircle and the
     * constructor only store values, so the shape changes after the next size change.
     */
    public void onSizeChange(ViewGroup rcLayout, int w, int h, int oldw, int oldh) {
        RectF rect = new RectF();//绘制区域
        rect.left = rcLayout.getPaddingLeft();
        rect.top = rcLayout.getPaddingTop();
        rect.right = w - rcLayout.getPaddingRight();
        rect.bottom = h - rcLayout.getPaddingBottom();
        path.reset();
        if (circle) {
            // The radius is half the shorter side of the padded rect, e.g. 200 by 100 gives 50;
            // the center is the middle of the whole view, not of the padded area.
            float radius = rect.width() >= rect.height() ? rect.height() / 2 : rect.width() / 2;
            PointF pointF = new PointF(w / 2, h / 2);
            path.addCircle(pointF.x, pointF.y, radius, Path.Direction.CW);
            path.moveTo(-circleOffset, -circleOffset);
            path.moveTo(w + circleOffset, h + circleOffset);
        } else {
            path.addRoundRect(
                    rect,
                    corners,
                    Path.Direction.CW
            );
        }
        // The region limits the touch area to the padded rect, so only points both in it and
        // inside the path count.
        Region region = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        touchRegion.setPath(path, region);
    }


    public void dispatchDraw(Canvas canvas) {
        //绘制stroke
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centered on the path and the DST_IN pass below keeps only what lies
            // inside it, so doubling the width leaves strokeWidth visible.
            paint.setStrokeWidth(strokeWidth *2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }


        // DST_IN keeps already drawn pixels only where this fill covers them, cutting the content
        // and stroke to the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paint);

        paint.setXfermode(null);
        canvas.restore();

    }

    /**
     * 处理圆形 按下不出现内容
     *
     * @param event
     * @return
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returns true when the touch point lies outside the shape, and false when it lies inside.
        return !touchRegion.contains((int) event.getX(), (int) event.getY());
    }
}
