/*
 * Lays out children as rows, each a description with its icon in a left-hand column, and draws a
 * vertical line down that column. Children come in pairs, the description at the even index and
 * its icon just after it; an extra trailing child sits at the right end of the last row. onMeasure
 * fits each description in the width left beside the icon column and sums their heights. onLayout
 * stacks the rows 1px apart and places each icon in its row by gravity. onDraw paints the line,
 * the row dividers and a white break behind each icon.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class NavigateDetailLayout extends ViewGroup {
	private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();
    
	public static final int VerticalLineStokeWidth = 1;
	public static final int ICON_WIDTH = 50;
	
    private int mIconWidth;
	private int mVerticalLineStokeWidth = 0;
	
	private Paint dividerPaint;

	public NavigateDetailLayout(Context context) {
		super(context);
		init();
	}

	public NavigateDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Description first: measure, layout and draw tell the two apart by index parity, even for
	 * descriptions and odd for icons.
	 */
	public void addItem(View iconView, View descriptionView){
		addView(descriptionView);
		addView(iconView);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // an odd trailing child sits at the right end of the last row
        boolean isOdd = getChildCount() % 2 != 0;
        int lastChildWidth = 0;
        int totalHeight=0;
        if(isOdd){
        	// Measured first so its width can be kept free beside the last description in the loop
        	// below.
        	final View lastChild = getChildAt(getChildCount() - 1);
        	measureChildWithMargins(lastChild, widthMeasureSpec, getPaddingLeft() + getPaddingRight(), heightMeasureSpec, getPaddingTop() + getPaddingBottom());
        	lastChildWidth = lastChild.getMeasuredWidth();
        }
        for(int i=0, count=getChildCount()-(isOdd?1:0); i<count; ++i){
        	final View child = getChildAt(i);
        	if(i%2 == 0){
				
        		// Example: with 5 children, count is 4, so i == 2 is the last description, and it
        		// also gives up lastChildWidth.
        		if(i == count-2 && isOdd){//descriptive, last
        			measureChildWithMargins(child, widthMeasureSpec,
            				mIconWidth + getPaddingLeft() + getPaddingRight()+(lastChildWidth), heightMeasureSpec,
            				 getPaddingTop() + getPaddingBottom());
	        	}else{
	        		measureChildWithMargins(child, widthMeasureSpec,
	        				mIconWidth + getPaddingLeft() + getPaddingRight(), heightMeasureSpec,
	        				 getPaddingTop() + getPaddingBottom());
	        	}
        		
        		// Each child must carry LinearLayout.LayoutParams, or this cast and the one in
        		// onLayout throw.
        		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)child.getLayoutParams();
        		// Only descriptions add height, each plus 1px for the gap below its row; rows of
        		// 40 and 60 with no margins give 41 + 61 = 102.
        		totalHeight+=child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin+1;
        		
        	}else{
        		measureChildWithMargins(child, widthMeasureSpec,
        				widthSpecSize - mIconWidth + getPaddingLeft() + getPaddingRight(), heightMeasureSpec,
        				0);
        	}
        }
        // The last gap has no row under it, so one pixel comes off: 102 becomes 101 before padding
        // is added.
        setMeasuredDimension(widthMeasureSpec, (totalHeight>1?totalHeight-1:totalHeight) + getPaddingTop() + getPaddingBottom());
	}
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = r-l-getPaddingRight();
		int paddingTop = getPaddingTop();
		boolean isOdd = getChildCount() % 2 != 0;
		for(int i=0, count=getChildCount()-(isOdd?1:0); i<count; ++i){
			final View child = getChildAt(i);
			if(i%2 == 0){
				mTmpContainerRect.left = mIconWidth + paddingLeft;
				mTmpContainerRect.right = paddingRight;
				mTmpContainerRect.top = paddingTop;
				mTmpContainerRect.bottom = mTmpContainerRect.top + child.getMeasuredHeight();
	            child.layout(mTmpContainerRect.left, mTmpContainerRect.top,
	                    mTmpContainerRect.right, mTmpContainerRect.bottom);
	            // The next row starts a pixel lower, and onDraw puts the divider along this bottom
	            // edge.
	            paddingTop=mTmpContainerRect.bottom+1;
			}else{
				// The icon reuses the top and bottom its description just set, so gravity places
				// it within that row.
				mTmpContainerRect.left = paddingLeft;
				mTmpContainerRect.right = mTmpContainerRect.left + mIconWidth;
	            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)child.getLayoutParams();
	            Gravity.apply(lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(),
	                    mTmpContainerRect, lp.leftMargin, lp.topMargin, mTmpChildRect);
	            child.layout(mTmpChildRect.left + lp.leftMargin, mTmpChildRect.top,
	                    mTmpChildRect.right, mTmpChildRect.bottom);
			}
		}
		if(isOdd){
    		 final View lastChild = getChildAt(getChildCount() - 1);
    		 // After the loop, mTmpContainerRect still holds the last row's band, so the trailing
    		 // child lines up with that row.
    		 lastChild.layout(getMeasuredWidth()- getPaddingRight() - lastChild.getMeasuredWidth(), mTmpContainerRect.top, 
    		 		 getMeasuredWidth() - getPaddingRight(), mTmpContainerRect.bottom);
    	}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		dividerPaint.setColor(0xffe7e7e7);
		dividerPaint.setStrokeWidth(mVerticalLineStokeWidth);
		int verticalLineX = mIconWidth/2;
		canvas.drawLine(verticalLineX, mIconWidth/2, 
				verticalLineX, getMeasuredHeight()-getPaddingBottom()-mIconWidth/2, dividerPaint);
		for(int i=0,count=getChildCount();i<count;i++){
			View child = getChildAt(i);
			// Every child is visited, so with an odd count the trailing child, at an even index,
			// also gets a divider.
			if(i%2 == 0){
				dividerPaint.setColor(0xffe7e7e7);
				dividerPaint.setStrokeWidth(1);
				canvas.drawLine(child.getX(), child.getY() + child.getMeasuredHeight(), 
						getMeasuredWidth()-getPaddingRight(), child.getY() + child.getMeasuredHeight(), dividerPaint);
			}else{
				// A thick white stroke over the vertical line, reaching DisplayUtils.toPixel(10)
				// past the icon at both ends, breaks the line around each icon.
				dividerPaint.setColor(0xffffffff);
				dividerPaint.setStrokeWidth(mVerticalLineStokeWidth*5);
				int offset = DisplayUtils.toPixel(10);
				canvas.drawLine(verticalLineX - mVerticalLineStokeWidth, (int)(child.getY()-offset),
						verticalLineX - mVerticalLineStokeWidth,
						child.getY()+child.getMeasuredHeight() + offset, dividerPaint);
			}
		}
		super.onDraw(canvas);
	}
	
	private void init() {
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIconWidth = DisplayUtils.toPixel(ICON_WIDTH);
		mVerticalLineStokeWidth = DisplayUtils.toPixel(VerticalLineStokeWidth);
	}
	
	public static class DetailItem{
		public View icon;
		public View description;
	}
}
