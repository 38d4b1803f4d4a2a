/*
 * Shows the places decoded from a search-result JSON argument as a list and as map markers, so the
 * user can pick one as route origin, destination or pass point. onCreateView decodes the argument
 * and merges bus or subway stations with plain POIs in filterSearchResult. A single result is
 * picked at once; otherwise it builds the list adapter, the map markers and the camera framing.
 * List taps and marker taps both go through trySubPoiList, which keeps selectedPosition, the map
 * highlight and the list row in step. Confirming an entry hands it to NaviManager according to
 * KEY_ADDR_TYPE and opens the route result page, and onDestroyView undoes the map changes made
 * here.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiListSelectAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.handler.PoiInfoHandler;
import com.norbelix.mobile.lbs.aitraffic.bean.MarkerInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.ListViewUtils;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.control.LocationController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registered as a marker-click observer on the shared map controller while its view exists; the
 * map-click callbacks below are implemented empty.
 */
public class PoiListChooserFragment extends MapFragment implements AdapterView.OnItemClickListener
        , MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener {

    public static final String Tag = "PoiListChooserFragment";
    /**
     * Copy of the filtered results that initMarkers reads its marker data from; replaced on each
     * initSearchResult call.
     */
    private SearchResultList<SearchResult.PoiInfo> poiList;
    private ListView lv_poi_list;
    public SearchResult.PoiInfo poiOnMap; // 地图中心点选中的poi
    /**
     * Extra highlight marker for the selected entry; at most one exists, because
     * removeSubPoiMarker runs before each new one is made and again in onDestroyView.
     */
    private Marker subPoiHighlight;
    private PoiListSelectAdapter adapter;
    /**
     * Footer currently attached, kept so addFooterView can remove it before adding a new one.
     */
    private View addedFooter;
    /**
     * Merged list from filterSearchResult; the adapter shows the same list, so a list position
     * picks both a row and the hover icon read in onSubPoiSelected.
     */
    List<SearchResult.PoiInfo> filterSearchResult;

    /**
     * Packs the JSON and the address type into the arguments and launches this fragment through
     * Host; a failure is logged or printed, not thrown to the caller.
     */
    public static void jump(BaseFragment fragment, String poiInfoListJson, int addrType) {
        String fragmentTag = PoiListChooserFragment.class.getName();
        try {
            Bundle bd = new Bundle();
            try {
                bd.putString("arg_json", poiInfoListJson);
                bd.putInt("KEY_ADDR_TYPE", addrType);
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }
            Host.launch(fragment, "MapPlugin", fragmentTag, bd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other overload plus KEY_PASS_NAME, whose presence makes address type 6 replace
     * that named pass point instead of adding a new one.
     */
    public static void jump(BaseFragment fragment, String poiInfoListJson, int addrType, String passPointName) {
        String fragmentTag = PoiListChooserFragment.class.getName();
        try {
            Bundle bd = new Bundle();
            try {
                bd.putString("arg_json", poiInfoListJson);
                bd.putInt("KEY_ADDR_TYPE", addrType);
                bd.putString("KEY_PASS_NAME", passPointName);
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }
            Host.launch(fragment, "MapPlugin", fragmentTag, bd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_poi_list_chooser, null);
        Bundle bd = getArguments();
        String poiInfoListJson = bd.getString("arg_json");
        // The JSON is parsed as one SearchResult holding both bus lines and POIs, not as a plain
        // list.
        Type listType = new TypeToken<SearchResult>() {
        }.getType();
        Gson gson = new Gson();
        SearchResult searchResult = gson.fromJson(poiInfoListJson, listType);

        View tintView = root.findViewById(R.id.tint_view);

        // Transparent status bar from API 23 (M) on and a fixed colour below it; titleBarMarginTop
        // positions the tint view under the status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                R.color.transparent : R.color.status_bar_color)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView)
                .init();

        RelativeLayout title = (RelativeLayout) root.findViewById(R.id.rl_title);
        int statusBarHeight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.top_bar_height));
        // Below API 19 the title gets a fixed top margin of toPixel(7.0f); from API 19 on it is
        // pushed down by the status bar height minus toPixel(3.0f).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ll.topMargin = DisplayUtils.toPixel(7.0f);
        } else {
            ll.topMargin = statusBarHeight - DisplayUtils.toPixel(3.0f);
        }
        title.setLayoutParams(ll);

        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvTitle.setText("您要找的是");
        tvTitle.getPaint().setFakeBoldText(true);
        // Registered before the single-result branch below, so the unregister in onDestroyView has
        // a matching registration in both branches.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);

        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                onBackKey();
            }
        });

        ImageView locateBtn = (ImageView) (root.findViewById(R.id.location));
        // The locate button is driven by a LocationController attached to this fragment.
        LocationController mgr = addViewController(LocationController.class);
        mgr.attachMainView(locateBtn);

        final int addrType = getArgInt("KEY_ADDR_TYPE");
        filterSearchResult = filterSearchResult(searchResult);
        // With exactly one merged result the choice is made at once, with no list, markers or
        // camera setup; lv_poi_list and markListForAction then stay null, which scrollToPosition
        // and boundAllPois check for.
        if (filterSearchResult != null && filterSearchResult.size() == 1) {
            //只有一个 poi 结果，直接以该 poi 返回
            SearchResult.PoiInfo poiInfo = filterSearchResult.get(0);
            onSelectPoiInfo(poiInfo);
        } else {
            // Order matters: the list must exist before boundAllPois measures its height, and
            // initSearchResult must add the markers before boundAllPois frames them.
            setListAdapter(root, filterSearchResult, addrType);
            initMap(root);
            initSearchResult(filterSearchResult);

            boundAllPois();
        }

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeSubPoiMarker();
        // Removes the markers added by initMarkers and turns back on the rotate and overlook
        // gestures that initMap disabled, since the map controller comes from the shared
        // BaseMapManger instance.
        MapUtil.clearMarkList(markListForAction);
        BaseMapManger.getInstance().getMapCtrl().getUiSettings().setRotateGesturesEnabled(true);
        BaseMapManger.getInstance().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(true);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
    }


    public void back2HomePanel(SearchResult.PoiInfo info) {
        try {
            getArgInt("action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry per marker, in the same index order as the marker data; list positions and
     * selectedPosition index straight into it.
     */
    private ArrayList<MarkerInfo> markListForAction;


    public void initMap(View root) {
        // Rotate and overlook gestures stay off while this page is shown; onDestroyView restores
        // them.
        BaseMapManger.getInstance().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 100);
        // 贴合方案
        BaseMapManger.getInstance().getMapCtrl().getUiSettings().setRotateGesturesEnabled(false);
        BaseMapManger.getInstance().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(false);
    }
    public void initSearchResult( List<SearchResult.PoiInfo> tempPoiList) {
        // A new list on each call; a null input leaves it empty, so no markers are added. Old
        // markers are cleared before new ones are drawn, so repeated calls do not stack overlays.
        poiList = new SearchResultList<SearchResult.PoiInfo>();
        if (tempPoiList != null) {
            poiList.addAll(tempPoiList);
        }
        MapUtil.clearMarkList(markListForAction);

        initMarkers(poiList);
    }

    private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {

        ArrayList<SearchResult.PoiInfo> markData = poiList.getMarkData();
        // The first loop picks each entry's type by index: indexes 0 to 9 get circle markers and
        // 10 and above get TYPE_MADIAN, so 13 entries give 10 circles and 3 of the other type.
        markListForAction = new ArrayList<MarkerInfo>(markData.size());
        for (int i = 0; i < markData.size(); ++i) {
            MarkerInfo markerInfo = new MarkerInfo();
            // 前10个为普通marker，其余为麻点
            if (i < 10) {
                markerInfo.type = MarkerInfo.TYPE_CIRCLE;
            } else {
                markerInfo.type = MarkerInfo.TYPE_MADIAN;
            }
            markListForAction.add(markerInfo);
        }
        // The second loop walks from the last entry to the first, creating each overlay and
        // filling in the MarkerInfo made at the same index by the first loop.
        for (int i = markData.size() - 1; i >= 0; --i) {
            MarkerInfo markerInfo = markListForAction.get(i);
            SearchResult.PoiInfo poiInfo = markData.get(i);
            Marker marker = null;
            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                marker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(poiInfo), poiInfo.merger_icon);
            } else if (markerInfo.type == MarkerInfo.TYPE_MADIAN) {
                marker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(poiInfo));
            }
            // Only circle markers get a title label and an area bound from PoiInfoHandler;
            // boundAllPois frames only these.
            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE) {
                marker.setLabelMode(2);
                marker.setTitle(poiInfo.name);
                final PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
                markerInfo.latLngBounds = poiInfoHandler.getAoiBound(poiInfo);
            }
            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(marker);
            markerInfo.marker = marker;
            markerInfo.pguid = poiInfo.pid;
            // The overlay id is kept so a tapped marker can be matched back to its index in
            // trySubPoiList.
            markerInfo.overLayId = marker.getOverlayID();
            markerInfo.name = poiInfo.name;
        }

    }

    /**
     * Frames the camera on the visible circle markers and their area bounds, leaving room for the
     * title bar and the list.
     */
    public void boundAllPois() {
        if (null == markListForAction) {
            return;
        }
        if (markListForAction.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerInfo markerInfo : markListForAction) {
            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE
                    && null != markerInfo.marker
                    && markerInfo.marker.isVisible()) {
                // Each qualifying marker adds its own point, plus the two corners of its area
                // bound when it has one.
                builder.include(new LatLng(markerInfo.marker.getPosLat(), markerInfo.marker.getPosLng()));
                LatLngBounds latLngBounds = markerInfo.latLngBounds;
                if (latLngBounds != null) {
                    builder.include(latLngBounds.northeast());
                    builder.include(latLngBounds.southwest());
                }
            }
        }
        LatLngBounds result = builder.build();

        // bounds 在某一方向上没有跨度时，直接移动到该点并设置级别
        boolean isZoomApproximately = false;
        if (result.minX == result.maxX || result.minY == result.maxY) {
            isZoomApproximately = true;
        }
        // The count includes every marker, not only circles; with a single marker the camera just
        // centres on it at level 15.
        if (markListForAction.size() == 1) {
            moveToMarker(result.minX, result.minY);
        } else {
            // Side padding is 30% of the screen width; the bottom space starts as a cap of 61.8%
            // of the screen height.
            int padding = (int) (DisplayUtils.screenWidth() * 0.3f);
            int padTop = (int) getResources().getDimension(R.dimen.top_bar_height);
            int padBottom = (int) (DisplayUtils.screenHeight() * 0.618f);
            int fitHeight = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
            // A list taller than the cap is clipped to it; a shorter list sets the bottom padding
            // to its measured height instead.
            if (fitHeight > padBottom) {
                ViewGroup.LayoutParams para = lv_poi_list.getLayoutParams();
                para.height = padBottom;
                lv_poi_list.setLayoutParams(para);
            } else {
                padBottom = fitHeight;
            }
            // The camera offset centres the band between the title bar and the list: with a 2000
            // px screen, a 100 px top bar and an 800 px list, top is 0.05, bot 0.4 and midY = 0.05
            // + (1 - 0.4 - 0.05) * 0.5 = 0.325.
            float top = ((float) padTop) / DisplayUtils.screenHeight();
            float bot = (float) padBottom / DisplayUtils.screenHeight();
            float midY = top + (1 - bot - top) * 0.5f;
            BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, midY, 0);

            // top, bottom 多留一些边距
            padTop += DisplayUtils.toPixel(15.0f);
            padBottom += DisplayUtils.toPixel(15.0f);
            if (isZoomApproximately) {
                //设置地图展示的中心点和级别
                BaseMapManger.getInstance().getMapCtrl().moveTo(result.minX, result.minY, 300);
                BaseMapManger.getInstance().getMapCtrl().scaleTo(15, 300);
            }
            // moveToBound runs even after the fixed zoom above, with the padded top and bottom.
            BaseMapManger.getInstance().getMapCtrl().moveToBound(result, padding, padding, padTop, padBottom);
        }
    }

    /**
     * x is the longitude and y the latitude, as onSubPoiSelected passes them; moves and zooms to
     * level 15 using the same 300 value for both calls.
     */
    private void moveToMarker(double x, double y) {
        BaseMapManger.getInstance().getMapCtrl().moveTo(x, y, 300);
        BaseMapManger.getInstance().getMapCtrl().scaleTo(15, 300);
    }

    /**
     * Index of the selected entry in both the list and the markers; -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    private void scrollToPosition() {
        if (lv_poi_list != null) {
            ListViewUtils.smoothScrollToPositionFromTop(lv_poi_list, selectedPosition);
        }
    }

    /**
     * Does nothing when no highlight exists, so it can run before every new selection and on
     * teardown.
     */
    private void removeSubPoiMarker() {
        if (subPoiHighlight != null) {
            subPoiHighlight.remove();
            subPoiHighlight = null;
        }
    }

    /**
     * Expects selectedPosition to be set by the caller. Replaces any earlier highlight with one at
     * the marker's position, using the hover icon of the selected merged entry (an empty icon
     * string when there is no merged list). It then centres the map there, scrolls the list and
     * marks the row in the adapter.
     */
    private void onSubPoiSelected(Marker marker) {
        removeSubPoiMarker();
        LatLng position = marker.getPosition();
        String icon = "";

        if (filterSearchResult != null) {
            icon = filterSearchResult.get(selectedPosition).merger_icon_hover;
        }
        subPoiHighlight = MapUtil.getHighLightMarker(getActivity(), position, icon);
        BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(subPoiHighlight);
        moveToMarker(position.longitude, position.latitude);
        scrollToPosition();
        if (adapter != null) {
            adapter.setSelectPosition(selectedPosition);
        }
    }

    /**
     * Selection by list position: positions at or past the marker count, such as the footer row,
     * are ignored, and tapping the already selected entry changes nothing.
     */
    private boolean trySubPoiList(int index) {
        if (null != markListForAction && index < markListForAction.size()) {
            MarkerInfo markerInfo = markListForAction.get(index);
            if (this.selectedPosition != index) {
                this.selectedPosition = index;
                onSubPoiSelected(markerInfo.marker);
            }
        }
        return false;
    }

    /**
     * Selection by tapped marker, matched on overlay id; a marker not made by this page matches no
     * entry and changes no state.
     */
    private boolean trySubPoiList(Marker marker) {
        if (null != markListForAction && null != marker) {
            for (int i = 0; i < markListForAction.size(); ++i) {
                MarkerInfo markerInfo = markListForAction.get(i);
                int id = marker.getOverlayID();
                if (markerInfo.overLayId == id) {
                    if (selectedPosition != i) {
                        this.selectedPosition = i;
                        onSubPoiSelected(marker);
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * 获取listview的footview
     */
    private View getBottomItem() {
        // A white end-of-list text row, toPixel(50) tall, centred and in the grey text colour.
        TextView view = new TextView(lv_poi_list.getContext());
        view.setId(R.id.list_bottom_item);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources()
                .getDimension(R.dimen.defaulttextsize));
        view.setText("已经到底了");
        view.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.toPixel(50));
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(lv_poi_list.getContext().getResources().getColor(R.color.grey_text));
        return view;
    }

    private void addFooterView() {
        // Removing the previous footer first means repeated calls leave only one footer on the
        // list.
        if (lv_poi_list.getFooterViewsCount() > 0) {
            lv_poi_list.removeFooterView(addedFooter);
        }
        final View footerView = getBottomItem();
        addedFooter = footerView;
        lv_poi_list.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Builds the adapter for the merged list; its confirm callback resolves the position against
     * the adapter's own list in onConfirmClicked.
     */
    public void setListAdapter(View owner, List<SearchResult.PoiInfo> poiInfoListForAdapter, int addrType) {
        adapter = new PoiListSelectAdapter();
        adapter.setPoiInfoList(poiInfoListForAdapter, addrType);
        adapter.setOnConfirmClickListener(new PoiListSelectAdapter.OnConfirmClickListener() {

            @Override
            public void onConfirmClick(int position) {
                onConfirmClicked(position);
            }
        });
        lv_poi_list = (ListView) owner.findViewById(R.id.result_list);
        lv_poi_list.setAdapter(adapter);
        lv_poi_list.setOnItemClickListener(this);
        addFooterView();
    }

    protected void onConfirmClicked(int position) {
        if(adapter == null){
            return;
        }
        SearchResult.PoiInfo poiInfo = adapter.getPoiInfoList().get(position);
        onSelectPoiInfo(poiInfo);
    }

    /**
     * Reads KEY_ADDR_TYPE again: 6 is a pass point, 5 the destination and 4 the origin, and any
     * other value does nothing. In each case a NaviManager duplicate check blocks both the change
     * and the jump, leaving the user on this page.
     */
    private void onSelectPoiInfo(SearchResult.PoiInfo poiInfo) {
        int addrType = getArguments().getInt("KEY_ADDR_TYPE");
        switch (addrType) {
            case 6:
                // 更新途经点数据，需要考虑是更新还是添加
                if(getArguments().containsKey("KEY_PASS_NAME")){
                    String oldPassPointName = getArguments().getString("KEY_PASS_NAME");
                    if (!NaviManager.getInstance().passPointsDuplicate(poiInfo)) {
                        NaviManager.getInstance().updatePassPointsPoiInfo(oldPassPointName,poiInfo);
                        RoutineResultFragment.jump(PoiListChooserFragment.this);
                    }
                }else{
                    if (!NaviManager.getInstance().passPointsDuplicate(poiInfo)) {
                        NaviManager.getInstance().addPassPointsPoiInfo(poiInfo);
                        RoutineResultFragment.jump(PoiListChooserFragment.this);
                    }
                }
                break;
            case 5:
                if (!NaviManager.getInstance().endDuplicate(poiInfo)) {
                    // The destination is set from the POI's x and y with DestType.typeNone and the
                    // POI's name.
                    NaviManager.getInstance().setDestination(poiInfo.x, poiInfo.y, NaviManager.DestType.typeNone,poiInfo.name);
                    RoutineResultFragment.jump(PoiListChooserFragment.this);
                }
                break;
            case 4:
                if (!NaviManager.getInstance().startDuplicate(poiInfo)) {
                    NaviManager.getInstance().setOrigin(poiInfo.x, poiInfo.y,poiInfo.name);
                    RoutineResultFragment.jump(PoiListChooserFragment.this);
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trySubPoiList(position);
    }

    @Override
    public boolean onDtiPointClick(double dpx, double dpy, int type, int floor, int nlevel, int nrank) {
        return false;
    }

    @Override
    public void onMapClick(LatLng geoPoint) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi variableLabel) {
        return false;
    }

    @Override
    public void onSetMap() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker clicks are ignored unless this fragment is visible; otherwise the result of
        // trySubPoiList is returned.
        if (!isVisible()) {
            return false;
        }
        if (!trySubPoiList(marker)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    /**
     * Wraps poiOnMap in a history item and hands it to HistoryManager.
     */
    private void saveSearchHistoryItem() {
        SearchHistoryItem poiHistoryItem = new SearchHistoryItem();
        poiHistoryItem.poiInfo = poiOnMap;
        HistoryManager.getHistoryManager().saveSearchHistory(poiHistoryItem);
    }

    /**
     * Builds the merged list: first one entry per distinct station, keyed by the station-type
     * label plus the station name, then the search's plain POIs. A station entry is named
     * "station(type)" and its address is "line(start-end) city". When two lines with the same
     * label share a station name, the later line's entry wins.
     */
    private List<SearchResult.PoiInfo> filterSearchResult(SearchResult ret) {
        List<SearchResult.PoiInfo> poiInfoList = new ArrayList<SearchResult.PoiInfo>();
        HashMap<String, SearchResult.PoiInfo> stringStringHashMap = new HashMap<String, SearchResult.PoiInfo>();
        List<SearchResult.Busline> buslineList = ret.getBuslineList();
        if (null != buslineList) {
            for (SearchResult.Busline busline : buslineList) {
                String stationType;
                // The label is one of two station-type strings, chosen by MapUtil.isDitie on the
                // line name.
                if (MapUtil.isDitie(busline.name)) {
                    stationType = "地铁站";
                } else {
                    stationType = "公交车站";
                }
                for (SearchResult.BusStation busStation : busline.buslineStation) {
                    String key = String.format("%s%s", stationType, busStation.name);
                    SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                    poiInfo.name = String.format("%s(%s)", busStation.name, stationType);
                    poiInfo.address = String.format("%s(%s-%s) %s", busline.name, busline.startname, busline.endname, busline.cityname);
                    poiInfo.x = busStation.x;
                    poiInfo.y = busStation.y;
                    stringStringHashMap.put(key, poiInfo);
                }
            }
        }
        // Stations come out in HashMap iteration order, which is unspecified, so their order in
        // the list is not tied to the line order.
        LinkedList<SearchResult.PoiInfo> poiInfos = new LinkedList<SearchResult.PoiInfo>();
        for (Map.Entry<String, SearchResult.PoiInfo> entry : stringStringHashMap.entrySet()) {
            poiInfos.add(entry.getValue());
        }
        poiInfoList.addAll(poiInfos);

        List<SearchResult.PoiInfo> poiList = ret.getList();
        // A null or empty POI list adds nothing, leaving only the station entries.
        if (poiList != null && poiList.size() > 0) {
            poiInfoList.addAll(poiList);
        }
        return poiInfoList;
    }

    @Override
    public String getPageTag() {
        return "poi_choose";
    }
}
