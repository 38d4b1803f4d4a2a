/*
 * Defines the contract each detail-page section follows: a gate that decides whether it appears,
 * optional title and content views, a name, and the data to render. The constructor stores the
 * name and the data item that subclasses read. The content view and saveContextInfo do nothing by
 * default.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;

public abstract class DetailModule {

	/**
	 * BuslineInfo reassigns this after construction, but none of the getModuleName implementations
	 * shown read this field.
	 */
	protected String moduleName;
	protected AbstractDataItem data;
	
	public abstract boolean shouldAddModule();
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return null;
	}
	public abstract AbstactListViewItem createTitleView(Context context);
	
	public void saveContextInfo(Object item1,Object item2){
		
	}
	public abstract String getModuleName();
	
	public DetailModule(String name,AbstractDataItem data) {
		this.moduleName = name;
		this.data = data;
	}
	public abstract Object getModuleData();
}
