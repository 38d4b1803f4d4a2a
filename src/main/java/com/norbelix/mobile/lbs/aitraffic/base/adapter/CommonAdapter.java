/*
 * Adapter for mixed rows, each described by an AbstactListViewItem that names its layout and a
 * list of ViewExtra bindings. getView gets or creates a holder for the item's layout and hands the
 * item the holder and the shared contextInfo. It then runs convert for each ViewExtra to show or
 * hide, update and wire clicks on the target view. Subclasses set contextInfo, and every item sees
 * the same object.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.CommonViewHolder;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ViewExtra;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setData copies the elements in, so later changes to the passed list do
     * not affect it.
     */
    protected List<AbstactListViewItem> datas = new ArrayList<AbstactListViewItem>();
    protected Context context;
    private LayoutInflater inflater;
    protected ContextInfo contextInfo;

    public CommonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void setData(List<AbstactListViewItem> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    public void clearData() {
        this.datas.clear();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AbstactListViewItem item = datas.get(position);
        // The holder is resolved by the item's layout id, reusing convertView when possible.
        final CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, item.getLayoutId(), position);
        item.setHolder(holder);
        item.setContextInfo(contextInfo);
        // a cached view of an item unique in its context is already bound
        if (holder.useCache() && item.uniqueInContext()) {
            return holder.getConvertView();
        }
        for (ViewExtra e : item.getViewExtras()) {
            convert(e, holder);
        }
        
        // A row click listener is set only for items that consume events, and it forwards to
        // item.onClick.
        if (item.consumeEvent()) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                	item.onClick();
                }
            });
        }

        return holder.getConvertView();
    }

    /**
     * Finds the target view by res id, searching inside the parent extra's view when one is set.
     * update runs only for visible extras and may receive a null view. A click listener is
     * attached only when the extra consumes events and the view was found.
     */
    public void convert(final ViewExtra viewExtra, CommonViewHolder baseViewHolder) {
        View view = null;
        if (viewExtra.getParentExtra() == null) {
            view = baseViewHolder.getView(viewExtra.getResId());
        } else {
            View v = baseViewHolder.getView(viewExtra.getParentExtra().getResId());
            view = baseViewHolder.getView(viewExtra.getResId(), v);
        }

        if (viewExtra.isVisible()) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            viewExtra.update(view);
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }

        }

        if (viewExtra.consumeEvent() == false) {
            return;
        }

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    viewExtra.onClick(arg0);
                }
            });
        }
    }
    
    /**
     * Empty base for per-adapter state shared with items; subclasses add fields.
     */
    public class ContextInfo {
    	
    }
}
