/*
 * Hosts the home traffic map screen: it inflates its own layout, wires one view controller per
 * panel (weather, limit, zoom, music, traffic, location, video) onto the map, and routes taps to
 * the settings, task, quick-broadcast and auth-guide screens. The lifecycle drives the shared
 * singletons: onResume starts location in IDLE mode and enables video data, and onPause stops
 * both. Notification payloads reach the screen through checkLaunchIntent, posted one second after
 * each resume, which moves the map to the event and opens a road-event dialog. A shared inner
 * handler carries the icon animation, toast hiding and map-category messages into
 * onReceivedMessage. When location services are off, a dialog, a long-lived toast and a polling
 * thread run until they are switched on.
 */
package com.syvodor.aitraffic.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.authguide.activity.AuthGuideSettingActivity;
import com.syvodor.aitraffic.manager.TrafficManager;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.base.RuntimeData;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.RoadEventDialog;
import com.norbelix.mobile.lbs.aitraffic.control.DateFormatUtils;
import com.norbelix.mobile.lbs.aitraffic.control.HomeBotttomTrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.LimitViewController;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapClickViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MusicListenSelectController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficMapController;
import com.norbelix.mobile.lbs.aitraffic.control.VideoFragmentTextController;
import com.norbelix.mobile.lbs.aitraffic.control.WeatherViewController;
import com.norbelix.mobile.lbs.aitraffic.fragment.SearchResultFragment;
import com.norbelix.mobile.lbs.aitraffic.fragment.TrafficQuickOnlineFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.VideoMarkerClickController;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MapFragment, which supplies mMapViewTag, mAttachActivity, mThemeDark, mInnerHandler
 * and addViewController, all used below without local setup.
 */
public class HomeTrafficFragment extends MapFragment implements View.OnClickListener {

    public static final String Tag = "HomeTrafficFragment";

    View rootView;
    TextView trafficText;
    TextView homeAddrText;
    TextView officeAddrText;
    ImageView qiandaoIcon;
    ImageView locationIcon;

    MapClickViewController mapClickController;

    TrafficMapController trafficMapController;
    RoadEventDialog roadEventDialog = null;

    /**
     * Index of the next qiandao icon frame; onReceivedMessage keeps it in the range 0 to 2.
     */
    int qiandaoFrame = 0;

    /**
     * What codes for messages sent through mInnerHandler and dispatched in onReceivedMessage; code
     * 100 is handled there as a literal.
     */
    private final int MSG_HIDE_TOAST = 3;
    private final int MSG_QIANDAO_ANIM = 20;
    private final int MSG_QIANDAO_STOP = 21;

    private TextView toastView;
    private WeatherViewController weatherController;

    private LimitViewController limitController;

    private ZoomController zoomController;

    /**
     * Stays -1 until a notification payload has been turned into a map style id in
     * checkLaunchIntent.
     */
    private int styleId = -1;

    /**
     * Removed from the map when the road-event dialog closes, if it has been set.
     */
    private Marker eventMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is replaced by the inflated home layout; if
        // inflation throws, the catch below leaves mView as the superclass view, and that view is
        // returned.
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Inflating with a null parent means layout params from the XML root are not tied to
            // the container.
            mView = inflater.inflate(R.layout.fragment_home_traffic, null);

            rootView = mView.findViewById(R.id.tint_view);
            ImmersionBar.with(getActivity())
                    .statusBarColor(R.color.home_top_color)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(rootView)
                    .barAlpha(0.5f)
                    .init();
            // Controllers are wired before checkGpsState, so a toast shown by that check finds
            // toastView already bound.
            initView(mView);

            // Runs once per view creation; if any step above throws, the rest is skipped and only
            // the stack trace is printed.
            checkGpsState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onResume() {
        super.onResume();

        // Undoes full-screen mode each time the screen comes back, so the status bar styling from
        // onCreateView shows again.
        ImmersionBar.clearFullScreen(getActivity());

        // Paired with stop() in onPause, so location updates run only while this screen is in the
        // foreground.
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);

        Handler hd = new Handler();
        // The launch intent is handled one second after resume, which gives the map and
        // controllers time to be ready; any exception from parsing or showing the event is caught
        // here.
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkLaunchIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        // Enabled on each resume and disabled in onPause.
        VideoDatasManager.getInstance().enableVideo(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume in reverse order: video data first, then location.
        VideoDatasManager.getInstance().enableVideo(false);

        LocationManager.getInstance().stop();
    }

    @Override
    public void onDestroyView() {
        // Stops the GPS polling thread so it does not outlive the view; the interrupt ends its
        // sleep and the thread exits through its catch block.
        if (checkGpsTask != null) {
            checkGpsTask.interrupt();
            checkGpsTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * elapsedRealtime of the last back press that showed the exit hint; 0 until the first press.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackKey() {
        // Two presses within 2000 ms leave the screen. Example: first press at 50000 ms stores
        // 50000 and shows the toast; a second at 51500 gives 1500 ≤ 2000, so Host.goback runs,
        // while a second press at 53000 gives 3000 and only shows the toast again.
        if (SystemClock.elapsedRealtime() - lastBackPressTime <= 2000) {
            IOUtils.log(Tag, "onBackKey - 2");
            Host.goback(this);
        } else {
            IOUtils.log(Tag, "onBackKey - 1");
            Toast.makeText(mAttachActivity, "再按一次退出快路况", Toast.LENGTH_SHORT).show();
            lastBackPressTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onSetMap() {
        // The theme is always set up as day, but the map style itself follows mThemeDark just
        // below.
        super.setupTheme("day");

        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();

        map.setAutoRestoreMapStateWhenTour(false);

        // The style name becomes the second argument of changeStyle, "day" or "night", paired with
        // the "normal" base style.
        String style = "day";
        if (mThemeDark) {
            style = "night";
        }

        map.changeStyle("normal", style);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "normal", style));

        // Traffic is switched off here and the traffic panel controller from initView takes over
        // the toggle.
        map.setTrafficEnabled(false, true);
        map.setMyLocationEnabled(true);

        UiSettings mUiSetting = map.getUiSettings();
        if (mUiSetting != null) {
            // Scroll and zoom gestures stay on, but the overlooking gesture is switched off, which
            // keeps the user from tilting the map away from the 2D view set below.
            mUiSetting.setOverlookingGesturesEnabled(false);
            mUiSetting.setScrollGesturesEnabled(true);
            mUiSetting.setZoomGesturesEnabled(true);

            mUiSetting.setLogoMargin(5, 5, 5, 5);
            mUiSetting.setLogoPosition(0);
        }

        // Camera setup runs after the style and UI settings: pitch, centred offset, scale level
        // 14, then the north-up 2D state.
        map.pitchTo(90, 300);
        map.setCameraOffset(0.5f, 0.5f);
        map.scaleTo(14, 0);
        map.changeMapState_North2D(0);
    }

    protected void initView(View view) {

        toastView = view.findViewById(R.id.tv_toast);


        RelativeLayout settingButton = view.findViewById(R.id.rl_setting);
        settingButton.setOnClickListener(this);

        LinearLayout walletButton = view.findViewById(R.id.ll_wallet);
        walletButton.setOnClickListener(this);

        LinearLayout authButton = view.findViewById(R.id.ll_auth);
        authButton.setOnClickListener(this);

        // Each panel is handled by a controller created through addViewController and given its
        // view with attachMainView; the map and zoom controllers also need the map view tag to
        // reach the same map.
        trafficMapController = addViewController(TrafficMapController.class);
        trafficMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        trafficMapController.setMapViewTag(mMapViewTag);


        RelativeLayout homeBottomLayout = (RelativeLayout) view.findViewById(R.id.rl_home_bottom);

        // The bottom panel gets its own controller; nothing else in this class keeps a reference
        // to it.
        HomeBotttomTrafficController controller = addViewController(HomeBotttomTrafficController.class);
        controller.attachMainView(homeBottomLayout);

        LinearLayout trafficQuickLayout = view.findViewById(R.id.ll_traffic_quick);
        trafficQuickLayout.setOnClickListener(this);

        trafficText = view.findViewById(R.id.tv_traffic);
        trafficText.setText("驾车\n畅听");


        homeAddrText = view.findViewById(R.id.tv_home_addr);
        officeAddrText = view.findViewById(R.id.tv_office_addr);

        qiandaoIcon = view.findViewById(R.id.iv_qiandao_icon);
        // Starts the qiandao icon animation at 200 ms per frame; the STOP message at 5000 ms ends
        // it, so it plays for about 25 frames.
        mInnerHandler.sendEmptyMessageDelayed(MSG_QIANDAO_ANIM, 200);
        mInnerHandler.sendEmptyMessageDelayed(MSG_QIANDAO_STOP, 5000);

        ViewGroup weatherView = view.findViewById(R.id.ll_weather);
        weatherController = addViewController(WeatherViewController.class);
        weatherController.attachMainView(weatherView);


        LinearLayout limitLayout = view.findViewById(R.id.ll_xianxing);
        limitController = addViewController(LimitViewController.class);
        limitController.attachMainView(limitLayout);


        LinearLayout controllerView = view.findViewById(R.id.zoom_tool);
        zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(controllerView);
        zoomController.setMapViewTag(mMapViewTag);
        zoomController.show();

        MusicListenSelectController musicListenSelectController = addViewController(MusicListenSelectController.class);
        RelativeLayout musicContainer = view.findViewById(R.id.rl_music_item_select);
        RelativeLayout musicClickView = view.findViewById(R.id.rl_music_item_click);
        musicListenSelectController.setMusicItemClick(musicClickView);
        musicListenSelectController.attachMainView(musicContainer);


        // Attached with no view and with POI clicks turned off; it is kept in a field because
        // checkLaunchIntent uses it to place event markers.
        mapClickController = addViewController(MapClickViewController.class);
        mapClickController.attachMainView(null);
        mapClickController.setMapPoiClickEnable(false);

        LinearLayout videoLayout = view.findViewById(R.id.ll_goto_video);
        VideoFragmentTextController videoFragmentTextController
                = addViewController(VideoFragmentTextController.class);
        videoFragmentTextController.attachMainView(videoLayout);

        // The video marker controller is added only when the setting is true; with no stored value
        // it defaults to true.
        if (SettingManager.getInstance().getBoolean("KEY_HOME_SHOW_VIDEO", true)) {
            VideoMarkerClickController videoMarkerClickController
                    = addViewController(VideoMarkerClickController.class);
            videoMarkerClickController.attachMainView(null);
        }

        ImageView trafficImage = view.findViewById(R.id.traffic);
        TrafficController trafficController = addViewController(TrafficController.class);
        trafficController.attachMainView(trafficImage);

        locationIcon = view.findViewById(R.id.iv_location);
        LocationController locationController = addViewController(LocationController.class);
        locationController.attachMainView(locationIcon);

        EditText searchEdittext = view.findViewById(R.id.search_topbar_input);
        // Focusing the search box does not accept typing here; it jumps straight to
        // SearchResultFragment and records a stat event, with any stat failure caught.
        searchEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    IOUtils.log(Tag, "onFocusChange  " + this.getClass().getSimpleName());
                    SearchResultFragment.jump(HomeTrafficFragment.this, getFragmentTag());
                    try {
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "search_input");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Settings and wallet clicks return early while this is false; checkGpsState and its polling
     * thread set it to true.
     */
    private boolean clickEnabled = true;

    /**
     * Polling thread created by checkGpsState; null when no poll is running or after onDestroyView
     * has interrupted it.
     */
    private Thread checkGpsTask;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // For settings and wallet the stat event is sent before navigating and any failure is
        // ignored; for the quick and auth entries navigation happens first and failures are
        // printed.
        if (vId == R.id.rl_setting) {
            if (clickEnabled == false) {
                return;
            }
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "setup_clk");
            } catch (Exception e) {
            }
            SettingFragment.jump(this);
        } else if (vId == R.id.ll_wallet) {
            if (clickEnabled == false) {
                return;
            }
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "signin_clk");
            } catch (Exception e) {
            }

            TrafficManager.getInstance().gotoTaskWork(getActivity());
        } else if (vId == R.id.ll_traffic_quick) {
            TrafficQuickOnlineFragment.jump(this);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "kuaibo_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (vId == R.id.ll_auth) {
            Intent intent = new Intent(getActivity(), AuthGuideSettingActivity.class);
            startActivity(intent);
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "authguide_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a bottom-anchored, full-width road-event dialog and fills it from the arguments,
     * replacing any dialog already open. The image comes from the map style image for styleId, and
     * empty time or source values get placeholder text.
     */
    public void showRoadStateHint(final int styleId, String title, String desc,
                                  String type_name, String startTime, String sourceFrom) {

        String hint = title;

        String typeName = type_name;
        String startTimeText, endTimeText;

        // Only one dialog is kept: the previous one is dismissed before the field is overwritten,
        // which also fires its dismiss listener.
        if (roadEventDialog != null) {
            roadEventDialog.dismiss();
        }

        // Gravity and size are set on the window attributes before show(), so the dialog opens
        // anchored at the bottom centre and as wide as the display.
        roadEventDialog = new RoadEventDialog(getActivity());
        WindowManager.LayoutParams params = roadEventDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = metrics.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        roadEventDialog.onWindowAttributesChanged(params);
        roadEventDialog.show();
        // The width is applied again after show(), this time through setLayout with the display
        // width.
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        roadEventDialog.getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        roadEventDialog.setEventHint(hint);
        roadEventDialog.setTypeName(typeName);


        // ASCII commas in the description are replaced with full-width commas; a null or empty
        // description skips the replace and is passed on unchanged.
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.replaceAll(",", "，");
        }
        roadEventDialog.setNoticeContent(desc);


        // The style image for styleId is read from the map; when it returns null, reverse2Bitmap
        // falls back to the default road-event drawable.
        byte[] typeImg = BaseMapManger.getInstance().getMap(mMapViewTag).getStyleImage(styleId);
        roadEventDialog.setRoadTypeImg(reverse2Bitmap(typeImg));


        // A non-empty start time is formatted with FORMAT_8 and given a label prefix; an empty one
        // is replaced with a single space so the field still has text.
        if (!StringUtils.isEmpty(startTime)) {
            startTimeText = DateFormatUtils.getTimeString(startTime, DateFormatUtils.DateFormatType.FORMAT_8);
            startTimeText = "发布时间:" + startTimeText;
            roadEventDialog.setStartTime(startTimeText);
        } else {
            roadEventDialog.setStartTime(" ");
        }

        // The end time is always blank here: two spaces, whatever the caller passed.
        endTimeText = "  ";
        roadEventDialog.setEndTime(endTimeText);

        // An empty source gets a default name; every source then gets the same label prefix.
        if (TextUtils.isEmpty(sourceFrom)) {
            sourceFrom = "360大数据";
        }
        sourceFrom = "来源:" + sourceFrom;
        roadEventDialog.setSource(sourceFrom);

        // Closing the dialog in any way removes eventMarker from the map, if it is set.
        roadEventDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (eventMarker != null) {
                    eventMarker.remove();
                }
            }
        });
    }

    /**
     * Decodes image bytes into a Bitmap, or loads the default road-event drawable when the bytes
     * are null. Bytes that BitmapFactory cannot decode give null, not the fallback.
     */
    public Bitmap reverse2Bitmap(final byte[] imgByte) {
        Bitmap image = null;

        if (imgByte != null) {
            image = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        } else {
            // The application context's resources are used for the fallback, which needs the
            // fragment to be attached so that getContext() is not null.
            image = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.ic_road_event);
        }
        return image;
    }

    /**
     * Called once from onCreateView. With location services on it only sets clickEnabled. With
     * them off it shows a non-cancelable prompt with buttons to open settings or dismiss, then a
     * long toast and a polling thread.
     */
    void checkGpsState() {
        boolean gpsEnabled = NetworkUtils.isGPSEnabled(mAttachActivity);
        if (gpsEnabled) {
            clickEnabled = true;
        } else {
            // setCancelable(false) means back and outside taps do not close the dialog; only its
            // two buttons do.
            AlertDialog gpsDialog = new AlertDialog.Builder(mAttachActivity)
                    .setTitle("开启位置服务")
                    .setMessage("需要打开系统的位置服务，才能提供精准的导航服务")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkUtils.openGPSSettings(mAttachActivity, false);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .create();
            // FLAG_NOT_FOCUSABLE is set before show() and cleared right after, so the flag is in
            // place only while the dialog window is first shown.
            gpsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            gpsDialog.show();
            gpsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Rechecked after show() in case the state changed meanwhile. The thread ends when
            // location services report enabled or when the view is destroyed. An interrupt during
            // sleep ends it silently.
            if (!NetworkUtils.isGPSEnabled(mAttachActivity)) {
                // 3600 * 1000 is 3,600,000 ms, one hour; that is over the 20000 ms limit in
                // showToast, so the toast is marked long-lived and a later showToast call will not
                // replace it.
                showToast("位置不可用请打开位置开关", 3600 * 1000);
                // polls every 3 seconds until location services are switched on
                checkGpsTask = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                if (NetworkUtils.isGPSEnabled(mAttachActivity)) {
                                    break;
                                }
                                Thread.sleep(3000, 0);
                            }

                            // The thread cannot touch views, so hiding the toast and re-enabling
                            // clicks are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideToast();
                                    clickEnabled = true;
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                });
                checkGpsTask.start();
            }
        }
    }

    /**
     * Shows info in toastView and schedules MSG_HIDE_TOAST after time ms. The view tag records
     * whether the toast may be replaced: "true" for short toasts and "false" for toasts of 20000
     * ms or more.
     */
    private void showToast(String info, long time) {
        if (toastView != null) {

            // Defaults to true, so a view with no tag yet (getTag() null, toString throws) is
            // treated as free to show.
            boolean hidden = true;

            try {
                // The tag was stored as a Boolean and is read back through its string form; any
                // other tag string parses as false and blocks the update.
                hidden = Boolean.valueOf(toastView.getTag().toString());
            } catch (Exception e) {
            }

            if (!hidden) {
                return;
            }

            toastView.setText(info);
            toastView.setVisibility(View.VISIBLE);
            boolean isHide = false;
            // Example: time 3000 stores tag true, so the next call may overwrite the text; time
            // 3,600,000 stores false, and later calls return at the check above without
            // rescheduling the hide.
            if (time >= 20000) {
                isHide = false;
            } else {
                isHide = true;
            }

            toastView.setTag(isHide);
        }

        // Only one hide is pending at a time: the earlier MSG_HIDE_TOAST is dropped before the new
        // delay is set, so the most recent duration wins.
        if (mInnerHandler != null) {
            mInnerHandler.removeMessages(MSG_HIDE_TOAST);
            mInnerHandler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, time);
        }
    }

    private void hideToast() {
        if (toastView != null && toastView.getVisibility() == View.VISIBLE) {
            toastView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on mInnerHandler for each message; any exception while handling one is caught and
     * printed, so a failing message does not stop later ones.
     */
    @Override
    protected void onReceivedMessage(Message msg) {
        try {
            // Each frame re-posts itself after 200 ms, and only while qiandaoIcon is bound; the
            // STOP message breaks the loop.
            if (msg.what == MSG_QIANDAO_ANIM) {
                if (qiandaoIcon != null) {

                    if (qiandaoFrame == 0) {
                        qiandaoIcon.setImageResource(R.drawable.qiandao_0);
                    } else if (qiandaoFrame == 1) {
                        qiandaoIcon.setImageResource(R.drawable.qiandao_1);
                    } else if (qiandaoFrame == 2) {
                        qiandaoIcon.setImageResource(R.drawable.qiandao_2);
                    }
                    // Frame index cycles 0 → 1 → 2 → 0, selecting qiandao_0, qiandao_1 and
                    // qiandao_2 in turn.
                    qiandaoFrame = (qiandaoFrame + 1) % 3;

                    mInnerHandler.sendEmptyMessageDelayed(MSG_QIANDAO_ANIM, 200);
                }
            } else if (msg.what == MSG_QIANDAO_STOP) {
                // Pending animation frames are removed first so none can overwrite the static icon
                // set next.
                mInnerHandler.removeMessages(MSG_QIANDAO_ANIM);
                if (qiandaoIcon != null) {
                    qiandaoIcon.setImageResource(R.drawable.qiandao);
                }

            } else if (msg.what == MSG_HIDE_TOAST) {
                if (toastView != null) {
                    toastView.setVisibility(View.GONE);
                }
            } else if (msg.what == 100) {
                // Message 100 carries the map category under "type" in its data bundle and passes
                // it to TrafficManager to select the matching fragment.
                Bundle data = msg.getData();
                int category = data.getInt("type");
                boolean cache = data.getBoolean("auto", true);

                TrafficManager.getInstance().mapSelectFragment(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a notification payload on the map when the host is a QTrafficActivity launched from a
     * notification. The "type" parameter picks the payload key ("event", "route" or "around"); its
     * JSON gives lon and lat, the map tours there, and a marker and event hint are shown.
     */
    private void checkLaunchIntent() {

        // Other host activities carry no RuntimeData, so nothing is done for them.
        if (!(mAttachActivity instanceof QTrafficActivity)) {
            return;
        }

        QTrafficActivity trafficActivity = (QTrafficActivity) mAttachActivity;

        RuntimeData runtimeData = trafficActivity.getRuntimeData();

        IOUtils.log(Tag, "checkLaunch : " + runtimeData.action);

        if (runtimeData.isLaunchByNotify()) {

            // getOrDefault is only called on API level N and above, where Map provides it.
            String type = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                type = runtimeData.params.getOrDefault("type", "");
            }
            // An unknown type value falls through all three branches and nothing is shown.
            if (null != type) {

                if (type.equals("push_event")) {
                    String eventJson = runtimeData.params.get("event");

                    IOUtils.log(Tag, String.format("show event:%s", eventJson));

                    try {
                        // lon, lat, type and dtype are required (getDouble and getInt throw
                        // JSONException if one is missing), while title, desc and the time fields
                        // fall back to empty strings through optString.
                        JSONObject eventObj = new JSONObject(eventJson);
                        double lon = eventObj.getDouble("lon");
                        double lat = eventObj.getDouble("lat");

                        int category = eventObj.getInt("type");
                        int cates = eventObj.getInt("dtype");

                        // The map builds the marker style id from the event's type and dtype; the
                        // same id selects the image in the hint.
                        styleId = BaseMapManger.getInstance().getMap(mMapViewTag).buildStyleID(category, cates);

                        IOUtils.log(Tag, String.format("notify event %d=%d-%d", styleId, category, cates));

                        String title = eventObj.optString("title");
                        String desc = eventObj.optString("desc");
                        String time = "";
                        if (eventObj.has("time")) {
                            time = eventObj.optString("time");
                        }

                        String startTimeText = eventObj.optString("stime");
                        startTimeText = DateFormatUtils.getMillTimeString(startTimeText, DateFormatUtils.DateFormatType.FORMAT_16);

                        String endTimeText = eventObj.optString("etime");
                        endTimeText = DateFormatUtils.getMillTimeString(endTimeText, DateFormatUtils.DateFormatType.FORMAT_16);

                        // Pushed events go through the map-click controller's own hint, with the
                        // title used for both the headline and type name and an empty source.
                        if (mapClickController != null) {
                            mapClickController.showDtiMarker(lon, lat);
                            mapClickController.showRoadEventHint(styleId, title, desc, title, time, startTimeText, endTimeText, "");
                        }

                        BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_Tour(lon, lat);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        IOUtils.log(Tag, e.getMessage());
                    } finally {
                        // Removing the payload in finally, on success and on JSON failure alike,
                        // keeps the same payload from being shown again on a later resume.
                        runtimeData.params.remove("event");
                    }
                } else if (type.equals("push_traffic_route")) {
                    String route = runtimeData.params.get("route");

                    IOUtils.log(Tag, String.format("show event:%s", route));

                    // An empty "time" is replaced by the current epoch milliseconds as a decimal
                    // string, which showRoadStateHint then formats as the start time.
                    String timetamp = runtimeData.params.get("time");
                    if (0 == timetamp.length()) {
                        timetamp = String.format("%d", System.currentTimeMillis());
                    }

                    try {
                        JSONObject eventObj = new JSONObject(route);
                        double lon = eventObj.getDouble("lon");
                        double lat = eventObj.getDouble("lat");

                        // Route and around pushes use a fixed category 13 with dtype 0 for the
                        // style id, not values from the JSON.
                        int category = 13;
                        int cates = 0;

                        styleId = BaseMapManger.getInstance().getMap(mMapViewTag).buildStyleID(category, cates);

                        IOUtils.log(Tag, String.format("notify event %d=%d-%d", styleId, category, cates));

                        String title = eventObj.optString("desc");
                        String desc = eventObj.optString("road");

                        if (mapClickController != null) {
                            mapClickController.showDtiMarker(lon, lat);
                        }

                        BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_Tour(lon, lat);

                        // Argument order puts the "road" field in the dialog headline and the
                        // "desc" field in its body; the type name is a fixed label and the source
                        // is empty, so the default source applies.
                        showRoadStateHint(styleId, desc, title, "道路拥堵", timetamp, "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        IOUtils.log(Tag, e.getMessage());
                    } finally {
                        // As with "event", the route payload is dropped after one attempt so a
                        // later resume does not show it again.
                        runtimeData.params.remove("route");
                    }
                } else if (type.equals("push_traffic_around")) {
                    String around = runtimeData.params.get("around");

                    IOUtils.log(Tag, String.format("show event:%s", around));

                    String timetamp = runtimeData.params.get("time");
                    if (0 == timetamp.length()) {
                        timetamp = String.format("%d", System.currentTimeMillis());
                    }

                    try {
                        JSONObject eventObj = new JSONObject(around);
                        double lon = eventObj.getDouble("lon");
                        double lat = eventObj.getDouble("lat");

                        int category = 13;
                        int cates = 0;

                        // Same fixed style id as the route branch, so around and route pushes get
                        // identical markers and dialog images.
                        styleId = BaseMapManger.getInstance().getMap(mMapViewTag).buildStyleID(category, cates);

                        IOUtils.log(Tag, String.format("notify event %d=%d-%d", styleId, category, cates));

                        String title = eventObj.optString("desc");
                        String desc = eventObj.optString("road");

                        if (mapClickController != null) {
                            mapClickController.showDtiMarker(lon, lat);
                        }

                        BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_Tour(lon, lat);

                        showRoadStateHint(styleId, desc, title, "道路拥堵", timetamp, "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        IOUtils.log(Tag, e.getMessage());
                    } finally {
                        // The around payload is removed whether parsing succeeded or not.
                        runtimeData.params.remove("around");
                    }
                }
            }
        }
    }

    @Override
    public String getPageTag() {
        return "home";
    }
}
