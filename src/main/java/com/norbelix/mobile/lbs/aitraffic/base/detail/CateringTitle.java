/*
 * Title module for catering and cinema POIs whose content view is a DefaultTitleView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailTitleModule;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

/**
 * 处理美食的各种类型下的共同代码
 *
 */
public class CateringTitle extends DetailTitleModule {

    public CateringTitle(DefaultListBean.Poi poi) {
        super(poi);
    }

    /**
     * The item is cast to DefaultListBean.Poi, so passing any other AbstractDataItem subtype
     * throws ClassCastException.
     */
    @Override
    public AbstactListViewItem createContentView(AbstractDataItem poi, Context context) {
        return new DefaultTitleView((DefaultListBean.Poi) poi, context);
    }


}
