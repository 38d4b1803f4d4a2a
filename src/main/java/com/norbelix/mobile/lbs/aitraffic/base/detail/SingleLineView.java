/*
 * Detail row container that inflates detail_item into itself and keeps references to its nine
 * sub-views. When created from XML, it reads the InnerWidget select attribute as a pipe-separated
 * list of part names to make visible. showParts only turns views on, so unnamed parts keep the
 * visibility the layout gives them. onMeasure replaces the height constraint with the largest
 * AT_MOST size so the view reports its full content height.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;

/**
 * 详情单行条目，按属性显示其中的各部分
 * 
 */
public class SingleLineView extends RelativeLayout {
	private View topDivider;
	private View normalLayout;
	private View arrow;
	private View contentLayout;
	private View description;
	private View services;
	private View expandLayout;
	private View bottomDivider;
	private View moduleTitle;

	public SingleLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		processAttributes(context, attrs);
	}

	public SingleLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		processAttributes(context, attrs);
	}

	/**
	 * This code-only constructor skips processAttributes, so no parts are switched on from
	 * attributes.
	 */
	public SingleLineView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		// Inflation must come before findViews, which looks up the children this layout adds.
		View.inflate(context, R.layout.detail_item, this);
		findViews();
	}

	public void processAttributes(Context context, AttributeSet attrs) {
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.InnerWidget);
		String select = types.getString(R.styleable.InnerWidget_select);
		if (!TextUtils.isEmpty(select)) {
			// The regex [|] matches a literal pipe, so detail_item_arrow|detail_item_des yields
			// two parts; split never returns null.
			String[] parts = select.split("[|]");
			if (parts != null) {
				showParts(parts);
			}
		}
		// Recycling after reading returns the TypedArray to the framework so it can be reused.
		types.recycle();
	}

	public void findViews() {
		topDivider = findViewById(R.id.detail_item_top_divider);
		normalLayout = findViewById(R.id.detail_item_nomal_layout);
		arrow = findViewById(R.id.detail_item_arrow);
		contentLayout = findViewById(R.id.detail_item_content_layout);
		services = findViewById(R.id.detail_item_services);
		expandLayout = findViewById(R.id.detail_item_expand_layout);
		bottomDivider = findViewById(R.id.detail_item_bottom_divider);
		description = findViewById(R.id.detail_item_des);
		moduleTitle = findViewById(R.id.detail_module_title);
	}

	public void showParts(String parts[]) {
		for (String part : parts) {
			// Names must match exactly, including detail_item_nomal_layout as it is spelled;
			// unknown names are ignored.
			if (part.equals("detail_item_top_divider")) {
				setVisible(topDivider, true);
			} else if (part.equals("detail_item_nomal_layout")) {
				setVisible(normalLayout, true);
			} else if (part.equals("detail_item_arrow")) {
				setVisible(arrow, true);
			} else if (part.equals("detail_item_content_layout")) {
				setVisible(contentLayout, true);
			} else if (part.equals("detail_item_des")) {
				setVisible(description, true);
			} else if (part.equals("detail_item_services")) {
				setVisible(services, true);
			} else if (part.equals("detail_item_expand_layout")) {
				setVisible(expandLayout, true);
			} else if (part.equals("detail_item_bottom_divider")) {
				setVisible(bottomDivider, true);
			} else if (part.equals("detail_module_title")) {
				setVisible(moduleTitle, true);
			}
		}
	}

	public void setVisible(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// (1 << 30) - 1 is the largest size a MeasureSpec can carry, so with AT_MOST the children
		// can take their natural height even when a scrolling parent passes UNSPECIFIED.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST));
	}
}
