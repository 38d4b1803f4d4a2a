/*
 * Detail-page adapter on top of CommonAdapter. Its DetailContextInfo holds a favourite flag and a
 * poster list, shared with every item. It declares 21 view types and takes each row's type from
 * its item.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.DetailSourceFilter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends CommonAdapter {
    /**
     * Each item's getViewType must fall in 0 to 20, as Android requires.
     */
    private static final int VIEW_TYPE_COUNT = 21;
    private DetailSourceFilter filter = new DetailSourceFilter(this);

    public class DetailContextInfo extends CommonAdapter.ContextInfo {
        public boolean favored;
        public List<DefaultListBean.Poi.Detail.Promotion.Poster> posters = new ArrayList<DefaultListBean.Poi.Detail.Promotion.Poster>();
    }
    
    /**
     * Notifies the adapter so rows rebind with the new flag. addPoster and clearContextInfo do not
     * notify.
     */
    public void setFavored(boolean favored) {
    	((DetailContextInfo)contextInfo).favored = favored;
    	notifyDataSetChanged();
    }
    
    public void addPoster(DefaultListBean.Poi.Detail.Promotion.Poster poster) {
    	((DetailContextInfo)contextInfo).posters.add(poster);
    }

    public DetailAdapter(Context context) {
        super(context);
        // The casts in this class rely on contextInfo always being a DetailContextInfo, as set
        // here.
        contextInfo = new DetailContextInfo();
    }

    public DetailSourceFilter getFilter() {
        return filter;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getViewType();
    }
    
    public void clearContextInfo() {
    	((DetailContextInfo)contextInfo).favored = false;
    	((DetailContextInfo)contextInfo).posters.clear();
    }
}
