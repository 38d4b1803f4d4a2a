/*
 * Shows a traffic-coloured bar and a travel time for one route from the current location to a
 * fixed destination. The constructor stores the destination from a search history item.
 * onAttachObj creates the navi engine and registers this object as its routing listener. Once a
 * location arrives, updateRouteTraffic plans a single car route. onRoutePlanSuccess then activates
 * route 0, merges the per-segment traffic statuses into runs of equal type for the line view, and
 * writes the time text. onBeginLayout must have found the views before a plan result or a light
 * change arrives, because both use them without a null check.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.view.CustomLineView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class RoadDisplayControl extends ViewController<LinearLayout> implements IQRoutingListener {
    private final String Tag = RoadDisplayControl.class.getSimpleName();

    @Override
    public void onRoutePlanSuccess(long handle, int errorCode, QHRouteInfo[] routeInfos) {
        if ( routeInfos.length > 0 ) {
            QHRouteInfo routeInfo = routeInfos[0];
            String time_str = getTimeTostr(routeInfo.getTotalTime());

            CustomLineView.LineInfo lineinfo = null;
            List<CustomLineView.LineInfo> list = new ArrayList<CustomLineView.LineInfo>();
            int route_id = 0;
            // The first route is activated before its traffic status array is fetched.
            mNavi.activeRoute(route_id);

            QHNaviTrafficStatus[] status = mNavi.getTrafficStatus();

            // type is the bar type of the current status and tmp_type that of the previous one. A
            // tmp_type of -1 means no status has been seen yet, so the first non-null status never
            // flushes a run.
            int type = -1;
            int tmp_type = -1;
            int length = 0;

            for (QHNaviTrafficStatus traffic_status : status) {
                if ( null == traffic_status ) {
                    continue;
                }

                // Traffic states map to bar types: blocked 4, very slow 3, slow 2, unblocked 1,
                // and any other state 0.
                if ( traffic_status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked) {
                    type = 4;
                } else if ( traffic_status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
                    type = 3;
                } else if (traffic_status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow ){
                    type = 2;
                } else if (traffic_status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnBlocked) {
                    type = 1;
                } else {
                    type = 0;
                }

                // a new segment starts whenever the traffic type changes
                if(tmp_type != type&&tmp_type != -1){
                    // The run gathered under the previous type is flushed and the length count
                    // restarts. For example, statuses of 100 slow, 50 slow and 80 blocked add an
                    // entry of type 2 with length 150 when the blocked status is reached.
                    lineinfo = new CustomLineView.LineInfo();
                    lineinfo.type = tmp_type;
                    lineinfo.length = length;
                    list.add(lineinfo);
                    length = 0;
                }
                length += traffic_status.getLength();
                tmp_type = type;
            }

            // The last run is never flushed inside the loop, so it is added here; in the example
            // above this is type 4 with length 80. If every status was null, this single entry has
            // type -1 and length 0.
            lineinfo = new CustomLineView.LineInfo();
            lineinfo.type = type;
            lineinfo.length = length;
            if ( null == list ) {
                IOUtils.log(Tag, "list =null");
                return;
            }
            list.add(lineinfo);

            lineView.setData(list);
            lineView.invalidate();
            tv_addr_time.setText(time_str);

            // The listener fires only when a total time above 5 is reported and setListenr has
            // been called.
            if (mis != null && routeInfo.getTotalTime() > 5) {
                mis.routeplanSuccess();
            }
        }
    }

    interface OnLessFiveMinsListener {
        void routeplanSuccess();
    }

    TextView tv_addr_name;
    TextView tv_addr_time;

    @Override
    protected void onBeginLayout() {
        IOUtils.log(Tag, "onBeginLayout-------");
        if ( null == mainView) {
            return;
        }

        tv_addr_time = (TextView) mainView.findViewById(R.id.tv_addr_time);
        lineView = (CustomLineView) mainView.findViewById(R.id.cl_roaddisplay);
        tv_addr_name = (TextView) mainView.findViewById(R.id.tv_addr_name);
    }

    /**
     * The engine belongs to this controller: it is created in onAttachObj and released in
     * onDetachObj. The planning calls and the traffic reads all go through it.
     */
    private QHNavi mNavi = new QHNavi();

    @Override
    public void onRoutePlanFail(int servicetype, int errType) {
    }

    @Override
    protected void onAttachObj() {
        mNavi.create(3, null);
        mNavi.setRoutingListener(this);

    }

    @Override
    protected void onDetachObj() {
        mNavi.release();
    }

    @Override
    protected void onEndLayout() {
    }

    @Override
    public void onTrafficUpdated() {

    }

    LatLng start;
    LatLng end;
    /**
     * Without an item, end stays null and updateRouteTraffic returns before planning.
     */
    public RoadDisplayControl(SearchHistoryItem item) {
        if ( item != null ) {
            end = new LatLng(item.lat, item.lon);
        }
    }

    /**
     * Each non-null location replaces start and requests a new plan. Results come back through
     * onRoutePlanSuccess, the listener registered in onAttachObj.
     */
    public void updateRouteTraffic(LatLng location) {
        if ( location == null ) {
            return;
        }
        start = new LatLng(location.latitude, location.longitude);

        if ( start == null || end == null) {
            return;
        }

        mNavi.setOrigin(start, false);
        mNavi.setDestination(end, false);

        mNavi.setTravelMode(QHNavi.kTravelByCar);
        mNavi.setPolicy(0);
        // Requesting one route matches onRoutePlanSuccess, which reads only routeInfos[0].
        mNavi.setRouteNum(1);
        // 开始规划路线
        mNavi.planRouteWithoutShape();
    }

    CustomLineView lineView;

    OnLessFiveMinsListener mis;

    public void setListenr(OnLessFiveMinsListener mis) {
        this.mis = mis;
    }

    /**
     * In the light theme both labels share bottom_text_color; the night theme gives each label its
     * own colour.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onLightChanged(boolean dark) {
        super.onLightChanged(dark);
        if (dark) {
            tv_addr_name.setTextColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_home_night_color));
            tv_addr_time.setTextColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_min_night_color));
        } else {
            tv_addr_name.setTextColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_text_color));
            tv_addr_time.setTextColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_text_color));
        }
    }

    /**
     * Formats minutes as text. A value below 1 gives "1分钟", 1 to 99 gives the count in minutes,
     * and 100 or more gives whole hours: 130 gives 130/60 = 2, so "2小时".
     */
    public static String getTimeTostr(int totalTime) {
        String time = "";
        if ( totalTime < 1 ){
            time = 1 + "分钟";
        } else if ( totalTime >= 100 ) {
            int hour = totalTime / 60;
            int min = totalTime % 60;
            time = hour + "小时";
        } else {
            time = totalTime + "分钟";
        }

        return time;
    }
}
