/*
 * Adds a section whose content is a BookOrderViewItem built from the Poi. It has no title row, and
 * its data is the Poi itself when the gate passes.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.BookOrderViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class BookOrder extends DetailModule{

	private static String ADD_MODULE = "排队室内图";
	
	public BookOrder(AbstractDataItem data) {
		super(ADD_MODULE, data);
	}

	@Override
	public boolean shouldAddModule() {
		// Any non-null item passes: a Poi reaching this cast is never null, and other types return
		// true directly.
		if(data == null)return false;
		if(data instanceof DefaultListBean.Poi) {
			DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
			return poi != null;
		}else {
			return true;
		}
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		// The cast is unchecked, so a non-Poi item, which the gate accepts, throws
		// ClassCastException here.
		return new BookOrderViewItem((DefaultListBean.Poi)data, context);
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
		// Non-Poi items pass the gate but still give null.
		if(shouldAddModule() && data instanceof DefaultListBean.Poi) {
			return (DefaultListBean.Poi) data;
		}
		else {
			return null;
		}
	}

}
