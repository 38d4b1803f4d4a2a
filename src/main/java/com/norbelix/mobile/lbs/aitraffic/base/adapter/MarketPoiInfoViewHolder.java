/*
 * Fills a market row. bindView looks up a rating bar, a price view, a review and category line,
 * and four icons. bindData sets them from the POI after the base holder's bindData has run. The
 * price view is hidden on every bind, so market rows show no price. Three deal badges count toward
 * the value handed to fixTitleMaxWidth; the bus icon follows detail.hasBusInfo() and is not
 * counted. food_default is passed to displayImageIfNeeded.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class MarketPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    public static final String TYPE_FOOD = "12";

    RatingBar ratingBar;
    TextView price, foodType;
    /**
     * busicon is bound to deal_bus, so the layout used with this holder must contain that id for
     * bindView to find it.
     */
    ImageView tuanicon, huiicon, paiicon, busicon;

    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        ratingBar = (RatingBar) convertView.findViewById(R.id.item_food_ratingbar);
        price = (TextView) convertView.findViewById(R.id.item_food_price);
        foodType = (TextView) convertView.findViewById(R.id.item_food_type);
        tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
        huiicon = (ImageView) convertView.findViewById(R.id.coupon_icon);
        paiicon = (ImageView) convertView.findViewById(R.id.deal_icon);
        busicon = (ImageView) convertView.findViewById(R.id.deal_bus);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng userLoc, int currentCount, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener onItemClickListener, PoiInfoBaseViewHolder.OnBuslineClickListener onBuslineClickListener) {
        // Assigned in both branches below before it is used.
        int deal_mark_count ;
        super.bindData(poiInfo, userLoc, currentCount, mapListIndexInfo, onItemClickListener, onBuslineClickListener);
        // Hidden on every bind, so avg_price is never shown for this row type.
        price.setVisibility(View.GONE);

        float score;
        // An empty avg_rating counts as 0, and scores under 0.01 hide the bar. Example: "4.2"
        // shows the bar with a rating of 4.2.
        if (TextUtils.isEmpty(poiInfo.avg_rating)) {
            score = 0f;
        } else {
            score = Float.valueOf(poiInfo.avg_rating);
        }
        if (score < 0.01f) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(score);
        }

        if (poiInfo.detail != null) {
            deal_mark_count = 0;
            if ("1".equals(poiInfo.detail.has_deal)) {
                tuanicon.setVisibility(View.VISIBLE);
                deal_mark_count += 1;
            } else {
                tuanicon.setVisibility(View.GONE);
            }

            if (poiInfo.detail.card_offers != null
                    && poiInfo.detail.card_offers.size() > 0) {
                huiicon.setVisibility(View.VISIBLE);
                deal_mark_count += 1;
            } else {
                huiicon.setVisibility(View.GONE);
            }

            if ("1".equals(poiInfo.detail.has_nowait)) {
                paiicon.setVisibility(View.VISIBLE);
                deal_mark_count += 1;
            } else {
                paiicon.setVisibility(View.GONE);
            }

            StringBuilder builder = new StringBuilder();

            // Review count text needs a non-empty reviews list and a positive review_count made
            // only of digits. Example: "8" gives "8条评论".
            if (poiInfo.detail.reviews != null
                    && !poiInfo.detail.reviews.isEmpty()
                    && !TextUtils.isEmpty(poiInfo.detail.review_count)
                    && TextUtils.isDigitsOnly(poiInfo.detail.review_count)
                    && Integer.valueOf(poiInfo.detail.review_count) > 0) {
                builder.append(String.format("%s条评论",
                        poiInfo.detail.review_count));
            }

            // The category name is added unchanged. When a review count comes before it, a
            // three-space separator goes in between, e.g. "8条评论   " followed by the name.
            if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                if (builder.length() != 0) {
                    builder.append("   ");
                }
                builder.append(poiInfo.cat_new_name);
            }

            String reviewStr = builder.toString();
            if (!TextUtils.isEmpty(reviewStr)) {
                foodType.setVisibility(View.VISIBLE);
                foodType.setText(reviewStr);
            } else {
                foodType.setVisibility(View.GONE);
            }

            // Bus icon visibility does not change deal_mark_count, so it has no effect on the
            // value passed to fixTitleMaxWidth.
            if (poiInfo.detail.hasBusInfo()) {
                busicon.setVisibility(View.VISIBLE);
            } else {
                busicon.setVisibility(View.GONE);
            }
        } else {
            // Without detail, every icon and the review line are hidden, while the rating bar
            // keeps the state set above.
            deal_mark_count = 0;
            tuanicon.setVisibility(View.GONE);
            huiicon.setVisibility(View.GONE);
            paiicon.setVisibility(View.GONE);
            foodType.setVisibility(View.GONE);
            busicon.setVisibility(View.GONE);
        }

        fixTitleMaxWidth(deal_mark_count);
        displayImageIfNeeded(poiInfo, R.drawable.food_default);
    }
}
