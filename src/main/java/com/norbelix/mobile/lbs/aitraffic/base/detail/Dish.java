/*
 * Detail module for a food POI's recommended dishes, rendered as one DishViewItem under a titled
 * header. It shows only when the POI has a detail in the food category with a non-empty dish list.
 * The same constant serves as both title text and module name.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Dish extends DetailModule {
    private static String DISH_MODULE = "推荐菜";
    
    public Dish(DefaultListBean.Poi poi)
    {
        super(DISH_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        
        DefaultListBean.Poi detail = (DefaultListBean.Poi) data;
        if (detail.getDetail() == null || !detail.isFoodCat()) {
            return false;
        }
        
        if (detail.getDetail().getDishes() == null
                || detail.getDetail().getDishes().isEmpty()) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data,
            Context context) {
        return new DishViewItem((DefaultListBean.Poi.Detail)data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(DISH_MODULE, context);
    }

    @Override
    public String getModuleName() {
        return DISH_MODULE;
    }

    @Override
    public Object getModuleData() {
        // Returns the Poi's Detail rather than the Poi, which createContentView casts back to
        // Detail; the shouldAddModule check repeats on every call.
        if (shouldAddModule()) {
            return ((DefaultListBean.Poi) data).getDetail();
        } else {
            return null;
        }
    }
}
