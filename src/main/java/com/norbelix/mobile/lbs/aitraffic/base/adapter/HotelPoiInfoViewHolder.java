/*
 * Fills a hotel row in the search result list. After the base holder binds its shared parts,
 * bindView caches three badge icons and the extra text line, and bindData sets each badge from the
 * POI detail and builds one styled summary line. bindView must run before bindData, because
 * bindData writes to the views it found. The number of visible badges goes to fixTitleMaxWidth.
 * When the POI has no detail, every badge is hidden and the summary line is cleared.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class HotelPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    /**
     * tuanicon, huiicon and dingIcon are bound to the groupon, coupon and book icons. Each one is
     * set to VISIBLE or GONE on every bind, so a recycled row never keeps a badge from an earlier
     * POI.
     */
    ImageView huiicon, tuanicon, dingIcon;
    TextView hotelExtra;

    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
        huiicon = (ImageView) convertView.findViewById(R.id.coupon_icon);
        dingIcon = (ImageView) convertView.findViewById(R.id.book_icon);
        hotelExtra = (TextView) convertView.findViewById(R.id.hotel_extra);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng userLoc, int currentCount, MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener onItemClickListener, PoiInfoBaseViewHolder.OnBuslineClickListener onBuslineClickListener) {
        super.bindData(poiInfo, userLoc, currentCount, mapListIndexInfo, onItemClickListener, onBuslineClickListener);
        // Counts the visible badges, from 0 to 3. It stays 0 when there is no detail, and it is
        // passed to fixTitleMaxWidth after either branch.
        int deal_mark_count = 0;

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

            if (poiInfo.detail.rooms_can_book != null && "1".equals(poiInfo.detail.rooms_can_book)) {
                dingIcon.setVisibility(View.VISIBLE);
                deal_mark_count += 1;
            } else {
                dingIcon.setVisibility(View.GONE);
            }

            String gradePrice = null;
            StringBuilder extraBuilder = new StringBuilder();
            String avgRatingStr = null;
            // Summary parts are joined with three spaces. Example: avg_rating "4.5" and avg_price
            // "300" give "4.5分   ¥300起", and the step below then appends one more separator before
            // the review part.
            if (!TextUtils.isEmpty(poiInfo.avg_rating)) {
                avgRatingStr = poiInfo.avg_rating + "分";
                extraBuilder.append(avgRatingStr);
            }

            if (!TextUtils.isEmpty(poiInfo.avg_price)) {
                gradePrice = String.format("%s%s起", "¥",
                        poiInfo.avg_price);
                if (extraBuilder.length() != 0) {
                    extraBuilder.append("   ");
                }

                extraBuilder.append(gradePrice);
            }

            // The separator before the review part is added only when a rating or a price was
            // written, so a row with neither starts directly with the review text.
            if (extraBuilder.length() != 0) {
                extraBuilder.append("   ");
            }

            String reviewsStr = "";
            // The review count is shown only when the reviews list is non-empty and review_count
            // is a positive string of digits only; values such as "0" or "12a" are skipped. When
            // shown, it carries its own trailing separator, e.g. "12条评论   ".
            if (poiInfo.detail.reviews != null
                    && !poiInfo.detail.reviews.isEmpty()
                    && !TextUtils.isEmpty(poiInfo.detail.review_count)
                    && TextUtils.isDigitsOnly(poiInfo.detail.review_count)
                    && Integer.valueOf(poiInfo.detail.review_count) > 0) {
                reviewsStr =
                        String.format("%s条评论",
                                poiInfo.detail.review_count) + "   ";
            }

            // A non-empty hotel_star is followed by cat_new_name, or by "酒店" when that name is
            // empty; without a star, only cat_new_name is added. If none of these is present,
            // reviewsStr is either empty or ends with the review separator.
            if (!TextUtils.isEmpty(poiInfo.detail.hotel_star)) {
                reviewsStr += poiInfo.detail.hotel_star;
                if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                    reviewsStr += poiInfo.cat_new_name;
                } else {
                    reviewsStr += "酒店";
                }
            } else if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                reviewsStr += poiInfo.cat_new_name;
            }


            extraBuilder.append(reviewsStr);
            String tmpStr = extraBuilder.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(tmpStr);

            // Each span is placed by searching the finished string for the first occurrence of its
            // part. Rating and price get the same opaque ARGB foreground color.
            if (avgRatingStr != null) {
                int tmpStart = tmpStr.indexOf(avgRatingStr);
                int tmpEnd = tmpStart + avgRatingStr.length();
                builder.setSpan(new ForegroundColorSpan(0xFFFF4D1C),
                                     tmpStart, tmpEnd,
                                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (gradePrice != null) {
                int tmpStart = tmpStr.indexOf(gradePrice);
                int tmpEnd = tmpStart + gradePrice.length();
                builder.setSpan(new ForegroundColorSpan(0xFFFF4D1C), tmpStart,
                                 tmpEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // reviewsStr starts as "", so this branch runs on every bind. When the string is
            // empty, indexOf returns 0 and the size span covers zero characters. convertView here
            // is the field held by the base holder, used only for its resources.
            if (reviewsStr != null) {
                int tmpStart = tmpStr.indexOf(reviewsStr);
                int tmpEnd = tmpStart + reviewsStr.length();
                builder.setSpan(new AbsoluteSizeSpan(convertView.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_price_textsize_small)),
                        tmpStart, tmpEnd,
                                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            hotelExtra.setText(builder);

        } else {
            tuanicon.setVisibility(View.GONE);
            huiicon.setVisibility(View.GONE);
            dingIcon.setVisibility(View.GONE);
            hotelExtra.setText("");
        }

        // Called after both branches, so it always receives the badge count for the current POI.
        fixTitleMaxWidth(deal_mark_count);
        displayImageIfNeeded(poiInfo, R.drawable.hotel_default);
    }
}
