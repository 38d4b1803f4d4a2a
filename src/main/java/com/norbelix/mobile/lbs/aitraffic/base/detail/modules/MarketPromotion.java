/*
 * Adds a section of current promotions for a place. shouldAddModule walks the Poi's Detail down to
 * its Promotion and gathers image names from entries whose end time has not passed. It stores
 * those names back on the Promotion with setImgNames. getModuleData reruns that gate and returns
 * the Promotion, which createContentView casts and renders in a MarketPromotionView.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.MarketPromotionView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MarketPromotion extends DetailModule{

	private static String PROMOTION_MODULE = "最新优惠";

	public MarketPromotion(DefaultListBean.Poi data) {
		super(PROMOTION_MODULE, data);
	}

	@Override
	public boolean shouldAddModule() {
		if (data == null)
			return false;
		DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
		if (poi.getDetail() == null)
			return false;
		DefaultListBean.Poi.Detail detail = poi.getDetail();
		if(detail.getPromotion() == null)
			return false;
		DefaultListBean.Poi.Detail.Promotion promotion = detail.getPromotion();
		if(promotion.getImgs() != null && !promotion.getImgs().isEmpty()) {
			List<DefaultListBean.Poi.Detail.Promotion.PromotionImg>  imgs = promotion.getImgs();
			List<String> imgNames = new ArrayList<String>();
			// 只收集未过期优惠的图片
			for(DefaultListBean.Poi.Detail.Promotion.PromotionImg img : imgs){
				// Skips null entries and entries without images; Utils.outOfDate compares each end
				// time with the current date.
				if(img != null && img.getImg() != null && !img.getImg().isEmpty() &&
						!Utils.outOfDate(img.getEnd_time(), Utils.getNowDate())){
					// Every image name of a valid entry is kept, so two entries with three images
					// each give six names.
					for(String imgName : img.getImg()){
						imgNames.add(imgName);
					}
				}
			}
			// If every entry is expired or empty, the section is hidden and the Promotion's stored
			// names are left unchanged.
			if(imgNames.isEmpty()){
				return false;
			}
			promotion.setImgNames(imgNames);
			return true;
		}
		return false;
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		return new ModuleTitleView(PROMOTION_MODULE,context);
	}

	@Override
	public AbstactListViewItem createContentView(AbstractDataItem data,Context context) {
		// Expects the Promotion from getModuleData; passing the Poi would fail the cast.
		MarketPromotionView contentView = new MarketPromotionView((DefaultListBean.Poi.Detail.Promotion)data, context);
		return contentView;
	}

	@Override
	public String getModuleName() {
		return PROMOTION_MODULE;
	}

	@Override
	public Object getModuleData() {
		if (shouldAddModule())
			return ((DefaultListBean.Poi)data).getDetail().getPromotion();
		else
			return null;
	}
}
