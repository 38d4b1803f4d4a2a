/*
 * Adds an error-report link row to a place detail; the row is always shown and has no content.
 * createTitleView picks the link from the Poi's pguid. With a pguid it uses the shop feedback URL
 * from UrlConfig and a fixed prompt. Without one it uses a generic page and a title from
 * resources.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlConfig;

public class Feedback extends DetailModule{

	public Feedback(DefaultListBean.Poi data) {
		super(FEED_POST, data);
	}

	private static String FEED_POST="错误反馈";
	@Override
	public AbstactListViewItem createTitleView(Context context) {
		// data is cast without a null check, so a null Poi throws here even though shouldAddModule
		// always returns true.
		String url=((DefaultListBean.Poi) data).getPguid();
		((DefaultListBean.Poi) data).getName();
		
		// A null or empty pguid leaves no id to build the shop URL from, so the generic page is
		// used.
		if(TextUtils.isEmpty(url)){
			String title=context.getResources().getString(R.string.map_add_address_trade_mark);
			url="https://map.example/placeAndOpinion.html";
			return new ModuleTitleView(title, url, true, true, context);
		}else {
			url=UrlConfig.getShopFeedBackUrl(url);
			String title="信息有误？报告该地点问题";
			return new ModuleTitleView(title, url, true,true, context);
		}

	}

	@Override
	public String getModuleName() {
		return FEED_POST;
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		return null;
	}

	@Override
	public Object getModuleData() {
		return null;
	}

	@Override
	public boolean shouldAddModule() {
		return true;
	}

}
