/*
 * Adds a category section for a shopping place that has child places, rendered as a
 * ClassifyViewPager built from the Poi. There is no title row, and the module data is the Poi
 * itself once the gate passes.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ClassifyViewPager;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Classify extends DetailModule {

	private static String CLASSIFY_MODULE = "商场分类";
	
	public Classify(AbstractDataItem data) {
		super(CLASSIFY_MODULE, data);
	}

	@Override
	public boolean shouldAddModule() {
		if(data == null)return false;
		// The cast is unconditional, and the public child list is read directly; a null or empty
		// list hides the section.
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		return ((poi.poi_spider_children != null) && (poi.poi_spider_children.size() > 0));
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return new ClassifyViewPager((DefaultListBean.Poi)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return null;
	}

	@Override
	public String getModuleName() {
		return CLASSIFY_MODULE;
	}

	@Override
	public Object getModuleData() {
		// Returns the whole item, which is what createContentView casts to Poi.
		if(shouldAddModule()) 
			return data;
		else {
			return null;
		}
	}
}
