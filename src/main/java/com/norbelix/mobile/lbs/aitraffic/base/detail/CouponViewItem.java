/*
 * Turns one coupon from a promotion bean into a list row. The constructor copies the coupon's
 * fields, and getViewExtras builds five ViewExtra objects, each tying a view id in
 * promotion_listview_item to an update callback that writes one field into that view. Visibility
 * is fixed when the extras are built, while text and images are written each time update runs on a
 * view. onClick picks the coupon's link, preferring murl_q over murl.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.PromotionBean;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

public class CouponViewItem extends AbstactListViewItem {

    private String murl;
	private String name;
	private float market_price;
	private String photo_url;
	private float discount;
	private float price;
    private String srcName;
    private String murl_q;
	
	private ViewExtra photoExtra;
	private ViewExtra marketPriceExtra;
	private ViewExtra priceExtra;
	private ViewExtra discountExtra;
	private ViewExtra titleExtra;
	
	public CouponViewItem(PromotionBean.Poi.Detail.Coupons coupons, Context context) {
		super(context, true);
		this.discount = coupons.getDiscount();
		this.market_price = coupons.getMarket_price();
        this.murl_q = coupons.getMurl_q();
		this.name = coupons.getName();
    	this.photo_url = coupons.getPhoto_url();
    	this.price = coupons.getPrice();
    	this.murl = coupons.getMurl();
        this.srcName = coupons.getSrc_name();

		// Called only after every field is assigned, so any field it reads already holds the
		// coupon's value.
		setViewParams();
	}

    /**
     * With srcName "X" and name "Y" this returns "【X】 Y". With an empty srcName it returns the
     * bare name, which may itself be empty or null.
     */
    public String getName() {
        if (TextUtils.isEmpty(srcName)) {
            return name;
        }
        return "【" + srcName + "】 " + name;
    }

	@Override
	public int getLayoutId() {
		return R.layout.promotion_listview_item;
	}

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		// Each call builds a fresh list and replaces the stored extra fields with new instances.
		List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
		addDiscountExtra(viewExtras);
		addMarketPriceExtra(viewExtras);
		addPriceExtra(viewExtras);
		addPhotoExtra(viewExtras);
		addTitleExtra(viewExtras);
		return viewExtras;
	}

	public void addDiscountExtra(List<ViewExtra> viewExtras) {

		discountExtra = new ViewExtra() {

			@Override
			public void update(View convertView) {
				// Values strictly between 0 and 1 show a fixed string. Any other non-zero value is
				// concatenated with the unit, so 8.5f shows as "8.5" plus the unit and 8f as "8.0"
				// plus the unit.
				if (discount > 0 && discount < 1) {
					setText(R.string.discount_below_1, convertView);
				} else {
                    String posi = context.getString(R.string.promotion_discount_unit);
					setText(discount + posi , convertView);
				}
			}
		};
		discountExtra.setResId(R.id.promotion_listview_discount)
				.setVisible(discount != 0);
		viewExtras.add(discountExtra);
	}

	public void addMarketPriceExtra(List<ViewExtra> viewExtras) {
		marketPriceExtra = new ViewExtra() {

			@Override
			public void update(View convertView) {
				setTextStrikeThru(context.getString(R.string.price_unit)
						+ market_price, convertView);
			}
		};
		marketPriceExtra.setResId(R.id.promotion_listview_market_price)
				.setVisible(true);
		viewExtras.add(marketPriceExtra);
	}

	public void addPriceExtra(List<ViewExtra> viewExtras) {
		priceExtra = new ViewExtra() {

			@Override
			public void update(View convertView) {
				setText(context.getString(R.string.price_unit) +price,
						convertView);
			}
		};
		priceExtra.setResId(R.id.promotion_listview_price).setVisible(true);
		viewExtras.add(priceExtra);
	}

	public void addPhotoExtra(List<ViewExtra> viewExtras) {

		photoExtra = new ViewExtra() {

			@Override
			public void update(View convertView) {
				if (TextUtils.isEmpty(photo_url)){
					convertView.setBackgroundDrawable(context.getResources().
							getDrawable(R.drawable.default_groupon_list));
				} else {
					// The view at promotion_listview_logo must be a MaskImageView, or this cast
					// throws.
					loadImage(photo_url, (MaskImageView) convertView);
				}
			}
		};
		photoExtra.setResId(R.id.promotion_listview_logo).setVisible(true);
		viewExtras.add(photoExtra);
	}

	public void addTitleExtra(List<ViewExtra> viewExtras) {
		titleExtra = new ViewExtra() {

			@Override
			public void update(View convertView) {
				setText(getName(), convertView);
			}
		};
		titleExtra.setResId(R.id.promotion_listview_source)
				.setVisible(!TextUtils.isEmpty(getName()));
		viewExtras.add(titleExtra);
	}

	@Override
	public void onClick() {
        String url = "";
        // A non-empty murl_q takes precedence, and murl is used only as the fallback.
        if (!TextUtils.isEmpty(murl_q))
            url = murl_q;
        else
            url = murl;

		if (TextUtils.isEmpty(url))
			return;
	}

}
