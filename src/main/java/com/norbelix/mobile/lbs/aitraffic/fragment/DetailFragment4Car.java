/*
 * Builds the car route detail page. It has a shared map view, a route summary panel, a step list
 * run by CarDetailShrinkViewController, and a button that starts navigation. onCreateView attaches
 * one view controller to each of these parts and reads the route steps from NaviManager. When
 * there are no steps it leaves the page at once. The route-change and speed-limit callbacks are
 * empty, so this page does nothing on them.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.CarDetailShrinkViewController;
import com.norbelix.mobile.lbs.aitraffic.control.NaviMapController;
import com.norbelix.mobile.lbs.aitraffic.control.RoutineResultInfoController;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.ArrayList;

/**
 * 车：路线详情页<br>
 * 布局：<br>
 * 1 地图<br>
 * 2 路线有关信息<br>
 * 3 开始导航<br>
 * 4 路线上分段信息
 */
public class DetailFragment4Car extends NaviMapFragment implements View.OnClickListener {
    public static final String Tag = "DetailFragment4Car";

    /**
     * Only checked for null here; it is not given to any of the view controllers.
     */
    private ArrayList<QHRouteSegment> arrSegments;

    private int index;

    /**
     * No arguments are passed, because everything this page shows comes from NaviManager and the
     * controllers.
     */
    public static void jump(BaseFragment host) {
        Bundle bundle = null;
        Host.launch(host, "MapPlugin", DetailFragment4Car.class.getName(), bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_detail_car, null);

        // 导航开始按钮
        View navigate = root.findViewById(R.id.tv_navigate);
        navigate.setOnClickListener(this);
        root.findViewById(R.id.back).setOnClickListener(this);

        View tintView = root.findViewById(R.id.tint_view);
        // Below Android M this page uses the no-map status colour, unlike CarFenduanFragment's
        // status_bar_color.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        // 地图
        NaviMapController mc = addViewController(NaviMapController.class);
        // The map view comes from BaseMapManger by mMapViewTag, the same lookup CarFenduanFragment
        // uses.
        mc.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        mc.setMapViewTag(mMapViewTag);

        arrSegments = NaviManager.getInstance().getRouteLines();

        RelativeLayout rootRoute = (RelativeLayout) root.findViewById(R.id.info_panel);
        RoutineResultInfoController rrc = addViewController(RoutineResultInfoController.class);
        rrc.attachMainView(rootRoute);

        ListView detailList = (ListView) root.findViewById(R.id.detail_listView01);
        addViewController(CarDetailShrinkViewController.class).attachMainView(detailList);

        // Goes back when NaviManager has no route, but the view is still returned, with the
        // controllers above already attached.
        if(arrSegments == null) {
            onBackKey();
        }

        return root;
    }

    @Override
    public String getPageTag() {
        return "car_deatil";
    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_navigate) {
            onNavigatedClicked();
        } else if(v.getId() == R.id.back) {
            onBackKey();
        }
    }

    private void onNavigatedClicked() {
        NavigationFragment.jump(this);
    }

    /**
     * No map theme is set here, while CarFenduanFragment applies day in its onSetMap.
     */
    @Override
    public void onSetMap() {}

    @Override
    public void onResume() {
        super.onResume();
        // Clears full screen on resume, the opposite of what CarFenduanFragment's onResume does.
        ImmersionBar.clearFullScreen(getActivity());
    }

    @Override
    public void onRouteChange(int id) {}

    @Override
    public void onRangeSpeedLimit(int startIndex, int endIndex, int speedLimit,
                                  int speedLimitType, double currleftDistance, double totalLeftDistance) {}
}
