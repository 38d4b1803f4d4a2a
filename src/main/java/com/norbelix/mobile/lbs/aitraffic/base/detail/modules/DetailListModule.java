/*
 * Extends the module contract for sections shown as lists of items. Subclasses state how many
 * items show before expansion and build one view per item. This base keeps the caller's list of
 * expanded module names and offers shared list checks.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;

import java.util.List;

public abstract class DetailListModule extends DetailModule{

	public static final int EXPAND_SIZE = 3;
	/**
	 * Held by reference from the caller; hasExpanded looks names up in it and throws if it is
	 * null.
	 */
	protected List<String> expandedModules;
	public abstract int needExpandSize();
	public abstract AbstactListViewItem createItemView(AbstractDataItem data,int len,Context context);
	public DetailListModule(String name, AbstractDataItem data,List<String> expandedModules) {
		super(name, data);
		this.expandedModules=expandedModules;
	}
	public boolean isListEmpty(List<? extends AbstractDataItem> dataList) {
		return dataList == null || dataList.size() == 0;
	}
	
	public boolean hasExpanded(String modulename){
		return expandedModules.contains(modulename);
	}
	
	/**
	 * By default there is no cap on the item count.
	 */
	public int maxSize(){
		return Integer.MAX_VALUE;
	}
	public int getExpandOrCollapseStyle() {
		return 0;
	}
}
