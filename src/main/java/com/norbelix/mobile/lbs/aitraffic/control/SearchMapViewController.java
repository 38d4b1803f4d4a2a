/*
 * Draws the POIs of a search result as map markers and fits the camera to them. onAttachObj
 * subscribes to marker clicks and search callbacks. A nearby search or a view resume runs
 * onSearchResultGet, which sets the fold state, clears and rebuilds the markers, then sets the
 * bottom padding and schedules a camera fit. A tap on a marker starts a POI search, and its result
 * reaches onSearchPoi, which either feeds a detail fragment or opens one. The drawing and camera
 * code uses the map objects fetched in onBeginLayout, so that call has to run first.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Handler;

import com.norbelix.mobile.lbs.aitraffic.bean.MarkerInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.SearchResultFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMapViewController extends CommonMapController<android.view.View> implements MapCtrl.OnMarkerClickListener
                                                                          , Search.SearchListener {

    final String Tag = SearchMapViewController.class.getSimpleName();
    BaseMapManger.WrapperMapView mapCtrlProxy;
    MapCtrl mapCtrl;
    /**
     * Holds the latest result from onSearchResult or onSearchNearby, so that onViewResume can
     * redraw it.
     */
    SearchResult m_searchResult;
    private ArrayList<SearchResult.PoiInfo> poiList;
    /**
     * Holds one entry per drawn marker, in the same order as the POIs it came from; it is rebuilt
     * on each redraw after the old markers are cleared.
     */
    private ArrayList<MarkerInfo> markListForAction;
    /**
     * isFold and searchfold are set by checkResultFold; while folded, only the first searchfold
     * markers stay visible.
     */
    private boolean isFold = false;
    int searchfold = 0;

    @Override
    protected void onBeginLayout()
    {
        IOUtils.log(Tag,"onBeginLayout");
        // Both map objects are looked up by mMapViewTag, the same key used for the click
        // subscription.
        mapCtrlProxy = BaseMapManger.getInstance().getMap( mMapViewTag);
        mapCtrl = BaseMapManger.getInstance().getMapCtrl(mMapViewTag);
    }

    @Override
    protected void onEndLayout() {
        IOUtils.log(Tag,"onEndLayout");
    }

    @Override
    protected void onAttachObj()
    {
        //marker 点击
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        //搜索结果
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(),this);
        IOUtils.log(Tag,"onAttachObj");
    }

    @Override
    protected void onDetachObj()
    {
        // Unregisters with the same keys used in onAttachObj, so this controller stops getting
        // callbacks once detached.
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(),this);
        // Removes the markers of the current result from the map.
        MapUtil.clearMarkList(markListForAction);
        IOUtils.log(Tag,"onDetachObj,");
    }

    @Override
    public void onSearchResult(SearchResult searchresult) {
        IOUtils.log(Tag,"onSearchResult,");
        // Only stores the result; it is drawn on the next onViewResume.
        m_searchResult = searchresult;
    }

    @Override
    public void onSearchSuggestion(SearchResult searchresult) {


    }

    @Override
    public void onSearchPoi(SearchResult searchresult) {
        // A null result or an empty POI list is ignored.
        if(searchresult == null) return;
        List list = searchresult.getPoi();
        if(list == null || list.size () == 0){
            return;
        }
        IOUtils.log(Tag,"size () " + list.size () );
        // Only the first POI is used when opening a new detail page.
        SearchResult.PoiInfo tmp = searchresult.getPoi().get(0);
        // If the host is already the detail fragment, it gets the whole result; otherwise a detail
        // fragment is opened for the first POI.
        if(mHostFragment instanceof ClickAndDetailFragment){
            ((ClickAndDetailFragment)mHostFragment).onSearchPoiResult(searchresult);
        }else{
            SingleAndDetailInfo info = SingleAndDetailInfo.buildSearchInfo(tmp, tmp.name);
            ClickAndDetailFragment.jump(mHostFragment, mHostFragment.getFragmentTag(), info);
        }
    }

    @Override
    public void onSearchNearby(SearchResult searchresult) {
        IOUtils.log(Tag, "onSearchNearby,");
        m_searchResult = searchresult;
        onSearchResultGet(searchresult);
    }

    @Override
    public void onSearchBus(SearchResult searchresult) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchresult) {

    }

    @Override
    public void onSearchMapPoi(SearchResult searchresult) {

    }

    @Override
    public void onViewResume() {
        // Reapplies the padding for the last panel state, which also schedules a camera fit, then
        // redraws the stored result if there is one.
        updateScreenPaddingBottom(lastState);
        if(m_searchResult != null)
            onSearchResultGet(m_searchResult);
    }


    private void initMarkers(ArrayList<SearchResult.PoiInfo> list) {
        // Caps the list at 30 entries: the first 10 are circle markers, the rest TYPE_MADIAN. For
        // example, 25 POIs give 10 circles and 15 of the other type.
        markListForAction = new ArrayList<MarkerInfo>(Math.min(list.size(), 30));
        // 构造regoe列表
        for (int i = 0; i < list.size() && i < 30; i++) {
            MarkerInfo minfo = new MarkerInfo();
            if (i < 10)
                minfo.type = MarkerInfo.TYPE_CIRCLE;
            else
                minfo.type = MarkerInfo.TYPE_MADIAN;
            markListForAction.add(minfo);
        }
        // 添加marker列表
        for (int i = 0; i < markListForAction.size(); i++) {
            // Entry i belongs to POI i, since both loops walk the list from the same start.
            MarkerInfo minfo = markListForAction.get(i);
            SearchResult.PoiInfo searchbean = list.get(i);
            Marker marker = null;
            if (minfo.type == MarkerInfo.TYPE_CIRCLE) {
                marker = MapUtil.getMarker(MapUtil.getLatLng(searchbean),searchbean.merger_icon);
            } else if (minfo.type == MarkerInfo.TYPE_MADIAN) {
                marker = MapUtil.getMaDian(MapUtil.getLatLng(searchbean));
            }
            // While folded, markers at index searchfold or above are hidden but still added and
            // kept. With searchfold 2, only circles 0 and 1 get a title and an outline.
            if( isFold){
                if(i >= (searchfold)){
                    marker.setVisible(false);
                }else if (minfo.type == MarkerInfo.TYPE_CIRCLE) {
                    marker.setLabelMode(2);
                    marker.setTitle(searchbean.name);
                    minfo.defaultAoi = addDefaultPoiMaskToMap(searchbean);
                    minfo.latLngBounds = getAoiBound(searchbean);
                }
            }else if (minfo.type == MarkerInfo.TYPE_CIRCLE) {
                marker.setLabelMode(2);
                marker.setTitle(searchbean.name);
                minfo.defaultAoi = addDefaultPoiMaskToMap(searchbean);
                minfo.latLngBounds = getAoiBound(searchbean);
            }
            // The overlay ID is recorded after the marker is added, and onMarkerClick matches taps
            // by that ID.
            mapCtrl.addOrUpdateOverlay(marker);
            minfo.marker = marker;
            minfo.pguid = searchbean.pid;
            minfo.overLayId = marker.getOverlayID();
            minfo.name = searchbean.name;
        }
    }

    protected void checkResultFold( SearchResult result ){
        boolean lastfolod = isFold;
        searchfold =  result.fold;
        // Folds when fold is below 3 and below the total POI count. For example, fold 2 with 8
        // POIs folds; fold 2 with 2 POIs, or fold 5, does not.
        if ( (result.fold < 3) && (result.fold < result.getTotalPoiCount())) {
            isFold = true;
        } else {
            isFold = false;
        }
    }

    Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo searchbean) {
        // Returns null when the map is not ready or the POI has no shape, so the entry keeps a
        // null outline.
        if (mapCtrlProxy == null || mapCtrl == null) {
            return null;
        }
        if (searchbean == null || searchbean.shape == null
                || searchbean.shape.length <= 0)
            return null;
        Polyline mPolygon = new Polyline();
        mPolygon.setColor(0xFF62A2FF);
        mPolygon.setWidth(2);
        // The flat shape array is passed to the polyline as it is; getAoiPoints reads the same
        // array as pairs.
        mPolygon.setPoints(searchbean.shape);
        mapCtrl.addOrUpdateOverlay(mPolygon);
        return mPolygon;
    }

    LatLngBounds getAoiBound(SearchResult.PoiInfo searchbean) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ArrayList<LatLng> aoiPointList = getAoiPoints( searchbean);
        // Returns null when there are no shape points, and getBoundAllPois then uses only the
        // marker position.
        if( aoiPointList == null || aoiPointList.size() == 0)
            return null;
        for (LatLng latLng : aoiPointList) {
            builder.include(latLng);
        }
        return builder.build();
    }
    /**
     * Reads shape as interleaved values: even indexes are latitudes and odd indexes longitudes.
     * For example, [30.1, 120.2, 30.3, 120.4] gives (30.1,120.2) and (30.3,120.4); a trailing odd
     * value is dropped. A null POI or shape gives an empty list.
     */
    ArrayList<LatLng> getAoiPoints(SearchResult.PoiInfo searchbean){
        ArrayList<LatLng> aoiPoint = new ArrayList<LatLng>();
        if (searchbean == null || searchbean.shape == null)
            return aoiPoint;
        double latTmp = 0D;
        for (int i = 0; i < searchbean.shape.length; i++) {
            if (i % 2 == 0) {
                latTmp = searchbean.shape[i];
            } else {
                LatLng coord = new LatLng(latTmp, searchbean.shape[i]);
                aoiPoint.add(coord);
            }
        }
        return aoiPoint;
    }

    private LatLngBounds getBoundAllPois() {
        if (markListForAction == null) {
            return null;
        }
        if (markListForAction.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerInfo marker : markListForAction) {
            // Only visible circle markers count; other types and markers hidden by folding do not
            // widen the bounds.
            if (marker.type != MarkerInfo.TYPE_CIRCLE || marker.marker == null || !marker.marker.isVisible()) {
                continue;
            }
            builder.include(new LatLng(marker.marker.getPosLat(), marker.marker.getPosLng()));
            if (marker.latLngBounds != null) {
                LatLngBounds tmp = marker.latLngBounds;
                // Including both corners of the outline bounds makes the result cover the whole
                // shape, not just the marker point.
                builder.include( tmp.northeast() );
                builder.include( tmp.southwest());
            }
        }
        return builder.build();
    }

    private void updateScreenPaddingBottom(){
        // The no-argument form always assumes the anchored panel, which is what a fresh redraw
        // uses.
        updateScreenPaddingBottom( SlidingUpPanelLayout.PanelState.ANCHORED );
    }
    /**
     * Remembered so that onViewResume can restore the padding for the panel's last state.
     */
    SlidingUpPanelLayout.PanelState lastState = SlidingUpPanelLayout.PanelState.ANCHORED;
    public void updateScreenPaddingBottom( SlidingUpPanelLayout.PanelState state){
        lastState = state;
        // Uses 50 for any state other than ANCHORED; when anchored, it takes 0.618 of the screen
        // height and passes it through px2dip.
        int paddingBottom = 50;
        if( state == SlidingUpPanelLayout.PanelState.ANCHORED){
            paddingBottom = DisplayUtils.px2dip( DisplayUtils.screenHeight() * 0.618f);
        }
        IOUtils.log(Tag,"updateScreenPaddingBottom    " + paddingBottom );
        mapCtrlProxy.setScreenPadding(20, 20, 60, paddingBottom);
        moveToBounds();
    }

    void moveToBounds(){
        // No camera fit is done when the host is a ClickAndDetailFragment or SearchResultFragment,
        // compared by simple class name.
        if( mHostFragment.getClass().getSimpleName().equals( ClickAndDetailFragment.class.getSimpleName())
         || mHostFragment.getClass().getSimpleName().equals( SearchResultFragment.class.getSimpleName())){
            return;
        }
        // A new Handler posts to the calling thread's Looper, and a zero delay still defers the
        // bounds work until the current message finishes, so it sees the markers and padding just
        // set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LatLngBounds bounds = getBoundAllPois();
                IOUtils.log(Tag, "moveToBounds");
                // Skips the camera change when there is no marker list, or when the list is empty.
                if (bounds != null) {
                    mapCtrlProxy.changeMapState_Bound();
                    mapCtrlProxy.updateMapBound(bounds);
                }
            }
        },0L);
    }

    //Marker click
    @Override
    public boolean onMarkerClick(Marker marker) {
        IOUtils.log(Tag,"onMarkerClick");
        // Matches the tapped marker to an entry by overlay ID. A circle match is handled in the
        // first pass and a TYPE_MADIAN match in the second; both start a POI search whose result
        // arrives in onSearchPoi. Every path returns false.
        if(markListForAction == null)
            return false;
        for (int i = 0; i < markListForAction.size(); i++) {
            if (markListForAction.get(i).marker.getOverlayID() == marker.getOverlayID()) {
                MarkerInfo minfo = markListForAction.get(i);
                if (minfo.type == MarkerInfo.TYPE_CIRCLE) {
                    SearchManager.getInstance().searchPoi(minfo.pguid);
                    return false;
                }
            }
        }
        for (int i = 0; i < markListForAction.size(); i++) {
            if (markListForAction.get(i).marker.getOverlayID() == marker.getOverlayID()) {
                MarkerInfo minfo = markListForAction.get(i);
                if (minfo.type == MarkerInfo.TYPE_MADIAN) {
                    SearchManager.getInstance().searchPoi(minfo.pguid);
                    return false;
                }
            }
        }
        return false;
    }

    void onSearchResultGet(SearchResult searchresult){
        // The fold state is set before initMarkers because initMarkers reads isFold and
        // searchfold. A null result still clears the map and leaves an empty marker list.
        if( searchresult != null )
            checkResultFold( searchresult );
        poiList = new ArrayList<SearchResult.PoiInfo>();
        if( searchresult != null && searchresult.getList() != null)
            poiList.addAll(searchresult.getList());
        // Old markers are cleared first, because initMarkers replaces the list and would otherwise
        // leave them on the map.
        MapUtil.clearMarkList(markListForAction);
        initMarkers(poiList);
        updateScreenPaddingBottom();
    }

}
