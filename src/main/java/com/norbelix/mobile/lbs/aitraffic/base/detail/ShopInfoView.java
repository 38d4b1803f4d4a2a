/*
 * Content row showing a shop's opening hours and amenity badges. The constructor snapshots four
 * amenity flags and the hours from the detail, turns line breaks in the hours into spaces, then
 * calls setViewParams. getViewExtras builds an hours text extra, shown only when the hours are
 * non-empty, and an amenity extra that fills a TextViewGroup with one icon and label for each flag
 * equal to 1. uniqueInContext returns true.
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
 * 营业时间、WiFis
 * 
 */
public class ShopInfoView extends AbstactListViewItem {

	/**
	 * Each amenity flag counts as present only when it equals exactly 1; 0, 2 or any other value
	 * reads as absent.
	 */
	private int has_wifi;

	private int has_park;

	private int has_private_rooms;

	private int has_credit_card;

	private String hours;// 营业时间

	/**
	 * Public, static and mutable; getHours puts it in front of non-empty hours only.
	 */
	public static String hourPre = "营业时间: ";

	private ViewExtra hoursExtra;
	private ViewExtra wifisExtra;

	public ShopInfoView(DefaultListBean.Poi.Detail right,  Context context) {
		super(context);
		has_wifi = right.getHas_wifi();
		has_park = right.getHas_park();
		has_private_rooms = right.getHas_private_rooms();
		has_credit_card = right.getHas_credit_card();
		hours = right.getHours();
		if (!TextUtils.isEmpty(hours)) {
			// Example: 10:00-14:00, a newline, then 17:00-22:00 becomes both ranges joined by one
			// space.
			hours = hours.replace("\n", " ");
		}
		setViewParams();
	}

	public String getHours() {
		// Empty or null hours are returned unchanged, so the prefix never appears on its own.
		if (TextUtils.isEmpty(hours)) {
			return hours;
		}
		return hourPre + hours;
	}

	public boolean hasPrivateRoom() {
		return has_private_rooms == 1;
	}

	public boolean hasWifi() {
		return has_wifi == 1;
	}

	public boolean hasPark() {
		return has_park == 1;
	}

	public boolean hasCreditCard() {
		return has_credit_card == 1;
	}

	public List<DrawableText> getWifis() {
		// A new list is built on each call in the fixed order WiFi, parking, private room, card;
		// it is built once for visibility and again in each update.
		List<DrawableText> list = new ArrayList<DrawableText>();
		if (hasWifi()) {
			list.add(new DrawableText("WiFi", R.drawable.wifi_icon));
		}
		if (hasPark()) {
			list.add(new DrawableText("停车", R.drawable.park_icon));
		}
		if (hasPrivateRoom()) {
			list.add(new DrawableText("包厢", R.drawable.private_room_icon));
		}
		if (hasCreditCard()) {
			list.add(new DrawableText("刷卡", R.drawable.card_icon));
		}
		return list;
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_hour_wifis;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> contentList = new ArrayList<ViewExtra>();
		addHoursExtra(contentList);
		addWifisExtra(contentList);
		return contentList;
	}

	public void addWifisExtra(List<ViewExtra> contentList) {
		wifisExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				TextViewGroup group = (TextViewGroup) view;
				for (DrawableText drawableText : getWifis()) {
					group.addTextView(drawableText.getText(), drawableText.getDrawableId());
				}
			}

		};
		// getWifis never returns null, so visibility depends only on whether any flag equals 1.
		wifisExtra.setResId(R.id.wifis_layout).setVisible(
				getWifis() != null && !getWifis().isEmpty());
		contentList.add(wifisExtra);
	}

	public void addHoursExtra(List<ViewExtra> contentList) {
		hoursExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(getHours(), view);
			}

		};
		hoursExtra.setResId(R.id.detail_hour).setVisible(!TextUtils.isEmpty(getHours()));
		contentList.add(hoursExtra);
	}

	@Override
	public int getViewType() {
		return 13;
	}

	@Override
	public boolean uniqueInContext()
	{
		return true;
	}
	public class DrawableText {
		int drawableId;

		String text;

		public DrawableText(String text, int drawableId)
		{
			setText(text);
			setDrawableId(drawableId);
		}
		public String getText() {
			return text;
		}

		public int getDrawableId() {
			return drawableId;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setDrawableId(int drawableId) {
			this.drawableId = drawableId;
		}
	}

}
