/*
 * Detail-page module that shows a POI's business hours under a fixed title. shouldAddModule
 * decides whether the module appears and copies the hours into the detail's shop-inform field.
 * getModuleData returns that detail for TextInfoView to display.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class BusinessTime extends DetailModule {

    private static String BUSINESS_HOUR = "营业时间";

    public BusinessTime(DefaultListBean.Poi poi) {
        super(BUSINESS_HOUR, poi);
    }

    @Override
    public boolean shouldAddModule() {
        // Needs a non-null POI, a non-null detail and non-empty business time. As a side effect it
        // writes the business time into shopInform on the shared detail object, and this is
        // repeated on every call.
        if (data == null) {
            return false;
        }

        DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
        if (poi.getDetail() == null) {
            return false;
        }

        DefaultListBean.Poi.Detail detail = poi.getDetail();
        if (TextUtils.isEmpty(detail.getBusiness_time())) {
            return false;
        }

        detail.setShopInform(detail.getBusiness_time());

        return true;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem abstractDataItem, Context context) {
        // The cast needs the item to be a Poi.Detail, such as the one getModuleData returns.
        return new TextInfoView((DefaultListBean.Poi.Detail) abstractDataItem, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(BUSINESS_HOUR, context);
    }

    @Override
    public String getModuleName() {
        return BUSINESS_HOUR;
    }

    @Override
    public Object getModuleData() {
        // Calls shouldAddModule again, so shopInform is refreshed before the detail is returned;
        // otherwise it returns null.
        if (shouldAddModule()) {
            return ((DefaultListBean.Poi)data).getDetail();
        }
        return null;
    }
}
