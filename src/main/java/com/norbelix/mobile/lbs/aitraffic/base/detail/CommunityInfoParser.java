/*
 * Turns a poi's detail into labeled community facts. Seven fixed labels are paired by index with
 * seven detail fields. A pair is kept only when its value is not empty, not "null" in any letter
 * case, and not "0".
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;

public class CommunityInfoParser {

    private static final String EXTRA = "%s："+"%s";

    public ServiceInfos parse(DefaultListBean.Poi poi){
        // A null poi or detail gives null; otherwise the result is non-null, but its extras may be
        // empty.
        if(poi == null || poi.getDetail() == null)
            return null;
        DefaultListBean.Poi.Detail detailInfo = poi.getDetail();
        // The two arrays must keep the same length and order, because titleArray[i] labels
        // contentArray[i].
        String[] titleArray = new String[]{"建筑年代","产权年限","容积率","建筑类型","楼栋总数","房屋总数","停车位"};
        String[] contentArray = new String[]{detailInfo.build_year,detailInfo.property,detailInfo.plot_ratio
                ,detailInfo.building_type,detailInfo.building_count,detailInfo.room_count,detailInfo.park_count};
        return buildServiceInfo(titleArray,contentArray);
    }

    private ServiceInfos buildServiceInfo(String[] titleArray, String[] contentArray) {
        ServiceInfos serviceInfos = new ServiceInfos();
        for(int i = 0 ;i < contentArray.length ; i++){
            String content = contentArray[i];
            // For example, a park_count of "0" or "NULL" is skipped, so a real zero count is never
            // shown.
            if(TextUtils.isEmpty(content) || "null".equalsIgnoreCase(content) || "0".equalsIgnoreCase(content))
                continue;
            String title = titleArray[i];
            CommunityInfoItem infoItem = new CommunityInfoItem(title,content);
            serviceInfos.extras.add(infoItem);
        }
        return serviceInfos;
    }

    public static class ServiceInfos {
        public ArrayList<CommunityInfoItem> extras = new ArrayList<>();
    }

    public static class CommunityInfoItem {
        public String title;
        public String content;

        public CommunityInfoItem(String key,String value){
            this.title = key;
            this.content = value;
        }

    }

}
