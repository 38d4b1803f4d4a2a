/*
 * Adds detail modules for a house poi to the inherited detailModules list. Each override appends
 * one module built from the poi, so the module order follows the order in which the caller invokes
 * these methods. addNormalTitle adds a CateringTitle module, and addShopInfo adds a ShopInfo
 * module.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.HousePriceModule;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class HouseDetailSource extends AbstractDetailSource {


    @Override
    public void addHousePrice(DefaultListBean.Poi poi) {
        detailModules.add(new HousePriceModule(poi));
    }

    @Override
    public void addCommunityInfo(DefaultListBean.Poi poi) {
        detailModules.add(new CommunityInfo(poi));
    }

    @Override
    public void addCommunityService(DefaultListBean.Poi poi) {
        detailModules.add(new CommunityService(poi));
    }

    @Override
    public void addNormalTitle(DefaultListBean.Poi poi) {
        detailModules.add(new CateringTitle(poi));
    }

    @Override
    public void addDish(DefaultListBean.Poi poi) {
        detailModules.add(new Dish(poi));
    }

    @Override
    public void addShopInfo(DefaultListBean.Poi poi) {
        this.detailModules.add(new ShopInfo(poi));
    }
}
