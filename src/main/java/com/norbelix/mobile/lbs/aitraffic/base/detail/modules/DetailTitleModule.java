/*
 * Base for header sections. It passes a null name, shows whenever a data item exists, and returns
 * that item as its data. It supplies neither a title row nor a module name, so subclasses provide
 * the content view.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;

public abstract class DetailTitleModule extends DetailModule {

	public DetailTitleModule(AbstractDataItem data) {
		super(null, data);
	}
	@Override
	public boolean shouldAddModule() {
		return data!=null;
	}

	@Override
	public Object getModuleData() {
		if(shouldAddModule()) {
			return data;
		}else {
			return null;
		}
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return null;
	}
	@Override
	public String getModuleName() {
		return null;
	}

}
