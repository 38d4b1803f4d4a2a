/*
 * Fills a food-place row of the search result list. bindView looks up the extra rating, price,
 * icon, category and review-tag views. bindData lets the base class fill the shared fields, then
 * shows or hides each extra view from the PoiInfo. The number of icons turned on is passed to
 * fixTitleMaxWidth, and the row image falls back to food_default. getItemTextView builds one chip
 * for each review tag inside the FlowLayout, and bindView must run before bindData, which uses the
 * views it stores.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.view.FlowLayout;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class FeastPoiInfoViewHolder extends PoiInfoBaseViewHolder {
	RatingBar ratingBar;
	TextView price;
	TextView foodType;
	ImageView tuanicon;
	ImageView huiicon;

	ImageView paiicon;

	FlowLayout flowLayout;

	public final static String TYPE_FOOD = "12";

	@Override
	public void bindView(View view) {
		// The base class binds its own views first; the lookups below only add the food-specific
		// ones.
		super.bindView(view);
		ratingBar = (RatingBar) view.findViewById(R.id.item_food_ratingbar);
		price = (TextView) view.findViewById(R.id.item_food_price);
		foodType = (TextView) view.findViewById(R.id.item_food_type);
		tuanicon = (ImageView) view.findViewById(R.id.groupon_icon);
		huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
		paiicon = (ImageView) view.findViewById(R.id.deal_icon);
		flowLayout = (FlowLayout) view.findViewById(R.id.poi_review_tags);
	}

	@Override
	public void bindData(SearchResult.PoiInfo poiInfo, LatLng geoCode, int position,
			MapListIndexInfo indexInfo,
			AdapterView.OnItemClickListener mOnItemClickListener,
			PoiInfoBaseViewHolder.OnBuslineClickListener mOnBuslineClickListener) {
		super.bindData(poiInfo, geoCode, position, indexInfo,
				mOnItemClickListener, mOnBuslineClickListener);
		// An empty avg_rating counts as 0, and any rating below 0.01, such as "0" or "0.00", hides
		// the bar instead of drawing it, while "4.5" is set on the bar as is.
		float rating = android.text.TextUtils.isEmpty(poiInfo.avg_rating) ? 0f
				: Float.valueOf(poiInfo.avg_rating);
		if (rating < 0.01f) {
			ratingBar.setVisibility(View.GONE);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(rating);
		}

		if (android.text.TextUtils.isEmpty(poiInfo.avg_price)) {
			price.setVisibility(View.GONE);
		} else {
			price.setVisibility(View.VISIBLE);
			// An avg_price of "50" is shown as "¥50/人".
			price.setText(String.format("%s%s/人", "¥", poiInfo.avg_price));
		}

		// Counts how many of the three icons end up visible; the total, 0 to 3, goes to
		// fixTitleMaxWidth at the end.
		int count = 0;
		if (poiInfo.detail != null) {
			// The flags are compared with the string "1"; any other value, null included, hides
			// the icon.
			if ("1".equals(poiInfo.detail.has_deal)) {
				tuanicon.setVisibility(View.VISIBLE);
				count++;
			} else {
				tuanicon.setVisibility(View.GONE);
			}
			if (poiInfo.detail.card_offers != null && poiInfo.detail.card_offers.size() > 0) {
				huiicon.setVisibility(View.VISIBLE);
				count++;
			} else {
				huiicon.setVisibility(View.GONE);
			}
			if ("1".equals(poiInfo.detail.has_nowait)) {
				paiicon.setVisibility(View.VISIBLE);
				count++;
			} else {
				paiicon.setVisibility(View.GONE);
			}

			StringBuilder builder = new StringBuilder();

			// The count is shown only when there is at least one review and review_count is a
			// non-empty string of digits above zero, so "0" or "12a" add nothing.
			if (poiInfo.detail.reviews != null
					&& !poiInfo.detail.reviews.isEmpty()
					&& !android.text.TextUtils.isEmpty(poiInfo.detail.review_count) && TextUtils.isDigitsOnly(poiInfo.detail.review_count) &&
					Integer.valueOf(poiInfo.detail.review_count) > 0) {
				builder.append(String.format("%s条评论", poiInfo.detail.review_count));
			}
			if (!android.text.TextUtils.isEmpty(poiInfo.cat_new_name)) {
				// Three spaces separate the two parts, e.g. review_count "128" with category "X"
				// gives "128条评论   X"; with one part there is no separator, and with neither the
				// view is hidden.
				if (builder.length() != 0) {
					builder.append("   ");
				}
				builder.append(poiInfo.cat_new_name);
			}
			String foodtype = builder.toString();
			if (!android.text.TextUtils.isEmpty(foodtype)) {
				foodType.setVisibility(View.VISIBLE);
				foodType.setText(foodtype);
			} else {
				foodType.setVisibility(View.GONE);
			}

			if (poiInfo.detail.review_tags != null
					&& poiInfo.detail.review_tags.size() > 0) {
				if (flowLayout != null) {
					// Clears chips left from an earlier binding, since the holder is reused for
					// other rows.
					flowLayout.removeAllViews();
					for (int i = 0; i < poiInfo.detail.review_tags.size(); i++) {
						SearchResult.UserReviewTags item = poiInfo.detail.review_tags
								.get(i);
						// Each chip reads "tag (count)", e.g. tag "quiet" with count 12 gives
						// "quiet (12)".
						flowLayout.addView(getItemTextView(item.tag + " ("
								+ item.count + ")"));
					}
					flowLayout.setTailMore(true);
					flowLayout.setTailBkResId(R.drawable.ic_more_gray);
					flowLayout.setVisibility(View.VISIBLE);
				}
			} else {
				flowLayout.setVisibility(View.GONE);
			}
		} else {
			// Without detail every optional icon, the category line and the tags are hidden, and
			// count stays 0.
			tuanicon.setVisibility(View.GONE);
			huiicon.setVisibility(View.GONE);
			paiicon.setVisibility(View.GONE);
			foodType.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
		}

		super.fixTitleMaxWidth(count);
		super.displayImageIfNeeded(poiInfo, R.drawable.food_default);
	}

	/**
	 * Builds one review-tag chip: 12dip text on the rounded gray selector background, padding of
	 * toPixel(3f) on every side, and a right margin of toPixel(5f) that spaces it from the next
	 * chip in the FlowLayout.
	 */
	private TextView getItemTextView(String info) {
		Context context = flowLayout.getContext();
		TextView textView = new TextView(context);
		textView.setText(info);
		textView.setBackgroundResource(R.drawable.selector_gray_color_round);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// The text color is read through convertView, a field of the base class, while the chip
		// itself is created with the FlowLayout's context.
		textView.setTextColor(convertView.getContext().getResources()
				.getColor(R.color.clr_999999));
		int dpTopad = DisplayUtils.toPixel(3f);
		textView.setPadding(dpTopad, dpTopad, dpTopad, dpTopad);
		// 布局
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = DisplayUtils.toPixel(5f);
		textView.setLayoutParams(params);

		return textView;
	}

}
