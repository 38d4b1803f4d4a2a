/*
 * First-level filter column: each row shows a FilterFirstLevelBean name, and the row at
 * selectIndex gets a different background color from the rest. selectIndex starts at 0, so the
 * first row is marked until setSelectIndex is called, and only rows built afterwards show the new
 * choice.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterFirstLevelBean;

public class FilterFirstLevelAdapter extends BaseListAdapter<FilterFirstLevelBean> {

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

	private TextView getItemView(ViewGroup parent, FilterFirstLevelBean item, int index) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			// Inflates a new row on every call, ignoring convertView, using the same
			// filter_default_item layout as the single-choice adapter.
			TextView converView = (TextView) mInflater.inflate(
					R.layout.filter_default_item, parent, false);
			converView.setText(item.name);
			converView.setBackgroundColor(index == selectIndex ? 0xfff5f5f5 : 0xffffffff);
			return converView;
		}
}
