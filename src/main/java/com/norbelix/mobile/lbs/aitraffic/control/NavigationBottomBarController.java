/*
 * Drives the bottom bar of the navigation screens. It shows the remaining distance, time and
 * arrival clock, and every 4 s swaps that readout with a whole-route prompt. It also runs a quit
 * panel with a cancel countdown, toggles a whole-route map overview, and switches between normal
 * and lite navigation. All timing goes through one Handler: onBeginLayout starts the swap loop,
 * the click and scroll handlers reschedule it, and onEndLayout drops every pending message. Guide
 * updates and main-map scrolls arrive through observers that are added in onAttachObj and removed
 * in onDetachObj. The static bottomType selects which behaviours apply.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.fragment.FlyNavigateFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NaviMapFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.NavigationFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.view.AutoResizeTextView;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationBottomBarController extends ViewController<LinearLayout>
        implements View.OnClickListener, MapCtrl.OnMapScrollListener, IQNaviListener {
    String Tag = "NavigationBottomBarController";

    public static int TYPE_NAVIGATION = 0;
    public static int TYPE_FLYNAVI = 1;
    /**
     * Static, so setBottomType on any instance changes it for all instances; onBeginLayout reads
     * it once to label the right button, so it must be set before layout for the label to match.
     */
    static int bottomType = 0;
    TextView navi_close;
    LinearLayout ll_navi_quit;
    LinearLayout bottom_bar_left;
    RelativeLayout bottom_bar_middle_container;
    LinearLayout ll_bottom_bar_right;
    TextView tv_bottom_bar_left;
    TextView tv_bottom_bar_right;
    TextView btn_close_dialog;
    AutoResizeTextView navi_dist_time_displayer;
    TextView tv_seeallway;
    LinearLayout ll_navi_state;
    TextView continue_navigate;
    LinearLayout bottombar;
    TextView tv_arrival_time;

    final int MSG_LEFT_CLICK = 0x01; //左部分点击
    final int MSG_CANCEL_TIMER = 0x02;
    final int MSG_QUANLAN = 0x03;
    private final int MSG_REBACKCOMPASS3D = 0x04;
    /**
     * Period of the readout/whole-route swap; onClickMiddle doubles it to 8000 ms for the
     * automatic return from the overview.
     */
    private final int DELAY_QUANLAN_TIME = 4000; //全览持续时间
    private final int DELAY_CANCEL_TIME = 1000;
    /**
     * Value shown on the cancel button; it is formatted before it is decremented, so starting from
     * 5 the button shows 5, 4, 3, 2, 1, 0 at one-second steps, and the tick that shows 0 drops it
     * to -1 and closes the panel.
     */
    private int counter = 5;

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates the controller; every view change below relies on that being the UI thread.
     */
    Handler secHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First back press or left tap: swap the state panel for the quit panel and fire
                // the first countdown tick at once rather than after a delay.
                case MSG_LEFT_CLICK:
                    ll_navi_state.setVisibility(View.GONE);
                    ll_navi_quit.setVisibility(View.VISIBLE);
                    sendEmptyMessage(MSG_CANCEL_TIMER);
                    break;
                case MSG_CANCEL_TIMER:
                    if (null != btn_close_dialog) {
                        btn_close_dialog.setText(String.format("取消 (%s%s)", counter--, "秒"));
                        // Reschedules only while counter stays non-negative; once it goes below
                        // zero, the quit panel is hidden and the label and counter are reset for
                        // the next time.
                        if (counter >= 0) {
                            secHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIMER, DELAY_CANCEL_TIME);
                        } else {
                            delBottomCancel();
                            // The reset removes only the countdown messages, so pending
                            // MSG_QUANLAN and MSG_REBACKCOMPASS3D keep running.
                            resetCancelTimmer();
                        }
                    }
                    break;
                case MSG_QUANLAN:
                    // The swap loop applies only to normal navigation; in other modes the tick
                    // removes any queued copy and does not reschedule, so the loop ends.
                    if (bottomType != TYPE_NAVIGATION) {
                        secHandler.removeMessages(MSG_QUANLAN);
                        break;
                    }
                    // Only an exactly INVISIBLE prompt counts as hidden, so any other state of
                    // tv_seeallway falls through to showing the readout.
                    if (tv_seeallway.getVisibility() == View.INVISIBLE) {
                        tv_seeallway.setVisibility(View.VISIBLE);
                        navi_dist_time_displayer.setVisibility(View.INVISIBLE);
                        tv_arrival_time.setVisibility(View.INVISIBLE);
                    } else {
                        tv_seeallway.setVisibility(View.INVISIBLE);
                        navi_dist_time_displayer.setVisibility(View.VISIBLE);
                        tv_arrival_time.setVisibility(View.VISIBLE);
                    }
                    secHandler.sendEmptyMessageDelayed(MSG_QUANLAN, DELAY_QUANLAN_TIME);
                    break;
                // Leaves the overview: zoom 16 with no animation, then a 300 ms move into 3D
                // compass mode, restores the readout and hides the continue button.
                case MSG_REBACKCOMPASS3D:
                    // 还原到原来状态
                    BaseMapManger.getInstance().getMap(mMapViewTag).scaleTo(16f, 0);
                    BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_Compass3D(300);
                    tv_seeallway.setVisibility(View.INVISIBLE);
                    navi_dist_time_displayer.setVisibility(View.VISIBLE);
                    if (tv_arrival_time != null) {
                        tv_arrival_time.setVisibility(View.VISIBLE);
                    }
                    continue_navigate.setVisibility(View.INVISIBLE);

                    // Both senders of this message remove MSG_QUANLAN before queuing it, so
                    // restarting the loop here does not stack a second swap loop.
                    secHandler.sendEmptyMessageDelayed(MSG_QUANLAN, DELAY_QUANLAN_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onBeginLayout() {
        // Binds every view and listener before the first swap tick is queued, because the tick
        // handler touches these views without null checks.
        bottombar = (LinearLayout) mainView.findViewById(R.id.bottombar);
        //左侧部分
        ll_navi_state = (LinearLayout) mainView.findViewById(R.id.ll_navi_state); //导航视图
        bottom_bar_left = (LinearLayout) mainView.findViewById(R.id.bottom_bar_left);
        bottom_bar_left.setOnClickListener(this);
        //middle
        bottom_bar_middle_container = (RelativeLayout) mainView.findViewById(
                R.id.bottom_bar_middle_container);
        bottom_bar_middle_container.setOnClickListener(this);
        continue_navigate = (TextView) mainView.findViewById(R.id.continue_navigate);
        tv_seeallway = (TextView) mainView.findViewById(R.id.tv_seeallway);
        navi_dist_time_displayer = (AutoResizeTextView) mainView.findViewById(
                R.id.navi_dist_time_displayer);
        navi_dist_time_displayer.setMaxLines(1);
        tv_arrival_time = (TextView) mainView.findViewById(R.id.tv_arrival_time);
        ll_bottom_bar_right = (LinearLayout) mainView.findViewById(R.id.ll_bottom_bar_right);
        ll_bottom_bar_right.setOnClickListener(this);
        tv_bottom_bar_right = (TextView) mainView.findViewById(R.id.tv_bottom_bar_right);
        if(bottomType==TYPE_NAVIGATION){
            tv_bottom_bar_right.setText("熟路");
        }else if(bottomType==TYPE_FLYNAVI){
            tv_bottom_bar_right.setText("导航");
        }
        //右侧部分
        ll_navi_quit = (LinearLayout) mainView.findViewById(R.id.ll_navi_quit); //退出视图
        navi_close = (TextView) mainView.findViewById(R.id.navi_close);
        navi_close.setOnClickListener(this);
        btn_close_dialog = (TextView) mainView.findViewById(R.id.btn_close_dialog);
        btn_close_dialog.setOnClickListener(this);

        tv_bottom_bar_left = (TextView) mainView.findViewById(R.id.tv_bottom_bar_left);

        // First swap happens 4 s after layout; the handler then keeps rescheduling itself.
        secHandler.sendEmptyMessageDelayed(MSG_QUANLAN, DELAY_QUANLAN_TIME);
    }


    @Override
    protected void onEndLayout() {
        // Clears countdown, swap and restore messages together, so no delayed message touches the
        // views after teardown.
        if (null != secHandler) {
            secHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachObj() {
        // Guide updates go to onGuideInfoChanged; scroll events come only from the map registered
        // under "qmapview_main".
        NaviManager.getInstance()
                .registerObserver(IQNaviListener.class.getName(), NavigationBottomBarController.this);
        BaseMapManger.getInstance().registerObserver("qmapview_main",
                MapCtrl.OnMapScrollListener.class.getName(), NavigationBottomBarController.this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager.getInstance()
                .unregisterObserver(IQNaviListener.class.getName(), NavigationBottomBarController.this);
        BaseMapManger.getInstance().unregisterObserver("qmapview_main",
                MapCtrl.OnMapScrollListener.class.getName(), NavigationBottomBarController.this);
    }

    /**
     * Recolours on the view's message queue, because the change may come from outside the UI
     * thread. Afterwards it redraws the readout from the latest guide info, because the readout's
     * colour span is fixed at build time from mThemeDark.
     */
    @Override
    public void onLightChanged(boolean isNight) {
        super.onLightChanged(isNight);
        mainView.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                // The posted runnable may run after teardown, so mainView is checked again at run
                // time.
                if (null == mainView) {
                    return;
                }
                if(mThemeDark){
                    if(null!=tv_bottom_bar_left) {
                        tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.white));
                    }
                    if(null!=tv_arrival_time) {
                        tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
                    }
                    if(null!=tv_bottom_bar_right) {
                        tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.white));
                    }
                    if(null!=tv_seeallway) {
                        tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
                    }
                    if(null!=bottombar) {
                        bottombar.setBackground(mainView.getContext().getResources().getDrawable(
                                R.drawable.ic_bottom_bar_night_bg));
                    }
                    if(null!=navi_close) {
                        navi_close.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.google_red));
                    }
                    if(null!=btn_close_dialog) {
                        btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.white));
                    }
                    if(null!=navi_dist_time_displayer){
                        navi_dist_time_displayer.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
                    }
                }else{
                    if(null!=tv_bottom_bar_left) {
                        tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.card_text_333));
                    }
                    if(null!=tv_arrival_time) {
                        tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
                    }
                    if(null!=tv_bottom_bar_right) {
                        tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.card_text_333));
                        // Overrides the colour set just above: in day mode, lite navigation shows
                        // the right label in black.
                        if (NaviManager.getInstance().getNaviState()
                                == (NaviState.state_LiteNavi)) { //进入熟路导航后，字颜色变为黑色
                            tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(
                                    R.color.black));
                        }
                    }
                    if(null!=tv_seeallway) {
                        tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
                    }
                    if(null!=bottombar) {
                        bottombar.setBackground(mainView.getContext().getResources().getDrawable(
                                R.drawable.ic_bottom_bar_bg));
                    }
                    if(null!=navi_close) {
                        navi_close.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.google_red));
                    }

                    if(null!=btn_close_dialog) {
                        btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(
                                R.color.card_text_333));
                    }
                    if(null!=navi_dist_time_displayer){
                        navi_dist_time_displayer.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
                    }
                }

            }
        });
        // Skipped when no guide info has arrived yet; the readout then keeps its old colour until
        // the next update.
        QHGuideInfo guideinfo = NaviManager.getInstance().getLatestGuideInfo();
        if(null!=guideinfo) {
            displayTimeAndDistance(guideinfo.getArrivalTime(),guideinfo.getTargetDist());
        }
    }

    /**
     * Matches a single digit, so each digit in the readout gets its own size span, not one span
     * per number.
     */
    private static Pattern sPattern = Pattern.compile("[0-9]");

    @Override
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        // A null update is ignored and the current readout stays as it is.
        if (null == guideInfo) {
            return;
        }

        displayTimeAndDistance(guideInfo.getArrivalTime(), guideInfo.getTargetDist());
    }

    public void displayTimeAndDistance(final int time,final int distance) {
        //时间和距离有为负数情况
        if(time<0||distance<0){
            return;
        }
        //上一次算导航余量的fragment已经销毁
        if (null == mainView) {
            return;
        }
        mainView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                if (null == mainView) {
                    return;
                }
                String dist = MapUtil.getDistInstr3(distance);
                String restTime = MapUtil.getTimeInstr(time);
                try {

                    // Fills the bottom_bar_middle resource with the distance and time strings. For
                    // formatted text such as "3.2km 15min", the digits 3, 2, 1 and 5 each get a
                    // style_size span while the letters and dot keep the base size.
                    String displayText = mainView.getResources().getString(R.string.bottom_bar_middle,dist,restTime);
                    ForegroundColorSpan colorSpan =
                            new ForegroundColorSpan(mThemeDark?0xffffffff:0xff333333);
                    SpannableString message = new SpannableString(displayText);
                    Matcher m = sPattern.matcher(message);
                    while (m.find()) {
                        int start = m.start();
                        int end = m.end();
                        message.setSpan(new TextAppearanceSpan(mHostFragment.getContext(),
                                R.style.style_size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Added after the digit spans and covering the whole text, so every character,
                    // digits included, takes the theme colour.
                    message.setSpan(colorSpan, 0, displayText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    navi_dist_time_displayer.setText(message);

                    if (null != tv_arrival_time) {
                        tv_arrival_time.setText(MapUtil.getCarNaviArrivalTime(time));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Set only by the right-button branch, which is the only one that logs it.
        String eventId = "";
        if (i == R.id.bottom_bar_left) {
            secHandler.sendEmptyMessage(MSG_LEFT_CLICK);
            return;
        } else if (i == R.id.btn_close_dialog) {
            delBottomCancel();
            resetCancelTimmer();
            return;
        } else if (i == R.id.navi_close) {
            naviCloseClick(false);
            return;
        } else if (i == R.id.bottom_bar_middle_container) { //全程路况
            onClickMiddle();
            return;
        } else if (i == R.id.ll_bottom_bar_right) { //切换熟路
            // The right button switches to the other mode's fragment, so its meaning and its
            // logged event follow the current bottomType.
            if (bottomType == TYPE_NAVIGATION) {
                FlyNavigateFragment.jump(mHostFragment);
                eventId = "prof2lite_click";
            } else {
                NavigationFragment.jump(mHostFragment);
                eventId = "lite2prof_click";
            }
            // Statistics failures are caught so the mode switch is never affected by them.
            try{
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), eventId);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
    }

    public void delBottomCancel() {
        // Acts only while the quit panel is showing, so calling it from the countdown end and from
        // the cancel button is harmless if the panel is already closed.
        if (null != ll_navi_quit && ll_navi_quit.getVisibility() == View.VISIBLE) {
            if (null != navi_close) {
                navi_close.clearAnimation();
            }
            ll_navi_state.setVisibility(View.VISIBLE);
            ll_navi_quit.setVisibility(View.GONE);
        }
    }

    /**
     * 复位退出倒计时
     */
    void resetCancelTimmer() {
        // Removing MSG_LEFT_CLICK as well stops a queued first press from reopening the panel just
        // after a cancel.
        if (null != secHandler) {
            secHandler.removeMessages(MSG_CANCEL_TIMER);
            secHandler.removeMessages(MSG_LEFT_CLICK);
            if (null != btn_close_dialog) {
                // The label is reset to 6 while counter goes back to 5; the first tick of the next
                // countdown overwrites it with 5 right away.
                btn_close_dialog.setText(String.format("取消 (%s%s)", 6, "秒"));
                counter = 5;
            }
        }
    }

    protected void onClickMiddle() {
        // Stops the swap loop at once; each branch below either restarts it through
        // MSG_REBACKCOMPASS3D or leaves it stopped.
        secHandler.removeMessages(MSG_QUANLAN);
        //判断当前是不是正在显示全程路况
        if(tv_seeallway.getVisibility()!=View.VISIBLE&&navi_dist_time_displayer.getVisibility()!=View.VISIBLE) {
            //设置按钮隐藏/显示
            tv_seeallway.setVisibility(View.INVISIBLE);
            navi_dist_time_displayer.setVisibility(View.VISIBLE);
            if (tv_arrival_time != null) {
                tv_arrival_time.setVisibility(View.VISIBLE);
            }
            continue_navigate.setVisibility(View.INVISIBLE);
            BaseMapManger.WrapperMapView map = BaseMapManger.getInstance()
                    .getMap(mMapViewTag);
            if(bottomType == TYPE_NAVIGATION) {
                // Drops any pending delayed restore before restoring now, so the map is not reset
                // a second time later.
                secHandler.removeMessages(MSG_REBACKCOMPASS3D);
                secHandler.sendEmptyMessage(MSG_REBACKCOMPASS3D);
            } else if(bottomType == TYPE_FLYNAVI) {
                // 还原到原来状态
                map.changeMapState_Bound();
                map.updateMapBound();
            }
            // Leaving the overview tells the video controller it may show video again, passing
            // 65534; entering the overview below passes 0x0001 to setHideShowVideo.
            NavigationVideoPlayController videoPlayController = mHostFragment.addViewController(NavigationVideoPlayController.class);
            if (null!=videoPlayController){
                videoPlayController.setCouldShowVideo(65534);
            }
            try
            {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "continuenavi_click");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Entering the overview: the readouts are hidden first so the next tap takes the
            // branch above.
            enterRoadQuanlan();
            BaseMapManger.WrapperMapView map = BaseMapManger.getInstance()
                    .getMap(mMapViewTag);
            NavigationVideoPlayController videoPlayController = mHostFragment.addViewController(NavigationVideoPlayController.class);
            if (null!=videoPlayController){
                videoPlayController.setHideShowVideo(0x0001);
            }
            // 显示导航的全程路况
            if (bottomType == TYPE_NAVIGATION) {
                map.changeMapState_Bound();
                map.updateMapBound();
                // Normal navigation returns on its own after 8000 ms unless the user taps first,
                // which restores at once.
                secHandler.sendEmptyMessageDelayed(MSG_REBACKCOMPASS3D, DELAY_QUANLAN_TIME * 2);
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "wholeroute_click");
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (bottomType == TYPE_FLYNAVI) {
                //跟随模式显示全览，当前缩放层级不小于13，缩放为10；否则缩放到13.
                float scale = map.getMapScale() >= 13 ? 10f : 13f;
                map.scaleTo(scale, 300);
                // Centres the camera and switches to north-up 2D, so the overview is not rotated
                // with the heading.
                map.setCameraOffset(0.5f, 0.5f);
                map.changeMapState_North2D(0);
                continue_navigate.setText("全程路况");
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "wholeroute_click");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The visibility pattern set here is the test onClickMiddle uses to tell that the overview is
     * showing.
     */
    private void enterRoadQuanlan() {
        //设置按钮隐藏/显示
        tv_seeallway.setVisibility(View.INVISIBLE);
        navi_dist_time_displayer.setVisibility(View.INVISIBLE);
        if (tv_arrival_time != null) {
            tv_arrival_time.setVisibility(View.INVISIBLE);
        }
        continue_navigate.setVisibility(View.VISIBLE);
    }

    public void setBottomType(int bottomType) {
        // Writes the static field, so the type changes for every controller instance at once.
        NavigationBottomBarController.bottomType = bottomType;
    }

    //************************************ MapCtrl.OnMapScrollListener *****************************************//
    @Override
    public void onMapScroll() {
        // In normal navigation, a user pan counts as entering the overview. Each scroll cancels
        // the swap loop and pushes the restore back to 8000 ms after the latest scroll.
        if(bottomType==TYPE_NAVIGATION) {
            secHandler.removeMessages(MSG_QUANLAN);
            secHandler.removeMessages(MSG_REBACKCOMPASS3D);
            secHandler.sendEmptyMessageDelayed(MSG_REBACKCOMPASS3D, 8000);
            enterRoadQuanlan();
        }
    }

    void naviCloseClick(boolean backBtn) {
        boolean isDriving = false;
        // Only a QTrafficActivity host can report driving; any other host is treated as not
        // driving.
        if (mHostFragment.getActivity() instanceof QTrafficActivity) {
            isDriving =
                ((QTrafficActivity)mHostFragment.getActivity()).isDriving();
        }
        //如果点击关闭时，正在巡航，则结束当前所有activity，返回到手机桌面
        if(isDriving){
            // While driving, back sends the app home and then to the background, while the close
            // button finishes the activity.
            if (backBtn) {
                //行车中点击返回，直接到地图首页
                Host.home(mHostFragment,null);
                Host.background();
            }else{
                //行车中点击结束导航，直接结束activity，
                Host.finish(mHostFragment.getActivity());
            }
        } else {
            BaseFragment bf = Host.getBackFragment(mHostFragment.getActivity());
            // If both the current and the previous fragment are navigation screens, it goes to the
            // home page instead of stepping back into the earlier one.
            if (NaviMapFragment.isNavigationFragment(mHostFragment)
                && NaviMapFragment.isNavigationFragment(bf))
            {
                Host.home(mHostFragment,null);
            } else {
                Host.goback(mHostFragment);
            }
        }
        try {
            // The driving flag is logged as the string "true" or "false".
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "close_click", "drive", "" +isDriving);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onBackKey() {
        // First back press opens the quit panel with its countdown; a back press while that panel
        // is open closes navigation like the back button.
        if (ll_navi_state.getVisibility() == View.VISIBLE) {
            secHandler.sendEmptyMessage(MSG_LEFT_CLICK);
        } else {
            naviCloseClick(true);
        }
    }

    @Override
    public void onYawed() {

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
    public void onOptionalRouteYawed(String s) {

    }

    @Override
    public void onWayPoint(int i) {

    }

    @Override
    public void onArrivedDest(float v) {

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

    }
}
