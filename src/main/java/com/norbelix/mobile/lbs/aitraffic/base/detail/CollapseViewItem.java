/*
 * Renders the row that collapses an expanded detail module. It supplies two view extras: a visible
 * container, and a collapse label with an icon that is nested under that container. It picks one
 * of two layouts by style. A click asks the filter to drop this module's name and then runs the
 * filter again. setViewParams is called only after name, filter and style are assigned, so
 * anything it reads from these fields already has its value.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;

import java.util.ArrayList;
import java.util.List;

public class CollapseViewItem extends AbstactListViewItem {
    private String name;
    private DetailSourceFilter filter;
    private ViewExtra layoutExtra;
    private ViewExtra textExtra;
    private int style;

    public void setFilter(DetailSourceFilter filter) {
        this.filter = filter;
    }

    public CollapseViewItem(String name, Context context, DetailSourceFilter filter,int style) {
        super(context,true);
        this.name = name;
        this.filter = filter;
        this.style = style;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        // style 1: single expand item with a divider on top
        if (style == 1)
            return R.layout.detail_expand_item_with_top_divider;
        else
            return R.layout.detail_expand_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        // The layout extra has to exist before addTextExtra runs, because the text extra takes it
        // as its parent; swapping these two calls would pass null as the parent.
        addLayoutExtra(viewExtras);
        addTextExtra(viewExtras);
        return viewExtras;
    }

    public void addLayoutExtra(List<ViewExtra> viewExtras){
        layoutExtra = new ViewExtra() {
        };
        layoutExtra.setResId(R.id.detail_item_expand_view)
                .setVisible(true);
        viewExtras.add(layoutExtra);
    }

    public void addTextExtra(List<ViewExtra> viewExtras) {
        textExtra = new ViewExtra() {
            @Override
            public void update(final View view) {
                super.setText(context.getString(R.string.detail_item_collapse), view);
                super.setTextDrawRight(context.getResources().getDrawable(R.drawable.collapse), view);
            }
        };
        textExtra.setResId(R.id.detail_item_expand)
                .setVisible(true)
                .setParentExtra(layoutExtra);
        viewExtras.add(textExtra);
    }


    @Override
    public void onClick() {
        // Without a filter the click does nothing.
        if (filter == null)
            return;
        filter.removeExpandModule(name);
        // Filtering with an empty constraint runs the filter again after the removal, so the shown
        // list is computed anew.
        filter.getFilter().filter("");
    }

    @Override
    public int getViewType() {
        // The same constant view type is returned for both styles.
        return 8;
    }
}
