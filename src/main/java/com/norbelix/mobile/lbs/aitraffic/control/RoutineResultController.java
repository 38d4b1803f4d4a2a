/*
 * Builds and manages the route-result panel shown once a route has been planned, placing it inside
 * the controller's RelativeLayout. NaviManager is both the data source and the event source: the
 * controller registers for routing and navigation callbacks on attach, and each layout pass or
 * plan success tears the old panel down with releaseUI and inflates a new one from
 * getPlanedRoutes. With several routes it builds one tappable item per route and keeps the
 * selection in step with NaviManager through updateItem; with one route it shows that route's
 * details directly. Clicks lead to the detail, navigation or fly-navigation fragments, and each
 * also reports a stat event.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.DetailFragment4Car;
import com.norbelix.mobile.lbs.aitraffic.fragment.FlyNavigateFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoutineResultController extends ViewController<RelativeLayout> implements View.OnClickListener, NaviManager.GenNaviListener, IQRoutingListener {

    String Tag = RoutineResultController.class.getSimpleName();

    /**
     * 飞速导航按钮
     */
    private TextView tv_fly_navigate;

    private LinearLayout routine_item_container;
    private View routinePanel;
    /**
     * Matches one digit; getFormatBuilder applies the size style to each digit it finds, one match
     * at a time.
     */
    private static Pattern sPattern = Pattern.compile("[0-9]");

    /**
     * 更新雷达按钮文字
     */
    public void updateRadarText(String msg) {
        if (tv_fly_navigate != null)
            tv_fly_navigate.setText(msg);
    }

    /**
     * 雷达恢复默认文字
     */
    public void resetRadarText() {
        // Only a label containing the parenthesised form set through updateRadarText is restored,
        // so other texts on the button are left alone.
        if (tv_fly_navigate != null && tv_fly_navigate.getText().toString().contains("熟路(")) {
            tv_fly_navigate.setText("熟路");
        }
    }

    @Override
    protected void onBeginLayout() {
        // Clearing first keeps a second layout pass from adding another panel on top of the
        // existing one.
        releaseUI();
        if (NaviManager.getInstance().isRoutePlaned()) {
            resumeRoutePlanResult();
        }
    }

    @Override
    protected void onEndLayout() {
        releaseUI();
    }

    @Override
    protected void onAttachObj() {
        NaviManager.getInstance().registerObserver(IQRoutingListener.class.getName(), this);
        NaviManager.getInstance().registerObserver(NaviManager.GenNaviListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager.getInstance().unregisterObserver(IQRoutingListener.class.getName(), this);
        NaviManager.getInstance().unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);
    }

    @Override
    public void onRoutePlanSuccess(long taskID, int algIndex, QHRouteInfo[] infos) {
        // 显示路线信息View
        releaseUI();
        // The callback arguments are ignored; the panel reads the routes again from NaviManager.
        resumeRoutePlanResult();
    }

    /**
     * Nulls the panel references, so updateItem and the listener helpers do nothing until the
     * panel is rebuilt. It also collapses this view to zero height, and resumeRoutePlanResult
     * restores that height.
     */
    public void releaseUI() {
        routine_item_container = null;
        routinePanel = null;
        if (mainView != null) {
            View routineView = mainView.findViewById(R.id.routine_info_panel);
            ((RelativeLayout.LayoutParams) mainView.getLayoutParams()).height = 0;
            if (routineView != null) {
                mainView.removeView(routineView);
            }
        }
    }

    /**
     * Returns the panel height in pixels from dimension resources, using the taller multi-route
     * value when more than one route is planned.
     */
    public int displayRoutineInfos() {
        if (NaviManager.getInstance().getPlanedRoutes().length > 1) {
            return mainView.getResources().getDimensionPixelSize(R.dimen.routine_info_container_total_height);
        } else {
            return mainView.getResources().getDimensionPixelSize(R.dimen.routine_info_single_container_total_height);
        }
    }

    @Override
    public void onDestChanged() {

    }

    @Override
    public void onNaviStarted(final NaviState state, final boolean startInNavi) {

    }

    @Override
    public void onNaviStopped() {

    }

    @Override
    public void onNaviChanged(NaviState state) {

    }

    @Override
    public void onTrafficUpdated() {

    }

    @Override
    public void onRoutePlanFail(int taskID, int algIndex) {

    }

    @Override
    public void onRouteChange(int index) {
        updateItem(index);
    }

    /**
     * Expects at least one planned route, because the single-route branch reads routes[0]. Every
     * route item shares the id routine_item and carries its index as the tag, which is how onClick
     * tells them apart.
     */
    private void resumeRoutePlanResult() {
        QHRouteInfo[] routes = NaviManager.getInstance().getPlanedRoutes();

        int layoutId = routes.length == 1 ? R.layout.routine_info_container_single : R.layout.routine_info_container;
        LayoutInflater inflater = LayoutInflater.from(mainView.getContext());
        routinePanel = inflater.inflate(layoutId, mainView, false);

        if (routes.length > 1) {
            routine_item_container = (LinearLayout) routinePanel.findViewById(R.id.routine_item_container);

            for (int i = 0; i < routes.length; i++) {
                QHRouteInfo info = routes[i];
                View v = inflater.inflate(R.layout.routine_info, routine_item_container, false);
                displayTimeAndDistance(v, info);

                // A width of 0 with weight 1 splits the container width equally, so three routes
                // each get one third.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.width = 0;
                lp.weight = 1f;
                if (i != 0) {
                    lp.leftMargin = DisplayUtils.toPixel(0.0f);
                }
                v.setId(R.id.routine_item);
                v.setTag(Integer.valueOf(i));
                v.setOnClickListener(this);
                routine_item_container.addView(v, lp);

                // Marks the initial selection, and updateItem then repeats it while also
                // activating that route and filling the extra-info row.
                v.setSelected(i == NaviManager.getInstance().getSelectIndex());
            }

            updateItem(NaviManager.getInstance().getSelectIndex());
        } else {
            QHRouteInfo info = routes[0];
            displayTimeAndDistance(routinePanel, info);
            displayExtraRouteInfo(routinePanel, info);
            routinePanel.findViewById(R.id.single_item).setOnClickListener(this);
        }

        RelativeLayout.LayoutParams routineLp = (RelativeLayout.LayoutParams) routinePanel.getLayoutParams();
        ((RelativeLayout.LayoutParams) mainView.getLayoutParams()).height = routineLp.height;
        tv_fly_navigate = (TextView) routinePanel.findViewById(R.id.tv_fly_navigate);
        tv_fly_navigate.setOnClickListener(this);
        routinePanel.findViewById(R.id.tv_navigate).setOnClickListener(this);
        mainView.addView(routinePanel);
    }

    /**
     * A panel that is not built yet is skipped. Each rebuild inflates a new panel, so a listener
     * must be added again after the panel is recreated.
     */
    public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (routinePanel != null) {
            routinePanel.addOnLayoutChangeListener(listener);
        }
    }

    public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (routinePanel != null) {
            routinePanel.removeOnLayoutChangeListener(listener);
        }
    }

    void chooseItemindex(int index) {
        updateItem(index);
    }

    /**
     * Has an effect only in multi-route mode, since routine_item_container stays null for a single
     * route. Selection highlighting runs before activeRoutine(index, false), and the route info
     * for that index is read afterwards.
     */
    void updateItem(int index) {
        if (routine_item_container != null) {
            for (int i = 0; i < routine_item_container.getChildCount(); i++) {
                routine_item_container.getChildAt(i).setSelected(i == index);
            }

            NaviManager.getInstance().activeRoutine(index, false);

            QHRouteInfo routeInfo = NaviManager.getInstance().getRouteInfo(index);
            displayExtraRouteInfo(routinePanel.findViewById(R.id.routine_info_panel), routeInfo);
        }
    }

    /**
     * Each call sets a new click listener on the detail row, replacing the one set before. The
     * traffic-light count comes from NaviManager's current select index, not from the routeInfo
     * argument.
     */
    private void displayExtraRouteInfo(View child, QHRouteInfo routeInfo) {
        LinearLayout ll_item_info_detail = (LinearLayout) child.findViewById(R.id.ll_item_info_detail);
        ll_item_info_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onXiangqingClicked();
            }
        });
        TextView trafficlights = (TextView) child.findViewById(R.id.trafficlights);
        TextView trafficstatus = (TextView) child.findViewById(R.id.trafficstatus);
        TextView taxifee = (TextView) child.findViewById(R.id.taxifee);
        int trafficLightNum = NaviManager.getInstance().getTrafficLightNum(NaviManager.getInstance().getSelectIndex());
        if (trafficLightNum <= 0) {
            trafficlights.setVisibility(View.GONE);
        } else {
            String trafficLights = String.valueOf(trafficLightNum);
            SpannableStringBuilder formatBuilder = getFormatBuilder(String.format("红绿灯%s个", trafficLights), trafficLights);
            // getFormatBuilder returns null when the number is absent from the text, and the label
            // is hidden instead of shown unstyled.
            if (formatBuilder == null) {
                trafficlights.setVisibility(View.GONE);
            } else {
                trafficlights.setText(formatBuilder);
                trafficlights.setVisibility(View.VISIBLE);
            }
        }
        QHNaviTrafficStatus[] trafficStatus = NaviManager.getInstance().getTrafficStatus();
        if (trafficStatus == null) {
            // With no traffic data the method returns here, so the traffic-status and taxi-fee
            // labels keep whatever they showed before.
            return;
        }

        int blockLength = 0;
        for (QHNaviTrafficStatus status : trafficStatus) {
            // Blocked and very-slow segments add up together as congestion; slow segments are
            // summed separately below.
            if (status != null && (status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked || status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow)) {
                blockLength += status.getLength();
            }
        }
        int slowLength = 0;
        for (QHNaviTrafficStatus status : trafficStatus) {
            if (status != null && status.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow) {
                slowLength += status.getLength();
            }
        }

        // Congestion takes precedence: with 300 blocked and 500 slow, only the congestion text
        // with 300 is shown, and the slow text appears only when nothing is blocked.
        if (blockLength > 0) {
            // 展示拥堵长度
            trafficstatus.setText(getFormatBuilder(String.format("拥堵%s", MapUtil.getDistInstr3(blockLength)), MapUtil.getDistInstrNumOnly(blockLength)));
            trafficstatus.setVisibility(View.VISIBLE);
        } else if (slowLength > 0) {
            trafficstatus.setText(getFormatBuilder(String.format("缓慢%s", MapUtil.getDistInstr3(slowLength)), MapUtil.getDistInstrNumOnly(slowLength)));
            trafficstatus.setVisibility(View.VISIBLE);
        } else {
            trafficstatus.setVisibility(View.GONE);
        }
        // Only fees from 1 to 999 are shown; a fee of 0 or 1000 or more hides the label.
        if (routeInfo.getTaxiFee() > 0 && routeInfo.getTaxiFee() < 1000) {
            String taxiFeeStr = String.valueOf(routeInfo.getTaxiFee());
            taxifee.setText(getFormatBuilder(String.format("打车%s元", String.valueOf(routeInfo.getTaxiFee())), taxiFeeStr));
            taxifee.setVisibility(View.VISIBLE);
        } else {
            taxifee.setVisibility(View.GONE);
        }
    }

    private void displayTimeAndDistance(View view, QHRouteInfo info) {
        TextView time = ((TextView) view.findViewById(R.id.time));
        TextView distance = ((TextView) view.findViewById(R.id.distance));
        String timeStr = MapUtil.getTimeInstr(info.getTotalTime());
        String distStr = MapUtil.getDistInstr3(info.getTotalDistance());
        time.setText(timeStr);
        distance.setText(distStr);
    }

    /**
     * Colours the first occurrence of shortstr, then applies the size style to every digit in the
     * whole text. For example, with fullstr "红绿灯12个" and shortstr "12", the colour span covers
     * 3..5 and the size spans cover 3..4 and 4..5. It returns null when shortstr does not occur.
     */
    private SpannableStringBuilder getFormatBuilder(String fullstr, String shortstr) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullstr);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff333333);
        int start = fullstr.indexOf(shortstr);
        if (start == -1) {
            return null;
        }
        builder.setSpan(blackSpan,
                start, start + shortstr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Matcher matcher = sPattern.matcher(builder);
        while (matcher.find()) {
            start = matcher.start();
            int end = matcher.end();
            LogUtils.d("routine start = " + start + " end = " + end);
            builder.setSpan(new TextAppearanceSpan(mainView.getContext(), R.style.style_routine_result_size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }


    @Override
    public void onClick(View v) {
        // Tapping a route that is not selected selects it; tapping the selected route again opens
        // its details.
        if (v.getId() == R.id.routine_item) {
            int index = (Integer) v.getTag();
            if (NaviManager.getInstance().getSelectIndex() != index) {
                chooseItemindex(index);
            } else {
                onXiangqingClicked();
            }

        } else if (v.getId() == R.id.tv_fly_navigate) {
            onFlyNaviClicked();

        } else if (v.getId() == R.id.tv_navigate) {
            onNavigateClicked();

        } else if (v.getId() == R.id.single_item) {
            onXiangqingClicked();
        }
    }

    private long lastXiangClicked;

    private void onXiangqingClicked() {
        // Taps within 1000 ms of the last accepted one are ignored. The timestamp is updated only
        // after the route-lines check passes, so a tap rejected for missing route lines does not
        // start the wait.
        if (System.currentTimeMillis() - lastXiangClicked < 1000) {
            return;
        }
        if (NaviManager.getInstance().getRouteLines() == null) {
            return;
        }
        lastXiangClicked = System.currentTimeMillis();
        DetailFragment4Car.jump(mHostFragment);

        // The stat call sits in its own try so that a failure in reporting cannot affect the page
        // change that already happened.
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "detail_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigateClicked() {
        NavigationFragment.jump(mHostFragment);
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "profnavi_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 飞速导航
     */
    public void onFlyNaviClicked() {
        // The jump and the stat event are guarded separately, so the stat is still sent when the
        // jump throws.
        try {
            FlyNavigateFragment.jump(mHostFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "litenavi_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
