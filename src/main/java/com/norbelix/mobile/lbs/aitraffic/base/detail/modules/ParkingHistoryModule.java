package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ParkingHistoryViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class ParkingHistoryModule extends DetailModule {
    /**
     * ModuleTitleView.onClick compares row titles against this field with equals, so changing the
     * text changes which rows take the parking branch.
     */
    public static String TITLE = "附近停车记录";

    public ParkingHistoryModule(DefaultListBean.Poi poi) {
        super(TITLE, poi);
        moduleName = TITLE;
    }

    @Override
    public boolean shouldAddModule() {
        return data != null;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(context, TITLE,
                String.format("%s%s", "360map://", "parking"), true, true);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new ParkingHistoryViewItem((DefaultListBean.Poi) data,context);
    }

    @Override
    public String getModuleName() {
        return TITLE;
    }

    @Override
    public Object getModuleData() {
        // Returns the poi only when it is non-null and is a DefaultListBean.Poi; otherwise returns
        // null.
        if (shouldAddModule() && data instanceof DefaultListBean.Poi) {
            return (DefaultListBean.Poi) data;
        }
        return null;
    }

}
