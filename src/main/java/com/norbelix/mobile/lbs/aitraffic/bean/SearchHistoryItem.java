/*
 * A Parcelable search history entry with value equality on name plus the POI's name and pid.
 * hashCode is built from the same fields, so it stays consistent with equals.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.search.SearchResult;

public class SearchHistoryItem implements Parcelable {
    public static final int TYPE_ROUTINE = 1;
    public static final int TYPE_MAP_POI = 2;
    public static final int TYPE_MAP_SUG = 3;

    public String name;
    public double lon = 0.0;
    public double lat = 0.0;
    public String city = "";
    public int type; //搜索类型（routine路线查询 map地图查询）
    public SearchResult.PoiInfo poiInfo;
    public String time;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchHistoryItem)) {
            return false;
        }

        SearchHistoryItem item = (SearchHistoryItem) o;
        // If either poiInfo is null, both must be null and the names must match.
        if (poiInfo == null || item.poiInfo == null) {
            return poiInfo == item.poiInfo && TextUtils.equals(name, item.name);
        }
        return TextUtils.equals(name, item.name)
                && TextUtils.equals(poiInfo.name, item.poiInfo.name)
                && TextUtils.equals(poiInfo.pid, item.poiInfo.pid);
    }

    @Override
    public int hashCode() {
        // String.valueOf maps a null field to "null", so hashing never throws. Combining with 31
        // covers exactly the fields equals compares.
        int result = String.valueOf(name).hashCode();
        if (poiInfo != null) {
            result = 31 * result + String.valueOf(poiInfo.name).hashCode();
            result = 31 * result + String.valueOf(poiInfo.pid).hashCode();
        }
        return result;
    }

    public SearchHistoryItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only name, lon, lat and city are written, so type, poiInfo and time come back across a
        // parcel as 0 and null. The write order must match the read order in the Parcel
        // constructor.
        dest.writeString(name);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeString(city);
    }

    private SearchHistoryItem(Parcel in) {
        name = in.readString();
        lon = in.readDouble();
        lat = in.readDouble();
        city = in.readString();
    }

    public static final Creator<SearchHistoryItem> CREATOR = new Creator<SearchHistoryItem>() {
        @Override
        public SearchHistoryItem createFromParcel(Parcel in) {
            return new SearchHistoryItem(in);
        }

        @Override
        public SearchHistoryItem[] newArray(int size) {
            return new SearchHistoryItem[size];
        }
    };

    public static boolean isValidItem(SearchHistoryItem goal) {
        if (goal == null) {
            return false;
        }
        // Zero in either coordinate marks an item as invalid, e.g. lat 39.9 with lon 0.0 returns
        // false.
        if (goal.lat == 0.0 || goal.lon == 0.0) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "SearchHistoryItem{" + "name='" + name + '\'' + ", lon=" + lon
                + ", lat=" + lat + ", city='" + city + '\'' + ", type=" + type
                + ", poiInfo=" + poiInfo + ", time='" + time + '\'' + '}';
    }
}
