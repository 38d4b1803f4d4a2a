/*
 * Feeds a list widget with search result POIs, showing each entry's name and address in two text
 * views of a row layout chosen by the caller.
 */
package com.norbelix.mobile.lbs.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

/**
 * 搜索结果adapter
 */
public class SearchSimpleResultAdapter extends ArrayAdapter {
    Context mContext;
    private final int resourceId;

    /**
     * The layout id given here is inflated for every row and must contain tv_result_name and
     * tv_result_addr; the list items must be SearchResult.PoiInfo because getView casts each one.
     */
    public SearchSimpleResultAdapter(Context context, int textViewResourceId, List<SearchResult.PoiInfo> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(resourceId, null);
        TextView result_name = (TextView) view.findViewById(R.id.tv_result_name);
        TextView result_addr = (TextView) view.findViewById(R.id.tv_result_addr);

        SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) getItem(position);
        result_name.setText(poiInfo.name);
        result_addr.setText(poiInfo.address);
        return view;
    }


}
