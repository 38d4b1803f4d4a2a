/*
 * Lays out dish names as tappable TextViews that flow left to right and wrap into a new horizontal
 * row when the width runs out. Callers pass names with setRecommends and then call populate, which
 * clears the view and resets state. When there is at least one name, populate shows the view and
 * builds the rows. Row state lives in fields that init resets: maxWidth, widthSoFar and the row
 * being filled. The last child must be added with isLast true to attach the final row. Taps reach
 * onItemClickListener with the name's position.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class RangableView extends LinearLayout {

	/**
	 * registerListener copies this field when each child is built, so setOnItemClickListener must
	 * be called before populate to take effect.
	 */
	private onItemClickListener listener;
	private List<String> recommends;
	private int maxWidth;
	private int widthSoFar = 0;
	private Context context;
	private LinearLayout layoutRow;

	public void setOnItemClickListener(onItemClickListener l) {
		this.listener = l;
	}

	public RangableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		// Starts hidden. populate makes the view visible only when there are names, and an empty
		// populate leaves the visibility as it was.
		setVisibility(View.GONE);
	}

	public RangableView(Context context) {
		this(context, null);
	}

	public void populate() {
		// The removeAllViews override also calls init, so this resets the row state and padding
		// too.
		this.removeAllViews();
		if ((recommends == null) || (recommends.size() == 0)) {
			return;
		}
		this.setVisibility(View.VISIBLE);
		initViews(context);
	}

	public void setRecommends(List<DefaultListBean.Poi.Detail.Dish> dishes) {
		// A new list is built on each call, skipping null dishes and empty names; a null dishes
		// argument gives an empty list, so populate adds nothing.
		List<String> recommends = new ArrayList<String>();
		if (dishes != null) {
			for (DefaultListBean.Poi.Detail.Dish dish : dishes) {
				if (dish != null) {
					if (!TextUtils.isEmpty(dish.getName())) {
						recommends.add(dish.getName());
					}
				}
			}
		}
		this.recommends = recommends;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		maxWidth = dm.widthPixels;
		widthSoFar = 0;
		layoutRow = new LinearLayout(context);
		layoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutRow.setOrientation(HORIZONTAL);

		int padding = getResources().getDimensionPixelSize(R.dimen.module_padding);
		// The usable width is the full screen width minus the left padding only; this view's own
		// measured width is not used. Padding is applied on the left and as half on the bottom.
		maxWidth = maxWidth - padding;
		setPadding(padding, 0, 0, padding / 2);
	}

	public void addView(View child, boolean isLast) {
		// Measured with an unspecified spec so the child reports its natural width, including its
		// right padding.
		child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		widthSoFar += child.getMeasuredWidth();
		// Example: with maxWidth 1000 and children 400, 400 and 300 wide, the third gives 1100 >=
		// 1000, so the filled row is attached and a new row starts with widthSoFar 300. If the
		// first child alone reaches maxWidth, the still-empty first row is attached before it.
		if (widthSoFar >= maxWidth) {
			addView(layoutRow);
			layoutRow = new LinearLayout(context);
			layoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layoutRow.setOrientation(HORIZONTAL);
			layoutRow.addView(child);
			widthSoFar = child.getMeasuredWidth();
		} else {
			layoutRow.addView(child);
		}
		if (isLast) {
			// Only this flush attaches the final row; children added without a final isLast true
			// are never attached.
			addViewFinish();
		}
	}

	public void addViewFinish() {
		addView(layoutRow);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Runs after super so a fresh empty row and a zero width are ready for the next fill.
		init(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		init(context);
		// All names except the last go through the non-final path; the last name is then added
		// with isLast true. recommends must be non-empty here, which populate checks.
		for (int i = 0; i < recommends.size() - 1; i++) {
			final TextView textView = getTextView(context, recommends.get(i));
			addView(textView, false);
			registerListener(textView, i);
		}
		final TextView textView = getTextView(context, recommends.get(recommends.size() - 1));
		addView(textView, true);
		registerListener(textView, recommends.size() - 1);
	}

	private TextView getTextView(Context context, String string) {
		TextView textView = new TextView(context);
		Resources resources = context.getResources();
		// Half the line spacing goes above and below each name. The right padding is the gap
		// between items and is counted in the width used for wrapping.
		int lineSpacing = getResources().getDimensionPixelSize(R.dimen.detail_dish_text_line_spacing) / 2;
		textView.setPadding(0, lineSpacing, getResources().getDimensionPixelSize(R.dimen.detail_dish_texts_spacing), lineSpacing);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.icon_text_size));
		textView.setText(string);
		textView.setTextColor(resources.getColor(R.color.detail_address_color));
		textView.setBackgroundDrawable(resources.getDrawable(R.drawable.setting_selector));
		return textView;
	}

	private void registerListener(View view, final int position) {
		// Copied into a final local, so a later setOnItemClickListener call does not reach
		// children already built.
		final onItemClickListener listener = this.listener;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(view, position);
				}
			}
		});
	}

	public static interface onItemClickListener {

		public void onItemClick(View view, int position);
	}
}
