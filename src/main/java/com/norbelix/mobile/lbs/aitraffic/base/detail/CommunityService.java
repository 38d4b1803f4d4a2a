/*
 * Detail module for community services. shouldAddModule parses the poi into a map from category to
 * a list of entries and keeps that map. The module is added only when the map has at least one
 * category. createContentView hands that map to the view, so shouldAddModule must run first.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.HashMap;

public class CommunityService extends DetailModule {
    private static String MODULE_NAME = "小区服务";
    private DefaultListBean.Poi poi;
    private HashMap serviceInfos;

    public CommunityService(AbstractDataItem data) {
        super(MODULE_NAME, data);
        poi = (DefaultListBean.Poi) data;

    }

    public CommunityService(String name, AbstractDataItem data) {
        // This constructor leaves poi null, so parse returns null and the module is never added.
        super(name, data);
    }

    @Override
    public boolean shouldAddModule() {
        serviceInfos = new CommunityServiceParser().parse(poi);
        // size counts categories, not individual entries.
        if( serviceInfos == null || serviceInfos.size() == 0)
            return false;
        return true;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(MODULE_NAME, context);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new CommunityServiceItemView(serviceInfos,context);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        // This returns the poi; with the one-argument constructor it is the same object as data.
        return poi;
    }
}
