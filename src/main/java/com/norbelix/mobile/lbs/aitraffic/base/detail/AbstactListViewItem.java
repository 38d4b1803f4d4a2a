/*
 * Base class for one row in a detail list. Subclasses override getLayoutId and getViewExtras, and
 * setViewParams caches their results in layoutId and viewExtras, so it must run only after any
 * state those overrides read has been set.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.adapter.CommonAdapter;

import java.util.List;

public abstract class AbstactListViewItem
{
    protected Context context;
    protected int layoutId;
    protected List<ViewExtra> viewExtras;
    protected CommonAdapter.ContextInfo contextInfo;
    protected CommonViewHolder holder;
    
    private boolean consumeEvent = false; //parent view 依赖child view 点击消耗事件

    public AbstactListViewItem()
    {

    }

    public AbstactListViewItem(Context context)
    {
        this.context = context;
    }
    
    /**
     * Chains to the context constructor, then sets the flag that consumeEvent returns; the other
     * constructors leave it false.
     */
    public AbstactListViewItem(Context context, boolean consumeEvent)
    {
        this(context);
        this.consumeEvent = consumeEvent;
    }

    /**
     * With the base defaults, layoutId becomes 0 and viewExtras null unless a subclass overrides
     * the two getters.
     */
    public void setViewParams()
    {
        layoutId = getLayoutId();
        viewExtras = getViewExtras();
    }

    public void setContextInfo(CommonAdapter.ContextInfo info)
    {
        contextInfo = info;
    }

    public void setHolder(CommonViewHolder holder)
    {
        this.holder = holder;
    }
    
    public CommonViewHolder getHolder()
    {
        return holder;
    }

    public boolean uniqueInContext()
    {
        return false;
    }

    public int getLayoutId()
    {
        return 0;
    }

    public List<ViewExtra> getViewExtras()
    {
        return null;
    }
    
    public void onClick()
    {
        
    }
    
    public boolean consumeEvent()
    {
        return consumeEvent;
    }

    public int getViewType()
    {
        return -1;
    }
}
