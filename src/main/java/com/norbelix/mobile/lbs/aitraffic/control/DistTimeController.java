/*
 * Base controller for the navigation distance and time panel. On attach it registers itself with
 * NaviManager as a routing, navigation and location listener, and it unregisters all three on
 * detach. Of the callbacks, only onGuideInfoChanged does any work: it takes the arrival time and
 * remaining distance from each guide update and hands them to the abstract displayTimeAndDistance,
 * which subclasses implement. The remaining state, the last time and distance and the calculating
 * flag, is held here and read and written by subclasses through the accessors.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.view.AutoResizeTextView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;

/**
 * Subclasses supply the display logic; this class only binds the views and routes guide updates to
 * them.
 */
public abstract class DistTimeController extends ViewController<LinearLayout> implements IQHLocationListener, IQNaviListener, IQRoutingListener {

    private final String Tag = DistTimeController.class.getSimpleName();
    /**
     * Starts at -1, below any real value, and is changed only through setOldTime or by subclasses.
     */
    protected int oldTime = -1;
    protected int oldDistance = -1;
    /**
     * Starts true and is changed only through setCalculating or by subclasses.
     */
    protected boolean calculating = true;
    public AutoResizeTextView autoResizeTextView;
    public TextView tv_arrival_time;
    public TextView navi_close;
    public TextView tv_seeallway;
    public TextView tv_bottom_bar_left;
    public TextView tv_bottom_bar_right;
    public LinearLayout bottombar;
    public TextView btn_close_dialog;

    @Override
    protected void onBeginLayout() {
        // Without a main view no fields are bound, so every view field stays null for the
        // subclass.
        if (mainView == null) {
            return;
        }
        tv_arrival_time = (TextView) mainView.findViewById(R.id.tv_arrival_time);

        autoResizeTextView = (AutoResizeTextView) mainView.findViewById(R.id.navi_dist_time_displayer);
        // The resizable text view may be missing from some layouts, so it is limited to one line
        // only when found.
        if (autoResizeTextView != null) {
            autoResizeTextView.setMaxLines(1);
        }
        tv_bottom_bar_left = (TextView) mainView.findViewById(R.id.tv_bottom_bar_left);
        tv_bottom_bar_right = (TextView) mainView.findViewById(R.id.tv_bottom_bar_right);
        tv_seeallway = (TextView) mainView.findViewById(R.id.tv_seeallway);
        bottombar = (LinearLayout) mainView.findViewById(R.id.bottombar);
        btn_close_dialog = (TextView) mainView.findViewById(R.id.btn_close_dialog);
    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {
        NaviManager naviManager = NaviManager.getInstance();
        naviManager.registerObserver(IQRoutingListener.class.getName(), this);
        naviManager.registerObserver(IQNaviListener.class.getName(), this);
        // All three listener types are registered with NaviManager, location included, and
        // onDetachObj removes the same three.
        naviManager.registerObserver(IQHLocationListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager naviManager = NaviManager.getInstance();
        naviManager.unregisterObserver(IQRoutingListener.class.getName(), this);
        naviManager.unregisterObserver(IQNaviListener.class.getName(), this);
        naviManager.unregisterObserver(IQHLocationListener.class.getName(), this);
    }

    @Override
    public void onLightChanged(final boolean isDark) {
        super.onLightChanged(isDark);

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

    }

    @Override
    public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {
        if (qhGuideInfo == null) {
            return;
        }
        // Both values are passed on exactly as the guide info reports them; any unit conversion or
        // formatting is left to the subclass.
        int time = qhGuideInfo.getArrivalTime();
        int dis = qhGuideInfo.getTargetDist();
        displayTimeAndDistance(time, dis);
    }

    /**
     * Called from onGuideInfoChanged on every non-null guide update, with the arrival time first
     * and the distance second.
     */
    public abstract void displayTimeAndDistance(int time, int dis);

    @Override
    public void onWayPoint(int i) {

    }

    @Override
    public void onArrivedDest(float v) {

    }

    @Override
    public void onYawed() {

    }

    @Override
    public void onOptionalRouteYawed(String s) {

    }

    @Override
    public void onSwitchOptionalRoute(String s) {

    }

    @Override
    public boolean onPlayText(String s, int i, int i1) {
        return false;
    }

    @Override
    public void onAvoidJamAuto(int i) {

    }

    @Override
    public void onRangeSpeedLimit(int i, int i1, int i2, int i3, double v, double v1) {

    }

    @Override
    public void onReceiveLocation(QHLocation qhLocation) {

    }

    @Override
    public void onLocationError(int i) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onRoutePlanFail(int i, int i1) {

    }

    @Override
    public void onRoutePlanSuccess(long l, int i, QHRouteInfo[] qhRouteInfos) {

    }

    @Override
    public void onTrafficUpdated() {

    }

    public int getOldTime() {
        return oldTime;
    }

    public void setOldTime(int time) {
        this.oldTime = time;
    }

    public int getOldDistance() {
        return oldDistance;
    }

    public void setOldDistance(int oldDistance) {
        this.oldDistance = oldDistance;
    }

    public boolean isCalculating() {
        return calculating;
    }

    public void setCalculating(boolean calculating) {
        this.calculating = calculating;
    }
}
