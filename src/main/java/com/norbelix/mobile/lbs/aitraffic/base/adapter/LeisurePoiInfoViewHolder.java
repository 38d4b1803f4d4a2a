/*
 * Fills a leisure-venue row. bindView looks up a rating bar, a per-person price, a review and
 * category line, and three badge icons. bindData sets each of these from the POI after the base
 * holder's bindData has run. Visibility is set on every call, so recycled rows carry nothing over.
 * The count of visible badges goes to fixTitleMaxWidth, and default_relax_list is passed to
 * displayImageIfNeeded.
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

public class LeisurePoiInfoViewHolder extends PoiInfoBaseViewHolder {

    public static final String TYPE_LEISURE = "12";

    RatingBar ratingBar;
    TextView price, foodType;
    ImageView tuanicon, huiicon, paiicon;

    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        ratingBar = (RatingBar) convertView.findViewById(R.id.item_food_ratingbar);
        price = (TextView) convertView.findViewById(R.id.item_food_price);
        foodType = (TextView) convertView.findViewById(R.id.item_food_type);
        tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
        huiicon = (ImageView) convertView.findViewById(R.id.coupon_icon);
        paiicon = (ImageView) convertView.findViewById(R.id.deal_icon);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng userLoc, int currentCount, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener onItemClickListener, PoiInfoBaseViewHolder.OnBuslineClickListener onBuslineClickListener) {
        super.bindData(poiInfo, userLoc, currentCount, mapListIndexInfo, onItemClickListener, onBuslineClickListener);
        // Left unassigned here. Both branches below assign it, which Java's definite-assignment
        // rule requires before the value reaches fixTitleMaxWidth.
        int deal_mark_count;
        float score;
        // An empty avg_rating counts as 0, and scores under 0.01 hide the bar. Example: "0" hides
        // it, while "3.5" shows the bar with a rating of 3.5.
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

        if (TextUtils.isEmpty(poiInfo.avg_price)) {
            price.setVisibility(View.GONE);
        } else {
            price.setVisibility(View.VISIBLE);
            // Example: avg_price "58" shows "¥58/人".
            price.setText(String.format("%s%s/人", "¥", poiInfo.avg_price));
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

            // paiicon appears only when has_nowait is exactly "1", the same test used for
            // has_deal.
            if ("1".equals(poiInfo.detail.has_nowait)) {
                paiicon.setVisibility(View.VISIBLE);
                deal_mark_count += 1;
            } else {
                paiicon.setVisibility(View.GONE);
            }

            StringBuilder builder = new StringBuilder();

            // Needs a non-empty reviews list and a positive review_count made only of digits.
            // Example: "12" gives "12条评论".
            if (poiInfo.detail.reviews != null
                    && !poiInfo.detail.reviews.isEmpty()
                    && !TextUtils.isEmpty(poiInfo.detail.review_count)
                    && TextUtils.isDigitsOnly(poiInfo.detail.review_count)
                    && Integer.valueOf(poiInfo.detail.review_count) > 0) {
                builder.append(String.format("%s条评论",
                        poiInfo.detail.review_count));
            }

            if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                if (builder.length() != 0) {
                    builder.append("   ");
                }
                String catName = poiInfo.cat_new_name;
                // The category "ktv" in any letter case is shown as "KTV"; other names pass
                // through unchanged. Example result: "12条评论   KTV".
                if (catName.equalsIgnoreCase("ktv")) {
                    catName = "KTV";
                }

                builder.append(catName);
            }

            String reviewStr = builder.toString();
            // Hides the line when neither a review count nor a category was added.
            if (!TextUtils.isEmpty(reviewStr)) {
                foodType.setVisibility(View.VISIBLE);
                foodType.setText(reviewStr);
            } else {
                foodType.setVisibility(View.GONE);
            }
        } else {
            // Without detail, the badges and the review line are hidden. The rating bar and the
            // price keep the states set above.
            deal_mark_count = 0;
            tuanicon.setVisibility(View.GONE);
            huiicon.setVisibility(View.GONE);
            paiicon.setVisibility(View.GONE);
            foodType.setVisibility(View.GONE);
        }

        fixTitleMaxWidth(deal_mark_count);
        displayImageIfNeeded(poiInfo, R.drawable.default_relax_list);
    }
}
