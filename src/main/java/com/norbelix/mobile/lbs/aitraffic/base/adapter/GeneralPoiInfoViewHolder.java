/*
 * Plain row holder that adds no views of its own: it marks itself as a normal item, lets the base
 * class bind and fill the shared fields, and falls back to general_default for the image.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 普通poi
 * 
 */
public class GeneralPoiInfoViewHolder extends PoiInfoBaseViewHolder {

	@Override
	public void bindView(View view) {
		// Set before super.bindView so the flag is already true while the base class binds the
		// views.
		super.isNormalItem = true;
		super.bindView(view);
	}

	@Override
	public void bindData(SearchResult.PoiInfo poiInfo, LatLng geoCode, int position, MapListIndexInfo indexInfo,
			AdapterView.OnItemClickListener mOnItemClickListener,
			PoiInfoBaseViewHolder.OnBuslineClickListener mOnBuslineClickListener) {
		super.bindData(poiInfo, geoCode, position, indexInfo, mOnItemClickListener, mOnBuslineClickListener);
		super.displayImageIfNeeded(poiInfo, R.drawable.general_default);
	}
}
