/*
 * A list row that reveals the hidden rest of a list module. It shows an expand label with a down
 * arrow, and a click marks its module as expanded in the filter's source and reruns the filter.
 * The style chosen at construction picks a layout with a bottom or a top divider.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandViewItem extends AbstactListViewItem{

    public static final int STYLE_WITH_BOTTOM_DIVIDER = 0;
    public static final int STYLE_WITH_TOP_DIVIDER = 1;
    
    private String name;
    private DetailSourceFilter filter;
    private ViewExtra layoutExtra;
    private ViewExtra textExtra;
    /**
     * Any style value other than STYLE_WITH_TOP_DIVIDER uses the default layout with the bottom
     * divider.
     */
    private int style = STYLE_WITH_BOTTOM_DIVIDER;
    
    public void setFilter(DetailSourceFilter filter)
    {
        this.filter = filter;
    }

    public ExpandViewItem(String name, Context context, DetailSourceFilter filter, int style) {
        super(context, true);
        this.name = name;
        this.filter = filter;
        this.style = style;
        setViewParams();
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        if (style == STYLE_WITH_TOP_DIVIDER) {
            return R.layout.detail_expand_item_with_top_divider;
        } else {
            return R.layout.detail_expand_item;
        }
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<ViewExtra>();
        addLayoutExtra(extras);
        addTextExtra(extras);

        return extras;
    }

    public void addLayoutExtra(List<ViewExtra> extras) {
        layoutExtra = new ViewExtra() {
        };
        layoutExtra.setResId(R.id.detail_item_expand_view).setVisible(true);
        extras.add(layoutExtra);
    }

    public void addTextExtra(List<ViewExtra> extras) {
        textExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(ExpandViewItem.this.context.getString(R.string.detail_item_expand), view);
                setTextDrawRight(ExpandViewItem.this.context.getResources().getDrawable(R.drawable.promotion_more_button_down), view);
            }
        };
        // The label is declared a child of the wrapper extra, so addLayoutExtra must run first to
        // set layoutExtra.
        textExtra.setResId(R.id.detail_item_expand).setVisible(true).setParentExtra(layoutExtra);
        extras.add(textExtra);
    }
    
    @Override
    public void onClick() {
        // Without a filter the click does nothing.
        if (filter == null) {
            return;
        }
        
        filter.addExpandModule(name);
        // The constraint only has to be non-null to pass the filter's null check; the rebuilt list
        // then shows the module's items up to maxSize, followed by a collapse row.
        filter.getFilter().filter("");
    }
}
