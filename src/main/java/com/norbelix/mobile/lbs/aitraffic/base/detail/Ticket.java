/*
 * Supplies a ticket-information module for a POI detail page. shouldAddModule accepts the POI only
 * when its detail has non-empty ticket info, and it copies that text into the detail's shop-inform
 * field. The content view then renders the detail through TextInfoView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Ticket extends DetailModule {

	
	private static String TICKET_INFO =  "门票信息";
	
	public Ticket(DefaultListBean.Poi data) {
		super(TICKET_INFO, data);
	}

	@Override
	public boolean shouldAddModule() {
		if (data == null) 
			return false;
		
		DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
		
		if (poi.getDetail() == null) {
			return false;
		}
		
		DefaultListBean.Poi.Detail detail = poi.getDetail();
		if (TextUtils.isEmpty(detail.getTicket_info())) {
			return false;
		}
		// This copy is a side effect of every check, including each getModuleData call, so
		// anything reading the shop-inform field sees the ticket text.
		detail.setShopInform(detail.getTicket_info());
		return true;
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
		return new TextInfoView((DefaultListBean.Poi.Detail)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(TICKET_INFO, context);
	}

	@Override
	public String getModuleName() {
		return TICKET_INFO;
	}

	@Override
	public Object getModuleData() {
		// Returns the Detail rather than the Poi, which matches the cast in createContentView; the
		// result is null when the module does not apply.
		if (shouldAddModule())
			return ((DefaultListBean.Poi)data).getDetail();
		return null;
	}
	
	

}
