/*
 * Builds the module list for catering POIs by overriding AbstractDetailSource hooks, so the title,
 * dish and shop-info steps each append their own module to detailModules.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

/**
 * 处理美食的不同类型间的界面
 *
 */
public class CateringDetailSource extends AbstractDetailSource {

    @Override
    public void addNormalTitle(DefaultListBean.Poi m) {
        detailModules.add(new CateringTitle(m));
    }

    @Override
    public void addDish(DefaultListBean.Poi poi) {
        detailModules.add(new Dish(poi));
    }

    @Override
    public void addShopInfo(DefaultListBean.Poi poi) {
        detailModules.add(new ShopInfo(poi));
    }
}
