/*
 * Adds a module whose title row shows the parking time of the selected parking entry.
 * createTitleView reads the poi's parkingItems at parkingIndex, formats that entry's poiDate into
 * the title, and hands the poi and the title to ParkingTimeModule.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class ParkingInfoModule extends  DetailModule {
    private final static String MODULE_NAME = "下车模块";

    private String title;

    public ParkingInfoModule(AbstractDataItem data) {
        super(MODULE_NAME,data);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        DefaultListBean.Poi data = (DefaultListBean.Poi) this.data;
        // data must be a Poi whose parkingIndex lies inside parkingItems, or this throws. The
        // title is the label, a spaced colon, then poiDate.
        title = String.format("%s : %s","停车时间",data.parkingItems.get(data.parkingIndex).poiDate);
        return new ParkingTimeModule(data,title,context);
    }

    @Override
    public Object getModuleData() {
        return data;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return null;
    }

    @Override
    public boolean shouldAddModule() {
        // The module is added in every case, with no check on the data.
        return true;
    }
}
