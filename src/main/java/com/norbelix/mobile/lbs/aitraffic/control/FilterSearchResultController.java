/*
 * Builds a row of filter headers over a search result view and the drop-down panels that open
 * below it, all inside the controller's RelativeLayout. setTemplate parses a raw JSON resource
 * into a FilterTemplate, and displayFilterMenu then needs that template, because it reads
 * filterTemplate.menu_items. Tapping a header either closes the open panel or, by menu.type, opens
 * a single-choice list, a two-level business-area list or a multi-select list with an optional
 * price slider. Each choice is written back into FilterMenu fields and controller fields such as
 * multiChecks and the slider values. buildFilterParams reads all of them into one map, which is
 * handed to onConfirmListener. menuTitleIndex holds the open header (-1 for none), and the panel
 * click handlers read it to find their menu.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.FilterDefaultAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.FilterFirstLevelAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.FilterMultiAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.FilterSecondLevelAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterFirstLevelBean;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterItem;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterMenu;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterMenuData;
import com.norbelix.mobile.lbs.aitraffic.bean.FilterTemplate;
import com.norbelix.mobile.lbs.aitraffic.view.filtration.RangeSeekBar;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterSearchResultController extends ViewController<RelativeLayout> {


    /**
     * Values of FilterMenu.type that pick the panel kind. An empty type opens the single-choice
     * default panel, and any other unmatched type opens no panel.
     */
    private static final String TYPE_BUSINESS = "business";
    private static final String TYPE_MULTI = "multi";
    /**
     * Name of the first second-level row added under each business area. That row gets no params,
     * so choosing it filters by the area's business_area param alone and the header shows the area
     * name.
     */
    private static final String BUSINESS_AREA_DEFAULT = "全部";

    /**
     * Key used to pick this controller's FilterTemplate out of the parsed config's templates map.
     */
    private String template;
    private FilterTemplate filterTemplate;
    /**
     * 筛选标题栏的高度
     */
    private int filter_head_height;
    /**
     * Cached raw config. While it is non-null, parseTemplate skips all parsing, so a later
     * setTemplate only changes the template string and leaves filterTemplate as it was.
     */
    private String filterJson;
    private LinearLayout menuHeaders;
    /**
     * Index of the header whose panel is open, or -1 when none is open; updateMenuTitle draws the
     * arrows from it.
     */
    private int menuTitleIndex = -1;
    private ColorStateList filter_head_text_color;
    private int filter_head_text_size;
    /**
     * First-level row last tapped in the business panel. It becomes menu.first_level_index only
     * when a second-level row is picked.
     */
    private int firstPosOnClick;
    /**
     * Confirmed checks of the multi menu, keyed by adapter position. Each panel edits a copy, and
     * only the slider footer's confirm button merges that copy back; null means nothing is
     * checked.
     */
    private HashMap<Integer, Boolean> multiChecks;
    /**
     * Price range sent as "price": "min," or "min,max". The max part is left off when the upper
     * thumb sits at the slider's absolute maximum, which stands for no limit.
     */
    private String selectAverageValue;
    private List<SearchResult.Business> business;
    /**
     * Business panel's first level; it is rebuilt on every opening. It stays null until the first
     * opening, and while it is null the business menu adds no params and keeps its plain title.
     */
    private ArrayList<FilterFirstLevelBean> firstLevelItems;
    private onConfirmListener onConfirmListener;
    private int seekBarColor;
    /**
     * Slider thumb values remembered across panel openings; null means the thumb was never moved
     * since the last reset.
     */
    private Integer lastMaxValue, lastMinValue;
    /**
     * Offsets from the caller that push the header row below the status bar and top bar.
     */
    private int topBarHeightInPixels;
    private int statusBarHeightPixels;

    private View mTrafficBtn;
    private View mRegionView;

    public interface onConfirmListener {
        void onConfirm(HashMap<String, String> params);
    }

    @Override
    protected void onBeginLayout() {
        // filter_head_height sets the header row height and is also the per-row unit for the
        // six-row list caps.
        filter_head_height = mainView.getContext().getResources().getDimensionPixelSize(R.dimen.filtration_detail_item_height);
        filter_head_text_size = mainView.getContext().getResources().getDimensionPixelSize(R.dimen.defaulttextsize);
        filter_head_text_color = mainView.getContext().getResources().getColorStateList(R.color.selector_routine_policy_textcolor);
        seekBarColor = mainView.getContext().getResources().getColor(R.color.check_green);
    }

    @Override
    protected void onEndLayout() {

    }

    public int getTitleBarHeight() {
        return filter_head_height;
    }


    public void setTopBarHeightInPixels(int topBarHeightInPixels) {
        this.topBarHeightInPixels = topBarHeightInPixels;
    }

    public void setStatusBarHeightPixels(int statusBarHeightPixels) {
        this.statusBarHeightPixels = statusBarHeightPixels;
    }

    /**
     * Shows the header row. If a container with this id already exists, it is shown again, each
     * title is refreshed from the current selections and its layout params are replaced. Otherwise
     * the row is inflated and added. Last, the traffic button and region view are shifted down by
     * the row height.
     */
    @SuppressLint("NewApi")
    public void displayFilterMenu() {
        // 如果已经创建了筛选栏，就将其显示出来，并同步筛选状态
        RelativeLayout root = mainView;
        // Whether a view with this id is found decides whether the header row was built earlier.
        View title_container = root.findViewById(R.id.filter_title_container1);
        if (title_container != null) {
            title_container.setVisibility(View.VISIBLE);
            title_container.bringToFront();
            // Relies on menuHeaders holding one child per menu, in template order, as
            // getFilterHeader builds it.
            int count = filterTemplate.menu_items.size();
            for (int i = 0; i < count; i++) {
                TextView tv_title = (TextView) menuHeaders.getChildAt(i).findViewById(R.id.menu_title);
                updateTitleWithSelected(filterTemplate.menu_items.get(i), tv_title);
            }
            // Example: with a 72 px status bar and a 144 px top bar on KitKat or later, topMargin
            // = 216.
            int topMargin = 0;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                topMargin = (int) root.getContext().getResources().getDimension(R.dimen.filtration_detail_item_height);
            }
            else {
                // 4.4及以上，筛选栏位于状态栏和顶栏之下
                topMargin = statusBarHeightPixels+topBarHeightInPixels;
            }
            // A fresh params object holds only the size and top margin, so any rule set on the old
            // params is dropped.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, filter_head_height);
            params.topMargin=topMargin;
            title_container.setLayoutParams(params);
        } else {
            View filterHeader = getFilterHeader(filterTemplate.menu_items);
            filterHeader.bringToFront();
            addFilterHead(filterHeader);
            // menuTitleIndex is normally -1 here, so every header shows the down arrow.
            updateMenuTitle(menuTitleIndex);
        }

        // Shifts the views by the header height so they sit below the row; hideFilterMenu moves
        // them back to 0.
        if (mTrafficBtn != null) {
            mTrafficBtn.setTranslationY(getTitleBarHeight());
        }


        if (mRegionView != null) {
            mRegionView.setTranslationY(getTitleBarHeight());
        }


        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + getTitleBarHeight() + DisplayUtils.toPixel(10));
        else
            new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + getTitleBarHeight() + DisplayUtils.toPixel(10) + statusBarHeightPixels);

    }

    /**
     * Raises the header row only while it is shown; a hidden or unbuilt row is left alone.
     */
    public void bringToFront() {
        RelativeLayout root = mainView;
        View title_container = root.findViewById(R.id.filter_title_container1);
        if (title_container != null && title_container.getVisibility() == View.VISIBLE) {
            title_container.bringToFront();
        }
    }

    /**
     * Hides the header row but keeps its views and the FilterMenu state, so displayFilterMenu can
     * show it again with the same titles. Any open panel is removed in a posted runnable, which
     * also resets the header arrows.
     */
    @SuppressLint("NewApi")
    public void hideFilterMenu() {
        // 不移除筛选栏，只改变其状态
        RelativeLayout root = mainView;
        View title_container = root.findViewById(R.id.filter_title_container1);
        if (title_container != null) {
            title_container.setVisibility(View.GONE);
        }

        // 在下一次looper中才进行filter menu的移除
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                removeMenu();
                menuTitleIndex = -1;
                // The runnable checks menuHeaders because the header row may never have been
                // built.
                if (menuHeaders != null) {
                    updateMenuTitle(menuTitleIndex);
                }
            }
        });
        // Moves the traffic button and region view back up, reversing the shift done in
        // displayFilterMenu.
        if (mTrafficBtn != null) {
            mTrafficBtn.setTranslationY(0);
        }

        if (mRegionView != null) {
            mRegionView.setTranslationY(0);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + getTitleBarHeight() + DisplayUtils.toPixel(10));
        else
            new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + getTitleBarHeight() + DisplayUtils.toPixel(10) + statusBarHeightPixels);
    }

    /**
     * 添加标题栏
     */
    private void addFilterHead(View filterHeader) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, filter_head_height);
        params.topMargin = topBarHeightInPixels+statusBarHeightPixels;
        mainView.addView(filterHeader, params);
    }

    /**
     * Inflates the header bar and adds one equal-width title per menu. Each title's tag holds its
     * menu index for the click handler, and menuHeaders is kept for later title and arrow updates.
     */
    private View getFilterHeader(ArrayList<FilterMenu> menu_items) {
        // ========================布局部分====================================
        View filter_title_view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.filter_headers, mainView, false);

        // 代码生成筛选菜单标题
        menuHeaders = (LinearLayout) filter_title_view.findViewById(R.id.filter_title_container);
        int pos = 0;
        for (FilterMenu menu : menu_items) {
            FilterMenuData data = new FilterMenuData();
            data.pos = pos;
            // Zero width with weight 1 gives each title an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            View item_title_view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.menu_title,
                	menuHeaders,false);
            TextView tv_title = (TextView)item_title_view.findViewById(R.id.menu_title);
            tv_title.setText(menu.menu_title);
            updateTitleWithSelected(menu, tv_title);
            menuHeaders.addView(item_title_view, params);
            pos++;
            // The tag holds the value pos had before the increment, so it is this title's menu
            // index.
            item_title_view.setTag(data);
            item_title_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FilterMenuData tag = (FilterMenuData) v.getTag();
                    FilterMenu menu = filterTemplate.menu_items.get(tag.pos);
                    // Tapping the header that is already open closes its panel. Tapping another
                    // header switches to it, and dispatchMenuClick removes the old panel first.
                    if (tag.pos == menuTitleIndex) {
                        menuTitleIndex = -1;
                        removeMenu();
                    } else {
                        menuTitleIndex = tag.pos;
                        dispatchMenuClick(menu);
                    }
                    updateMenuTitle(menuTitleIndex);
                }
            });
        }
        return filter_title_view;
    }

    /**
     * Sets the header text from the current selection. It starts as menu_title and is replaced
     * only when the selection carries filter params. Multi menus always keep menu_title.
     */
    private void updateTitleWithSelected(FilterMenu menu, TextView tv_title) {
        tv_title.setText(menu.menu_title);
        if (TextUtils.isEmpty(menu.type)) {
            // select_index must be a valid index into menu.items, or get throws.
            FilterItem filterItem = menu.items.get(menu.select_index);
            if(filterItem.hasFilterParams()){
                tv_title.setText(filterItem.name);
            }
        } else {
            if (TYPE_BUSINESS.equals(menu.type)) {
                if(firstLevelItems == null) return;
                FilterFirstLevelBean filterFirstLevelBean = firstLevelItems.get(menu.first_level_index);
                FilterItem filterItem = filterFirstLevelBean.filterItems.get(menu.second_level_index);

                // First-level index 0 is the "附近" row, whose items come from the template. Its
                // title follows the same rule as a default menu.
                if(menu.first_level_index==0){
                    if(filterItem.hasFilterParams()){
                        tv_title.setText(filterItem.name);
                    }
                }else{
                    // Other areas show the chosen row's business_name. The default "全部" row has no
                    // params, so the title falls back to the area's business_area.
                    if(filterItem.params!=null && filterItem.params.size()>0)
                        tv_title.setText(filterItem.params.get("business_name"));
                    else if(filterFirstLevelBean.params!=null && filterFirstLevelBean.params.size()>0)
                        tv_title.setText(filterFirstLevelBean.params.get("business_area"));
                }
            }
        }
    }

    public void setBusiness(List<SearchResult.Business> business) {
        this.business = business;
    }

    /**
     * Clears any open panel, then opens the panel that matches the menu type.
     */
    private void dispatchMenuClick(FilterMenu menu) {
        removeMenu();
        if (TextUtils.isEmpty(menu.type)) {
            onDefaultMenuClick(menu);
        } else {
            if (TYPE_BUSINESS.equals(menu.type)) {
                onBusinessMenuClick(menu);
            } else if (TYPE_MULTI.equals(menu.type)) {
                onMultiMenuClick(menu);
            }
        }
    }

    /**
     * Opens the multi-select panel. Checks are toggled on a copy of multiChecks, and only the
     * price footer's confirm button commits them and fires the listener.
     */
    private void onMultiMenuClick(final FilterMenu menu) {
        // Created lazily, so the first opening starts with nothing checked.
        if (multiChecks == null) {
            multiChecks = new HashMap<Integer, Boolean>();
        }
        LayoutInflater inflater = LayoutInflater.from(mainView.getContext());
        LinearLayout menu_layout = (LinearLayout) inflater.inflate(R.layout.filter_default_menu,
                mainView, false);
        
        // A click on the panel container itself closes the panel without merging the copied
        // checks.
        menu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterSearchResultController.this.removeMenu();
				menuTitleIndex = -1;
				updateMenuTitle(menuTitleIndex);
			}
		});
        ListView list = (ListView) menu_layout.findViewById(R.id.default_menu_list);
        ArrayList<FilterItem> items = menu.items;
        // menu.items must not be empty; the last item decides whether the price row is split off
        // into the slider footer.
        FilterItem last = items.get(items.size() - 1);
        final FilterMultiAdapter adapter = new FilterMultiAdapter();
        // 去掉人均传过来的参数
        adapter.setItems("人均".equals(last.name) ? items.subList(0, items.size() - 1) : items);
        // Copies the checks so that toggles made before closing the panel without confirming never
        // reach multiChecks.
        HashMap<Integer, Boolean> clonedHashMap = new HashMap<Integer, Boolean>();
        clonedHashMap.putAll(multiChecks);
        adapter.setChecks(clonedHashMap);
        // Adds the footer before setAdapter, which ListView requires on releases before KitKat.
        addRenJunIfNeed(inflater, list, last, adapter);
        list.setAdapter(adapter);
        // Inflating with mainView as parent gives RelativeLayout params here, so the BELOW rule
        // can be added to them.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu_layout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The multi adapter is used directly, whether or not the list wraps it in a
                    // HeaderViewListAdapter for a footer.
                    FilterMultiAdapter a = adapter;
                    HashMap<Integer, Boolean> checks = a.getChecks();
                    Boolean value = checks.get(position);
                    // A missing entry counts as unchecked, so the first tap checks the row and the
                    // next one unchecks it.
                    value = value == null ? true : !value;
                    checks.put(position, value);
                    a.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mainView.addView(menu_layout);
    }

    /**
     * Adds the price slider footer only when the last item is named "人均". That item's "price"
     * param must be two integers split by a comma, such as "0,300".
     */
    private void addRenJunIfNeed(LayoutInflater inflater, ListView list, FilterItem last,final FilterMultiAdapter filterMultiAdapter) {
        if ("人均".equals(last.name)) {
            View footer = inflater.inflate(R.layout.filter_muti_footer, list, false);
            LinearLayout rang_seek_bar = (LinearLayout) footer.findViewById(R.id.rang_seek_bar);
            String price = last.params.get("price");
            String[] split = price.split("\\,");
            final int minPrice = Integer.valueOf(split[0]);
            final int maxPrice = Integer.valueOf(split[1]);

            final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(mainView.getContext());
            final TextView minTextView = (TextView)footer.findViewById(R.id.range_min);
            final TextView maxTextView = (TextView)footer.findViewById(R.id.range_max);
            seekBar.setHighLightColor(seekBarColor);
            // The range runs one past the real top price, so the top stop means no limit. For
            // "0,300" the slider covers 0..301, and 301 is shown as no limit.
            seekBar.setRangeValues(minPrice, maxPrice+1);
            String RMB = mainView.getResources().getString(R.string.RMB);
            if(lastMinValue != null){
            	seekBar.setSelectedMinValue(lastMinValue);
                minTextView.setText(RMB + lastMinValue);
            }
            if(lastMaxValue != null){
	        	seekBar.setSelectedMaxValue(lastMaxValue);
	        	
	        	// A saved max equal to the absolute max is shown with the no-limit text instead of
	        	// a price.
	        	if (lastMaxValue.equals(seekBar.getAbsoluteMaxValue()))
	                maxTextView.setText(mainView.getResources().getString(R.string.filtration_no_limit));
	            else
	                maxTextView.setText(RMB + lastMaxValue);
            }
            // This is rebuilt from the saved thumbs every time the footer is built, so confirming
            // without dragging sends the range the slider shows.
            selectAverageValue=(lastMinValue != null ? lastMinValue : minPrice)+",";
            // Examples: with lastMinValue 50, a lastMaxValue of 301 gives "50," and 200 gives
            // "50,200". If neither thumb was ever moved, this gives "0," for "0,300".
            if(lastMaxValue != null && !lastMaxValue.equals(seekBar.getAbsoluteMaxValue())){
                selectAverageValue+=lastMaxValue;
            }
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // When the thumbs meet, the reported values are pulled one apart; the thumbs
                    // themselves are not moved. Both at 0 give 0..1, and both at 120 give
                    // 119..120.
                    if (minValue.equals(maxValue)) {
                        if (minValue.equals(seekBar.getAbsoluteMinValue())) {
                            maxValue += 1;
                        } else if (maxValue.equals(seekBar.getAbsoluteMaxValue())) {
                            minValue -= 1;
                        } else {
                            minValue -= 1;
                        }
                    }
                    // Stored here so the next opening of the panel restores the thumbs.
                    lastMinValue = minValue;
                    lastMaxValue = maxValue;
                    String RMB = FilterSearchResultController.this.mainView.getResources().getString(R.string.RMB);
                    minTextView.setText(RMB + minValue);
                    if (maxValue.equals(seekBar.getAbsoluteMaxValue()))
                        maxTextView.setText(FilterSearchResultController.this.mainView.getResources().getString(R.string.filtration_no_limit));
                    else
                        maxTextView.setText(RMB + maxValue);
                    selectAverageValue=minValue+",";
                    if(!maxValue.equals(seekBar.getAbsoluteMaxValue())){
                    	selectAverageValue+=maxValue;
                    }
                }
            });
            rang_seek_bar.addView(seekBar);
            list.addFooterView(footer);

            // Only this button commits multi checks: it closes the panel, merges the adapter's
            // checks into multiChecks, resets the headers and sends the rebuilt params.
            footer.findViewById(R.id.seek_rang_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMenu();
                    multiChecks.putAll(filterMultiAdapter.getChecks());
                    menuTitleIndex = -1;
                    updateMenuTitle(menuTitleIndex);
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(buildFilterParams());
                    }
                }
            });
        }
    }

    /**
     * Opens the two-level business panel. Row 0 of the first level is "附近", built from the
     * template items; then comes one row per business area, each with a "全部" row followed by its
     * named entries. Picking a second-level row commits both indices and fires the listener.
     */
    private void onBusinessMenuClick(FilterMenu menu) {
        LinearLayout filter_business_menu_container = (LinearLayout) LayoutInflater
                .from(mainView.getContext()).inflate(R.layout.filter_business_menu, mainView, false);
        mainView.addView(filter_business_menu_container);
        filter_business_menu_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterSearchResultController.this.removeMenu();
				menuTitleIndex = -1;
				updateMenuTitle(menuTitleIndex);
			}
		});
        final ListView firstLevelList = (ListView) filter_business_menu_container.findViewById(R.id.list_first_level);
        final ListView secondLevelList = (ListView) filter_business_menu_container.findViewById(R.id.list_second_level);
        // Rebuilt on each opening from the current business list. The saved first_level_index must
        // still fall inside it, or the get below throws.
        firstLevelItems = new ArrayList<FilterFirstLevelBean>();
        FilterFirstLevelBean befj = new FilterFirstLevelBean();
        befj.name = "附近";
        befj.filterItems = menu.items;
        
        firstLevelItems.add(befj);
        // Each area row carries business_area, and each of its named entries carries
        // business_name; buildFilterParams merges both.
        if (business != null && business.size() > 0) {// 判断不为空
            for (SearchResult.Business businessTouxiang : business) {
                // 为每个选项分配对象，让一级菜单与二级菜单所需的属性一一对应
                FilterFirstLevelBean item = new FilterFirstLevelBean();
                item.name = businessTouxiang.name;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("business_area",businessTouxiang.name);
                item.params=params;
                
                ArrayList<FilterItem> secondFuctions = new ArrayList<FilterItem>(businessTouxiang.list.size());
                FilterItem filterItem = new FilterItem();
                filterItem.name = BUSINESS_AREA_DEFAULT;
                secondFuctions.add(filterItem);
                
                for (String second : businessTouxiang.list) {
                    FilterItem firstLevelItem = new FilterItem();
                    firstLevelItem.name = second;
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("business_name",second);
                    firstLevelItem.params= paramMap;
                    secondFuctions.add(firstLevelItem);
                }
                item.filterItems = secondFuctions;
                firstLevelItems.add(item);
            }
        }
        final FilterFirstLevelAdapter firsetAdapter = new FilterFirstLevelAdapter();
        firsetAdapter.setSelectIndex(menu.first_level_index);
        firsetAdapter.setItems(firstLevelItems);
        firstLevelList.setAdapter(firsetAdapter);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filter_business_menu_container
                .getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
        // 菜单的listview固定为6行的高度
        firstLevelList.getLayoutParams().height = (filter_head_height + 1) * 6;
        secondLevelList.getLayoutParams().height = (filter_head_height + 1) * 6;
        // Shared by the initial second-level list and each one rebuilt after a first-level tap. It
        // commits firstPosOnClick and the tapped position into the open menu before sending
        // params.
        final AdapterView.OnItemClickListener listem = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //pos第几个菜单
                FilterMenu menu = filterTemplate.menu_items.get(menuTitleIndex);
                //一级菜单的下标
                menu.first_level_index = firstPosOnClick;
                menu.second_level_index = position;
                removeMenu();
                View child = menuHeaders.getChildAt(menuTitleIndex);
                TextView tv_title = (TextView)child.findViewById(R.id.menu_title);
                updateTitleWithSelected(menu, tv_title);
                menuTitleIndex = -1;
                updateMenuTitle(menuTitleIndex);
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(buildFilterParams());
                }
            }
        };
        // A first-level tap only previews: it highlights the row and swaps in that area's
        // second-level rows. The second-level highlight appears only when this row is the
        // committed one, else -1 marks no row.
        firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                firstPosOnClick = i;
                FilterMenu menu = filterTemplate.menu_items.get(menuTitleIndex);
                // Finds the second list through the tapped list's parent, so both lists must share
                // a parent in the layout.
                ViewGroup viewroot = (ViewGroup) parent.getParent();
                ListView secondLevelList_temp = (ListView) viewroot.findViewById(R.id.list_second_level);
                FilterFirstLevelAdapter filterFirstLevelAdapter = (FilterFirstLevelAdapter) parent.getAdapter();

                filterFirstLevelAdapter.setSelectIndex(firstPosOnClick);
                filterFirstLevelAdapter.notifyDataSetChanged();
                FilterFirstLevelBean item = filterFirstLevelAdapter.getItem(i);
                FilterSecondLevelAdapter secondLevelAdapter = new FilterSecondLevelAdapter();
                secondLevelAdapter.setSelectIndex(menu.first_level_index == i ? menu.second_level_index : -1);
                secondLevelAdapter.setItems(item.filterItems);
                secondLevelList_temp.setAdapter(secondLevelAdapter);
                secondLevelList_temp.setOnItemClickListener(listem);
            }
        });
        // Starts from the committed area, so picking a second-level row without tapping the first
        // level keeps that area.
        firstPosOnClick = menu.first_level_index;
        FilterFirstLevelBean selectedBean = firstLevelItems.get(menu.first_level_index);
        FilterSecondLevelAdapter secondLevelAdapter = new FilterSecondLevelAdapter();
        secondLevelAdapter.setSelectIndex(menu.second_level_index);
        secondLevelAdapter.setItems(selectedBean.filterItems);
        secondLevelList.setAdapter(secondLevelAdapter);
        secondLevelList.setOnItemClickListener(listem);

        // Scrolls both lists so the committed rows are in view.
        firstLevelList.setSelection(menu.first_level_index);
        secondLevelList.setSelection(menu.second_level_index);
    }

    /**
     * Opens the single-choice panel. A tap commits select_index, refreshes that header's title and
     * sends params at once; lists longer than six items are capped at six rows.
     */
    private void onDefaultMenuClick(final FilterMenu menu) {
        LinearLayout menu_layout = (LinearLayout) LayoutInflater.from(mainView.getContext()).inflate(R.layout.filter_default_menu,mainView, false);
        menu_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterSearchResultController.this.removeMenu();
				menuTitleIndex = -1;
				updateMenuTitle(menuTitleIndex);
			}
		});
        mainView.addView(menu_layout);
        ListView list = (ListView) menu_layout.findViewById(R.id.default_menu_list);
        FilterDefaultAdapter adapter = new FilterDefaultAdapter();
        adapter.setSelectIndex(menu.select_index);
        adapter.setItems(menu.items);
        list.setAdapter(adapter);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu_layout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.filter_title_container1);
        if (menu.items.size() > 6) {
            list.getLayoutParams().height = (filter_head_height + 1) * 6;
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is looked up again by menuTitleIndex, which still points at this
                // panel's header because it is reset to -1 only a few lines later.
                FilterMenu menu = filterTemplate.menu_items.get(menuTitleIndex);
                menu.select_index = position;
                removeMenu();
                View child = menuHeaders.getChildAt(menuTitleIndex);
                TextView tv_title = (TextView)child.findViewById(R.id.menu_title);
                updateTitleWithSelected(menu, tv_title);
                menuTitleIndex = -1;
                updateMenuTitle(menuTitleIndex);
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(buildFilterParams());
                }
            }
        });
    }

    /**
     * Walks every menu and merges its choice into one map; a later menu overwrites any key an
     * earlier one already put.
     */
    private HashMap<String, String> buildFilterParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        for (FilterMenu menu : filterTemplate.menu_items) {
            if (TextUtils.isEmpty(menu.type)) {
                int select_index = menu.select_index;
                FilterItem item = menu.items.get(select_index);
                // A chosen item with params sends those params. Otherwise it sends menu_key=value,
                // and only when both are non-empty.
                if(item.params==null || item.params.size()==0){
                	String key = menu.menu_key;
                	String value = menu.items.get(select_index).value;
                	if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                	    params.put(key, value);
                	}
                }else{
                	params.putAll(item.params);
                }
            } else if (TYPE_BUSINESS.equals(menu.type)) {
                if(firstLevelItems == null){
                    continue;
                }
                FilterFirstLevelBean filterFirstLevelBean = firstLevelItems.get(menu.first_level_index);
                FilterItem filterItem = filterFirstLevelBean.filterItems.get(menu.second_level_index);
                // The "附近" level sends menu_key=value of the chosen item. An area sends its
                // business_area, plus business_name when a named entry is chosen.
                if(menu.first_level_index==0){
                    String key = menu.menu_key;
                    String value = filterItem.value;
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params.put(key, value);
                    }
                }else{
                	if(filterFirstLevelBean.params!=null)
                        params.putAll(filterFirstLevelBean.params);
                    if(filterItem.params!=null)
                        params.putAll(filterItem.params);
                }
            } else if (TYPE_MULTI.equals(menu.type)) {
                // Example: checks {0:true, 2:true} over item values a, b, c give key=a,c. With no
                // checks the key is left out; "price" is added whenever a range string exists.
                if (multiChecks != null) {
                    String key = menu.menu_key;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < menu.items.size(); i++) {
                        FilterItem item = menu.items.get(i);
                        Boolean check = multiChecks.get(i);
                        if (check != null && check) {
                            if (sb.length() != 0) {
                                sb.append(',');
                            }
                            sb.append(item.value);
                        }
                    }
                    String value = sb.toString();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params.put(key, value);
                    }
                    if(!TextUtils.isEmpty(selectAverageValue))
                        params.put("price", selectAverageValue);
                }
            }
        }
        return params;
    }

    /**
     * Public way to close any open panel and reset the header highlight; the header row stays
     * shown.
     */
    public void shrinkMenu() {
        removeMenu();
        menuTitleIndex = -1;
        updateMenuTitle(menuTitleIndex);
    }

    /**
     * Removes the view with this id found under the root, if any; it does nothing when no panel is
     * open.
     */
    private void removeMenu() {
        RelativeLayout root = mainView;
        View menuContainer = root.findViewById(R.id.filter_menu_container);
        if (menuContainer != null) {
            root.removeView(menuContainer);
        }
    }

    /**
     * True while a view with the panel id is attached under the root.
     */
    public boolean isMenuDisplaying() {
        RelativeLayout root = mainView;
        View menuContainer = root.findViewById(R.id.filter_menu_container);
        return menuContainer != null;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * The template key must be stored before parsing, because parseTemplate looks it up in the
     * parsed config.
     */
    public void setTemplate(String template, Activity activity, HashMap<String, String> defaultParams) {
        this.template = template;
        parseTemplate(activity, defaultParams);
    }

    public boolean hasTemplate() {
        return filterTemplate != null;
    }

    public int getTemplateHeight() {
        return filter_head_height;
    }

    /**
     * Runs only on the first call, while filterJson is null. An unknown template key leaves
     * filterTemplate null, so hasTemplate returns false.
     */
    private void parseTemplate(Activity activity, HashMap<String, String> defaultParams) {
        if (filterJson == null) {
            filterJson = MapUtil.getRawDirData(activity,
                    R.raw.filter);
            filterTemplate = new FilterConfigParser().parse(filterJson).templates.get(template);
            if (filterTemplate != null && defaultParams != null) {
                // For default-type menus, select_index is moved to the first item whose value
                // equals defaultParams[menu_key]. Example: default "2" with item values
                // "1","2","3" gives select_index 1; with no match the index is unchanged.
                for (FilterMenu menu : filterTemplate.menu_items) {
                    if (TextUtils.isEmpty(menu.type)) {
                        for (int i = 0; i < menu.items.size(); i++) {
                            String value = menu.items.get(i).value;
                            String defaultValue = defaultParams.get(menu.menu_key);
                            if (value != null && value.equals(defaultValue)) {
                                menu.select_index = i;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Marks the target header as selected with the collapse icon and gives every other header the
     * down arrow; -1 resets all of them. menuHeaders must already be built.
     */
    private void updateMenuTitle(int target) {
        int count = menuHeaders.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = menuHeaders.getChildAt(i);
            boolean isSelected = i == target;
            child.setSelected(isSelected);
            ImageView arrow = (ImageView)child.findViewById(R.id.menu_icon);
            if(isSelected){
            	arrow.setImageResource(R.drawable.collapse);
            }else{
            	arrow.setImageResource(R.drawable.promotion_more_button_down);
            }
        }
    }

    public onConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(onConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Resets every menu to its first choices and clears the multi checks and both slider thumbs.
     * Header titles are not redrawn here; the reuse path of displayFilterMenu refreshes them.
     */
    public void returnToZero() {
        if (filterTemplate != null && filterTemplate.menu_items != null) {
            for (FilterMenu filterMenu : filterTemplate.menu_items) {
                filterMenu.first_level_index = 0;
                filterMenu.second_level_index = 0;
                filterMenu.select_index = 0;
            }
            multiChecks = null;
            lastMaxValue = null;
            lastMinValue = null;
        }
    }

    public View getmTrafficBtn() {
        return mTrafficBtn;
    }

    /**
     * The traffic button and region view set here are moved down by the header height while the
     * row is shown.
     */
    public void setmTrafficBtn(View mTrafficBtn) {
        this.mTrafficBtn = mTrafficBtn;
    }

    public View getmRegionView() {
        return mRegionView;
    }

    public void setmRegionView(View mRegionView) {
        this.mRegionView = mRegionView;
    }
}
