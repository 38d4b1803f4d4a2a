/*
 * Decides whether a place detail page shows the section for the place's address and phone numbers,
 * and builds that section's content row. The base class stores the data item, shouldAddModule
 * gates the section, and createContentView wraps the Poi in an AddressViewItem. No title row is
 * produced, so the section appears as bare content.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AddressViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Address extends DetailModule {

	private static String ADD_MODULE = "地址电话";
	
	public Address(AbstractDataItem data) {
		super(ADD_MODULE, data);
	}

	@Override
	public boolean shouldAddModule() {
		if(data == null)return false;
		if(data instanceof DefaultListBean.Poi) {
			DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
			// A Poi qualifies if it has a non-empty address or any non-null phone list, even an
			// empty one; items of other types always qualify.
			return !TextUtils.isEmpty(poi.getAddress()) || poi.getTels() != null;
		}else {
			return true;
		}
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		// The cast is unchecked, so a non-Poi item, which the gate accepts, throws
		// ClassCastException here.
		return new AddressViewItem((DefaultListBean.Poi)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return null;
	}

	@Override
	public String getModuleName() {
		return ADD_MODULE;
	}

	@Override
	public Object getModuleData() {
		// Returns the Poi only when the gate passes; non-Poi items pass the gate but still yield
		// null.
		if(shouldAddModule() && data instanceof DefaultListBean.Poi)
			return (DefaultListBean.Poi) data;
		else {
			return null;
		}
	}
}
