/*
 * Fills the summary block of a single planned route: time, distance and one combined line with the
 * traffic-light count, congestion length and taxi fee. On each layout pass it reads the selected
 * index and the planned routes from NaviManager, caches the chosen route in mRouteInfo, and
 * renders the text. Within the combined line, the numbers are coloured with span helpers. It also
 * wires the navigate and simulated-navigate buttons to NavigationFragment, enlarging the navigate
 * button's touch area.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;

public class RoutineResultInfoController extends ViewController<RelativeLayout> implements View.OnClickListener {

    private TextView tv_time_dist;
    private TextView info_distance;
    private String Tag;
    private long lastXiangClicked;
    private TextView tv_extra_info;
    QHRouteInfo mRouteInfo;
    private TextView tv_simu_navi;
    /**
     * Stays at -1 until onBeginLayout copies the current selection from NaviManager.
     */
    private int selectIndex = -1;

    public RoutineResultInfoController() {
    }

    @Override
    protected void onBeginLayout() {
        View navigate = mainView.findViewById(R.id.tv_navigate);
        if (navigate != null) {
            navigate.setOnClickListener(this);
            // Posted so the button's hit rect is read after it has been laid out. The negative
            // inset grows the rect by DisplayUtils.toPixel(10.0f) on every side, and the bottom is
            // then extended by another 150 pixels.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    navigate.getHitRect(rect);
                    int ext = -DisplayUtils.toPixel(10.0f);
                    rect.inset(ext, ext);
                    rect.bottom += 150;
                    mainView.setTouchDelegate(new TouchDelegate(rect, navigate));
                }
            });
        }

        tv_time_dist = (TextView) mainView.findViewById(R.id.info_time_distance);
        info_distance = (TextView) mainView.findViewById(R.id.info_distance);
        tv_extra_info = (TextView) mainView.findViewById(R.id.tv_extra_info);
        tv_extra_info.setText("");

        if (info_distance != null) {
            info_distance.setText("");

        }

        selectIndex = NaviManager.getInstance().getSelectIndex();
        QHRouteInfo[] routineinfos = NaviManager.getInstance().getPlanedRoutes();
        // mRouteInfo is not reset here, so when this check fails a route cached by an earlier
        // layout pass is still used below.
        if ((null != routineinfos) && (routineinfos.length > 0) && (selectIndex < routineinfos.length)) {
            mRouteInfo = routineinfos[selectIndex];
        }

        if (mRouteInfo != null) {
            int totalTime = mRouteInfo.getTotalTime();
            int totalDistance = mRouteInfo.getTotalDistance();
            displayTimeAndDistance(totalTime, totalDistance);
            int trafficLightNum = NaviManager.getInstance().getTrafficLightNum(selectIndex);
            QHNaviTrafficStatus[] trafficStatus = NaviManager.getInstance().getTrafficStatus();
            displayTimeAndDistance(mRouteInfo.getTotalTime(), mRouteInfo.getTotalDistance());
            displayRedAndTraffic(trafficLightNum, trafficStatus);
        }

        tv_simu_navi = (TextView) mainView.findViewById(R.id.tv_simu_navi);
        tv_simu_navi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEmulateNavigate();
            }
        });

        tv_simu_navi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_navigate) {
            onNavigateClicked();
        }
    }

    // 模拟导航
    private void onEmulateNavigate() {
        NavigationFragment.jump(mHostFragment, true);
    }

    private void onNavigateClicked() {
        NavigationFragment.jump(mHostFragment);
    }

    /**
     * Does nothing until mainView exists, and each label is optional, so layouts without a time or
     * distance view are allowed.
     */
    public void displayTimeAndDistance(int totalTime, int totalDistance) {
        if (mainView == null) {
            return;
        }
        if (tv_time_dist != null) {
            String toatTime = String.format("%s", MapUtil.getTimeInstr(totalTime));
            tv_time_dist.setText(toatTime);
        }
        if (info_distance != null) {
            String distTxt = String.format("%s", MapUtil.getDistInstr3(totalDistance));
            info_distance.setText(distTxt);
        }
    }

    /**
     * A null list clears the extra-info text.
     */
    public void displaySegmentInfo(ArrayList<QHRouteSegment> routeSegments) {
        if (null == routeSegments) {
            tv_extra_info.setText("");
            return;
        }

        for (QHRouteSegment qhRouteSegment : routeSegments) {
            if (null != qhRouteSegment) {
                qhRouteSegment.getRedLightNum();
            }

        }
    }

    @Override
    protected void onEndLayout() {
    }

    /**
     * Requires a non-null trafficStatus array, since it is iterated directly, and a non-null
     * mRouteInfo, from which the fee is read. Items are joined with two spaces, and only items
     * that are present are joined. Congestion takes precedence over slow traffic, as in the
     * route-list panel. When no item is present, info_builder stays null and the label is cleared.
     */
    public void displayRedAndTraffic(int redNum, QHNaviTrafficStatus[] trafficStatus) {


        if (tv_extra_info == null) return;

        int blockLength = 0;
        for(QHNaviTrafficStatus status : trafficStatus){
            if(status != null && (status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked || status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow)){
                blockLength += status.getLength();
            }
        }
        int slowLength = 0;
        for(QHNaviTrafficStatus status : trafficStatus){
            if(status != null && status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow){
                slowLength  += status.getLength();
            }
        }

        String traffic_length = null;
        String red_num = null;
        String taxifee_info = null;
        String infoText = null;
        SpannableStringBuilder info_builder = null;
        StringBuilder infoBuilder = new StringBuilder();
        if (QHNavi.kTravelByCar == QHNavi.kTravelByCar) {
            if (redNum > 0) {
                red_num = String.format("%s", String.valueOf(redNum));
                infoBuilder.append(String.format("红绿灯%s个", red_num));
                infoText = infoBuilder.toString();
            }

            if (blockLength > 0) {
                traffic_length = MapUtil.getDistInstr3(blockLength);
                String trafficInfo = String.format("拥堵%s", traffic_length);
                if (infoBuilder.length() != 0) {
                    infoBuilder.append("  ");
                }
                infoBuilder.append(trafficInfo);
                infoText = infoBuilder.toString();
            } else if (slowLength > 0) {
                traffic_length = MapUtil.getDistInstr3(slowLength);
                String trafficInfo = String.format("缓慢%s", traffic_length);
                if (infoBuilder.length() != 0) {
                    infoBuilder.append("  ");
                }
                infoBuilder.append(trafficInfo);
                infoText = infoBuilder.toString();
            }

            // The fee is shown only from 1 to 999.
            if (mRouteInfo.getTaxiFee() > 0 && mRouteInfo.getTaxiFee() < 1000) {
                taxifee_info = String.valueOf(mRouteInfo.getTaxiFee());
                String taxiInfo = String.format("打车%s元", taxifee_info);
                if (infoBuilder.length() != 0) {
                    infoBuilder.append("  ");
                }
                infoText = infoBuilder.append(taxiInfo).toString();
            }

            // 在完整文本中依次高亮各项数值
            if (red_num != null) {
                // Each value is coloured at its first occurrence in infoText, except the fee,
                // which ends the text and is coloured at its last occurrence.
                info_builder = getFormatBuilder(null, infoText, red_num);
            }

            // Passing the builder from the previous step keeps the colour span already set on the
            // traffic-light count.
            if (traffic_length != null) {
                info_builder = getFormatBuilder(info_builder, infoText, traffic_length);
            }

            if (taxifee_info != null) {
                if (info_builder == null) {
                    info_builder = new SpannableStringBuilder(infoText);
                }
                int feeStart = infoText.lastIndexOf(taxifee_info);
                info_builder.setSpan(new ForegroundColorSpan(0xff333333),
                        feeStart, feeStart + taxifee_info.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        tv_extra_info.setText(info_builder);
    }

    /**
     * Reuses the given builder so spans accumulate on one text, and creates a builder only when
     * none is passed. When shortstr is missing it returns null, and any builder passed in is
     * dropped along with its spans.
     */
    private SpannableStringBuilder getFormatBuilder(SpannableStringBuilder builder, String fullstr, String shortstr) {
        if (builder == null) {
            builder = new SpannableStringBuilder(fullstr);
        }
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff333333);
        int start = fullstr.indexOf(shortstr);
        if (start == -1) {
            return null;
        }
        builder.setSpan(blackSpan,
                start, start + shortstr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }


    public void displayTrafficStatus(QHNaviTrafficStatus[] trafficStatus) {

    }

}
