/*
 * Shows a saved parking spot as a POI list row, adding a parking-time line to the shared row
 * binding. bindView must run first so that poiTime and the inherited views are found. bindData
 * renames the POI with its alias and binds it through the base PoiInfo overload. It then flags
 * low-confidence results in the address and labels the parking time. Finally it caps the title
 * width for slot 0 and loads the thumbnail with a scene placeholder.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class ParkingPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    public TextView poiTime;
    
    @Override
    public void bindView(View convertView) {
        poiTime = (TextView) convertView.findViewById(R.id.poi_time);
        // Set before super.bindView because initStaticContants reads this flag when it computes
        // rightPadding.
        isNormalItem = true;
        super.bindView(convertView);
    }

    @Override
    public void bindData(SingleAndDetailInfo itemData, LatLng myPoint,
            int position, MapListIndexInfo mapListIndexInfo,
            AdapterView.OnItemClickListener listener, OnBuslineClickListener listener2) {
        SearchResult.PoiInfo poiInfo = parsePoiInfo(itemData.poiInfo, itemData.poiAlias);
        bindData(poiInfo, myPoint, position, mapListIndexInfo, listener, listener2);
        
        if (address != null && itemData.result != null) {
            String desc = address.getText().toString();
            int confidence = itemData.result.getConfidence();
            // A confidence of 70 or less adds a "low accuracy" note to the address; 71 adds
            // nothing.
            if (confidence <= 70) {
                desc = desc + "  准确度 : 低";
            }
            address.setText(desc);
        }
        if (poiTime != null) {
            // String.format prints a null poiDate as "null".
            String text = String.format("%s : %s", "停车时间", itemData.poiDate);
            poiTime.setText(text);
        }
        super.fixTitleMaxWidth(0);
        super.displayImageIfNeeded(poiInfo, R.drawable.scene_default);
    }

    /**
     * With an empty alias the same object comes back. Otherwise a clone is renamed so that the
     * caller's poiInfo stays unchanged. For name "X": an alias of "停车地点" gives "停车地点(X附近)", and an
     * alias "Home" gives "Home(X)". A null-address name is replaced by the alias alone.
     */
    public SearchResult.PoiInfo parsePoiInfo(SearchResult.PoiInfo poiInfo, String alias) {
        if (!TextUtils.isEmpty(alias)) {
            SearchResult.PoiInfo newPoiInfo = (SearchResult.PoiInfo) poiInfo.clone();
            if (MapUtil.isNullAddress(poiInfo.name)) {
                newPoiInfo.name = alias;
            } else if (TextUtils.equals(alias, "停车地点")) {
                newPoiInfo.name = String.format("%s(%s附近)", alias, poiInfo.name);
            } else {
                newPoiInfo.name = String.format("%s(%s)", alias, poiInfo.name);
            }
            return newPoiInfo;
        }
        return poiInfo;
    }
    
}
