/*
 * Builds a detail-list item that lists up to five other parking records from the POI's
 * parkingItems lying within BaseDist of the record at parkingIndex. getViewExtras runs the
 * distance filter once. It captures the matching rows in a single ViewExtra, whose update binds
 * them to the layout's ListView through ParkingHistoryAdapter. Each row is a plain TextView built
 * in code, and each row keeps the position of its record in the full parkingItems list.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ParkingHistoryViewItem extends AbstactListViewItem {
	/**
	 * Threshold compared with the result of MapUtil.calDistance; it is public, static and mutable,
	 * so changing it affects every later getViewExtras call on any instance.
	 */
	public static float BaseDist = 100;
	private DefaultListBean.Poi poi;
	private Context context;

	public ParkingHistoryViewItem(DefaultListBean.Poi poi, Context context) {
		super(context);
		this.context = context;
		this.poi = poi;
		setViewParams();
	}

	@Override
	public int getLayoutId() {
		return R.layout.common_listview;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> results = new ArrayList<ViewExtra>();
		final List<ParkingHistoryItem> items = new ArrayList<ParkingHistoryItem>();
		try {
			// The record at parkingIndex is the reference point. A null list or an out-of-range
			// parkingIndex throws here and is caught below, which leaves items empty so the list
			// shows no rows.
			FavoritesItem curItem = poi.parkingItems.get(poi.parkingIndex);
			int count = 0;
			// The record at parkingIndex is skipped and the scan stops after five matches.
			// Example: with 8 records, parkingIndex 2 and records 0, 3, 4, 5, 6, 7 all near, rows
			// come from 0, 3, 4, 5 and 6, and 7 is left out.
			for (int i = 0; i < poi.parkingItems.size() && count < 5; i++) {
				if (i != poi.parkingIndex) {
					FavoritesItem favoritesItem = poi.parkingItems.get(i);
					// Both points are built with y as latitude and x as longitude, the same order
					// RoutineRequest uses for poiInfo.
					double dist = MapUtil.calDistance(new LatLng(curItem.poiInfo.y, curItem.poiInfo.x),
							new LatLng(favoritesItem.poiInfo.y, favoritesItem.poiInfo.x));
					if (dist < BaseDist) {
						ParkingHistoryItem item = new ParkingHistoryItem();
						item.title = String.format("%s : %s", "停车时间", favoritesItem.poiDate);
						// index is the position in poi.parkingItems, not in the filtered list, so
						// the click handler can fetch the record directly.
						item.index = i;
						items.add(item);
						count++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// items is final and already filled when update runs; each update builds a fresh adapter
		// over that same list.
		ViewExtra historyExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				// The view registered under detail_listView01 must be a ListView, or this cast
				// throws.
				ListView listView = (ListView) view;
				if (listView != null) {
					ParkingHistoryAdapter adapter = new ParkingHistoryAdapter();
					adapter.setItems(items);
					listView.setAdapter(adapter);
				}
			}
		};
		historyExtra.setResId(R.id.detail_listView01).setVisible(true);
		results.add(historyExtra);
		return results;
	}

	@Override
	public int getViewType() {
		return 19;
	}

	@Override
	public boolean uniqueInContext() {
		return false;
	}

	public class ParkingHistoryItem {
		public String title;
		public int index;
	}

	public class ParkingHistoryAdapter extends BaseListAdapter<ParkingHistoryItem> {
		/**
		 * 重写父类方法，获取ListView中对应于position所在的数据
		 * 
		 * @param position
		 *            listview中某一位置的View
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取当前position对应的数据
			final ParkingHistoryItem historyItem = getItem(position);
			// convertView is never reused; a new TextView is created on every call, and at most
			// five rows exist.
			final TextView textView = new TextView(parent.getContext());
			textView.setText(historyItem.title);
			textView.setTextColor(parent.getResources().getColor(R.color.normal_text));
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(DisplayUtils.toPixel(15), DisplayUtils.toPixel(4), 0, DisplayUtils.toPixel(1));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// Rows inside a ListView need AbsListView.LayoutParams; the height is fixed at
			// DisplayUtils.toPixel(44).
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(44)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The stored index is checked against the current list size, since the
						// list may have changed after the rows were built.
						if (poi.parkingItems != null && historyItem.index < poi.parkingItems.size()) {
							FavoritesItem favoritesItem = poi.parkingItems.get(historyItem.index);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return textView;
		}
	}
}
