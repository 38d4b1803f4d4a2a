/*
 * Draws a horizontal traffic bar in which each LineInfo segment takes a share of the width in
 * proportion to its length, with a color chosen by its type. setData stores the list and sums the
 * lengths into mTotalLength, which onDraw divides by. The first and last segments get rounded caps
 * of radius mCornerRadius, and the inner ones are plain rectangles. An optional border is drawn on
 * top.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomLineView extends View {
	/**
	 * One bar segment. type picks a color from 0 to 4, matching the color fields in order. length
	 * uses whatever unit the caller applies to every segment, since only ratios matter.
	 */
	public static class LineInfo {
		public int type;
		public float length;
	}
	
    /***
     * 填充颜色
     ***/
	private int mBackColor = 0x00FFFFFF;
	
	/***
     * 边线的颜色
     ***/
	private Paint mPaint;
	private int mStrokeColor = 0xFFFFC92A;
	private int mStrokeWidth = 3;
	private float mCornerRadius = 15;
	
	private boolean mIsShowStroke = false;
	
	/**
	 * 圆角
	 * */
	private boolean mIsShowCorner = false;

	private int	mUnKnowColor	= 0xFF09A5F4;
	private int mUnBlockColor 	= 0xFF00C100;
	private int mSlowColor		= 0xFFFFB100;
	private int mVerySlowColor	= 0xFFF52D26;
	private int mBlockColor		= 0xFF920606;
	
	private List<LineInfo> mData = new ArrayList<LineInfo>();
    /**
     * Sum of all segment lengths. It starts at 1 and is recomputed by calTotalLength on setData.
     */
    private float mTotalLength = 1;

	public CustomLineView(Context context) {
		super(context);
		init();
	}

	public CustomLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
	}
	
	public void calTotalLength(List<LineInfo> data) {
		mTotalLength = 0;
		for(int i=0; i<data.size(); i++) {
			LineInfo lineInfo = data.get(i);
			mTotalLength += lineInfo.length;
		}
	}
	
	public void setData(List<LineInfo> data) {
		mData = data;
		calTotalLength(mData);
	}
	
	public void setShowCorner(boolean isShowCorner) {
		mIsShowCorner = isShowCorner;
	}
	
	public void setShowStroke(boolean isShowStroke) {
		mIsShowStroke = isShowStroke;
	}

	/**
	 * 边线颜色
	 * 
	 * @param color
	 *            颜色值
	 * */
	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	/**
	 * 边线宽度
	 * 
	 * @param width
	 *            宽度
	 * */
	public void setStorkeWidth(int width) {
		mStrokeWidth = width;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// When corners are off, the radius is zeroed for this draw only and restored at the end,
		// so the configured value survives between draws.
		float cornerRadius = mCornerRadius;
		if(!mIsShowCorner) {
			mCornerRadius = 0;
		}
		
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(mBackColor);
		RectF backRectF = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(backRectF, mCornerRadius, mCornerRadius, mPaint);
		
		// 路况段数
		int size = mData.size();
		
		mPaint.setStyle(Style.FILL);
		float startX = 0;
		float stopX = 0;
		for(int i=0; i<size; i++) {
			LineInfo lineInfo = mData.get(i);
			// A type outside 0 to 4 keeps the previous paint color. The segment then takes the
			// color of the one before it, or the background color if it is first.
			switch(lineInfo.type) {
			case 0:
				mPaint.setColor(mUnKnowColor);
				break;
			case 1:
				mPaint.setColor(mUnBlockColor);
				break;
			case 2:
				mPaint.setColor(mSlowColor);
				break;
			case 3:
				mPaint.setColor(mVerySlowColor);
				break;
			case 4:
				mPaint.setColor(mBlockColor);
				break;
			default:
				break;
			}
			
			// 按长度比例求本段终点
			stopX = startX + (lineInfo.length / mTotalLength) * getWidth();
			if(i == 0) {
				// draw left
				canvas.drawRoundRect(new RectF(0, 0, mCornerRadius*2, getHeight()), mCornerRadius, mCornerRadius, mPaint);
				// draw middle
				canvas.drawRect(new RectF(mCornerRadius, 0, stopX, getHeight()), mPaint);
			} else if(i == size-1) {
				// draw right
				canvas.drawRoundRect(new RectF(getWidth()-mCornerRadius*2, 0, getWidth(), getHeight()), mCornerRadius, mCornerRadius, mPaint);
				// draw middle
				if(startX > getWidth()-mCornerRadius*2) {
					startX = getWidth()-2*mCornerRadius;
				}
				canvas.drawRect(new RectF(startX, 0, getWidth()-mCornerRadius, getHeight()), mPaint);
			} else {
				// draw middle
				if(i == 1 && startX < mCornerRadius) {
					// 可能第二段路况才爬到中间
					startX = mCornerRadius;
				} else if(i == size-2 && stopX > getWidth()-mCornerRadius) {
					stopX = getWidth()-mCornerRadius;
				}
				canvas.drawRect(new RectF(startX, 0, stopX, getHeight()), mPaint);
			}
			
			startX = stopX;
		}
	
		if (mIsShowStroke) {
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			mPaint.setColor(mStrokeColor);
			// The border rectangle is inset by half the stroke width, using integer division, so
			// the stroke stays within the view bounds.
			RectF rectF = new RectF(mStrokeWidth / 2, mStrokeWidth / 2, getWidth() - mStrokeWidth / 2, getHeight()-mStrokeWidth/2);
			canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, mPaint);
		}
		mCornerRadius = cornerRadius;
	}
}
