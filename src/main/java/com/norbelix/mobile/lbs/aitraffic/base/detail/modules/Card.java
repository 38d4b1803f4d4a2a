/*
 * Adds a card-payment offer section for a place and shows only the first offer in its Detail.
 * shouldAddModule requires a Poi with a Detail and a non-empty offer list. getModuleData then
 * returns the first CardOffer. createContentView casts its argument to CardOffer, so it must
 * receive that item rather than the Poi. The title row uses the module's fixed name.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.CardViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

public class Card extends DetailModule{
	private static String CARD_MODULE = "刷卡优惠";
	
	public Card(AbstractDataItem data) {
		super(CARD_MODULE, data);
	}
	@Override
	public boolean shouldAddModule() {
		// Poi data needs a Detail whose card-offer list is non-empty; data of any other type is
		// not added.
		if (data == null)
			return false;
		if (data instanceof DefaultListBean.Poi) {
			DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
			if (poi.getDetail() == null)
				return false;
			DefaultListBean.Poi.Detail detail = poi.getDetail();
			// A null offer list and an empty one both hide the section.
			return (detail.getCard_offers() != null && !detail.getCard_offers().isEmpty());
		} else {
			if (!(data instanceof DefaultListBean.Poi))
				return false;
			DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
			if (poi.getDetail() == null)
				return false;
			DefaultListBean.Poi.Detail detail = poi.getDetail();
			return (detail.getCard_offers() != null && !detail.getCard_offers().isEmpty());
		}
	}
	
	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		// Passing the Poi instead of a CardOffer throws ClassCastException.
		return new CardViewItem((DefaultListBean.Poi.Detail.CardOffer)data, context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(CARD_MODULE,context);
	}

	@Override
	public String getModuleName() {
		return CARD_MODULE;
	}

	@Override
	public Object getModuleData() {
		// The gate guarantees a Detail and a non-empty offer list before get(0). With three
		// offers, for example, only the first is returned.
		if (shouldAddModule()) {
			if (data instanceof DefaultListBean.Poi) {
				return ((DefaultListBean.Poi)data).getDetail().getCard_offers().get(0);
			}
			return ((DefaultListBean.Poi)data).getDetail().getCard_offers().get(0);
		}
		return null;
	}

}
