/*
 * Adds a house price chart section. shouldAddModule parses the Poi with HousePriceParser and
 * caches the result, which createContentView passes to a HousePriceChart, so the gate must run
 * first. The section has no title row, and its data is the raw item.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.HousePriceChart;
import com.norbelix.mobile.lbs.aitraffic.base.detail.HousePriceParser;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;

public class HousePriceModule extends DetailModule {

	public static final String MODULE_NAME ="小区二手房参考均价";
	/**
	 * Lets a caller choose the stored name, but getModuleName still returns MODULE_NAME.
	 */
	public HousePriceModule(String name, AbstractDataItem data) {
		super(name, data);
	}
	public HousePriceModule(AbstractDataItem data) {
		super(MODULE_NAME,data);
	}


	/**
	 * Null until shouldAddModule runs; each call parses again and replaces the list.
	 */
	private ArrayList<HousePriceParser.HousePrice> housePrices;
	@Override
	public boolean shouldAddModule() {
		// A non-Poi item throws on this cast. A single parsed price returns false and hides the
		// section.
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		HousePriceParser parser = new HousePriceParser();
		housePrices = parser.parse(poi);
		return housePrices!=null&&housePrices.size()>=2;//最少有两条数据
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return new HousePriceChart(housePrices, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return null;
	}

	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}
	@Override
	public Object getModuleData() {
		return data;
	}
}
