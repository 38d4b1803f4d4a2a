/*
 * Adds an ancillary-facilities list module to a POI detail page, fed from the poi's typeChildren
 * list. shouldAddModule accepts only a non-empty list, and getModuleData returns that same list or
 * null. Each entry becomes a ParkingAndExitItem under a plain ModuleTitleView titled with
 * MODULE_NAME.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ParkingAndExitItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.List;

public class ParkingAndExit extends DetailListModule {

    private final static String MODULE_NAME = "附属设施";

    public ParkingAndExit(DefaultListBean.Poi data,List<String> jsonPaths) {
        super(MODULE_NAME, data,jsonPaths);
    }

    @Override
    public boolean shouldAddModule() {
        DefaultListBean.Poi data = (DefaultListBean.Poi) this.data;
        return data.typeChildren != null && data.typeChildren.size() > 0;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(MODULE_NAME,context);
    }

    @Override
    public Object getModuleData() {
        // Repeats the null and size check, so a null or empty typeChildren yields null rather than
        // an empty list.
        if(shouldAddModule()) {
            DefaultListBean.Poi data = (DefaultListBean.Poi) this.data;
            return data.typeChildren;
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public int needExpandSize() {
        return 1;
    }

    @Override
    public int getExpandOrCollapseStyle() {
        return 1;
    }

    @Override
    public AbstactListViewItem createItemView(AbstractDataItem data, int position, Context context) {
        // The cast needs each item passed in to be a Poi.ChildrenInfo; any other type throws
        // ClassCastException.
        return new ParkingAndExitItem((DefaultListBean.Poi.ChildrenInfo) data,position,context);
    }
}
