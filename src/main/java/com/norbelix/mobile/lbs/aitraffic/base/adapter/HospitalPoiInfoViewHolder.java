/*
 * Fills a hospital row: after the base class fills the shared fields, bindData shows the category
 * from cat_new_name and the level text from detail.level, and hides the icon bound to coupon_icon.
 * The row image falls back to general_default.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 医院类型与等级设置
 */
public class HospitalPoiInfoViewHolder extends PoiInfoBaseViewHolder {
	TextView type;

	TextView level;

	ImageView huiicon;

	public final static String TYPE_FOOD = "12";

	@Override
	public void bindView(View view) {
		super.bindView(view);

		type = (TextView) view.findViewById(R.id.poi_type);
		level = (TextView) view.findViewById(R.id.poi_level);
		huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
	}

	@Override
	public void bindData(SearchResult.PoiInfo poiInfo, LatLng geoCode, int position, MapListIndexInfo indexInfo,
			AdapterView.OnItemClickListener mOnItemClickListener,
			PoiInfoBaseViewHolder.OnBuslineClickListener mOnBuslineClickListener) {
		super.bindData(poiInfo, geoCode, position, indexInfo, mOnItemClickListener, mOnBuslineClickListener);
		// Hidden before the detail check, so the icon is off for every hospital row.
		huiicon.setVisibility(View.GONE);
		if (poiInfo.detail != null) {
			String typeStr = null;

			// The category "医院(人)" is shown as "医院"; any other non-empty category is shown
			// unchanged, and an empty one hides the type view.
			if("医院(人)".equals(poiInfo.cat_new_name)){
				typeStr = "医院";
			} else if (!android.text.TextUtils.isEmpty(poiInfo.cat_new_name)) {
				typeStr = poiInfo.cat_new_name;
			}

			if (!android.text.TextUtils.isEmpty(typeStr)) {
				type.setVisibility(View.VISIBLE);
				type.setText(typeStr);
			} else {
				type.setVisibility(View.GONE);
			}

			String levelStr = poiInfo.detail.level;

			if (!android.text.TextUtils.isEmpty(levelStr)) {
				level.setVisibility(View.VISIBLE);
				level.setText(levelStr);
			} else {
				level.setVisibility(View.GONE);
			}

		} else {
			// Without detail both type and level are hidden, whatever cat_new_name holds.
			type.setVisibility(View.GONE);
			level.setVisibility(View.GONE);
		}
		super.displayImageIfNeeded(poiInfo, R.drawable.general_default);
	}

}
