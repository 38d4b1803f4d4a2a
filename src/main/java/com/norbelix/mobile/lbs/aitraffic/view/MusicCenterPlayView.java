/*
 * Draws a round control: a filled disc with an outline ring, plus a rounded arc from the top whose
 * look depends on the status. In status 0 the arc spans mAngle degrees with a start-to-end
 * gradient; in status 1 it spans mProgress degrees in the play colour. Styling comes from XML
 * attributes, which only the two-argument constructor reads. The setters change a colour or the
 * progress and request a redraw, but setStatus does not.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;

public class MusicCenterPlayView extends View {

    String Tag = "MusicCenterPlayView";

    private Paint mPaint;

    /**
     * Any value other than 0 or 1 draws only the disc and the outline ring.
     */
    int mCurrentStatus = 0;//0空闲，1播放

    /**
     * Sweep in degrees, clockwise from the top, used in status 1; for example 180 draws the right
     * half of the ring.
     */
    float mProgress;

    int mFillColor;

    float mStrokeWidth;

    int mStrokeColor;

    int mStartColor;

    int mEndColor;

    /**
     * Sweep in degrees of the gradient arc in status 0; the default 90 covers the top-right
     * quarter.
     */
    int mAngle;

    /**
     * Diameter, not radius: onDraw halves it, so the default 50 gives a radius of 25 around the
     * view centre.
     */
    float mFillWidth;

    int mPlayColor;

    public MusicCenterPlayView(Context context) {
        super(context);
    }

    public MusicCenterPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The other constructors leave every colour at 0, which is fully transparent, and
        // mFillWidth at 0, so they draw nothing visible.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicCenterPlayView);
        mFillColor = typedArray.getColor(R.styleable.MusicCenterPlayView_fillColor, 0xFFFFFFFF);
        mStrokeWidth = typedArray.getDimension(R.styleable.MusicCenterPlayView_strokeWidth, 5);
        mStrokeColor = typedArray.getColor(R.styleable.MusicCenterPlayView_strokeColor, 0xFFFFFFFF);
        mStartColor = typedArray.getColor(R.styleable.MusicCenterPlayView_startColor, 0xFFFFFFFF);
        mEndColor = typedArray.getColor(R.styleable.MusicCenterPlayView_endColor, 0xFFFFFFFF);
        mAngle = typedArray.getInt(R.styleable.MusicCenterPlayView_angle, 90);
        mFillWidth = typedArray.getDimension(R.styleable.MusicCenterPlayView_fillWidth, 50);
        mPlayColor = typedArray.getColor(R.styleable.MusicCenterPlayView_playColor, 0xFFFFFF00);
        typedArray.recycle();

    }

    public MusicCenterPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MusicCenterPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint each frame starts without a shader, so the arc's gradient never carries
        // over to the next frame's disc fill.
        mPaint = new Paint();
        mPaint.setColor(mFillColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), 0.5f * mFillWidth, mPaint);

        mPaint.setColor(mStrokeColor);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        // Square box of side mFillWidth around the centre; the ring and the status arc share it,
        // so the arc lies exactly over the ring.
        RectF rectF = new RectF(0.5f * getWidth() - 0.5f * mFillWidth,
                0.5f * getHeight() - 0.5f * mFillWidth,
                0.5f * getWidth() + 0.5f * mFillWidth,
                0.5f * getHeight() + 0.5f * mFillWidth);
        canvas.drawArc(rectF, 0f, 360f, false, mPaint);

        if (mCurrentStatus == 0){
            // In a 100x100 view with width 50 the axis runs from (50,25) to (100,50), so colour
            // moves from start to end as the arc turns right; MIRROR reflects it beyond that span.
            LinearGradient linearGradient = new LinearGradient(
                    0.5f * getWidth(),//起始X坐标
                    0.5f * getHeight() - 0.5f * mFillWidth,//起始Y坐标
                    0.5f * getWidth() + mFillWidth,//结束X坐标
                    0.5f * getHeight(),//结束Y坐标
                    mStartColor,//起始颜色
                    mEndColor,//结束颜色
                    Shader.TileMode.MIRROR//渲染模式
            );

            mPaint.setShader(linearGradient);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // One pixel wider than the outline ring, so the arc covers the ring's edges.
            mPaint.setStrokeWidth(mStrokeWidth + 1);

            canvas.drawArc(rectF, -90f, mAngle, false, mPaint);
        }else if (mCurrentStatus == 1) {
            // Both ends use mPlayColor, so the shader paints one solid colour.
            LinearGradient playGradient = new LinearGradient(
                    0.5f * getWidth(),//起始X坐标
                    0.5f * getHeight() - 0.5f * mFillWidth,//起始Y坐标
                    0.5f * getWidth() + mFillWidth,//结束X坐标
                    0.5f * getHeight(),//结束Y坐标
                    mPlayColor,//起始颜色
                    mPlayColor,//结束颜色
                    Shader.TileMode.MIRROR//渲染模式
            );

            mPaint.setShader(playGradient);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mStrokeWidth + 1);

            canvas.drawArc(rectF, -90f, mProgress, false, mPaint);
        }
    }

    public void setmStrokeColor(int mStrokeColor) {
        this.mStrokeColor = mStrokeColor;
        invalidate();
    }

    public void setmStartColor(int mStartColor) {
        this.mStartColor = mStartColor;
        invalidate();
    }



    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Because nothing is invalidated here, the new status appears only after another redraw, such
     * as one from setProgress.
     */
    public void setStatus(int status) {
        mCurrentStatus = status;
    }
}
