/*
 * Shows or hides an image button from the guidance info that NaviManager pushes during navigation.
 * onAttachObj registers this object with NaviManager as both a navigation observer and a routing
 * observer, and onDetachObj removes both registrations. Of the callbacks, only onGuideInfoChanged
 * does any work: each guidance update sets roadType from getRoadConfused and picks a background. A
 * click then replans through NaviManager with that roadType and hides the button.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class RoadMainOrReliefViewController extends ViewController<ImageView> implements IQNaviListener, IQRoutingListener {
    String Tag = RoadMainOrReliefViewController.class.getSimpleName();

    boolean roadChange = false;

    @Override
    protected void onBeginLayout() {
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // roadType 1 and 2 are passed to planRoute as they are. For 0 or -1 no route is
                // planned, but the button is still hidden.
                if ( roadType == 1 ) {
                    IOUtils.log(Tag, "switch to: " + 1);
                    NaviManager.getInstance().planRoute(1);
                } else if ( roadType == 2 ) {
                    IOUtils.log(Tag, "switch to: " + 2);
                    NaviManager.getInstance().planRoute(2);
                }
                mainView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
        NaviManager.getInstance().registerObserver(IQRoutingListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
        NaviManager.getInstance().unregisterObserver(IQRoutingListener.class.getName(), this);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        dealMainOrReliefRoad(guideInfo);
    }

    /**
     * Holds the last value seen from getRoadConfused: 1 or 2 while the button is shown, 0 after
     * any other value, and -1 before the first guidance update.
     */
    private int roadType = -1;

    /**
     * 处理是否有辅路信息，并根据情况进行显示
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void dealMainOrReliefRoad(QHGuideInfo guideInfo) {
        if (null == guideInfo) {
            return;
        }

        // Value 1 shows the main-road drawable and 2 the relief-road drawable. mThemeDark, which
        // this class does not declare, selects the dark variant. This class sets the background
        // only here, so a theme change appears on the next guidance update.
        if (guideInfo.getRoadConfused() == 1) {
            mainView.setVisibility(View.VISIBLE);

            if (mThemeDark) {
                mainView.setBackground(mainView.getResources().getDrawable(R.drawable.btn_road_main_selector_dark));
            } else {
                mainView.setBackground(mainView.getResources().getDrawable(R.drawable.btn_road_main_selector));
            }
            roadType = 1;
        } else if (guideInfo.getRoadConfused() == 2) {
            mainView.setVisibility(View.VISIBLE);
            if (mThemeDark) {
                mainView.setBackground(mainView.getResources().getDrawable(R.drawable.btn_road_relief_selector_dark));
            } else {
                mainView.setBackground(mainView.getResources().getDrawable(R.drawable.btn_road_relief_selector));
            }
            roadType = 2;
        } else {
            // Any other road value hides the button and makes a later click plan nothing.
            roadType = 0;
            mainView.setVisibility(View.GONE);

        }


    }

    /**
     * The remaining listener callbacks are empty; this controller reacts only to guidance info.
     */
    @Override
    public void onRoutePlanFail(int servicetype, int errType) {

    }

    @Override
    public void onRoutePlanSuccess(long handle, int servicetype, QHRouteInfo[] info) {

    }

    @Override
    public void onYawed() {

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation location) {

    }

    @Override
    public void onAvoidJamAuto(int jamType) {

    }

    @Override
    public void onRangeSpeedLimit(int limitSpeed, int currentSpeed, int startDistance, int endDistance,
                                  double startValue, double endValue) {

    }

    @Override
    public void onOptionalRouteYawed(String routeName) {

    }

    @Override
    public void onSwitchOptionalRoute(String routeName) {

    }

    @Override
    public void onWayPoint(int pointType) {

    }

    @Override
    public void onArrivedDest(float remainDistance) {

    }

    @Override
    public boolean onPlayText(String text, int speechSource, int localFileCode) {
        return false;
    }

    @Override
    public void onTrafficUpdated() {

    }

}
