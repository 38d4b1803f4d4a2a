/*
 * Detail module for shop facilities and opening hours. It qualifies only when the Poi has a detail
 * and that detail reports hasWifis or has non-empty hours. Its data is then the detail itself,
 * which ShopInfoView renders, and createTitleView returns null, so the module supplies no title
 * row.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

/**
 * 店铺信息是否显示
 * 
 */
public class ShopInfo extends DetailModule {

	static private String SHOP_INFO = "店铺信息";

	public ShopInfo(DefaultListBean.Poi data) {
		super(SHOP_INFO,data);
	}

	@Override
	public boolean shouldAddModule() {
		if (data == null) {
			return false;
		}
		DefaultListBean.Poi poiData = (DefaultListBean.Poi) data;
		if (poiData.getDetail() == null) {
			return false;
		}
		DefaultListBean.Poi.Detail detail = poiData.getDetail();
		// Example: with hasWifis false but hours of 09:00-18:00, the module is still added; with
		// empty hours and hasWifis false, it is not.
		return detail.hasWifis() || (!TextUtils.isEmpty(detail.getHours()));
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
		return new ShopInfoView((DefaultListBean.Poi.Detail)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return null;
	}

	@Override
	public String getModuleName() {
		return SHOP_INFO;
	}

	@Override
	public Object getModuleData() {
		if (shouldAddModule()) {
			return ((DefaultListBean.Poi)data).getDetail();
		}
		return null;
	}

}
