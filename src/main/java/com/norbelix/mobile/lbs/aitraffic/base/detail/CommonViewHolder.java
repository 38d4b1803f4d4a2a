/*
 * Holds the inflated row view and caches its child views. The constructor inflates the layout and
 * stores itself as the view's tag. Later calls to get with that recycled view find the holder
 * through the tag, update its position and set useCache. Child lookups are cached by id in a
 * SparseArray.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.aitraffic.view.WaitingPageForList;

public class CommonViewHolder {
    private int position;
    private SparseArray<View> views;
    private View convertView;
    private boolean useCache;


    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        useCache = false;
        views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag to recognize a recycled view and reuse its holder.
        convertView.setTag(this);
    }


    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A new holder is made when there is no view, when the view is a waiting-page placeholder,
        // or when it carries no holder tag.
        if (convertView == null || convertView instanceof WaitingPageForList || convertView.getTag() == null)
            return new CommonViewHolder(context, parent, layoutId, position);
        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.position = position;
        // useCache tells the caller that this view was bound before, rather than freshly inflated.
        holder.useCache = true;
        return holder;

    }

    public View getConvertView() {
        return convertView;
    }

    public boolean useCache() {
        return useCache;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public <T extends View> T getView(int viewId, View parent) {
        if (parent == null)
            return null;
        // This returns a child only if the parent's own id was cached earlier through
        // getView(int); otherwise it returns null even when the child exists.
        View v = views.get(parent.getId());
        if (v == null)
            return null;
        return (T) parent.findViewById(viewId);
    }
}
