/*
 * Defines a detail-page section that is always added and has no data of its own. Its only content
 * is a title view that links to a fixed app-scheme URI and carries the Poi.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public  class Zhoubian extends DetailModule {
	public static String TITLE="查找周边";
	
	public Zhoubian(DefaultListBean.Poi bean) {
		super(TITLE,bean);
	}


	@Override
	public boolean shouldAddModule() {
		return true;
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		DefaultListBean.Poi poi=(DefaultListBean.Poi) data;
		// The format call only joins the scheme prefix and the path into one constant string.
		String url = String.format("%s%s", "360map://","zhoubian");
		return  new ModuleTitleView(TITLE,url,poi,true,context);
	}

	@Override
	public String getModuleName() {
		return TITLE;
	}


	@Override
	public Object getModuleData() {
		return null;
	}
}
