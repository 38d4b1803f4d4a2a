/*
 * Detail-list item for one ChildrenInfo group: a title line followed by a wrapping row of tappable
 * name chips. getViewExtras returns a single extra, which rebuilds the container_parking_and_exit
 * layout on each update. Each chip carries, as its tag, the PoiInfo converted from its child. A
 * tap hands that PoiInfo to the top fragment when it is a ClickAndDetailFragment, and otherwise
 * does nothing.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.handler.PoiInfoHandler;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.view.FlowLayout;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ParkingAndExitItem extends AbstactListViewItem {

    private DefaultListBean.Poi.ChildrenInfo childrenInfo;

    private ArrayList<DefaultListBean.Poi.ChildrenInfo> typeChildren;

    /**
     * position is not kept. Only the group is stored before setViewParams runs.
     */
    public ParkingAndExitItem(DefaultListBean.Poi.ChildrenInfo item, int position, Context c) {
        super(c);
        this.childrenInfo = item;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_parking_and_exits;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addChildrens(viewExtras);
        return viewExtras;
    }

    private void addChildrens(List<ViewExtra> list) {
        ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View convertView) {
                // The container is cleared first, so an update call replaces the title and chip row
                // of an earlier one.
                LinearLayout container = (LinearLayout) convertView;
                container.removeAllViews();
                // The title is added before the FlowLayout, which fixes their order in the
                // container.
                container.addView(getTitleTextView(childrenInfo.name));
                FlowLayout flowLayout = new FlowLayout(context);
                // One chip is made per child, in list order. children must not be null, and an
                // empty list leaves a title with an empty row.
                for (int i = 0; i < childrenInfo.children.size(); i++) {
                    flowLayout.addView(getItemTextView(childrenInfo.children.get(i)));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                // The row's top margin and line spacing both pass 5 through DisplayUtils.toPixel,
                // the same value as the chips' vertical padding.
                layoutParams.topMargin = DisplayUtils.toPixel(5);
                flowLayout.setLayoutParams(layoutParams);
                flowLayout.setLineSpacing(DisplayUtils.toPixel(5));
                container.addView(flowLayout);
            }
        };
        viewExtra.setResId(R.id.container_parking_and_exit).setVisible(true);
        list.add(viewExtra);
    }

    private TextView getTitleTextView(String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title's top margin passes 15 through DisplayUtils.toPixel, separating it from
        // whatever precedes it in the container.
        layoutParams.topMargin = DisplayUtils.toPixel(15);
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    private TextView getItemTextView(DefaultListBean.Poi.Children childItem) {
        TextView textView = new TextView(context);
        textView.setText(childItem.name);
        textView.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        textView.setPadding(DisplayUtils.toPixel(15), DisplayUtils.toPixel(5), DisplayUtils.toPixel(15), DisplayUtils.toPixel(5));
        // Plain MarginLayoutParams are used because the chip goes into the FlowLayout, not a
        // LinearLayout. The right margin spaces neighbouring chips on a line.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.toPixel(10);
        textView.setLayoutParams(layoutParams);
        // The PoiInfo is converted once, when the chip is built, and read back from the tag on
        // click.
        textView.setTag(new PoiInfoHandler().convertDetailChilren(childItem));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResult.PoiInfo poi = (SearchResult.PoiInfo) v.getTag();
                // Host.getTopFragment(null) may return null, and the click is then dropped. It is
                // also dropped for any fragment other than a ClickAndDetailFragment.
                BaseFragment fragment = Host.getTopFragment(null);
                if (fragment != null)
                    if (fragment instanceof ClickAndDetailFragment) {
                        ((ClickAndDetailFragment) fragment).onSetSearchPoiInfo(poi);
                    }
            }
        });
        return textView;
    }
}
