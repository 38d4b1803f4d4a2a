/*
 * Shows the turn-by-turn guidance panel during navigation: the turn icon, a verb with the next
 * road name, the distance to the next maneuver, a highway exit card, a GPS loading hint and day or
 * night styling. NaviManager pushes guide info into onGuideInfoChanged. showGuideInfoInView then
 * picks the turn icon and posts messages to mHandler, whose handler builds the wording and writes
 * it to the views. onBeginLayout must run before onAttachObj, because attaching forwards to the
 * ShijingImageController created during layout. onDetachObj removes the three listener
 * registrations made in onAttachObj, using the same keys.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

@SuppressLint("NewApi")
public class GuideInfoViewController extends ViewController<RelativeLayout> implements View.OnClickListener,
        ShijingConstant, NaviManager.GenNaviListener, IQNaviListener, IQRoutingListener {
    String Tag = "GuideInfoViewController";
    /**
     * Latest info given to showGuideInfoInView, kept even when the view is not laid out yet;
     * returned by getGuideInfo.
     */
    QHGuideInfo guideInfo;
    /**
     * Message codes handled by mHandler; each selects one branch of handleMessage.
     */
    private static final int LOADING_GPS = 5;
    private static final int CHANGE_TRUN = 6;
    private static final int ON_LIGHT_CHANGED = 7;
    ShijingImageController shijingImageController;
    private View viewCrossImgContainer;
    private ImageView viewCrossClose;
    private ImageView viewCrossImg;
    private ImageView viewTurnType;
    private ImageView iv_turn_voice;
    private TextView textViewCrossDist;
    private TextView textViewRoadName;
    private TextView tv_zai;
    private TextView tv_exit_card;
    private TextView tv_enter;
    private RelativeLayout rl_guide;
    /**
     * Icon resource for the current maneuver, taken from the message and possibly replaced in the
     * CHANGE_TRUN branch.
     */
    private int resTurn;
    /**
     * Text built for the road-name line; it is rewritten on every CHANGE_TRUN message.
     */
    private String nextRoadName;
    private TextView loading_GPS;
    private boolean isGPSavailable;
    private ImageView iv_battery_charging;
    private TextView tv_battery_per;
    private TextView tv_navi_time;
    private boolean isNaviExit; // 是否退出导航
    TextView tv_default;
    private View guidePanelContainer;
    private SpannableString guideDistString;
    private SpannableString nextRoadNameTemp;
    /**
     * Last verb written to tv_enter. Some branches set the text directly without updating this
     * field.
     */
    private String strEnter;

    private View guidepaneldivider;

    private ImageView iv_satelite;
    private TextView tv_satelite;
    private View guidePanelDivider;

    @Override
    protected void onBeginLayout() {
        // Looks up every child view once, so the handler and showGuideInfo can write to them
        // without further lookups.
        viewCrossImg = (ImageView) mainView.findViewById(R.id.iv_guidecross);
        viewCrossImgContainer = mainView.findViewById(R.id.navi_cross_container);
        tv_default = (TextView) mainView.findViewById(R.id.tv_default);
        // The street-view controller is created through the host fragment and hosted in the
        // cross-image container, so isShiJingImageExist reflects its visibility.
        shijingImageController = mHostFragment.addViewController(ShijingImageController.class);
        shijingImageController.attachMainView(((RelativeLayout) viewCrossImgContainer));
        viewTurnType = (ImageView) mainView.findViewById(R.id.iv_guide_turntype);
        iv_turn_voice = (ImageView) mainView.findViewById(R.id.iv_turn_voice);
        // Tapping the voice icon or the turn icon both ask NaviManager to replay the forward
        // instruction.
        iv_turn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NaviManager.getInstance().replayForwardInstruction();
            }
        });
        viewTurnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NaviManager.getInstance().replayForwardInstruction();
            }
        });
        textViewCrossDist = (TextView) mainView.findViewById(R.id.tv_guide_crossdist);
        textViewRoadName = (TextView) mainView.findViewById(R.id.tv_road_name);
        tv_enter = (TextView) mainView.findViewById(R.id.enter_tv);
        tv_exit_card = (TextView) mainView.findViewById(R.id.tv_road_card);
        // The exit card and tv_zai start hidden; showGuideInfo shows the exit card only when its
        // conditions hold.
        tv_exit_card.setVisibility(View.GONE);
        tv_zai = (TextView) mainView.findViewById(R.id.tv_zai);
        tv_zai.setVisibility(View.GONE);
        rl_guide = (RelativeLayout) mainView.findViewById(R.id.rl_guide);
        iv_battery_charging = (ImageView) mainView.findViewById(R.id.iv_battery_charging);
        loading_GPS = (TextView) mainView.findViewById(R.id.tv_loading_gps);
        tv_battery_per = (TextView) mainView.findViewById(R.id.tv_battery_per);
        tv_navi_time = (TextView) mainView.findViewById(R.id.tv_navi_time);

        guidepaneldivider = mainView.findViewById(R.id.guidepaneldivider);

        iv_satelite = (ImageView) mainView.findViewById(R.id.satelite_icon);
        tv_satelite = (TextView) mainView.findViewById(R.id.satelite_num);
        guidePanelContainer = mainView.findViewById(R.id.relative_guideinfoview);
        guidePanelDivider = mainView.findViewById(R.id.guidepaneldivider);

        // Runs after all lookups, so the GPS flag starts true and the first LOADING_GPS message
        // hides the loading text.
        initVars();
    }

    @Override
    protected void onEndLayout() {

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            // Hides the GPS loading text once GPS is available; otherwise it shows the loading
            // string.
            if (msg.what == LOADING_GPS) {
                if (isGPSavailable) {
                    loading_GPS.setVisibility(View.GONE);
                } else {
                    loading_GPS.setText(R.string.gps_isloading);
                }
            } else if (msg.what == CHANGE_TRUN) {
                // The whole CHANGE_TRUN branch is wrapped in a catch of Throwable, so a failure
                // leaves the views partly updated and only prints the stack trace.
                try {
                    tv_enter.setVisibility(View.VISIBLE);
                    // arg1 carries the icon resource and obj carries the guide info, as packed by
                    // showGuideInfo. This local guideInfo shadows the field.
                    resTurn = msg.arg1;
                    QHGuideInfo guideInfo = (QHGuideInfo) msg.obj;
                    nextRoadName = guideInfo.getNextRoadName();
                    int crossdist = guideInfo.getCrossDist();
                    textViewRoadName.setSelected(true);

                    // The first pass keys on the icon. At 1000 m or more the icon is swapped for
                    // navi_icon_9 and the road name is kept; closer than that, the name becomes
                    // the fixed label 隧道. Exactly 1000 takes the first path.
                    if (resTurn == R.drawable.navi_icon_16) {
                        if (crossdist >= 1000) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }
                            resTurn = R.drawable.navi_icon_9;
                        } else {
                            if (tv_enter != null) {
                                tv_enter.setText("进入");
                            }
                            nextRoadName = "隧道";
                        }
                    } else if (resTurn == R.drawable.navi_icon_17) {
                        if (tv_enter != null) {
                            tv_enter.setText("经过");
                        }
                        nextRoadName = "服务区";
                    } else if (resTurn == R.drawable.navi_icon_19) {
                        if (tv_enter != null) {
                            tv_enter.setText("经过");
                            nextRoadName = "途经点";
                        }
                    } else if (resTurn == R.drawable.navi_icon_18) { // 收费站
                        if (crossdist > 3000) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }
                            resTurn = R.drawable.navi_icon_9;
                        } else {
                            if (tv_enter != null) {
                                tv_enter.setText("经过");
                            }
                            nextRoadName = "收费站";
                        }
                    } else if (resTurn == R.drawable.navi_icon_21) {
                        if (tv_enter != null) {
                            tv_enter.setText("到达");
                        }
                        nextRoadName = "轮渡";
                    } else {
                        if (tv_enter != null) {
                            strEnter = "进入";
                            tv_enter.setText(strEnter);
                        }
                    }

                    // The second pass overrides the first. Signpost text wins over everything
                    // above and is shortened by NaviOutletViewController.splitExitName. For
                    // example, a result of "X" becomes "X 方向", while a result already containing
                    // 方向 is kept as is.
                    if (!TextUtils.isEmpty(guideInfo.getSignPostText())) {

                        if (tv_enter != null) {
                            strEnter = "去往";
                            tv_enter.setText(strEnter);
                        }
                        String temp = NaviOutletViewController.splitExitName(guideInfo.getSignPostText());
                        LogUtils.d(Tag, "temp = " + temp);
                        if (!TextUtils.isEmpty(temp) && !temp.contains("方向")) {
                            temp = temp + " 方向";
                        }
                        nextRoadName = temp;

                    } else if (guideInfo.getGuideType() == QHNavi.kGuideJCT
                            || guideInfo.getGuideType() == QHNavi.kGuideIC
                            || guideInfo.getGuideType() == QHNavi.kGuideRamp) {

                        if (!TextUtils.isEmpty(nextRoadName)) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }
                        } else {
                            String curRoadName = guideInfo.getCurRoadName();
                            if (!TextUtils.isEmpty(curRoadName)) {
                                if (tv_enter != null) {
                                    strEnter = "离开";
                                    tv_enter.setText(strEnter);
                                }
                                nextRoadName = curRoadName;
                            }
                        }


                    } else if (guideInfo.getGuideType() == QHNavi.kGuideMainOut) {
                        if (tv_enter != null) {
                            strEnter = "进入";
                            tv_enter.setText(strEnter);
                        }
                        nextRoadName = "辅路";
                    } else if (guideInfo.getGuideType() == QHNavi.kGuideMainIn) {
                        if (tv_enter != null) {
                            strEnter = "进入";
                            tv_enter.setText(strEnter);
                        }
                        if (!StringUtils.isEmpty(guideInfo.getNextRoadName())) {
                            nextRoadName = String.format("主路(%s)", guideInfo.getNextRoadName());
                        } else {
                            nextRoadName = "主路";
                        }
                    }

                    // Fallback for a still-empty name. A roundabout with outlet 0 shows 环岛 and
                    // adds the exit number when getNextRoundaboutOutlet is nonzero, for example
                    // "环岛（第2出口驶离）". A destination shows 目的地 with 到达. Anything else shows 无名道路.
                    if (TextUtils.isEmpty(nextRoadName)) {
                        if (guideInfo.getRoundaboutOutlet() == 0 &&
                                guideInfo.getGuideType() == QHNavi.kGuideRoundabout) {
                            nextRoadName = "环岛";
                            if (guideInfo.getNextRoundaboutOutlet() != 0) {
                                nextRoadName = "环岛（第" + guideInfo.getNextRoundaboutOutlet() + "出口驶离）";
                            }
                        } else if (guideInfo.getGuideType() == QHNavi.kGuideDestination) {
                            nextRoadName = "目的地";
                            if (tv_enter != null) {
                                strEnter = "到达";
                                tv_enter.setText(strEnter);
                            }
                        } else {
                            nextRoadName = "无名道路";
                        }
                    }


                    // When the target road equals the current road, the text becomes "继续沿 G4 行驶"
                    // style. Main-road entry and exit are excluded so their own labels survive.
                    if (!StringUtils.isEmpty(nextRoadName) && nextRoadName.equals(guideInfo.getCurRoadName()) && guideInfo.getGuideType() != QHNavi.kGuideMainOut && guideInfo.getGuideType() != QHNavi.kGuideMainIn){
                        if (tv_enter != null){
                            strEnter = "继续沿";
                            tv_enter.setText(strEnter);
                        }
                        nextRoadName = nextRoadName + " 行驶";
                    }

                    // The icon is set after all passes, because the tunnel and toll branches may
                    // have replaced resTurn.
                    viewTurnType.setImageResource(resTurn);

                    try {

                        if (textViewRoadName != null) {
                            // The span split drops the last two characters, assuming 方向 or 行驶 was
                            // appended at the end above. The name part is drawn in colour and the
                            // marker in grey.
                            if (nextRoadName.contains("方向")) {
                                nextRoadNameTemp = MapUtil.buildSpanable(nextRoadName.substring(0, nextRoadName.length() - 2), " 方向",
                                        Color.parseColor("#248F7B"), Color.parseColor("#999999"), 20, 20);
                                textViewRoadName.setText(nextRoadNameTemp);
                            } else if (nextRoadName.contains("行驶")) {
                                nextRoadNameTemp = MapUtil.buildSpanable(nextRoadName.substring(0, nextRoadName.length() - 2), " 行驶",
                                        Color.parseColor("#FFFFFF"), Color.parseColor("#999999"), 20, 20);
                                textViewRoadName.setText(nextRoadNameTemp);
                            } else {
                                textViewRoadName.setText(nextRoadName);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    // Above 10 m, getDistInstr5 is expected to return the number and the unit,
                    // drawn at sizes 40 and 20. At 10 m or less, 现在 is shown instead.
                    if (crossdist > 10) {
                        String[] dist = MapUtil.getDistInstr5(crossdist);
                        if (dist != null && dist.length > 0) {
                            guideDistString = MapUtil.buildSpanable(dist[0], dist[1],
                                    Color.WHITE, -1, 40, 20);
                            textViewCrossDist.setText(guideDistString);
                            textViewCrossDist.getPaint().setFakeBoldText(true);
                        }
                    } else {
                        guideDistString = MapUtil.buildSpanable("现在", " ",
                                Color.WHITE, -1, 40, 20);
                        textViewCrossDist.setText(guideDistString);
                        textViewCrossDist.getPaint().setFakeBoldText(true);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (msg.what == ON_LIGHT_CHANGED) {
                // The theme branch reads the inherited mThemeDark, not the boolean posted in
                // msg.obj. Both branches keep the panel container transparent and the loading text
                // white on the same background.
                try {

                    if (mThemeDark) {
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        loading_GPS.setBackgroundColor(mainView.getResources()
                                .getColor(R.color.text_color_FF1B2026));

                        loading_GPS.setTextColor(mainView.getResources()
                                .getColor(R.color.white));

                        loading_GPS.setTextColor(mainView.getResources()
                                .getColor(R.color.white));

                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.tv_enter_night));

                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (guidePanelDivider != null) {
                            guidePanelDivider.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_night_bg));
                        }

                        if (rl_guide != null) {
                            rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_dark_style));
                        }

                    } else {
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        loading_GPS.setBackgroundColor(mainView.getResources()
                                .getColor(R.color.text_color_FF1B2026));

                        loading_GPS.setTextColor(mainView.getResources()
                                .getColor(R.color.white));

                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.lightfontblackcolor));
                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (guidePanelDivider != null) {
                            guidePanelDivider.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_light_bg));
                        }

                        rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_style));
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onAttachObj() {
        super.onAttachObj();
        IOUtils.log(Tag, "onAttachObj-------");
        NaviManager naviManager = NaviManager.getInstance();
        naviManager.registerObserver(IQRoutingListener.class.getName(), this);
        naviManager.registerObserver(IQNaviListener.class.getName(), this);
        naviManager.registerObserver(NaviManager.GenNaviListener.class.getName(), this);
        // Needs shijingImageController from onBeginLayout, so layout has to happen before attach.
        shijingImageController.onAttachObj();
        // Replays the most recent guide info, so a re-attached panel is filled at once instead of
        // waiting for the next navigation callback.
        QHGuideInfo guideInfo = NaviManager.getInstance().getLatestGuideInfo();

        if (guideInfo != null) {
            onGuideInfoChanged(guideInfo);
        }
    }

    @Override
    protected void onDetachObj() {
        // Mirrors onAttachObj: detaches the street-view controller and drops all three
        // registrations.
        super.onDetachObj();
        shijingImageController.onDetachObj();
        IOUtils.log(Tag, "onDetachObj-----------");
        NaviManager naviManager = NaviManager.getInstance();
        naviManager.unregisterObserver(IQRoutingListener.class.getName(), this);
        naviManager.unregisterObserver(IQNaviListener.class.getName(), this);
        naviManager.unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        if (tv_default != null) {
            tv_default.setVisibility(View.GONE);
        }
        showGuideInfoInView(guideInfo);
    }

    /**
     * Returns a new ARGB_8888 bitmap with rounded corners of radius roundPX pixels and leaves the
     * source unchanged. An anti-aliased rounded rectangle is drawn first. The source is then drawn
     * with SRC_IN, so only its pixels inside that shape are kept and the corners stay transparent.
     */
    public Bitmap setRoundedCorner(Bitmap bitmap, float roundPX) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float round = roundPX;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, round, round, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Assumes GPS is available until something clears the flag.
     */
    private void initVars() {
        isGPSavailable = true;
    }

    /**
     * Navigation, routing and speed callbacks from here on are left empty; this panel reacts only
     * to guide info and theme changes.
     */
    @Override
    public void onNaviStarted(NaviState naviState, boolean bisStartByCar) {

    }

    @Override
    public void onNaviStopped() {

    }


    @Override
    public void onAvoidJamAuto(int scheme) {

    }

    @Override
    public void onWayPoint(int isAt) {

    }

    @Override
    public void onDestChanged() {

    }

    @Override
    public void onTrafficUpdated() {

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation locationInfo) {

    }

    @Override
    public void onNaviChanged(NaviState naviState) {

    }

    @Override
    public void onRangeSpeedLimit(int routeIndex, int type, int speed, int length, double lon, double lat) {
    }

    /**
     * Returns false and does nothing with the text.
     */
    @Override
    public boolean onPlayText(String ttsTxt, int type, int priority) {
        return false;
    }

    @Override
    public void onSwitchOptionalRoute(String msg) {

    }

    /**
     * True while the cross-image container hosting the street-view controller is visible.
     */
    public boolean isShiJingImageExist() {
        return viewCrossImgContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLightChanged(boolean isDarkTheme) {
        super.onLightChanged(isDarkTheme);
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = ON_LIGHT_CHANGED;
            message.obj = isDarkTheme;
            mHandler.sendMessage(message);
        }
    }

    public QHGuideInfo getGuideInfo() {
        return guideInfo;
    }

    /**
     * A null info is ignored entirely. A non-null info is stored before the mainView check, so
     * getGuideInfo stays current even before layout.
     */
    public void showGuideInfoInView(QHGuideInfo info) {
        if (info == null) {
            return;
        }

        guideInfo = info;
        if (mainView == null) {
            return;
        }

        if (mHandler != null) {
            // Posted before CHANGE_TRUN, so the GPS hint is handled first on the same queue.
            mHandler.sendEmptyMessage(LOADING_GPS);
        }

        int guideType = info.getTurnType();
        int turnAngle = info.getRoundaboutOutlet();
        int crossDist = info.getCrossDist();
        int targetDist = info.getTargetDist();
        int arrivalTime = info.getArrivalTime();
        String nextRoadName = info.getNextRoadName();
        info.getLaneInfo();
        int CurTravelWay = QHNavi.kTravelByCar;
        info.getTrafficSign();
        // Picks the turn icon from guide type, turn type and roundabout outlet; this resId travels
        // to the handler via arg1.
        int resId = GuideResource.getTurnIconRes1(info.getGuideType(), guideType,
                turnAngle);
        String time = MapUtil.getTimeInstr(arrivalTime);
        // Shortens whole hours, for example "2小时0分钟" becomes "2小时整".
        time = time.replace("小时0分钟", "小时整");


        // Builds the route summary, total distance plus estimated time; it is passed on as
        // instrText.
        String targetDis = "全程" + MapUtil.getDistInstr(targetDist);
        String text1 = targetDis + " 大约需要" + time;

        MapUtil.getDistKilometer(targetDist);

        showGuideInfo(resId, text1, info);
    }

    /**
     * The exit card is updated directly on the calling thread. The turn icon and road text are
     * posted to mHandler as one CHANGE_TRUN message.
     */
    private void showGuideInfo(int resId, String instrText, QHGuideInfo guideInfo) {

        boolean hasGuideImg = guideInfo.hasGuideImg();
        String crossImg = guideInfo.getCrossImgName();
        String arrowImg = guideInfo.getArrowImgName();
        int crossdist = guideInfo.getCrossDist();
        String nextName = guideInfo.getNextRoadName();
        String exitName = guideInfo.getExitName();


        // The exit card shows only for a named highway exit closer than 5000 m. At 4999 m it
        // shows; at 5000 m it is hidden.
        if (!TextUtils.isEmpty(exitName) && guideInfo.isHighwayExit() && guideInfo.getCrossDist() < 5000) {
            MapUtil.buildSpanableOneParams(exitName, mainView.getContext().getResources().getColor(R.color.white), 20);
            tv_exit_card.setVisibility(View.VISIBLE);
            tv_exit_card.setText(exitName);
        } else {
            tv_exit_card.setVisibility(View.GONE);
        }

        Message msg = Message.obtain();
        msg.what = CHANGE_TRUN;
        msg.arg1 = resId;
        msg.obj = guideInfo;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Routing callbacks are left empty; the panel refreshes only from guide info.
     */
    @Override
    public void onRoutePlanSuccess(long longID, int nSegCount, QHRouteInfo[] routeInfo) {

    }

    @Override
    public void onRoutePlanFail(int nErrCode, int nErrType) {

    }

    @Override
    public void onYawed() {

    }

    @Override
    public void onOptionalRouteYawed(String routeId) {

    }

    @Override
    public void onArrivedDest(float distance) {

    }


    @Override
    public void onRouteChange(int plantype) {

    }

}
