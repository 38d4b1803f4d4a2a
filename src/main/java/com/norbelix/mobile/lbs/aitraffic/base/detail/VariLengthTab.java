/*
 * Builds a row of equal-width tabs, each a label above a thin bottom strip, with vertical bars
 * between tabs, and tracks one selected tab. Callers add tabs with addNewTab and then call observe
 * to attach click handlers. A click, or a direct refresh call, restyles the old and new selections
 * and forwards the tab's stored shows, hint and flag to the listener. removeAllViews also clears
 * the tab list and the selection so the row can be rebuilt from scratch.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.ShenbianWidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的标签(固定高度)
 */
public class VariLengthTab extends LinearLayout {

	private static float LAYOUT_WEIGHT = 1;
	
	private Context context;
	/**
	 * Tabs in insertion order; indices into this list are the positions passed to refresh and the
	 * listener, and they skip the separator views.
	 */
	private List<TabView> tabViews = new ArrayList<TabView>();
	
	/**
	 * The currently highlighted tab, or null before the first refresh and after removeAllViews.
	 */
	private TabView selected;
	
	public static final int TEXT_SIZE = 5;
	public static final int VERTICAL_LINE_WIDTH = 1;
	public static final int HORIZONTAL_LINE_HEIGHT = 2;
	
	private OnItemClickListener onItemClickListener;


	
	
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public VariLengthTab(Context context) {
		super(context);
		init(context);
	}

	public VariLengthTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public VariLengthTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int padding = getResources().getDimensionPixelSize(R.dimen.module_padding);
		setPadding(padding , 0, padding, 0);
		this.setLayoutParams(layoutParams);
		this.setOrientation(HORIZONTAL);
	}
	
	
	/**
	 * 增加一个新的Tab
	 */
	public TabView addNewTab(String text, List<?> shows, Object hint, boolean topSignSeed) {
		LinearLayout tabLayout = new LinearLayout(context);
		// Weight 1 with wrapped width spreads the row's width evenly across all tabs.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,LAYOUT_WEIGHT);
		tabLayout.setLayoutParams(lp);
		tabLayout.setOrientation(LinearLayout.VERTICAL);
		tabLayout.setGravity(android.view.Gravity.CENTER);
		TextView textView = getTextView(context, text);
		// Passing false gives a full-width 2 dp strip under the label; the strip shows on
		// unselected tabs and is hidden on the selected one.
		View sign = getLine(context, false);
		tabLayout.addView(textView);
		tabLayout.addView(sign);

		tabLayout.setBackgroundColor(getResources().getColor(R.color.detail_movie_tab_bg));
		
		TabView tabView = new TabView();
		tabView.line = sign;
		tabView.textView = textView;
		tabView.tabLayout = tabLayout;
		tabView.shows = shows;
		tabView.hint = hint;
		// The topSignSeed value is stored unchanged and is only passed back through the listener.
		tabView.showed = topSignSeed;
		// Separators go only between tabs, so three tabs make five children; tab 2 sits at child
		// index 4 but stays at index 2 in tabViews.
		if (tabViews.size() > 0) {
			addView(getLine(context, true));
		}
		addView(tabLayout);
		tabViews.add(tabView);
		return tabView;
	}
	
	private TextView getTextView(Context context, String title) {
		TextView textView = new TextView(context);
		float smallNumberSize = getResources().getDimensionPixelSize(R.dimen.around_small_textsize);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallNumberSize);
		textView.setText(title);
		textView.setTextColor(getResources().getColor(R.color.normal_text));
		int detailItemHeight = (int) context.getResources().getDimension(R.dimen.detail_item_height);
		LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, detailItemHeight);
		textView.setLayoutParams(param);
		textView.setGravity(android.view.Gravity.CENTER);
		return textView;
	}

	private View getLine(Context context, boolean isHorizontal) {
		View line = new View(context);
		LayoutParams param;
		if (isHorizontal) {
			// Vertical separator: 1 dp wide and as tall as a label, so it spans the tab's text
			// area but not its bottom strip.
			int width = ShenbianWidgetUtils.convertDpToPixel(context, VERTICAL_LINE_WIDTH);
			int height = (int) context.getResources().getDimension(R.dimen.detail_item_height);
			param = new LinearLayout.LayoutParams(width, height);
		} else {
			int height = ShenbianWidgetUtils.convertDpToPixel(context, HORIZONTAL_LINE_HEIGHT);
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		line.setLayoutParams(param);
		line.setBackgroundColor(getResources().getColor(R.color.main_bg));
		return line;
	}
	
	/**
	 * 注册事件
	 */
	public void observe() {
		// Only tabs that exist at call time get a handler, so call this after the last addNewTab
		// and again after a rebuild; a second call replaces each tab's listener.
		for (int i = 0 ; i < tabViews.size(); i++) {
			final TabView tabView = tabViews.get(i);
			// The index is copied to a final local so each anonymous listener keeps its own
			// position.
			final int pos = i;
			tabView.tabLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh(pos);
				}
			});
		}
	}
	
	public void refresh(int pos) {
		// Undoes the previous highlight by restoring the tab background and showing its bottom
		// strip again.
		if (selected != null) {
			selected.tabLayout.setBackgroundColor(getResources().getColor(R.color.detail_movie_tab_bg));
			selected.line.setVisibility(View.VISIBLE);
			
		}
		// An out-of-range pos throws from the list lookup; picking the already selected tab
		// restyles it and notifies the listener again.
		selected = tabViews.get(pos);
		selected.tabLayout.setBackgroundColor(Color.WHITE);
		selected.line.setVisibility(View.GONE);
		
		// With no listener set, refresh only changes the styling.
		if (onItemClickListener != null) {
			TabView view = tabViews.get(pos);
			onItemClickListener.onItemClick(view.tabLayout, pos, view.shows, view.hint, view.showed);
		}
	}
	
	/**
	 * Per-tab record that pairs the views built in addNewTab with the caller's data; its fields
	 * are package-visible and are set only there.
	 */
	public class TabView {
		LinearLayout tabLayout;
		TextView textView;
		View line;
		List<?> shows;
		Object hint;
		boolean showed;
	}
	
	
	
	public interface OnItemClickListener {
		public void onItemClick(View view, int pos, List<?> shows, Object hint, boolean showed);
	}


	@Override
	public void removeAllViews() {
		// The list must be cleared because addNewTab decides from its size whether to insert a
		// separator.
		super.removeAllViews();
		tabViews.clear();
		selected = null;
	}
	
	
	
	
	
}
