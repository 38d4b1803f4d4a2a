/*
 * Lays out a horizontal row of text cells, each optionally led by an icon, with a thin vertical
 * bar between neighbouring cells. Every constructor runs init, which sets full width, horizontal
 * orientation and padding on the left, top and right. Callers then call addTextView once per
 * entry, and textLayouts counts the cells so far so each call knows whether a separator must come
 * first.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 以横向线性排布TextView,TextView间以一条真线分隔
 */
public class TextViewGroup extends LinearLayout {

	private Context context;
	/**
	 * Holds only the cell containers, not the separators, so its size equals the number of
	 * addTextView calls made so far.
	 */
	private List<View> textLayouts = new ArrayList<View>();
	

	public TextViewGroup(Context context) {
		super(context);
		init(context);
	}

	public TextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public TextViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		this.setOrientation(HORIZONTAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.module_padding);
		setPadding(padding, padding, padding, 0);
	}
	
	
	/**
	 * 添加一个文本
	 * <br>@param text 
	 * <br>@param drawableId 设置在TextView前的图片
	 */
	public void addTextView(String text, int drawableId) {
		// A separator goes before every cell except the first, so three texts give five children:
		// cell, bar, cell, bar, cell.
		if (textLayouts.size() > 0) {
			addView(getLine(context, true));
		}
		View textView = getTextView(context, text, drawableId);
		addView(textView);
		textLayouts.add(textView);
	}
	
	private View getLine(Context context, boolean isHorizontal) {
		View line = new View(context);
		int w;
		int h;
		// With true the line is a narrow vertical bar, divider wide and split-line tall; with
		// false it is a full-width strip that is divider tall.
		if (isHorizontal) {
			w = getResources().getDimensionPixelSize(R.dimen.divider);
			h = getResources().getDimensionPixelSize(R.dimen.shop_info_split_line_height);
		} else {
			w = LayoutParams.MATCH_PARENT;
			h = getResources().getDimensionPixelSize(R.dimen.divider);
		}
		LayoutParams param = new LinearLayout.LayoutParams(w, h);
		param.gravity = android.view.Gravity.CENTER_VERTICAL;
		line.setLayoutParams(param);
		line.setBackgroundColor(getResources().getColor(R.color.main_bg));
		return line;
	}

	private View getTextView(Context context, String text, int drawableId) {
		Resources res = context.getResources();
		RelativeLayout c = new RelativeLayout(context);
		// Weight 1 with wrapped width makes the cells share the leftover row width equally, while
		// the separators have no weight and keep their fixed width.
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		lp.gravity = android.view.Gravity.CENTER;
		c.setLayoutParams(lp);
		c.setGravity(android.view.Gravity.CENTER);
		
		TextView textView = new TextView(context);
		float smallNumberSize = context.getResources().getDimensionPixelSize(R.dimen.around_small_textsize);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallNumberSize);
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.normal_text));
		LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = android.view.Gravity.LEFT;
		textView.setLayoutParams(param);
		textView.setGravity(android.view.Gravity.LEFT);
		
		// A drawableId of 0 means no icon; any other value must name a valid drawable resource, or
		// the lookup throws.
		if (drawableId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(drawableId), null, null, null);
			// The gap between icon and text is 15 raw pixels and is not scaled by screen density.
			textView.setCompoundDrawablePadding(15);
		}
	    c.addView(textView);
	    return c;
	}
	

}
