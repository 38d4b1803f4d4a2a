/*
 * Adds an expandable list section of coupons for a place, built on DetailListModule.
 * shouldAddModule checks that the Poi's Detail holds at least one coupon, and getModuleData hands
 * that list out. createItemView wraps each element in a CouponViewItem. The title row carries a
 * coupon icon, and needExpandSize reports the shared EXPAND_SIZE of 3.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.CouponViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.PromotionBean;

import java.util.List;

public class CouponList extends DetailListModule{

	public static String COUPON_MODULE = "团购";
	
	public int needExpandSize() {
		return EXPAND_SIZE;
	}
	public CouponList(DefaultListBean.Poi data,List<String> expandedModules){
		super(COUPON_MODULE,data,expandedModules);
	}
	public AbstactListViewItem createItemView(AbstractDataItem data,
			int index, Context context){
		// Each item must be a PromotionBean coupon or the cast throws. The index argument is not
		// used.
		return new CouponViewItem((PromotionBean.Poi.Detail.Coupons)data, context);
	}
	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(COUPON_MODULE, R.drawable.coupon_icon,context);
	}

	@Override
	public String getModuleName() {
		return COUPON_MODULE;
	}
	
	@Override
	public Object getModuleData() {
		if(shouldAddModule()) {
			// Safe to chain only because the gate just confirmed the Detail exists.
			return ((DefaultListBean.Poi)data).getDetail().getCoupons();
		}
		else {
			return null;
		}
	}

	@Override
	public boolean shouldAddModule() {
		if(data == null) return false;
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		if(poi.getDetail() == null) return false;
		// isListEmpty treats null and size 0 alike, so either one hides the section.
		return !isListEmpty(poi.getDetail().getCoupons());
	}
	
}
