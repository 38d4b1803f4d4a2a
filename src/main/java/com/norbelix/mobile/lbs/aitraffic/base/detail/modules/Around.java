/*
 * Adds a nearby-search section for a place that has a name, a city and both coordinates.
 * shouldAddModule checks these fields and caches the name, which getTitle later shortens for the
 * title row, so the gate has to run before createTitleView. createContentView passes the
 * coordinates and the city to an AroundView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AroundView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Around extends DetailModule{
	/**
	 * Set only by a passing shouldAddModule, so getTitle throws NullPointerException if it is
	 * called before that.
	 */
	private String name;

	
	public Around(DefaultListBean.Poi data) {
		super(AROUND_MODULE, data);
	}
	public static final String AROUND_MODULE = " 周边查询";
	public String getTitle(){
		// Names longer than 14 characters keep their first 14 plus "... ". A 20-character name
		// therefore becomes 14 characters followed by the ellipsis and a space.
		if(name.length()>14){
			return name.substring(0,14)+"... ";
		}
		 return name;
	}
	
	@Override
	public boolean shouldAddModule() {
		if(data==null){
			return false;
		}
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		if (TextUtils.isEmpty(poi.getName())) {
			return false;
		}
		if(TextUtils.isEmpty(poi.getCity())){
			return false;
		}
		if (TextUtils.isEmpty(poi.getX())) {
			return false;
		}
		if(TextUtils.isEmpty(poi.getY())){
			return false;
		}
		name = poi.getName();
		return true;
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
		String mX=poi.getX();
		String mY=poi.getY();
		String mCity = poi.getCity();
		return new AroundView(mX, mY,mCity, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		// The module constant begins with a space, so it reads as a separate word after the name.
		return new ModuleTitleView(getTitle()+AROUND_MODULE,context);
	}

	@Override
	public String getModuleName() {
		return AROUND_MODULE;
	}

	@Override
	public Object getModuleData() {
		return data;
	}

}
