/*
 * Detail module that shows a POI's highlight strings as one text block under a title.
 * shouldAddModule both checks and prepares the data: it joins the non-empty highlights into the
 * detail's shop inform text. TextInfoView then receives that text through the Detail returned by
 * getModuleData.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Highlight extends DetailModule {
    private static String SCENE_HIGHLIGHT = "亮点";
    
    public Highlight(DefaultListBean.Poi poi)
    {
        super(SCENE_HIGHLIGHT, poi);
    }
    
    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        
        DefaultListBean.Poi detail = (DefaultListBean.Poi) data;
        if (detail.getDetail() == null) {
            return false;
        }
        
        DefaultListBean.Poi.Detail info = detail.getDetail();
        if (info.getHighlight_list()== null || info.getHighlight_list().isEmpty()) {
            return false;
        }
        
        // Example: highlights "a", an empty entry and "b" build "a", newline, "b", newline. Empty
        // entries are skipped, and a list with no non-empty entries returns false.
        String inform = "";
        for (String str:info.getHighlight_list()) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            inform = inform + str + "\n";
        }
        
        if (TextUtils.isEmpty(inform)) {
            return false;
        }
       
        info.setShopInform(inform.substring(0, inform.length() - 1));    // 去除末尾换行符
        return true;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data,
            Context context) {
        return new TextInfoView((DefaultListBean.Poi.Detail)data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(SCENE_HIGHLIGHT, context);
    }

    @Override
    public String getModuleName() {
        return SCENE_HIGHLIGHT;
    }

    @Override
    public Object getModuleData() {
        // Calling shouldAddModule again rebuilds and overwrites the shop inform text from the same
        // list, so repeated calls give the same result.
        if (shouldAddModule()) {
            return ((DefaultListBean.Poi) data).getDetail();
        } else {
            return null;
        }
    }
}
