/*
 * Builds a clickable title row that links to a search for every branch of the place's brand.
 * shouldAddModule must run before createTitleView, because that call is what stores brandName from
 * the Poi's Detail. The title view then turns that name into a URL-encoded search link. There is
 * no content row and no module data.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

import java.net.URLEncoder;

public class  AllShop extends DetailModule{
	public static String API_SEARCH_NATIVE = "360map://com.qihoo.shenbian.search/?keyword=%s";
	private static String ALL_SHOPS = "全部分店";
	/**
	 * Filled only by a successful shouldAddModule call and null until then.
	 */
	private String brandName;

	public AllShop(DefaultListBean.Poi info) {
		super(ALL_SHOPS, info);
	}

	@Override
	public boolean shouldAddModule() {
		if(data == null)return false;
		// The cast is unconditional, so non-Poi data throws here rather than returning false.
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		if(poi.getDetail() == null)return false;
		DefaultListBean.Poi.Detail detail = poi.getDetail();
		if(detail.getBrand() != null && !TextUtils.isEmpty(detail.getBrand().getName())){
			brandName = detail.getBrand().getName();
			return true;
		}
		return false;
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return null;
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		// If shouldAddModule did not run first, brandName is null, encoding throws, and the link
		// is built with an empty keyword.
		String url = getDtailShopsUrl(brandName);
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		return new ModuleTitleView(ALL_SHOPS,url,poi,true,context);
	}

	@Override
	public String getModuleName() {
		return ALL_SHOPS;
	}

	@Override
	public Object getModuleData() {
		return null;
	}
	
	String getDtailShopsUrl(String placeName) {
		try {
			// Uses UTF-8 form encoding, so a space becomes '+'. On any exception the keyword falls
			// back to empty, so a link is still formatted.
			placeName = URLEncoder.encode(placeName,"UTF-8");
		} catch (Exception e) {
			LogUtils.d(e.getMessage());
			placeName = "";
		} 
		return String.format(API_SEARCH_NATIVE, placeName);
	}
}
