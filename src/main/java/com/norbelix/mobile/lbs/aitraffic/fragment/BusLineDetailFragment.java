/*
 * Shows the details of a bus line (title, info panel and stop list) and can switch between two
 * lines. It starts in one of two modes. jump(fragment, result) passes a serialized
 * SearchResult.Busline that is shown directly. jump(fragment, arg, arg1) passes one or two
 * serialized BuslineParam values, whose lines are fetched through SearchManager and come back in
 * onSearchBus. Fetched lines are cached in busline1 and busline2, and the static isFirstline flag
 * chooses which side freshBusline shows or searches. The right-hand button opens the map page for
 * the side currently shown.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder;
import com.norbelix.mobile.lbs.aitraffic.control.BusLineDetailViewController;
import com.norbelix.mobile.lbs.aitraffic.control.BuslineInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

public class BusLineDetailFragment extends BaseFragment implements View.OnClickListener, Search.SearchListener {
    public static final String Tag = "BusLineDetailFragment";
    private BusLineDetailViewController detailInfoViewController;
    RelativeLayout infoPanelContainer;
    ScrollView detail_container;
    /**
     * False only when a second BuslineParam was passed, which enables the swap icon and the
     * two-line map jump.
     */
    private boolean isSingleline = true;
    private TextView tv_title;
    /**
     * Cache of the resolved line for each side, filled by go2BusList or from arg_json, so
     * switching sides shows a known line without searching again.
     */
    private SearchResult.Busline busline1 = null;
    private SearchResult.Busline busline2 = null;
    private PoiInfoBaseViewHolder.BuslineParam firstBusline;
    private PoiInfoBaseViewHolder.BuslineParam secondBusline;
    /**
     * Static, so these values are shared by every instance and survive view recreation; both jump
     * overloads reset isFirstline to true before launching.
     */
    private static boolean isSwap = false;
    private static boolean isFirstline = true;
    /**
     * Guards adding the no-result view; cleared after the first creation and set again in
     * onDestroyView.
     */
    boolean isFirstComing = true;

    private ViewGroup ll_no_result;
    private ViewGroup ll_right;

    /**
     * Single-line mode: the bundle has no "arg" key, so onCreateView parses arg_json as a Busline.
     */
    public static void jump(BaseFragment fragment, String result) {
        isSwap = false;
        isFirstline = true;

        Bundle bundle = new Bundle();
        try {
            bundle.putString("arg_json", result);
        } catch (Exception ex) {
            IOUtils.log(Tag, ex.getMessage());
        }
        Host.launch(fragment, "MapPlugin", BusLineDetailFragment.class.getName(), bundle);
    }


    /**
     * Two-line mode: the presence of "arg" selects the search path. arg1 may be null or the text
     * "null" when there is only one line.
     */
    public static void jump(BaseFragment fragment, String arg, String arg1) {
        isSwap = true;
        isFirstline = true;

        Bundle bundle = new Bundle();
        try {
            bundle.putString("arg_json", null);
            bundle.putString("arg", arg);
            bundle.putString("arg_1", arg1);
        } catch (Exception ex) {
            IOUtils.log(Tag, ex.getMessage());
        }
        Host.launch(fragment, "MapPlugin", BusLineDetailFragment.class.getName(), bundle);
    }

    private SearchManager mSearch = null;

    /**
     * Binds the SearchManager singleton once, with the signature, an empty city name and location
     * 0,0; later calls reuse the same instance.
     */
    private void initSearch() {
        if (null == mSearch) {
            mSearch = SearchManager.getInstance();
            MapUtil.initSearchSignature(getActivity().getApplicationContext());
            mSearch.setCityName("");
            mSearch.setLocation(0.0, 0.0);
        }
    }

    /**
     * Shows a progress dialog whose cancel stops the search. The result arrives later in
     * onSearchBus, because onCreateView registered this fragment as an observer.
     */
    private void searchBusline(String name, int cityCode) {
        initSearch();
        if (null != mSearch) {
            mSearch.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearch();
                }
            });
            mSearch.searchBus(name, cityCode);
        }
    }

    /**
     * With exactly one line, that line is cached in the slot chosen by isFirstline and shown. With
     * several lines, the whole result is serialized and BusLineListFragment opens so the user can
     * pick one.
     */
    private void go2BusList(SearchResult result) {
        if (result.getBuslineList().size() == 1) {
            SearchResult.Busline line = result.getBuslineList().get(0);
            if (isFirstline) {
                busline1 = line;
            } else {
                busline2 = line;
            }
            setBusline(line);
        } else {
            String firstList = new Gson().toJson(result);
            mSearch.hideProgress();
            BusLineListFragment.jump(this, firstList);

        }
    }

    private View getNoResult(LayoutInflater inflater) {
        View nonet = inflater.inflate(R.layout.search_no_result, null);
        nonet.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));
        return nonet;
    }

    @Override
    public void onSearchBus(SearchResult result) {
        mSearch.hideProgress();
        // A null result, or a result whose POI list and bus line list are both null or empty,
        // shows the no-result view and hides the right button.
        if (result == null
                || ((result.getList() == null || result.getList().size() == 0)
                && (result.getBuslineList() == null
                || result.getBuslineList().size() == 0))) {
            // ll_no_result is only assigned when the view is created, so it can be null here.
            if (ll_no_result != null) ll_no_result.setVisibility(View.VISIBLE);
            if (ll_right != null) ll_right.setVisibility(View.GONE);
            return;
        }
        if (ll_no_result != null) ll_no_result.setVisibility(View.GONE);
        if (ll_right != null) ll_right.setVisibility(View.VISIBLE);

        // Bus lines take precedence over POIs when both are present.
        if (result.getBuslineList() != null && result.getBuslineList().size() > 0) {//公交
            go2BusList(result);
            return;
        }
        // The POI list is non-empty here because the empty case returned above. A result with only
        // POIs is still treated as no result on this page.
        if (result.getList() != null) {//地点
            SearchResult.PoiInfo info = result.getList().get(0);
            if (ll_no_result != null) ll_no_result.setVisibility(View.VISIBLE);
            if (ll_right != null) ll_right.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_busline_detail, null);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        ll_right = (ViewGroup) rootView.findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        infoPanelContainer = (RelativeLayout) rootView.findViewById(R.id.info_panel);
        detail_container = (ScrollView) rootView.findViewById(R.id.sv_detail);

        // The no-result view is added once per view creation, so each layout gets exactly one
        // copy.
        if (isFirstComing) {
            View nonet = getNoResult(inflater);
            // Tapping the no-result view retries through freshBusline for the side that is
            // currently chosen.
            nonet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    freshBusline();
                }
            });
            ll_no_result = (ViewGroup) rootView.findViewById(R.id.ll_no_result);
            ll_no_result.addView(nonet);
            ll_no_result.setVisibility(View.GONE);
        }

        isFirstComing = false;
        // Unregistered in onDestroyView, so search results are delivered only while this view
        // exists.
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
        if (getArguments().containsKey("arg")) {
            String arg = getArguments().getString("arg");

            String arg1 = getArguments().getString("arg_1");
            // Gson writes a null object as the text "null", so both checks treat an absent second
            // line the same way.
            if (arg1 == null || TextUtils.equals(arg1, "null")) {
                isSingleline = true;
            } else {
                isSingleline = false;
            }

            // When arg1 is null or "null", secondBusline ends up null, and freshBusline then never
            // searches the second side.
            firstBusline = new Gson().fromJson(arg, new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
            }.getType());
            secondBusline = new Gson().fromJson(arg1, new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
            }.getType());

            IOUtils.log(Tag, "frist= " + arg + "   second= " + arg1);

            freshBusline();

            // The swap icon appears only in two-line mode; each tap flips isFirstline and reloads
            // that side.
            if (!isSingleline) {
                ImageView iv_swap = rootView.findViewById(R.id.iv_swap);
                iv_swap.setVisibility(View.VISIBLE);
                iv_swap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFirstline = !isFirstline;
                        freshBusline();
                    }
                });
            }
        } else {
            // Only busline1 is filled in this mode. jump reset isFirstline to true, so busline1 is
            // the line shown.
            String arg_json = getArguments().getString("arg_json");
            busline1 = new Gson().fromJson(arg_json, new TypeToken<SearchResult.Busline>() {
            }.getType());

            if (isFirstline){
                setBusline(busline1);
            }else{
                setBusline(busline2);
            }
        }


        /*添加沉浸式，需要加的代码*/
        View vTint = rootView.findViewById(R.id.tint_view);
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(vTint)
                .init();
        return rootView;
    }


    /**
     * For the chosen side, a cached line is shown at once; otherwise its BuslineParam is searched
     * by pid and cityCode; if neither exists, nothing happens. Example: the first swap, with
     * busline2 null, starts a search; go2BusList caches the result in busline2; swapping back
     * shows busline1 with no search.
     */
    protected void freshBusline() {

        if (isFirstline) {
            if (null != busline1) {
                setBusline(busline1);
            } else if (null != firstBusline) {
                searchBusline(firstBusline.pid,firstBusline.cityCode);
            }
        } else {
            if (null != busline2) {
                setBusline(busline2);
            } else if (null != secondBusline) {
                searchBusline(secondBusline.pid,secondBusline.cityCode);
            }
        }

    }

    /**
     * Sets the title, then attaches the info panel controller and the detail controller to their
     * containers, each with this line.
     */
    protected void setBusline(SearchResult.Busline next) {
        if (null != tv_title) tv_title.setText(next.name);
        infoPanelContainer.setVisibility(View.VISIBLE);
        BuslineInfoViewController buslineInfoViewController = addViewController(BuslineInfoViewController.class);
        buslineInfoViewController.setBusline(next);
        buslineInfoViewController.attachMainView(infoPanelContainer);

        int childs = detail_container.getChildCount();
        detailInfoViewController = addViewController(BusLineDetailViewController.class);
        detailInfoViewController.attachMainView(detail_container);
        detailInfoViewController.setBusLine(next);

    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.back == i) {
            onBackKey();
        } else if (R.id.ll_right == i) {
            // In two-line mode both params are passed as JSON, with the side currently displayed
            // first. In single-line mode the cached Busline of the current side is passed instead.
            if (!isSingleline) {
                String s1 = new Gson().toJson(firstBusline);
                String s2 = new Gson().toJson(secondBusline);
                if (isFirstline) {
                    BusLineMapFragment.jump(this, "BusLineDetailFragment",s1,s2, -1);
                } else {
                    BusLineMapFragment.jump(this, "BusLineDetailFragment",s2,s1, -1);
                }
            } else {
                if (isFirstline) {
                    String buslineJson = new Gson().toJson(busline1, new TypeToken<SearchResult.Busline>() {
                    }.getType());
                    BusLineMapFragment.jump(this, "BusLineDetailFragment", buslineJson, -1);
                } else {
                    String buslineJson = new Gson().toJson(busline2, new TypeToken<SearchResult.Busline>() {
                    }.getType());
                    BusLineMapFragment.jump(this, "BusLineDetailFragment", buslineJson, -1);
                }
            }
        }
    }

    @Override
    public void onSearchPoi(SearchResult result) {
    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {
    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchResult(SearchResult result) {
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {
    }

    /**
     * Resetting isFirstComing makes the next view creation add a fresh no-result view to its new
     * layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
        isFirstComing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears full-screen mode each time the page comes back to the foreground.
        ImmersionBar.clearFullScreen(getActivity());
    }

    @Override
    public String getPageTag() {
        return "bl_detail";
    }
}
