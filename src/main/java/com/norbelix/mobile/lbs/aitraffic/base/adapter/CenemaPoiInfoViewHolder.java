/*
 * Row holder for cinema and food POI results, built on the base POI holder. After base binding it
 * shows a rating bar and up to four badge icons: deal, card offers, no-wait and online-seat
 * movies. It also shows a line with the review count and category. The number of visible badges
 * goes to fixTitleMaxWidth so the title leaves room for them, then the image is loaded with a
 * movie placeholder. Any exception during binding is printed, leaving the row partly updated.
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

public class CenemaPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    /**
     * 美食的类型id
     */
    public static final String TYPE_FOOD = "12";
    RatingBar ratingBar;
    TextView price;
    TextView foodType;
    ImageView tuanicon;
    ImageView huiicon;
    ImageView paiicon;
    ImageView movieicon;

    /**
     * The base views are bound first; the extra views are then looked up in the same row view.
     */
    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        ratingBar = (RatingBar) convertView.findViewById(R.id.item_food_ratingbar);
        price = (TextView) convertView.findViewById(R.id.item_food_price);
        foodType = (TextView) convertView.findViewById(R.id.item_food_type);
        tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
        huiicon = (ImageView) convertView.findViewById(R.id.coupon_icon);
        paiicon = (ImageView) convertView.findViewById(R.id.deal_icon);
        movieicon = (ImageView) convertView.findViewById(R.id.deal_movie);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng startPoint, int selectedPosition, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener listClickListen, OnBuslineClickListener onBuslineClickListener) {
        super.bindData(poiInfo, startPoint, selectedPosition, mapListIndexInfo, listClickListen, onBuslineClickListener);
        try {

            // An empty avg_rating counts as 0. A non-numeric value throws, which skips all later
            // steps. Below 0.01 the bar is hidden: "0" hides it, and "4.5" shows 4.5 stars.
            float rating = TextUtils.isEmpty(poiInfo.avg_rating) == true ? 0 : Float.valueOf(poiInfo.avg_rating);
            if (rating < 0.01f) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(rating);
            }
            // The price view is always hidden for this row type.
            price.setVisibility(View.GONE);
            // Counts visible badges (0 to 4) for the title-width call below.
            int iconNum = 0;
            if (poiInfo.detail != null) {
                if ("1".equals(poiInfo.detail.has_deal)) {
                    tuanicon.setVisibility(View.VISIBLE);
                    iconNum++;
                } else {
                    tuanicon.setVisibility(View.GONE);
                }
                if (poiInfo.detail.card_offers != null && poiInfo.detail.card_offers.size() > 0) {
                    huiicon.setVisibility(View.VISIBLE);
                    iconNum++;
                } else {
                    huiicon.setVisibility(View.GONE);
                }
                if ("1".equals(poiInfo.detail.has_nowait)) {
                    paiicon.setVisibility(View.VISIBLE);
                    iconNum++;
                } else {
                    paiicon.setVisibility(View.GONE);
                }
                StringBuilder sb = new StringBuilder();
                if (poiInfo.detail.reviews != null && !poiInfo.detail.reviews.isEmpty()) {
                    // The review count is shown only when reviews is non-empty and review_count is
                    // a positive digit string. For example, "35" gives "35条评论". A digit string
                    // beyond int range throws and is caught below.
                    if (!TextUtils.isEmpty(poiInfo.detail.review_count) && TextUtils.isDigitsOnly(poiInfo.detail.review_count) && Integer.valueOf(poiInfo.detail.review_count) > 0) {
                        sb.append(String.format("%s条评论", poiInfo.detail.review_count));
                    }
                }
                // The category follows the review text after three spaces, for example "35条评论
                // <cat_new_name>". Without reviews it appears alone.
                if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                    if (sb.length() != 0) {
                        sb.append("   ");
                    }
                    sb.append(poiInfo.cat_new_name);
                }
                String str = sb.toString();
                if (!TextUtils.isEmpty(str)) {
                    foodType.setVisibility(View.VISIBLE);
                    foodType.setText(str);
                } else {
                    foodType.setVisibility(View.GONE);
                }
                // When json is null, the movie icon is hidden.
                if (poiInfo.detail.json != null) {
                    // Only a value of exactly 1 shows the movie icon.
                    if (poiInfo.detail.movies_online_seat() == 1) {
                        movieicon.setVisibility(View.VISIBLE);
                        iconNum++;
                    } else {
                        movieicon.setVisibility(View.GONE);
                    }
                } else {
                    movieicon.setVisibility(View.GONE);
                }
            } else {
                // Without detail, every badge and the type line are hidden and iconNum stays 0.
                // The rating bar is handled above regardless of detail.
                tuanicon.setVisibility(View.GONE);
                huiicon.setVisibility(View.GONE);
                paiicon.setVisibility(View.GONE);
                foodType.setVisibility(View.GONE);
                movieicon.setVisibility(View.GONE);
            }

            super.fixTitleMaxWidth(iconNum);
            super.displayImageIfNeeded(poiInfo, R.drawable.default_movie_list);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
