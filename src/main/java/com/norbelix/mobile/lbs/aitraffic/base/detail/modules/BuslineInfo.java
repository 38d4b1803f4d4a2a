/*
 * Adds a section listing the transit lines that stop at a place. The constructor picks the title
 * from the Poi's category and copies it into moduleName. That title is used both for the title row
 * and as the module name. The content row hands the whole Poi to a BuslineViewItem.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.BuslineViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

/**
 * 经停的公交或地铁线路
 */
public class BuslineInfo extends DetailModule {

	private static String BUSLINE_POST = "经停公交线路";
	private String title = BUSLINE_POST;
	/**
	 * The title is kept per instance, as chosen by its own constructor.
	 */
	public BuslineInfo(DefaultListBean.Poi data) {
		super(BUSLINE_POST, data);
		// The constructor dereferences data, so a null Poi throws here even though shouldAddModule
		// handles null.
		String type = data.getCat_new();
		// With an empty category, both title and moduleName keep the bus-line default.
		if(!TextUtils.isEmpty(type)){
			// 类别 182 为地铁站
			if("182".equals(type)){
				title = "经停地铁线路";
			}else {
				title = "经停公交线路";
			}
			moduleName = title;
		}
	}

	@Override
	public boolean shouldAddModule() {
		if(data == null)return false;
		// The section shows only when the Poi's line list holds at least one entry.
		return ((DefaultListBean.Poi)(data)).getBusline().size() > 0;
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return new BuslineViewItem((DefaultListBean.Poi)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(title,context);
	}

	@Override
	public String getModuleName() {
		return title;
	}

	@Override
	public Object getModuleData() {
		if(shouldAddModule() && data instanceof DefaultListBean.Poi)
			return (DefaultListBean.Poi) data;
		else {
			return null;
		}
	}
}
