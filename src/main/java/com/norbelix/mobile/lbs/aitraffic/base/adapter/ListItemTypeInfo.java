/*
 * Lists the kinds of POI list row, ties each kind to a layout resource, and maps search data to a
 * kind and a kind to a view holder. getTypeInfo picks the kind from the parking alias, the
 * community category name, the POI category string or the busline list, and falls back to
 * TYPE_GENERAL. getLayoutId and getViewHolder then supply the matching layout and a new holder.
 * Several kinds share the feast or hospital layout, so each holder's bindView must find its view
 * ids in the layout paired with its kind.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;

public enum ListItemTypeInfo {
    // *************** 公交
    TYPE_BUSLINE(R.layout.poi_info_panel_in_slide_list_busline),
    //************* 停车
    TYPE_PARKING(R.layout.poi_info_panel_in_slide_list_parking),
    // ************* 通用型搜索
    TYPE_GENERAL(R.layout.poi_info_panel_in_slide_list_common),
    // ************* 美食
    TYPE_FOOD(R.layout.poi_info_panel_in_slide_list_feast),
    // ************* 酒店
    TYPE_HOTEL(R.layout.poi_info_panel_in_slide_list_hotel),
    // ************* 景点
    TYPE_SCENEARY(R.layout.poi_info_panel_in_slide_list_scenery),
    //************** 休闲
    TYPE_LEISURE(R.layout.poi_info_panel_in_slide_list_feast),
    //************** 电影院
    TYPE_CENIMA(R.layout.poi_info_panel_in_slide_list_feast),
    //************** 医院
    TYPE_HOSPITAL(R.layout.poi_info_panel_in_slide_list_hospital),
    //************** 加油站
    TYPE_GAS(R.layout.poi_info_panel_in_slide_list_hospital),
    //************** 文化
    TYPE_CULTURE(R.layout.poi_info_panel_in_slide_list_feast),
    //************** 商场
    TYPE_MALL(R.layout.poi_info_panel_in_slide_list_feast),
    //************** 农贸市场
    TYPE_MARKET(R.layout.poi_info_panel_in_slide_list_feast),
    //*********** 小区搜索
    TYPE_COMMUNITY(R.layout.poi_info_panel_in_slide_list_community);

    /**
     * Layout resource for this kind's row, read through getLayoutId.
     */
    private int layoutId;

    ListItemTypeInfo(int resourceId) {
        layoutId = resourceId;
    }


    /**
     * A null info gives TYPE_GENERAL. The parking alias is checked before the POI itself, so a
     * parking entry wins over whatever its category says.
     */
    public static ListItemTypeInfo getTypeInfo(SingleAndDetailInfo info) {

        ListItemTypeInfo result = ListItemTypeInfo.TYPE_GENERAL;
        if (info != null) {
            if (TextUtils.equals(info.poiAlias, "停车地点")) {
                result = ListItemTypeInfo.TYPE_PARKING;
            } else {
                result = getTypeInfo(info.poiInfo);
            }
        }
        return result;
    }


    /**
     * Category-to-kind table, filled by the first getTypeInfo call that reaches it and reused
     * afterwards.
     */
    private static HashMap<String, ListItemTypeInfo> typeMaps = null;

    public static ListItemTypeInfo getTypeInfo(SearchResult.PoiInfo poi) {

        ListItemTypeInfo result = ListItemTypeInfo.TYPE_GENERAL;


        // Category lookup needs a non-empty category and a detail; otherwise only a non-empty
        // busline list can select TYPE_BUSLINE. A POI with a category and a detail but no matching
        // key ends as TYPE_GENERAL, even when it has buslines.
        if (poi != null && !TextUtils.isEmpty(poi.category) && poi.detail != null) {

            // The community name is tested before the table, so it overrides any category.
            if ("小区/楼盘/住宅区".equals(poi.cat_new_name)) {
                return TYPE_COMMUNITY;
            }

            if (typeMaps == null) {
                typeMaps = new HashMap<String, ListItemTypeInfo>();

                typeMaps.put("catering", TYPE_FOOD);
                typeMaps.put("leisure", TYPE_LEISURE);
                typeMaps.put("hotel", TYPE_HOTEL);
                typeMaps.put("spot", TYPE_SCENEARY);
                typeMaps.put("cinema", TYPE_CENIMA);
                typeMaps.put("hospital", TYPE_HOSPITAL);
                typeMaps.put("gas", TYPE_GAS);
                typeMaps.put("culture", TYPE_CULTURE);
                typeMaps.put("mall", TYPE_MALL);
                typeMaps.put("market", TYPE_MARKET);
                typeMaps.put("busstop", TYPE_BUSLINE);
            }
            // Example: category "hotel" gives TYPE_HOTEL. An unknown string such as "bank" gets
            // null from the map and falls through to TYPE_GENERAL.
            ListItemTypeInfo ty = typeMaps.get(poi.category);
            if (ty != null) {
                return ty;
            }
        } else if (poi != null && poi.busline != null && poi.busline.size() > 0) {
            return TYPE_BUSLINE;
        }


        return result;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * PoiInfoViewHolder，与正常布局类型对应
     */
    public PoiInfoBaseViewHolder getViewHolder() {
        // Dispatch compares ordinals, and each call builds a fresh holder. TYPE_FOOD, TYPE_CULTURE
        // and TYPE_MALL share FeastPoiInfoViewHolder. TYPE_BUSLINE and TYPE_GENERAL match no
        // branch, so both get GeneralPoiInfoViewHolder.
        if (this.ordinal() == TYPE_FOOD.ordinal()) {
            return new FeastPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_LEISURE.ordinal()) {
            return new LeisurePoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_CENIMA.ordinal()) {
            return new CenemaPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_HOSPITAL.ordinal()) {
            return new HospitalPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_HOTEL.ordinal()) {
            return new HotelPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_GAS.ordinal()) {
            return new GasPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_CULTURE.ordinal()) {
            return new FeastPoiInfoViewHolder();
        }else if (this.ordinal() == TYPE_MALL.ordinal()) {
            return new FeastPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_MARKET.ordinal()) {
            return new MarketPoiInfoViewHolder();
        }else if (this.ordinal() == TYPE_SCENEARY.ordinal()) {
            return new SceneryPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_COMMUNITY.ordinal()) {
            return new CommunityPoiInfoViewHolder();
        } else if (this.ordinal() == TYPE_PARKING.ordinal()) {
            return new ParkingPoiInfoViewHolder();
        }

        return new GeneralPoiInfoViewHolder();
    }
}
