/*
 * Row holder for residential community POIs, built on the base POI holder. It shows the latest
 * resale price with a unit string from resources, plus the category text. It passes 0 to
 * fixTitleMaxWidth because it shows no badge icons, then loads the image with a scene placeholder.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class CommunityPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    private TextView communityPrice;
    private TextView communityType;
    private String community_price_unit;
    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        communityPrice = (TextView) convertView.findViewById(R.id.community_price);
        communityType = (TextView) convertView.findViewById(R.id.community_type);
        // The unit string is read from resources each time a row view is bound.
        community_price_unit = convertView.getResources().getString(R.string.detail_house_price);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng startPoint, int selectedPosition, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener listClickListen, OnBuslineClickListener onBuslineClickListener) {
        super.bindData(poiInfo, startPoint, selectedPosition, mapListIndexInfo, listClickListen, onBuslineClickListener);
        // The price is shown only when detail and esf exist and the latest price is non-zero. For
        // example, a price of 52000 gives "52000" followed by the unit.
        if (poiInfo.detail != null && poiInfo.detail.esf != null
                && poiInfo.detail.esf.getLatestPrice() != 0) {
            String str = String.format("%s%s", String.valueOf(poiInfo.detail.esf.getLatestPrice()), community_price_unit);
            communityPrice.setText(str);
            communityPrice.setVisibility(View.VISIBLE);
        } else {
            communityPrice.setVisibility(View.GONE);
        }
        // Set even when the category is empty; this view's visibility is never changed here.
        communityType.setText(poiInfo.cat_new_name);
        super.fixTitleMaxWidth(0);
        super.displayImageIfNeeded(poiInfo, R.drawable.scene_default);
    }
}
