/*
 * Second-level filter column: each row shows a FilterItem name from the filter_second_level_item
 * layout, and the row at selectIndex gets the highlight text color. selectIndex starts at 0, so
 * the first row looks selected until setSelectIndex is called.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterItem;

public class FilterSecondLevelAdapter extends BaseListAdapter<FilterItem> {

	private int selectIndex;

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(parent, getItem(position), position);
	}

	private TextView getItemView(ViewGroup parent, FilterItem item, int index) {
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		// A fresh view is inflated for every row; convertView is not reused.
		TextView converView = (TextView) mInflater.inflate(
				R.layout.filter_second_level_item, parent, false);
		converView.setText(item.name);
		converView.setTextColor(index == selectIndex ? 0xff3f8af8 : 0xff333333);
		return converView;
	}
}
