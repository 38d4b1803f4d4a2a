/*
 * A route history entry whose equals decides whether two routes match, comparing qidian, zhongdian
 * and, when either type is 2, passPoiInfo.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;

public class RoutineHistoryItem {
	public SearchResult.PoiInfo qidian;
	public SearchResult.PoiInfo zhongdian;
	public ArrayList<SearchResult.PoiInfo> passPoiInfo = new ArrayList<SearchResult.PoiInfo>(); //途径点
	public int type = 0;
	public String time;

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof RoutineHistoryItem))
			return false;
		RoutineHistoryItem history = (RoutineHistoryItem) object;
		boolean flag_start;
		boolean flag_end;
		boolean flag_through = true;

		// Two points both named "地图选点" would always match by name, so they are compared by exact
		// coordinates instead; any other pair is compared by name alone.
		if (qidian.name.equals("地图选点") && history.qidian.name.equals("地图选点")) {
			flag_start = (qidian.x == history.qidian.x) & (qidian.y == history.qidian.y);
		} else {
			flag_start = qidian.name.equals(history.qidian.name);
		}

		if (zhongdian.name.equals("地图选点") && history.zhongdian.name.equals("地图选点")) {
			flag_end = (zhongdian.x == history.zhongdian.x) & (zhongdian.y == history.zhongdian.y);
		} else {
			flag_end = zhongdian.name.equals(history.zhongdian.name);
		}

		for(int i = 0; i< passPoiInfo.size(); i++){
			LogUtils.d("fragment passPoiInfo name = " + passPoiInfo.get(i).name + " type = " + type);
		}

		//任一方类型为2时比较途径点
		if (type == 2 || history.type == 2) {
			// Passing points match only when both types are 2, the counts agree and the names
			// agree in order. For example, type 2 against type 1 always gives false.
			if (passPoiInfo.size() == history.passPoiInfo.size() && !((type == 2 && history.type != 2) || (type != 2 && history.type == 2))) {
				for (int i = 0; i < passPoiInfo.size(); i++) {
					if (!TextUtils.equals(passPoiInfo.get(i).name, history.passPoiInfo.get(i).name)) {
						flag_through = false;
						break;
					}
				}

			} else {
				flag_through = false;
			}
		}
		// All three flags must hold for the routes to be equal.
		boolean b = flag_start & flag_end & flag_through;
		LogUtils.d("fragment return value = " + b);
		return b;
	}
}
