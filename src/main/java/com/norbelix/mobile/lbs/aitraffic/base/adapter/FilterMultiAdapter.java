/*
 * Multi-choice filter list: each row shows the item's optional icon, its name and a check image
 * read from the checks map, which is keyed by row position. The map is held by reference, so a
 * caller that passes it to setChecks and then changes entries sees them on the next redraw.
 * getChecks returns null until setChecks or the first getView has run.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterItem;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;

import java.util.HashMap;

/**
 * 多选配置adapter
 */
public class FilterMultiAdapter extends BaseListAdapter<FilterItem> {
	/**
	 * Maps row position to checked state; a missing key counts as unchecked, and only true draws
	 * the checked image.
	 */
	private HashMap<Integer, Boolean> checks;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterItem item = getItem(position);
		if (checks == null) {
			// Created on first use so getView works even if setChecks was never called.
			checks = new HashMap<>();
		}
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call; convertView is not reused.
		convertView = mInflater.inflate(
				R.layout.filter_multi_item, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.filter_icon);
		// An item with no icon name hides the icon; otherwise the id from MapUtil.getLocalResId is
		// set as the image resource.
		if (TextUtils.isEmpty(item.icon)) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(MapUtil.getLocalResId(item.icon));
		}
		((TextView) convertView.findViewById(R.id.filter_item_name))
				.setText(item.name);
		ImageView check = (ImageView) convertView
				.findViewById(R.id.filter_check);
		Boolean isChecked = checks.get(position);

		if (isChecked == null) {
			isChecked = false;
		}

		check.setImageResource(isChecked ? R.drawable.filter_muti_check
				: R.drawable.filter_muti_uncheck);
		return convertView;
	}

	public HashMap<Integer, Boolean> getChecks() {
		return checks;
	}

	public void setChecks(HashMap<Integer, Boolean> checks) {
		this.checks = checks;
	}
}
