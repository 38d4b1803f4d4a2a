/*
 * Stateless helpers for place results: turn a flat coordinate array into points and a bounding
 * box, measure a row's natural height, and copy a list child into a place record.
 */
package com.norbelix.mobile.lbs.aitraffic.base.handler;

import android.view.View;
import android.view.View.MeasureSpec;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;

public class PoiInfoHandler {
	/**
	 * Each even index is held in x and paired with the next value, so {1,2,3,4,5} gives
	 * (1,2),(3,4) and drops the 5; null input gives an empty list.
	 */
	public ArrayList<LatLng> getAoiPoints (PoiInfo data) {
		ArrayList<LatLng> lats = new ArrayList<>();
		double x = 0;
		if (null != data && null != data.shape) {
			for (int i = 0; i < data.shape.length; i++) {
				if (i % 2 == 0) {
					x = data.shape[i];
				} else {
					lats.add(new LatLng(x, data.shape[i]));
				}
			}
		}
		return lats;
	}

	public LatLngBounds getAoiBound (PoiInfo data) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		ArrayList<LatLng> points = getAoiPoints(data);
		// No points yields null rather than an empty bounds.
		if (null == points || 0 == points.size()) return null;
		for (LatLng ll : points) {
			builder.include(ll);
		}
		return builder.build();
	}

	public int getSingleItemMeasureHeight (View item) {
		// Width may grow up to the screen width while height is unconstrained, giving the wrapped
		// height.
		item.measure(
				MeasureSpec.makeMeasureSpec(
						DisplayUtils.screenWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec
						.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	public PoiInfo convertDetailChilren (DefaultListBean.Poi.Children data) {
		PoiInfo poiInfo = new PoiInfo();
		poiInfo.pid = data.pguid;
		poiInfo.name = data.name;
		poiInfo.address = data.address;
		poiInfo.x = data.x;
		poiInfo.y = data.y;
		return poiInfo;
	}
}
