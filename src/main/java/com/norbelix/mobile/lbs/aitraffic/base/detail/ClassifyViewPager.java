/*
 * Shows a POI's classified children as tabbed pages. initPagerView inflates one ListView per
 * poi_spider_children entry and wires each to its own ClassifyViewController. DetailPagerAdapter
 * serves those prebuilt views to the ViewPager. The adapter is created only the first time update
 * sees a ViewPager without one, while the tab strip is rebound on every update. currentSelect
 * records the last selected page so a newly built pager opens on it.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassifyViewPager extends AbstactListViewItem {
    public static final int VIEW_TYPE_VIDEO = 6;

    private DefaultListBean.Poi poi;

    private ViewExtra pagerExtra;
    private ViewPager pager;

    /**
     * currentColor is the tab indicator color as an ARGB int. currentSelect is written by the page
     * listener and kept on this item across updates.
     */
    private int currentColor = 0xff00a5df, currentSelect = 0;
    private PagerSlidingTabStrip tabs;

    public ClassifyViewPager(DefaultListBean.Poi poi, Context context) {
        super(context, true);
        this.poi = poi;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_classify_view_pager;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> list = new ArrayList<>();
        addPagerExtra(list);
        return list;
    }

    /**
     * Pages held by position: index i matches poi_spider_children entry i, which getPageTitle
     * relies on for its titles.
     */
    private List<View> listViews = new ArrayList<>();

    public void initPagerView() {
        try {
            // Cleared first so a rebuild does not append duplicate pages. If poi_spider_children
            // is null, the exception is caught and the list stays empty, giving a pager with no
            // pages.
            listViews.clear();
            for (int i = 0; i < poi.poi_spider_children.size(); i++) {
                ListView _list = (ListView) LayoutInflater.from(context).inflate(R.layout.fragment_classify, null);
                DefaultListBean.Poi.ClassifyDetail detail = poi.poi_spider_children.get(i);
                ClassifyViewController controller = new ClassifyViewController();
                controller.attachMainView(_list);
                controller.setData(poi.name, poi.pguid, detail);
                listViews.add(_list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPagerExtra(List<ViewExtra> list) {
        pagerExtra = new ViewExtra() {
            @Override
            public void update(View mainView) {
                try {
                    pager = (ViewPager) mainView.findViewById(R.id.pager);

                    // Pages and adapter are built only once per ViewPager; a view that already has
                    // an adapter keeps its existing pages.
                    if (pager.getAdapter() == null) {
                        initPagerView();
                        DetailPagerAdapter adapter = new DetailPagerAdapter();

                        pager.setPageMargin(
                                DisplayUtils.toPixel(4));
                        pager.setAdapter(adapter);
                        // Opens on the page last recorded by the listener added below.
                        pager.setCurrentItem(currentSelect);
                        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                                currentSelect = position;
                            }
                        });
                    }

                    // The tab strip is bound on every update, including updates that keep an
                    // existing adapter.
                    tabs = (PagerSlidingTabStrip) mainView.findViewById(R.id.tabs);
                    tabs.setViewPager(pager);
                    tabs.setIndicatorColor(currentColor);
                    tabs.setShouldExpand(false);
                } catch (Throwable e) {
                    // Any failure, such as a missing or differently typed pager or tabs view, is
                    // printed and leaves the item only partly set up.
                    e.printStackTrace();
                }
            }
        };
        pagerExtra.setResId(R.id.convertView).setVisible(true);
        list.add(pagerExtra);

    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_VIDEO;
    }

    @Override
    public void onClick() {

    }

    public class DetailPagerAdapter extends PagerAdapter {


        @Override
        public CharSequence getPageTitle(int position) {
            return poi.poi_spider_children.get(position).key;
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                // The view is only detached from the pager and stays in listViews, so
                // instantiateItem can add it again later.
                if (position < listViews.size()) {
                    View view = listViews.get(position);
                    ((ViewPager) container).removeView(view);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                if (position < listViews.size()) {
                    View view = listViews.get(position);
                    // A View can have only one parent, so it is removed from any previous parent
                    // first; otherwise addView throws IllegalStateException.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    ((ViewPager) container).addView(view, 0);
                    // The page view itself serves as the key object, which isViewFromObject
                    // compares by identity.
                    return view;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so all pages are instantiated again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
