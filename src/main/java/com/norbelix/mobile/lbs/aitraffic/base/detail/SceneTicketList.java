/*
 * Ticket-booking module for a scenic Poi. It is added only when the Poi has a detail with a
 * non-empty ticket list, and its data is that ticket list. Each ticket becomes a
 * SceneTicketViewItem under a title row with the ticket icon, and the module name and expanded
 * list are handed to DetailListModule.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailListModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.List;

/**
 * 购票列表
 * 
 */
public class SceneTicketList extends DetailListModule {

	static private String TICKET_BOOK = "门票预订";
	public SceneTicketList(DefaultListBean.Poi data, List<String> expanded) {
		super(TICKET_BOOK, data, expanded);
	}

	@Override
	public boolean shouldAddModule() {
		if (data == null) {
			return false;
		}
		DefaultListBean.Poi sceneData = (DefaultListBean.Poi) data;
		if (sceneData.getDetail() == null) {
			return false;
		}
		return !isListEmpty(sceneData.getDetail().getTickets());
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int position, Context context) {
		// The cast assumes every item passed in comes from the ticket list that getModuleData
		// returns.
		return new SceneTicketViewItem((DefaultListBean.Poi.Detail.Ticket) data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(TICKET_BOOK, R.drawable.scene_ticket_icon, context);
	}

	@Override
	public String getModuleName() {
		return TICKET_BOOK;
	}

	@Override
	public Object getModuleData() {
		// Reuses shouldAddModule for the null checks, so a missing Poi, a missing detail or an
		// empty ticket list yields null instead of throwing.
		if (shouldAddModule()) {
			return ((DefaultListBean.Poi)data).getDetail().getTickets();
		}
		return null;
	}
	@Override
	public int needExpandSize() {
		return 3;
	}

}
