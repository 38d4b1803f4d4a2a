/*
 * Builds the rows that a DetailAdapter shows for a detail page by running an Android Filter over
 * the modules of an AbstractDetailSource. A pass starts with filter() or getFilter().filter().
 * performFiltering walks the modules in order and adds each module's title row, then either its
 * single content row or its list rows plus an expand or collapse row. publishResults then hands
 * the list to the adapter. setDetailSource must be called before a pass, or the result is empty.
 * Expand and collapse rows call back into addExpandModule or removeExpandModule and refilter, so
 * expansion state lives in the source across passes.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.widget.Filter;
import android.widget.Filterable;

import com.norbelix.mobile.lbs.aitraffic.base.adapter.DetailAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailListModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;

import java.util.ArrayList;
import java.util.List;

public class DetailSourceFilter implements Filterable{
    /**
     * Android runs performFiltering on the Filter's worker thread and publishResults on the UI
     * thread, so module and adapter calls made while building rows happen off the UI thread.
     */
    private Filter typeFilter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A zero count, whether from the early return or from modules that added nothing,
            // empties the adapter instead of setting an empty list.
            if (results.count == 0) {
                detailAdapter.clearData();
            } else {
                detailAdapter.setData((List<AbstactListViewItem>) results.values);
            }
            detailAdapter.notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<AbstactListViewItem> filterResults = new ArrayList<AbstactListViewItem>();
            // A null constraint, a missing source or a source with no modules all yield an empty
            // result; beyond this null check the constraint text is never read.
            if (constraint == null || detailSource == null || detailSource.getDetailModules().isEmpty()) {
                setEmptyResult(results, filterResults);

                return results;
            }
            // Context info is cleared before the modules run, so the saveContextInfo calls in
            // filterListModule only hold items from this pass.
            clearContext();
            for (DetailModule module : detailSource.getDetailModules()) {
                filterModule(filterResults, module);
            }
            
            results.count = filterResults.size();
            results.values = filterResults;

            return results;
        }

        public void setEmptyResult(FilterResults results, List<AbstactListViewItem> filterResults) {
            results.count = 0;
            results.values = filterResults;
        }
    };
    
    private AbstractDetailSource detailSource;
    private DetailAdapter detailAdapter;

    public DetailSourceFilter(DetailAdapter adapter )
    {
        this.detailAdapter = adapter;
    }
    
    public void setDetailSource(AbstractDetailSource source)
    {
        this.detailSource = source;
    }
    
    public void filter(String filterWrapper)
    {
        try {
            if (typeFilter != null) {
                typeFilter.filter(filterWrapper);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    
    /**
     * normaldetailmodule不在过滤过程中展开该模块，而是调用该模块的显示逻辑直接显示
     * 支持展开与返回的listdetailmodule才执行检索过程
     * 最终展开与折叠的状态会由detailsource维护（缓存）
     * */
    public void filterModule(List<AbstactListViewItem> filterResults, DetailModule module)
    {
        if (!module.shouldAddModule()) {
            return;
        }

        // A module may return null for its title, in which case only its content rows are added.
        AbstactListViewItem title = module.createTitleView(detailAdapter.getContext());
        if (title != null) {
            filterResults.add(title);
        }

        if (module instanceof DetailListModule) {
            filterListModule(filterResults, (DetailListModule)module);
        } else {
            filterNormalModule(filterResults, module);
        }
    }

    /**
     * 展开项均被包装成可以被点击后消失的view element，因此交给filter统一处理
     * */
    public void filterListModule(List<AbstactListViewItem> filterResults, DetailListModule module)
    {
        List listData = (List) module.getModuleData();

        boolean hasExpanded = module.hasExpanded(module.getModuleName());

        int currentSize = 0;
        for(AbstractDataItem contentData : (List<AbstractDataItem>) listData) {
            if (contentData == null) {
                continue;
            }
            // maxSize is checked before the expand rule, so if it equals needExpandSize the loop
            // stops there and no expand row is added.
            if (currentSize == module.maxSize()) {
                break;
            }
            // While collapsed and longer than needExpandSize, the list gets an expand row in place
            // of further items. Example: with needExpandSize 3, maxSize 10 and 5 items, a
            // collapsed module shows 3 items plus an expand row, and an expanded one shows all 5
            // plus a collapse row. listData.size() counts null entries, which are skipped without
            // advancing currentSize.
            if (listData.size() > module.needExpandSize() && currentSize == module.needExpandSize() && !hasExpanded) {
                filterResults.add(new ExpandViewItem(module.getModuleName(), detailAdapter.getContext(), this, module.getExpandOrCollapseStyle()));
                break;
            }

            filterResults.add(module.createItemView(contentData, currentSize, detailAdapter.getContext()));
            module.saveContextInfo(detailAdapter, contentData); 
            currentSize++;
        }

        // The collapse row is added whenever the module is marked expanded, even if its list is
        // short enough never to need an expand row.
        if (hasExpanded) {
            filterResults.add(new CollapseViewItem(module.getModuleName(), detailAdapter.getContext(), this, module.getExpandOrCollapseStyle()));
        }
    }

    public void filterNormalModule(List<AbstactListViewItem> filterResults, DetailModule module)
    {
        // filterModule has already added the title, so a module without data shows only its title.
        if (module.getModuleData() == null) {
            return;
        }

        AbstactListViewItem content = module.createContentView((AbstractDataItem) module.getModuleData(), detailAdapter.getContext());
        if (content != null) {
            filterResults.add(content);
        }
    }

    @Override
    public Filter getFilter() {
        return typeFilter;
    }
    
    /**
     * Expansion state is stored in the source; this call and removeExpandModule do nothing until
     * setDetailSource has been called.
     */
    public void addExpandModule(String moduleName)
    {
        if (detailSource != null) {
            detailSource.addExpandModule(moduleName);
        }
    }

    public void removeExpandModule(String moduleName) {
        if (detailSource != null) {
            detailSource.removeExpandModule(moduleName);
        }
    }
    
    public void clearContext() {
        detailAdapter.clearContextInfo();
    }
}
