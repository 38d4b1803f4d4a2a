/*
 * Shows two commute shortcuts, home and office, each with live route traffic, and opens a route
 * result page when one is tapped. onBeginLayout builds the two RoadDisplayControl instances, and
 * onAttachObj subscribes to LocationManager so that onReceiveLocation can record a position. That
 * position, mLatestLocation, is shared state: it drives updateRouteTraffic for both displays and
 * is the route origin passed to RoutineResultFragment.jump from onClick. onDetachObj unsubscribes
 * and clears it, so both displays refresh again on the first fix after the next attach.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.fragment.RoutineResultFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;

/**
 * Acts as its own click listener for both shortcut rows and as the location observer registered
 * with LocationManager.
 */
public class CommuteTrafficController extends ViewController<RelativeLayout> implements android.view.View.OnClickListener, IQHLocationListener {
    String Tag = CommuteTrafficController.class.getSimpleName();
    LinearLayout ll_home_click;
    RoadDisplayControl home_roaddisplay;
    LinearLayout ll_office_click;
    RoadDisplayControl office_roaddisplay;
    LinearLayout ll_bottom;
    RelativeLayout rl_location;
    /**
     * Null until the first fix after attach; onClick refuses to navigate while it is null.
     */
    LatLng mLatestLocation;
    TextView tv_location;

    @Override
    protected void onBeginLayout() {
        IOUtils.log(Tag, "onBeginLayout");
        ll_home_click = (LinearLayout) mainView.findViewById(R.id.ll_home_click);
        ll_office_click = (LinearLayout) mainView.findViewById(R.id.ll_office_click);
        ll_home_click.setOnClickListener(this);
        ll_office_click.setOnClickListener(this);
        ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
        rl_location = (RelativeLayout) mainView.findViewById(R.id.rl_location);
        // The home and office rows reuse the same child ids, so each lookup is scoped to its own
        // row container.
        TextView tv_addr_name = (TextView) ll_home_click.findViewById(R.id.tv_addr_name);
        tv_addr_name.setText("回家");
        TextView tv_time = (TextView) ll_home_click.findViewById(R.id.tv_addr_time);
        SearchHistoryItem item = QLockScreenTrafficManager.getInstance().getHome();
        // The "not located" placeholder is shown only when a home address is saved and no fix has
        // arrived yet; with no saved address the time text is left as the layout set it.
        if (item != null && mLatestLocation == null) {
            tv_time.setText("未定位");
        }
        // The display is built even when item is null, so it exists for later updateRouteTraffic
        // and onLightChanged calls.
        home_roaddisplay = new RoadDisplayControl(item);
        home_roaddisplay.attachMainView(ll_home_click);
        LinearLayout ll_text_out = (LinearLayout) ll_home_click.findViewById(R.id.ll_text_out);
        tv_addr_name = (TextView) ll_office_click.findViewById(R.id.tv_addr_name);
        tv_addr_name.setText("去公司");
        item = QLockScreenTrafficManager.getInstance().getCompany();
        tv_time = (TextView) ll_office_click.findViewById(R.id.tv_addr_time);
        if (item != null && mLatestLocation == null) {
            tv_time.setText("未定位");
        }
        office_roaddisplay = new RoadDisplayControl(item);
        office_roaddisplay.attachMainView(ll_office_click);
        ll_text_out = (LinearLayout) ll_office_click.findViewById(R.id.ll_text_out);
    }

    /**
     * Both displays get the same origin, so one location update refreshes both routes.
     */
    public void updateRouteTraffic(LatLng latest_location) {
        home_roaddisplay.updateRouteTraffic(latest_location);
        office_roaddisplay.updateRouteTraffic(latest_location);
    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    protected void onAttachObj() {
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        // Clearing the cached fix makes the next attach treat its first location as new and
        // refresh both routes straight away.
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        mLatestLocation = null;
    }

    @Override
    public void onLightChanged(final boolean isDark) {
        super.onLightChanged(isDark);
        // Posting defers the work to the view's message queue, and the host fragment is checked
        // again when the runnable runs because it may have lost its context by then.
        mainView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.M)
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                if (mHostFragment == null || mHostFragment.getContext() == null) {
                    return;
                }
                if (isDark) {
                    ll_bottom.setBackground(mHostFragment.getContext().getResources().getDrawable(R.drawable.traffic_quick_bottom_night));
                    rl_location.setBackground(mHostFragment.getContext().getResources().getDrawable(R.drawable.traffic_bottom_circle_night));
                } else {
                    ll_bottom.setBackground(mHostFragment.getContext().getResources().getDrawable(R.drawable.traffic_quick_bottom));
                    rl_location.setBackground(mHostFragment.getContext().getResources().getDrawable(R.drawable.traffic_bottom_circle));
                }
                // Day or night is forwarded to both route displays after the container backgrounds
                // are switched.
                home_roaddisplay.onLightChanged(isDark);
                office_roaddisplay.onLightChanged(isDark);
            }
        });
    }

    @Override
    public void onReceiveLocation(QHLocation qhLocation) {
        if (qhLocation == null) {
            return;
        }
        // The first fix always triggers a refresh; later fixes refresh only after the position has
        // moved far enough.
        if (mLatestLocation == null) {
            mLatestLocation = new LatLng(qhLocation.getLatitude(), qhLocation.getLongitude());
            updateRouteTraffic(mLatestLocation);
        } else {
            double dis = SpatialDistance.calLineDistance(mLatestLocation.latitude, mLatestLocation.longitude, qhLocation.getLatitude(), qhLocation.getLongitude());
            // A move of more than 2000, in the units calLineDistance returns, updates the cached
            // point in place and refreshes both routes; smaller moves are ignored, so the routes
            // keep the older origin.
            if (dis > 2000) {
                mLatestLocation.longitude = qhLocation.getLongitude();
                mLatestLocation.latitude = qhLocation.getLatitude();
                updateRouteTraffic(mLatestLocation);
            }
        }
    }

    @Override
    public void onLocationError(int i) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_click:
                // A known position is checked before the saved address, so with neither the user
                // sees only the location message.
                if (mLatestLocation == null) {
                    Toast.makeText(mHostFragment.getActivity(), "没有获取到当前位置", Toast.LENGTH_LONG).show();
                    return;
                }
                SearchHistoryItem item = QLockScreenTrafficManager.getInstance().getHome();
                if (item == null) {
                    Toast.makeText(mHostFragment.getActivity(), "还未设置家的地址", Toast.LENGTH_LONG).show();
                } else {
                    // Navigation starts before the statistics event is sent, and the try block
                    // keeps a failure in stats reporting from interrupting the click.
                    RoutineResultFragment.jump(mHostFragment, mLatestLocation, new LatLng(item.lat, item.lon), NaviManager.DestType.typeHome, "", "");
                    try {
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "home_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ll_office_click:
                if (mLatestLocation == null) {
                    Toast.makeText(mHostFragment.getActivity(), "没有获取到当前位置", Toast.LENGTH_LONG).show();
                    return;
                }
                // Same flow as the home case, but with the company address and the work
                // destination type.
                item = QLockScreenTrafficManager.getInstance().getCompany();
                if (item == null) {
                    Toast.makeText(mHostFragment.getActivity(), "还未设置公司的地址", Toast.LENGTH_LONG).show();
                } else {
                    RoutineResultFragment.jump(mHostFragment, mLatestLocation, new LatLng(item.lat, item.lon), NaviManager.DestType.typeWork, "", "");
                    try {
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "office_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
