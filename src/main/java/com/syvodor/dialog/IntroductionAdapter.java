/*
 * Pager adapter that serves a caller-supplied list of ready-made views, adding each to the
 * container when shown and removing it when destroyed. setData replaces the list wholesale.
 * Because getItemPosition always answers POSITION_NONE, the pager rebuilds every page after a
 * change.
 */
package com.syvodor.dialog;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IntroductionAdapter extends PagerAdapter {


    private List<View> views = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null or empty argument leaves the adapter with zero pages, and observers are notified
     * either way.
     */
    public void setData(@Nullable List<View> data) {
        views.clear();
        if (!(data == null || data.isEmpty())) {
            views.addAll(data);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
