/*
 * Builds the title row shown above a detail-card module from R.layout.detail_card_title, filling
 * it through ViewExtra bindings for the title text and optional left icon, a "more" label, an
 * arrow, a row of review tags and a bottom divider. Each constructor sets the flags and data one
 * kind of caller needs, then calls the base class's setViewParams. A tap goes to onClick, which
 * opens the nearby page for the Zhoubian title, does nothing for the parking history title, opens
 * the url in a browser fragment, or, when only a brand keyword is set, starts a nearby search.
 * onSearchNearby checks a nearby result and passes it to goMapPoiList.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ViewExtra;
import com.norbelix.mobile.lbs.aitraffic.bean.BackUpSearchInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.ZhoubianFragment;
import com.norbelix.mobile.lbs.aitraffic.view.FlowLayout;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Of the Search.SearchListener callbacks, only onSearchNearby has a body.
 */
public class ModuleTitleView extends AbstactListViewItem implements Search.SearchListener {
    private SearchManager search;
    /**
     * The value -1 means no icon: hasIcon tests for it, and the title extra loads a drawable only
     * when some other id was given.
     */
    private int drawableId = -1;
    /**
     * Controls whether the "more" label is visible; only the first constructor sets it.
     */
    private boolean hasMore = false;
    private boolean hasArrow = false;
    private boolean hasTag = false;
    private boolean hasBottomDivider = false;

    private String name;
    private String url;
    private DefaultListBean.Poi.Detail detail;
    private DefaultListBean.Poi poi;
    /**
     * Set only by the poi constructor, and only when the poi's detail has a brand with a non-empty
     * name. onClick falls back to a nearby search on this keyword.
     */
    private String keyword;
    /**
     * Kept as strings and parsed with Double.valueOf each time they are used for a search.
     */
    private String x, y;

    public ModuleTitleView(Context context, String name, String url, boolean hasMore, boolean hasArrow) {
        super(context, true);
        this.hasMore = hasMore;
        this.hasArrow = hasArrow;
        this.name = name;
        this.url = url;
        setViewParams();
    }


    public ModuleTitleView(String name, int drawableId, Context context) {
        super(context, true);
        this.name = name;
        this.drawableId = drawableId;
        setViewParams();
    }


    public ModuleTitleView(String name, Context context) {
        super(context, true);
        this.name = name;
        setViewParams();
    }

    public ModuleTitleView(String name, String url, Context context) {
        super(context, true);
        this.name = name;
        this.url = url;
        setViewParams();
    }

    public boolean hasIcon() {
        return drawableId != -1;
    }

    /**
     * The hasMore argument sets the arrow flag, not hasMore, so the "more" label stays hidden.
     * detail must be non-null because review_tags is read at once. Any non-null tag list, even an
     * empty one, turns on the tag row.
     */
    public ModuleTitleView(String name, String url, DefaultListBean.Poi.Detail detail, boolean hasMore, Context context) {
        super(context, true);
        this.hasArrow = hasMore;
        this.name = name;
        this.url = url;
        this.detail = detail;

        if (this.detail.review_tags != null) {
            this.hasTag = true;
        }

        setViewParams();
    }

    public ModuleTitleView(String name, String url, boolean hasMore, Context context) {
        super(context, true);
        this.hasArrow = hasMore;
        this.name = name;
        this.url = url;
        setViewParams();
    }

    public ModuleTitleView(String name, String url, boolean hasMore,boolean hasBottomDivider, Context context) {
        super(context, true);
        this.name = name;
        this.url = url;
        this.hasArrow = hasMore;
        this.hasBottomDivider = hasBottomDivider;
        setViewParams();
    }

    /**
     * This constructor calls setViewParams only when the poi has a detail whose brand has a
     * non-empty name. Otherwise it returns after setting only the flags, name, url and poi.
     */
    public ModuleTitleView(String name, String url, DefaultListBean.Poi poi, boolean hasMore, Context context) {
        super(context, true);
        this.hasArrow = hasMore;
        this.name = name;
        this.url = url;
        this.poi = poi;

        if (poi.getDetail() == null) {
            return;
        }

        DefaultListBean.Poi.Detail detail = poi.getDetail();

        if (detail.getBrand() != null && !TextUtils.isEmpty(detail.getBrand().getName())) {
            this.keyword = detail.getBrand().getName();
            this.x = poi.getX();
            this.y = poi.getY();
            setViewParams();
        }
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_card_title;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // Extras are added in a fixed order: title, more, arrow, tags, divider. Each extra binds
        // one view id and takes its visibility from the flag as read at this moment, so the flags
        // must be set before this runs.
        List<ViewExtra> list = new ArrayList();
        addTitleExtra(list);
        addMoreExtra(list);
        addArrowExtra(list);
        addTagExtra(list);
        addBottomExtra(list);
        return list;
    }

    private ViewExtra titleExtra;

    public void addTitleExtra(List<ViewExtra> list) {
        titleExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(name, view);
                // With an icon, the drawable goes left of the text, padded by
                // R.dimen.module_icon_text_padding. Without one, the left drawable is set to null,
                // so a view bound earlier with an icon loses it.
                if (hasIcon()) {
                    setTextDrawLeft(context.getResources().getDrawable(drawableId), view);
                    setTexDrawableLeftPadding(context.getResources().getDimensionPixelSize(R.dimen.module_icon_text_padding), view);
                } else {
                    setTextDrawLeft(null, view);
                }
            }
        };
        titleExtra.setResId(R.id.detail_card_title).setVisible(true);
        list.add(titleExtra);
    }

    private ViewExtra moreExtra;

    public void addMoreExtra(List<ViewExtra> list) {
        moreExtra = new ViewExtra() {
        };
        moreExtra.setResId(R.id.detail_card_title_more).setVisible(hasMore);
        list.add(moreExtra);
    }

    private ViewExtra arrowExtra;

    public void addArrowExtra(List<ViewExtra> list) {
        arrowExtra = new ViewExtra() {
        };
        arrowExtra.setResId(R.id.detail_card_title_arrow).setVisible(hasArrow);
        list.add(arrowExtra);
    }

    private ViewExtra tagExtra;

    public void addTagExtra(List<ViewExtra> list) {
        tagExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                LinearLayout tagsLayout = (LinearLayout) view;
                // Tags are built only while the container is still empty, so binding the same view
                // again does not add a second row of tags.
                if (tagsLayout.getChildCount() == 0) {
                    FlowLayout flowLayout = new FlowLayout(context);
                    for (int i = 0; i < detail.review_tags.size(); i++) {
                        DefaultListBean.Poi.Detail.ReviewTags tag = detail.review_tags.get(i);
                        // Each chip reads the tag, then its count in parentheses. For example, tag
                        // "quiet" with count 12 gives "quiet (12)".
                        flowLayout.addView(getItemTextView(tag.tag + " (" + tag.count + ")"));
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Sets a bottom margin of 10 units below the tag block and 5 units between
                    // wrapped lines, both converted by DisplayUtils.toPixel.
                    params.bottomMargin = DisplayUtils.toPixel(10);
                    flowLayout.setLayoutParams(params);
                    flowLayout.setLineSpacing(DisplayUtils.toPixel(5));
                    tagsLayout.addView(flowLayout);
                }
            }
        };
        tagExtra.setResId(R.id.module_tags).setVisible(hasTag);
        list.add(tagExtra);
    }

    private ViewExtra bottomExtra;

    public void addBottomExtra(List<ViewExtra> list) {
        bottomExtra = new ViewExtra() {
        };
        bottomExtra.setResId(R.id.module_divider).setVisible(hasBottomDivider);
        list.add(bottomExtra);
    }

    /**
     * Builds one tag chip: 12dip text on a rounded gray selector, 4 units of padding on every side
     * and a 10-unit right margin. Tapping the chip opens detail.review_url in a browser fragment
     * titled with the chip's own text, because the parameter shadows the field name.
     */
    private TextView getItemTextView(final String name) {
        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setBackgroundResource(R.drawable.selector_gray_color_round);
        textView.setPadding(DisplayUtils.toPixel(4), DisplayUtils.toPixel(4), DisplayUtils.toPixel(4), DisplayUtils.toPixel(4));
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.toPixel(10);
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IOUtils.log("getItemTextView", "getItemTextView    " + name);
                BrowserFragment.jump(null, "ClickAndDetailFragment", detail.review_url, name);
            }
        });
        return textView;
    }

    @Override
    public void onClick() {
        IOUtils.log("onClick", "onClickonClick");
        // The branches match on the title text, not on the url, so a row carrying one of these two
        // titles never reaches the url or keyword branches.
        if (Zhoubian.TITLE.equals(this.name)) {
            if (this.url.startsWith("360map://") && this.url.endsWith("zhoubian")) {

                // Builds the center for the nearby page from the poi's name and its x and y
                // strings parsed as doubles. poi must be set for a row with this title.
                SearchResult.PoiInfo point = new SearchResult.PoiInfo();
                point.name = poi.name;
                point.x = Double.valueOf(poi.x);
                point.y = Double.valueOf(poi.y);
                ZhoubianFragment.jump(null, "", point);
            }
        } else if (ParkingHistoryModule.TITLE.equals(name)) {
            if (url.startsWith("360map://") && url.endsWith("parking")) {
                // the parking history link opens nothing here
            }
        } else {
            // A non-empty url takes priority over a keyword. The keyword search is passed a radius
            // of 50000.
            if (!TextUtils.isEmpty(url)) {
                IOUtils.log("onClick", "url  " + url + "  name " + name);
                BrowserFragment.jump(null, "ClickAndDetailFragment",url,name);
            } else if (!TextUtils.isEmpty(keyword)) {
                onZhoubianSearch(keyword, 50000, null);
            } else {
                if (TextUtils.isEmpty(this.url)) {
                    return;
                }
            }
        }
    }

    private void onZhoubianSearch(String keyword, int radius, HashMap<String, String> params) {
        search = SearchManager.getInstance();
        if (search != null) {
            // Both setLocation and searchNearby take y first and x second.
            search.setLocation(Double.valueOf(y), Double.valueOf(x));
        }
        this.keyword = keyword;

        // When the caller passes params, the general search params are merged in with putAll, so
        // general keys overwrite caller keys of the same name.
        if (params == null) {
            params = MapUtil.getGeneralSearchParams();
        } else {
            params.putAll(MapUtil.getGeneralSearchParams());
        }

        // The backup info is built for an around search with the same radius and params, and its
        // center is set to the poi's parsed coordinates and name.
        BackUpSearchInfo backupInfo = BackUpSearchInfo.buildForAround(search, radius, params);
        SearchResult.PoiInfo center = new SearchResult.PoiInfo();
        center.x = Double.valueOf(x);
        center.y = Double.valueOf(y);
        center.name = poi.name;
        backupInfo.center = center;

        search.searchNearby(keyword, Double.valueOf(y), Double.valueOf(x), radius,
                0, 30, params);
    }


    @Override
    public void onSearchResult(SearchResult searchResult) {

    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    @Override
    public void onSearchNearby(SearchResult result) {


        // Because && binds tighter than ||, this fails when result is null, or when both the POI
        // list and the bus line list are empty. In that case a hint code is built from the result
        // and passed to the toast helper.
        if (result == null ||
                (result.getList() == null || result.getList().size() == 0) &&
                        (result.getBuslineList() == null || result.getBuslineList().size() == 0)) {
            int errno = MapUtil.buildFailSearchHint(result);
            MapUtil.showToastWhenFailIfNeed(context, errno);
            return;
        }
        // A result that has bus lines but no POIs ends here without a toast.
        if (result.getList() == null || result.getList().size() == 0) {
            return;
        }
        SearchResult.PoiInfo info = result.getList().get(0);
        // A first POI with an x or y of exactly 0 is treated like an empty result and gets the
        // same hint.
        if (info.x == 0 || info.y == 0) { // 如果坐标为零
            int errno = MapUtil.buildFailSearchHint(result);
            MapUtil.showToastWhenFailIfNeed(context, errno);
            return;
        }

        goMapPoiList(result, keyword);
    }

    private void goMapPoiList(final SearchResult result, final String query) {
        Gson gson = new Gson();
        gson.toJson(result);
        // A single-detail info is built and tagged with SearchType.TYPE_AROUND only when filtering
        // leaves exactly one POI.
        List<SearchResult.PoiInfo> infoList = MapUtil.filterSearchList(result);
        if (infoList.size() == 1) {
            SingleAndDetailInfo detaiInfo = SingleAndDetailInfo.buildSearchInfo(infoList.get(0), query);
            detaiInfo.setSearchType(SearchType.TYPE_AROUND);
        }
    }
}
