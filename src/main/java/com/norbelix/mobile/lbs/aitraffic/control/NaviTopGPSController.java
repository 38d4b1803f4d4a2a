/*
 * Shows a GPS strength icon in the status bar, fed by location fixes from the shared
 * LocationManager. Each fix reaches onReceiveLocation, which smooths the satellite count so that
 * one weak reading does not flip the icon. The icon is then picked from the weak/strong result and
 * the current day or night theme. The listener is registered on attach and removed on detach, and
 * the last smoothed count is kept so a theme switch can redraw without waiting for a new fix.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Bundle;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;

/**
 *
 * 状态栏GPS标志
 */
public class NaviTopGPSController extends ViewController<ImageView> implements
        IQHLocationListener {

    private final String Tag = NaviTopGPSController.class.getSimpleName();

    private int sateliteIcon;
    private int gpsWeakNum = 0;
    /**
     * Number of weak fixes in a row needed before the icon is forced into its weak state.
     */
    private static final int GPS_WEAK_COUNT = 3;
    int satelitesNum = 0;

    @Override
    protected void onBeginLayout() {

    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {

        LocationManager.getInstance().registerObserver(
                IQHLocationListener.class.getName(),
                this);
    }

    @Override
    protected void onDetachObj() {

        LocationManager.getInstance().unregisterObserver(
                IQHLocationListener.class.getName(),
                this);
    }

    private void onGpsSatelliteStatusChanged(int availableCount) {

        if (mainView == null) {
            return;
        }

        boolean zISGpsWeak = MapUtil.isGpsWeak(availableCount);

        if (mThemeDark) {
            sateliteIcon = zISGpsWeak ? R.drawable.status_bar_gps_weak_night : R.drawable.status_bar_gps_strong_night;
        } else {
            sateliteIcon = zISGpsWeak ? R.drawable.status_bar_gps_weak_day : R.drawable.status_bar_gps_strong_day;
        }

        mainView.setImageResource(sateliteIcon);
    }

    @Override
    public void onReceiveLocation(QHLocation location) {

        satelitesNum = location.getSatellites();

        if (MapUtil.isGpsWeak(satelitesNum)) {

            gpsWeakNum++;

        } else {

            gpsWeakNum = 0;
        }

        // Example: three fixes in a row judged weak move gpsWeakNum to 1, 2 and then 3, so the
        // values passed on are 3, 3 and then 0. Any fix not judged weak resets the counter, and
        // the value passed on is then raised to at least 3.
        if (gpsWeakNum >= GPS_WEAK_COUNT) {

            satelitesNum = 0;

        } else {

            satelitesNum = Math.max(satelitesNum, 3);
        }

        onGpsSatelliteStatusChanged(satelitesNum);
    }

    @Override
    public void onLocationError(int errorCode) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLightChanged(boolean day) {
        super.onLightChanged(day);

        // 日夜模式切换,更新图标
        onGpsSatelliteStatusChanged(satelitesNum);
    }
}
