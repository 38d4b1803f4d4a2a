/*
 * Builds cinema POI modules: the title step reuses CateringTitle and the hot-movie step appends a
 * HotMovie module to detailModules.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class CinemaDetailSource extends AbstractDetailSource {
    @Override
    public void addNormalTitle(DefaultListBean.Poi m) {
        detailModules.add(new CateringTitle(m));
    }

    @Override
    public void addHotMovie(DefaultListBean.Poi m) {
        detailModules.add(new HotMovie(m));
    }
}
