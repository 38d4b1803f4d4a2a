/*
 * Adds a merchant-notice list module built from the detail's map_activity entries whose type
 * equals TYPE_INFORM. When shouldAddModule finds any such entries, it stores them in infos.
 * getModuleData always calls shouldAddModule before reading that field, so the filter runs again
 * each time. Each entry becomes a PublicInfoView under a plain ModuleTitleView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.PublicInfoView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class PublicInfoList extends DetailListModule {
    public static final String TYPE_INFORM = "activity";
    public static final String BUSINESS_INFO = "商家公告";
    /**
     * Written only by shouldAddModule, and only when at least one entry matches. It keeps its
     * previous value when none match.
     */
    private List<DefaultListBean.Poi.Detail.MapActivity> infos;

    public PublicInfoList(DefaultListBean.Poi data, List<String> jsonPaths) {
        super(BUSINESS_INFO, data, jsonPaths);
    }

    @Override
    public boolean shouldAddModule() {
        if (this.data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }
        DefaultListBean.Poi.Detail datailInfo = poi.getDetail();
        if (datailInfo.getMap_activity() == null) {
            return false;
        }
        if (isListEmpty(datailInfo.getMap_activity())) {
            return false;
        }
        List<DefaultListBean.Poi.Detail.MapActivity> activities = new ArrayList();
        for (DefaultListBean.Poi.Detail.MapActivity info : datailInfo.getMap_activity()) {
            // Null entries and entries with a null type are skipped. The match is exact and
            // case-sensitive: types "activity", "Activity" and null keep only the first.
            if (info != null && info.getType() != null) {
                if (info.getType().equals(TYPE_INFORM)) {
                    activities.add(info);
                }
            }
        }
        if (activities.isEmpty()) {
            return false;
        } else {
            infos = activities;
            return true;
        }
    }

    @Override
    public AbstactListViewItem createItemView(AbstractDataItem data, int position, Context context) {
        return new PublicInfoView((DefaultListBean.Poi.Detail.MapActivity) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(BUSINESS_INFO,context);
    }

    @Override
    public Object getModuleData() {
        if (shouldAddModule()) {
            // Reached only right after the filter has found matches, so infos is current and
            // non-empty here.
            return infos;
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return BUSINESS_INFO;
    }

    @Override
    public int needExpandSize() {
        return 3;
    }
}
