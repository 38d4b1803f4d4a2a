/*
 * Drives the round "到这去"/"路线" action button on a POI detail panel and the drive-route lookups
 * shown beside it. The host supplies pixel heights, the slide handler, the click listener and an
 * optional title view. onPanelStateChanged and onPanelSlide then move and fade the button as the
 * sliding panel moves. refreshOnNewPoi must be given the POI before the distance checks and route
 * requests run, because they read destination. Drive results are cached per POI key in
 * routineInfoCache, and driveRequest tracks running requests so that a second caller for the same
 * key joins the running request instead of starting another.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.DriveRoutineInfo;
import com.norbelix.mobile.lbs.aitraffic.base.detail.IRoutineRequest;
import com.norbelix.mobile.lbs.aitraffic.base.detail.OnDriveModuleListener;
import com.norbelix.mobile.lbs.aitraffic.base.detail.OnRoutineDelegate;
import com.norbelix.mobile.lbs.aitraffic.base.detail.OnRoutineResultListener;
import com.norbelix.mobile.lbs.aitraffic.base.detail.OnTitleDriveRoutineResultListener;
import com.norbelix.mobile.lbs.aitraffic.base.detail.RoutineInfos;
import com.norbelix.mobile.lbs.aitraffic.base.detail.RoutineRequest;
import com.norbelix.mobile.lbs.aitraffic.base.handler.SlideUpViewHandler;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.HashMap;

public class RoundRoutineButtonViewController extends ViewController<TextView> {
    private SlideUpViewHandler slideUpViewHandler;
    private int topBarHeightInPixels;
    private int singlePoiItemHeight;
    private int detailHeaderHeight;
    private SearchResult.PoiInfo destination;
    private int statusBarHeightPixels;
    private TextView title_daozhequ;
    /**
     * Holds a QHNavi travel mode value. It is also written as the stored routetype setting and is
     * the switch key in getTitleRoutineInfo.
     */
    private int traMode;
    private int mapViewHeight;

    @Override
    protected void onBeginLayout() {
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });
    }

    /**
     * Both the button and the title view end up here. Nothing happens without a listener. While
     * the label reads "到这去", the current mode is written to routetype when it differs from the
     * stored value (default 1), before the listener is invoked.
     */
    private void onButtonClick(View view) {
        IOUtils.log("onButtonClick", "onButtonClick111");
        if(onRoutineButtonClickListener != null) {
            if ("到这去".equals(mainView.getText().toString())) {
                int i = SettingManager.getInstance().getInt("routetype", 1);
                if (getTraMode() != i) {
                    SettingManager.getInstance().putInt("routetype", getTraMode());
                }
            }
            onRoutineButtonClickListener.onRoutineButtonClick(view);
        }
    }


    /**
     * Unlike a click, this writes type to routetype without comparing it and reports mainView as
     * the clicked view. Without a listener the setting is not written.
     */
    public void goRoutine(int type){
        if (null != onRoutineButtonClickListener) {
            SettingManager.getInstance().putInt("routetype", type);
            onRoutineButtonClickListener.onRoutineButtonClick(mainView);
        }
    }

    @Override
    protected void onEndLayout() {
    }

    /**
     * When anchored, the button is opaque and shifted down by detailHeaderHeight -
     * topBarHeightInPixels, e.g. 600 - 150 = 450. When expanded, it sits at 0 and is fully
     * transparent. The collapsed state uses onCollapsed. Other states keep position and alpha, and
     * the button is unselected only when collapsed.
     */
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState, SlidingUpPanelLayout.PanelState slidePos) {
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            mainView.setAlpha(1.0f);
            mainView.setTranslationY(detailHeaderHeight - topBarHeightInPixels);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onCollapsed();
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mainView.setTranslationY(0);
            mainView.setAlpha(0.0f);
        }

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mainView.setSelected(false);
        } else {
            mainView.setSelected(true);
        }

    }

    /**
     * Returns true only while the label reads "路线"; refreshOnNewPoi always sets "到这去".
     */
    public boolean isMyPoi(){
        return "路线".equals(mainView.getText().toString());
    }

    /**
     * Resets the button to its collapsed "到这去" state for a new POI. Within 1000 of the last known
     * location the mode becomes walking. Farther away the mode becomes driving and the drive icon
     * is shown. Without a location the current mode is kept and the drive icon is shown.
     */
    public void refreshOnNewPoi(SearchResult.PoiInfo poiInfo){
        // Collapsing first resets translation and alpha before the label and mode are changed.
        onCollapsed();
        mainView.setSelected(false);
        destination = poiInfo;
        if(title_daozhequ != null){
            title_daozhequ.setText("导航");
        }
        mainView.setText("到这去");
        LatLng latestLatLng = LocationManager.getInstance().getLatestLatLng();
        if(latestLatLng != null) {
            float distance = MapUtil.calDistance(latestLatLng, MapUtil.getLatLng(destination));
            if (distance < 1000) {
                // The walking branch leaves the current compound drawable as it was.
                setTraMode(QHNavi.kTravelByWalking);
            }else{
                setTraMode(QHNavi.kTravelByCar);
                mainView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.selector_round_jiache,0,0);
            }
        } else {
            setTraMode(traMode);
            mainView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.selector_round_jiache,0,0);
        }
    }

    /**
     * Places the button one POI item above the bottom of the map area: mapViewHeight -
     * singlePoiItemHeight - topBarHeightInPixels, e.g. 1800 - 200 - 150 = 1450. All three heights
     * are 0 until their setters run.
     */
    private void onCollapsed() {
        int tranlate = getMapViewHeight() - singlePoiItemHeight - topBarHeightInPixels;
        mainView.setTranslationY(tranlate);
        mainView.setAlpha(1f);
    }

    /**
     * Does nothing until setSlideUpViewHandler has been called.
     */
    public void onPanelSlide(View view, float slideOffset) {
        if (null == slideUpViewHandler) {
            return;
        }

        float anchorPoint = slideUpViewHandler.calculateAnchorPoint();

        // Below the anchor point the button stays opaque; above it, alpha falls linearly to 0 at
        // offset 1. For example, anchor 0.4 and offset 0.7 give 0.3 / 0.6 = 0.5, so alpha is 0.5.
        float alpha = slideOffset - anchorPoint;
        if (alpha > 0) {
            mainView.setAlpha((1f - alpha / (1f - anchorPoint)));
        } else {
            mainView.setAlpha(1f);
        }
        // Translation follows the panel as maxHeight * (1 - offset), clamped to 0..maxHeight and
        // then moved down by the status bar height. For example, maxHeight 1000, offset 0.7 and
        // status bar 60 give 300 + 60 = 360.
        int maxHeight = slideUpViewHandler.getSlideViewFullHeight();
        int translate = (int) (maxHeight * (1 - slideOffset));
        if (translate < 0) {
            translate = 0;
        }
        if(translate > maxHeight){
            translate = maxHeight;
        }
        translate += statusBarHeightPixels;
        mainView.setTranslationY(translate);
    }

    public SlideUpViewHandler getSlideUpViewHandler() {
        return slideUpViewHandler;
    }

    public void setSlideUpViewHandler(SlideUpViewHandler slideUpViewHandler) {
        this.slideUpViewHandler = slideUpViewHandler;
    }


    public int getSinglePoiItemHeight() {
        return singlePoiItemHeight;
    }

    public void setSinglePoiItemHeight(int singlePoiItemHeight) {
        this.singlePoiItemHeight = singlePoiItemHeight;
    }

    public void setStatusBarHeightPixels(int statusBarHeight) {
        this.statusBarHeightPixels = statusBarHeight;
    }

    public int getTopBarHeightInPixels() {
        return topBarHeightInPixels;
    }

    public void setTopBarHeightInPixels(int topBarHeightInPixels) {
        this.topBarHeightInPixels = topBarHeightInPixels;
    }


    public int getDetailHeaderHeight() {
        return detailHeaderHeight;
    }

    public void setDetailHeaderHeight(int detailHeaderHeight) {
        this.detailHeaderHeight = detailHeaderHeight;
    }

    private OnRoutineButtonClickListener onRoutineButtonClickListener;

    public OnRoutineButtonClickListener getOnRoutineButtonClickListener() {
        return onRoutineButtonClickListener;
    }

    public void setOnRoutineButtonClickListener(OnRoutineButtonClickListener onRoutineButtonClickListener) {
        this.onRoutineButtonClickListener = onRoutineButtonClickListener;
    }

    public interface OnRoutineButtonClickListener {
        void onRoutineButtonClick(View v);
    }

    public TextView getTitle_daozhequ() {
        return title_daozhequ;
    }

    /**
     * The title view gets the same click handling as the button; passing null just stores null.
     */
    public void setTitle_daozhequ(TextView title_daozhequ) {
        this.title_daozhequ = title_daozhequ;
        if (this.title_daozhequ != null){
            title_daozhequ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
        }
    }

    /**
     * Returns false for the user's own POI, when no location is known, or when the destination is
     * more than 500000 away as measured by MapUtil.calDistance.
     */
    public boolean shouldAddRoutineModule(){
        if(isMyPoi()){
            return false;
        }
        LatLng latestLatLng = LocationManager.getInstance().getLatestLatLng();
        if(latestLatLng == null){
            return false;
        }
        float distance = MapUtil.calDistance(latestLatLng, MapUtil.getLatLng(destination));
        if (distance > 500000.0F) {
            return false;
        }
        return true;
    }


    /**
     * Keyed by POI key, with RoutineInfos values. The map is untyped, so getDriveRoutineInfo casts
     * entries when it reads them. Each OnRoutineDelegate is also given this map.
     */
    private HashMap routineInfoCache = new HashMap();  // <String> RoutineInfos
    /**
     * Created on first use and handed to each OnRoutineDelegate along with the cache; a request is
     * stored here under its POI key right after it starts.
     */
    private HashMap<String,IRoutineRequest> driveRequest;


    /**
     * Uses the same location check and 500000 distance limit as shouldAddRoutineModule, without
     * the own-POI check. Only traMode 1 starts a lookup; any other mode leaves textView untouched.
     */
    public void getTitleRoutineInfo(TextView textView, String poiKey) {
        if (routineInfoCache == null) {
            routineInfoCache = new HashMap();
        }
        LatLng latestLatLng = LocationManager.getInstance().getLatestLatLng();
        if (latestLatLng == null){
            return;
        }
        float distance = MapUtil.calDistance(latestLatLng, MapUtil.getLatLng(destination));
        if (distance > 500000.0F) {
            return;
        }
        switch (getTraMode()) {
            case 1:
                OnTitleDriveRoutineResultListener onTitleDriveRoutineResultListener = new OnTitleDriveRoutineResultListener();
                onTitleDriveRoutineResultListener.setView(textView);
                getDriveRoutineInfo(poiKey, onTitleDriveRoutineResultListener);
                break;
        }
    }

    /**
     * Takes one of three paths. A cached DriveRoutineInfo answers at once, with null as the second
     * argument. If a request for the key is already running, the listener is added to that
     * request's delegate. Otherwise a new car request starts and is recorded under the key.
     */
    private void getDriveRoutineInfo(String poiKey, OnRoutineResultListener onRoutineResultListener) {
        RoutineInfos routineInfos = (RoutineInfos) routineInfoCache.get(poiKey);
        if (routineInfos != null && routineInfos.getInfo(DriveRoutineInfo.class.getName()) != null) {
            onRoutineResultListener.onRoutineResult((DriveRoutineInfo)routineInfos.getInfo(DriveRoutineInfo.class.getName()), null);
        } else {
            if (driveRequest == null) {
                driveRequest = new HashMap();
            }
            OnRoutineDelegate routineDetailDelegate = new OnRoutineDelegate(onRoutineResultListener, poiKey, routineInfoCache, driveRequest);
            IRoutineRequest iRoutineRequest = driveRequest.get(poiKey);
            if (iRoutineRequest != null) {
                // a request for this key is already running; share its result
                ((OnRoutineDelegate) iRoutineRequest.getOnRoutineResultListener()).addRoutineResultListener(onRoutineResultListener);
            } else {
                // The route always goes to destination; poiKey only names the cache slot and the
                // request slot, so it must refer to that same POI.
                RoutineRequest request = new RoutineRequest(destination, QHNavi.kTravelByCar);
                request.setOnRoutineResultListener(routineDetailDelegate);
                request.startDriveRoutine();
                driveRequest.put(poiKey, request);
            }
        }
    }

    /**
     * The detail string is used as the cache key, so title and detail lookups share results only
     * when they pass the same key.
     */
    public void getDetailDriveRoutineInfo(View parentView, String detail) {
        OnDriveModuleListener onDriveModuleListener = new OnDriveModuleListener();
        onDriveModuleListener.setView(parentView);
        getDriveRoutineInfo(detail, onDriveModuleListener);
    }

    public int getTraMode() {
        return traMode;
    }

    public void setTraMode(int traMode) {
        this.traMode = traMode;
    }

    public int getMapViewHeight() {
        return mapViewHeight;
    }

    public void setMapViewHeight(int mapViewHeight) {
        this.mapViewHeight = mapViewHeight;
    }
}
