/*
 * Detail module for the community introduction. shouldAddModule parses the poi and keeps the
 * result, and the module is added only when at least one field survived. createContentView renders
 * that stored result, so shouldAddModule must run before createContentView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class CommunityInfo extends DetailModule {
    private static final String MODULE_NAME = "小区简介";
    private DefaultListBean.Poi poi;
    private CommunityInfoParser.ServiceInfos serviceInfo;

    public CommunityInfo(AbstractDataItem data) {
        super(MODULE_NAME, data);
        // The cast here is unconditional, so data that is not a Poi throws ClassCastException; the
        // other constructor stores null instead.
        poi = (DefaultListBean.Poi) data;
    }

    public CommunityInfo(String name, AbstractDataItem data) {
        super(name, data);
        // When poi is null, parse returns null and shouldAddModule reports false.
        poi = data instanceof DefaultListBean.Poi ? (DefaultListBean.Poi) data : null;
    }

    @Override
    public boolean shouldAddModule() {
        serviceInfo = new CommunityInfoParser().parse(poi);
        if (serviceInfo == null || serviceInfo.extras.size() == 0)
            return false;
        return true;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        // The title always uses MODULE_NAME, even when the module was built with a different name.
        return new ModuleTitleView(MODULE_NAME, context);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new CommunityInfoItemView(serviceInfo, context);
    }

    @Override
    public Object getModuleData() {
        return data;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
