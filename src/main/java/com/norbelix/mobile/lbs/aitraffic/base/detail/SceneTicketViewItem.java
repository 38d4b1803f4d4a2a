/*
 * Row view for one ticket. The constructor copies the ticket's name, price and two URLs, then
 * calls setViewParams, and getViewExtras binds the name and price text and wires the book button.
 * The button prefers murl_q, falls back to murl when murl_q is empty, and forwards the chosen URL
 * through the base class.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 门票按钮
 * 
 */
public class SceneTicketViewItem extends AbstactListViewItem {
	private String name;
	private String price;
	private String murl;
	private String murl_q;
	private ViewExtra nameExtra;
	private ViewExtra priceExtra;
	private ViewExtra bookExtra;
	
	public SceneTicketViewItem(DefaultListBean.Poi.Detail.Ticket ticket, Context context) {
		super(context, true);
		name = ticket.getName();
		// The price is stored already formatted, so 80 becomes ¥80; a null price would read ¥null.
		price = "¥" + ticket.getPrice();
		murl = ticket.getMurl();
		murl_q = ticket.getMurl_q();
		setViewParams();
	}
	
	public void setPrice(String priceValue)
	{
		// Only the stored text changes; a bound view shows the new price the next time
		// priceExtra.update runs.
		price = "¥" + priceValue;
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_scene_ticket_item;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> extras = new ArrayList<ViewExtra>();
		addNameExtra(extras);
		addPriceExtra(extras);
		addBookExtra(extras);
		return extras;
	}

	public void addNameExtra(List<ViewExtra> extras) {
		nameExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				setText(name, view);
			}

		};
		nameExtra.setResId(R.id.detail_scene_ticket_name).setVisible(true);
		extras.add(nameExtra);
	}

	public void addPriceExtra(List<ViewExtra> extras) {
		priceExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(price, view);
			}

		};
		priceExtra.setResId(R.id.detail_scene_ticket_price).setVisible(true);
		extras.add(priceExtra);
	}

	public void addBookExtra(List<ViewExtra> extras) {
		bookExtra = new ViewExtra() {

			@Override
			public boolean consumeEvent() {
				return true;
			}

			@Override
			public void onClick(View view) {
				// Example: with murl_q empty and murl set, murl is forwarded; with both set,
				// murl_q wins.
				String url = TextUtils.isEmpty(murl_q) ? murl : murl_q;
				forwardUrl(url);
			}

		};
		bookExtra.setResId(R.id.detail_scene_ticket_btn).setVisible(true);
		extras.add(bookExtra);
	}

	@Override
	public void onClick() {
		String url = TextUtils.isEmpty(murl_q) ? murl : murl_q;
		if (TextUtils.isEmpty(url)) {
			return;
		}
	}
	@Override
	public int getViewType()
	{
		return 11;
	}

}
