/*
 * Drives one ListView of classified child POIs. onBeginLayout takes the main view, adds a footer
 * row and installs DetailClassifyAdapter, and setData pushes a ClassifyDetail's poi list into that
 * adapter. Each row shows photo, name, deal icon, rating, average price, and floor with a tag.
 * Tapping a row builds search info for that child through SingleAndDetailInfo. setData reaches the
 * adapter only once onBeginLayout has created it.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.utils.ImageUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class ClassifyViewController extends ViewController<ListView> {
    private ListView mList1;

    private DetailClassifyAdapter mAdapter1;

    private String title = "";
    private String pguid = "";
    private String category = "";
    private DefaultListBean.Poi.ClassifyDetail detail;

    /**
     * detail must be non-null because its key is read first. If the adapter does not exist yet,
     * the data is only kept in the fields and is not handed to any adapter here.
     */
    public void setData(String title, String pguid, DefaultListBean.Poi.ClassifyDetail detail) {
        this.title = title;
        this.pguid = pguid;
        this.category = detail.key;
        this.detail = detail;
        if (mAdapter1 != null) {
            mAdapter1.setItems(detail.poi);
            mAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * 列表底部的“查看全部”项
     */
    public View getFooterItem() {
        // Needs mList1 to be set, since the TextView's context comes from it; onBeginLayout
        // assigns mList1 before calling this.
        View convertView = null;
        TextView textView = new TextView(mList1.getContext());
        textView.setText("查看全部>");
        textView.setGravity(Gravity.CENTER);
        convertView = textView;

        // ListView rows take AbsListView.LayoutParams; the footer spans the full width and is
        // DisplayUtils.toPixel(50) tall.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
        convertView.setBackgroundResource(R.drawable.selector_routine_history);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.defaulttextsize));
        textView.setTextColor(mList1.getContext().getResources().getColor(R.color.grey_text));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    @Override
    protected void onBeginLayout() {
        // The footer is added before setAdapter because older platform versions reject
        // addFooterView once an adapter is set.
        mList1 = mainView;
        mAdapter1 = new DetailClassifyAdapter();
        mList1.addFooterView(getFooterItem());
        mList1.setAdapter(mAdapter1);
    }

    @Override
    protected void onEndLayout() {

    }

    public class DetailClassifyAdapter extends BaseListAdapter<DefaultListBean.Poi.ClassifyItem> {

        /**
         * Builds a PoiInfo from the child's id and name, with the R.string.fetch_data text as its
         * address, and passes it to SingleAndDetailInfo with an empty second argument. Any
         * exception is printed instead of ending the click handler abruptly.
         */
        private void go2SingleAndDetail(DefaultListBean.Poi.ClassifyItem param) {
            try {
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.pid = param.id;
                poiInfo.name = param.name;
                poiInfo.address = mainView.getResources().getString(R.string.fetch_data);
                SingleAndDetailInfo.buildSearchInfoForChildren(poiInfo, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DefaultListBean.Poi.ClassifyItem param = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_classify_detail_view, null);
                holder = new ViewHolder();

                holder.convertView = convertView.findViewById(R.id.convertView);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_deal = (ImageView) convertView.findViewById(R.id.iv_deal);
                holder.rb_rating = (RatingBar) convertView.findViewById(R.id.rb_rating);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageUtils.loadImage(param.photo_url, holder.iv_image);

            holder.tv_name.setText(param.name);
            // Only a has_deal value of exactly 1 shows the deal icon; any other value hides it.
            holder.iv_deal.setVisibility(param.has_deal == 1 ? View.VISIBLE : View.GONE);
            holder.rb_rating.setRating(param.avg_rating);

            // A positive average price shows as ¥ + price + /人, for example 58 gives ¥58/人; zero
            // or a negative value hides the view.
            if (param.avg_price > 0) {
                holder.tv_price.setText("¥" + param.avg_price + "/人");
                holder.tv_price.setVisibility(View.VISIBLE);
            } else {
                holder.tv_price.setVisibility(View.GONE);
            }

            // The floor is followed by two spaces and the last tag only. Floor 3F with tags [a, b]
            // gives 3F  b, and an empty tag list leaves just the floor.
            String desc = param.floor;
            if (param.tags.size() > 0) {
                desc = desc + "  ";
                desc = desc + param.tags.get(param.tags.size() - 1);
            }
            holder.tv_floor.setText(desc);
            // The listener is set on every bind so a recycled row opens the item it currently
            // shows.
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2SingleAndDetail(param);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            View convertView;
            ImageView iv_image;
            ImageView iv_deal;
            RatingBar rb_rating;
            TextView tv_name;
            TextView tv_price;
            TextView tv_floor;
        }
    }


}
