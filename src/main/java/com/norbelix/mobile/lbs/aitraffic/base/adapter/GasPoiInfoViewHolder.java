/*
 * Fills a gas-station row: after the base class fills the shared fields, bindData shows the
 * category from cat_new_name, the level text from detail.level, and the icon bound to coupon_icon
 * when card_offers is non-empty. Only that icon counts toward the value passed to
 * fixTitleMaxWidth, and the row image falls back to general_default.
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
 * 加油站等级1星2星级别设置
 */
public class GasPoiInfoViewHolder extends PoiInfoBaseViewHolder {
	TextView type;

	TextView level;

	ImageView huiicon;

	public final static String TYPE_FOOD = "12";

	@Override
	public void bindView(View view) {
		// The base class binds its views first; these three lookups add the gas-station views on
		// top.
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
		int count = 0;
		// Without detail all three extra views are hidden, even when cat_new_name is set.
		if (poiInfo.detail != null) {
			String typeStr = null;
			// An empty cat_new_name leaves typeStr null, which hides the type view.
			if (!android.text.TextUtils.isEmpty(poiInfo.cat_new_name)) {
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

			if (poiInfo.detail.card_offers != null
					&& poiInfo.detail.card_offers.size() > 0) {
				huiicon.setVisibility(View.VISIBLE);
				count++;
			} else {
				huiicon.setVisibility(View.GONE);
			}
		} else {
			type.setVisibility(View.GONE);
			level.setVisibility(View.GONE);
			huiicon.setVisibility(View.GONE);
		}
		// count is 1 when the icon shows and 0 otherwise.
		super.fixTitleMaxWidth(count);
		super.displayImageIfNeeded(poiInfo, R.drawable.general_default);
	}

}
