/*
 * Binds a scenic-spot search result into a list row on top of the shared POI row layout. It shows
 * group-buy, guide and ticket badges from the POI detail. It builds one styled summary line from
 * rating, price, review count, scenic level or, as a fallback, the category name. The number of
 * visible badges goes to fixTitleMaxWidth so the title width accounts for them. bindView must run
 * on the row view before bindData, because bindData uses the views it looks up.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class SceneryPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    private ImageView tuanicon;
    private ImageView daoicon;
    private ImageView piaoicon;
    private TextView sceneryExtra;

    @Override
    public void bindView(View convertView) {
        super.bindView(convertView);
        // These are looked up after the base views so that bindData can toggle the three badges
        // and fill the summary line.
        tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
        daoicon = (ImageView) convertView.findViewById(R.id.dao_icon);
        piaoicon = (ImageView) convertView.findViewById(R.id.piao_icon);
        sceneryExtra = (TextView) convertView.findViewById(R.id.scenery_extra);
    }

    @Override
    public void bindData(SearchResult.PoiInfo data, LatLng center, int poiPosition,
                         MapListIndexInfo indexInfo, AdapterView.OnItemClickListener onGridItemClickListener,
                         OnBuslineClickListener mOnBuslineClickListener) {
        super.bindData(data, center, poiPosition, indexInfo, onGridItemClickListener, mOnBuslineClickListener);
        // Counts the badges made visible; it stays 0 when there is no detail.
        int visibleCount = 0;
        if (data.detail != null) {
            // The group-buy badge shows only when has_deal is exactly "1"; any other value or null
            // hides it.
            if ("1".equals(data.detail.has_deal)) {
                tuanicon.setVisibility(View.VISIBLE);
                visibleCount++;
            } else {
                tuanicon.setVisibility(View.GONE);
            }
            if (data.detail.guide_url != null && data.detail.guide_url.length() > 0) {
                daoicon.setVisibility(View.VISIBLE);
                visibleCount++;
            } else {
                daoicon.setVisibility(View.GONE);
            }
            if (data.detail.book_list_url != null && data.detail.book_list_url.length() > 0) {
                piaoicon.setVisibility(View.VISIBLE);
                visibleCount++;
            } else {
                piaoicon.setVisibility(View.GONE);
            }

            // Rating and price are kept as separate strings so that their positions in the
            // finished text can be found later for colouring.
            String avg_rating = null;
            String avg_price = null;
            String extra = "";
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(data.avg_rating)) {
                avg_rating = data.avg_rating + "分";
                sb.append(avg_rating);
            }
            if (!TextUtils.isEmpty(data.avg_price)) {
                // For example, avg_price "80" becomes "¥80起".
                avg_price = String.format("%s%s起", "¥", data.avg_price);
                if (sb.length() != 0) {
                    sb.append("   ");
                }
                sb.append(avg_price);

            }
            // Adds a separator after rating or price so that the review and level text that
            // follows does not run into them.
            if (sb.length() != 0) {
                sb.append("   ");
            }

            // Review count is shown only when the reviews list is non-empty and the count is a
            // positive number of digits only; isDigitsOnly runs before Integer.valueOf so
            // non-numeric text never reaches the parse.
            if (data.detail.reviews != null && !data.detail.reviews.isEmpty()
                    && !TextUtils.isEmpty(data.detail.review_count)
                    && TextUtils.isDigitsOnly(data.detail.review_count)
                    && Integer.valueOf(data.detail.review_count) > 0) {
                extra += String.format("%s条评论", data.detail.review_count);
                extra += "   ";
            }
            if (!TextUtils.isEmpty(data.detail.level)) {
                // A level made of A letters is shown by its length, so "AAAAA" gives "5A级景区"; a
                // numeric level is shown only for 1 to 5, so "3" gives "3A级景区" and "7" adds
                // nothing.
                if (data.detail.level.startsWith("A")) {
                    extra += String.format("%sA级景区", String.valueOf(data.detail.level.length()));
                } else if (TextUtils.isDigitsOnly(data.detail.level)) {
                    int level = Integer.valueOf(data.detail.level);
                    if (level > 0 && level < 6) {
                        extra += String.format("%sA级景区", String.valueOf(level));
                    }
                }
            }
            sb.append(extra);
            // Category name is used only when rating, price, reviews and level all produced
            // nothing.
            if (sb.length() == 0 && !TextUtils.isEmpty(data.cat_new_name)) {
                sb.append(data.cat_new_name);
            }

            // Example: rating "4.5", price "80", 12 reviews and level "AAAAA" give "4.5分   ¥80起
            // 12条评论   5A级景区", with the first two parts coloured and the rest smaller.
            String total = sb.toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(total);

            if (avg_rating != null) {
                // Spans are placed at the first occurrence found by indexOf, which is where each
                // part was appended.
                int start = total.indexOf(avg_rating);
                ssb.setSpan(new ForegroundColorSpan(0xFFFF4D1C), start, start + avg_rating.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (avg_price != null) {
                int start = total.indexOf(avg_price);
                ssb.setSpan(new ForegroundColorSpan(0xFFFF4D1C), start, start + avg_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // extra starts as an empty string, so this branch always runs and gives the review and
            // level part the smaller text size.
            if (extra != null) {
                int start = total.indexOf(extra);
                ssb.setSpan(new AbsoluteSizeSpan(convertView.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_price_textsize_small)), start, start + extra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sceneryExtra.setText(ssb);

        } else {
            // Without detail, every badge is hidden and the text cleared so that a recycled row
            // shows none of the previous POI's data.
            tuanicon.setVisibility(View.GONE);
            daoicon.setVisibility(View.GONE);
            piaoicon.setVisibility(View.GONE);
            sceneryExtra.setText("");
        }
        super.fixTitleMaxWidth(visibleCount);
        super.displayImageIfNeeded(data, R.drawable.scene_default);
    }
}
