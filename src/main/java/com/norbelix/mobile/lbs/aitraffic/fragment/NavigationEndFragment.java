/*
 * Shows the arrival page after a navigation ends. jump launches this fragment through Host and
 * hands it the finished route; onCreateView saves the trip's origin and destination, attaches the
 * end map controller and the title bar controller, then shows a NaviEndDialog for the route, or
 * goes home if no route was given. onSetMap frames a non-interactive map above the info panel.
 * Leaving the view stops navigation and location unless the fragment is in reentrant mode, and
 * both the dialog's back action and the back key finish the activity while driving and go home
 * otherwise.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.NaviEndDialog;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.NaviEndMapController;
import com.norbelix.mobile.lbs.aitraffic.control.TopTitleBarInfoController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.ScreenManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

/**
 * 到达目的地fragment
 */
public class NavigationEndFragment extends MapFragment {

    String Tag = "NavigationEndFragment";
    NaviEndDialog mNaviEndDialog;

    /**
     * Set only through jump's init callback; when null, onCreateView goes home instead of showing
     * the dialog.
     */
    QHNavi.QHistoryRoute mHistoryRoute;

    public NavigationEndFragment() {}

    public static void jump(BaseFragment fromFragment, final QHNavi.QHistoryRoute historyRoute) {
        // The init callback assigns the route only when the launched fragment is a
        // NavigationEndFragment; onCreateView depends on this assignment having already happened.
        Host.launch(fromFragment, "MapPlugin", NavigationEndFragment.class.getName(), null,
                new Host.QInitDataCallback() {
                    @Override
                    public void onInitData(BaseFragment targetFragment) {
                        if (targetFragment instanceof NavigationEndFragment) {
                            ((NavigationEndFragment)targetFragment).mHistoryRoute = historyRoute;
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 生成view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Origin and destination are written with car as the travel mode before any view is built.
        MapUtil.writeContinueNaviInfoToSdCard(NaviManager.getInstance().getOrigin(),
                                              NaviManager.getInstance().getDestination(),
                                              QHNavi.kTravelByCar);
        
        View view = inflater.inflate(R.layout.fragment_navigate_end, null);
        
        // The map controller is attached to the map view for mMapViewTag and given the same tag,
        // so it works on the same map this fragment configures in onSetMap.
        ViewController viewController = addViewController(NaviEndMapController.class);
        viewController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        viewController.setMapViewTag(mMapViewTag);
        
        RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);
        TopTitleBarInfoController topTitleBarInfoController = addViewController(TopTitleBarInfoController.class);
        topTitleBarInfoController.attachMainView(titleBar);
        
        if (mHistoryRoute != null) {
            mNaviEndDialog = new NaviEndDialog(getActivity(), mHistoryRoute);
            mNaviEndDialog.setOnBackListener(new NaviEndDialog.OnBackListener() {
                @Override
                public void onBack() {
                    try {
                        // Back from the dialog finishes the activity while driving and otherwise
                        // returns home; each branch records its own statistics value first.
                        if (mAttachActivity instanceof QTrafficActivity
                                && ((QTrafficActivity) mAttachActivity).isDriving()) {
                            try {
                                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "endclose_click", "driving", "true");
                            } catch (Exception e) {
                            }
                            Host.finish(mAttachActivity);
                        } else {
                            try {
                                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "endclose_click", "driving", "false");
                            } catch (Exception e) {
                            }
                            Host.home(NavigationEndFragment.this, null);
                        }
                    } catch (Exception e) {
                        IOUtils.log(Tag, e.getMessage());
                    }
                }
            });
            mNaviEndDialog.show();
        } else {
            try {
                // Without a route there is nothing to show, so the page returns home; failures are
                // only logged.
                Host.home(null, null);
            } catch (Exception e) {
                IOUtils.log(Tag, e.getMessage());
            }
        }
        return view;
    }

    @Override
    public void onSetMap() {
        // Calls MapFragment's version, so the day, night and auto handling in NaviMapFragment does
        // not apply here.
        super.setupTheme("day");
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        int bottomPadding = mAttachActivity.getResources().getDimensionPixelSize(R.dimen.navi_end_info_panel_total_height);
        // The padding uses fixed values (10 on three sides) and the info panel height at the bottom.
        // The log below repeats these values, so change both together.
        mapView.setScreenPadding(10, 10, 10, bottomPadding);
        IOUtils.log(Tag, new StringBuilder().append("left: ").append(10)
                .append("   right: ").append(10).append("   top : ").append(10)
                .append("  bottom : ").append(bottomPadding).toString());
        // Automatic restore of the map state during touring is turned off.
        mapView.setAutoRestoreMapStateWhenTour(false);

        String mapStyleTheme = "day";
        // The initial "day" is always overwritten; the end style follows mThemeDark.
        mapStyleTheme = mThemeDark ? "night" : "day";
        mapView.changeStyle("end", mapStyleTheme);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "end", mapStyleTheme));

        // Traffic is turned off and every map gesture is disabled, so the user cannot move the map
        // on this page.
        mapView.setTrafficEnabled(false, false);
        UiSettings uiSettings = mapView.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setLogoPosition(-1);
        }

        mapView.setMyLocationEnabled(true);

        // Zoom level 14 with the camera anchored at the screen centre (0.5, 0.5).
        mapView.scaleTo(14.0f, 0);
        mapView.setCameraOffset(0.5f, 0.5f);

        // Switches the map to its bound state once padding, zoom and camera offset are set.
        mapView.changeMapState_Bound();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen stays on while this page is resumed; onPause restores the system mode.
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_Always);
        //设置全屏沉浸
        ImmersionBar.addFullScreen(getActivity());

        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        // The map bound is refreshed on every resume, not just the first.
        mapView.updateMapBound();

    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenManager.getInstance().changeMode(ScreenManager.BrightMode.mode_System);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        IOUtils.log(Tag, "onDestroyView reentrantmode:"+mReentrantMode);
        // Reentrant mode keeps navigation and location running so another page can continue using
        // them.
        if (!mReentrantMode) {
            IOUtils.log(Tag, "onDestroyView ** navi & locate STOP **");
            NaviManager.getInstance().stop();
            LocationManager.getInstance().stop();
        } else {
            IOUtils.log(Tag, "onDestroyView ** navi & locate KEPT **");
        }
        
        // The dialog is dismissed and released with the view so it does not stay on screen after
        // the page is gone.
        if (mNaviEndDialog != null) {
            mNaviEndDialog.dismiss();
            mNaviEndDialog = null;
        }
    }

    @Override
    public void onBackKey() {
        // Same choice as the dialog's back action, but it records no statistics and finishes the
        // activity directly.
        if (mAttachActivity instanceof QTrafficActivity) {
            if (((QTrafficActivity) mAttachActivity).isDriving()) {
                mAttachActivity.finish();
            } else {
                Host.home(this, null);
            }
        } else {
            Host.home(this, null);
        }
    }

    @Override
    public boolean isShowWhenLocked() {
        return true;
    }

    @Override
    public String getPageTag() {
        // Page tag passed to the statistics events above.
        return "naviend";
    }

}
