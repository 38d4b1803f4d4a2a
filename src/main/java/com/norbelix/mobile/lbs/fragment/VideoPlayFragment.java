/*
 * Shows geotagged videos in a sliding-up list panel over a map and keeps the panel, the player,
 * the map camera and the map markers in step. The data manager calls onRequestBegin and
 * onRequestEnd, and these either fill the adapter with one chosen video (oneVideoList) or, when
 * the panel is expanded, with the whole list. Marker clicks, list taps (startPlay) and the
 * arguments from jump all set choose_video, which the marker controller highlights and the full
 * list uses as its start position. The panel state drives the rest: COLLAPSED lets the data
 * manager fetch videos and pauses playback, and the other states stop fetching and resume
 * playback. Observers are registered in onAttach and removed in onDetach, while location and
 * playback start in onResume and stop in onPause.
 */
package com.norbelix.mobile.lbs.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.base.adapter.VideoPlayAdapter;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.control.CommonMapController;
import com.norbelix.mobile.lbs.control.LocationController;
import com.norbelix.mobile.lbs.control.VideoMarkerClickController;
import com.norbelix.mobile.lbs.control.VideoTopbarSugController;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.manager.VideoPlayManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.norbelix.mobile.lbs.aitraffic.view.TouchBridgeForMapView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayFragment extends MapFragment implements View.OnClickListener, View.OnTouchListener, VideoPlayAdapter.VideoStartPlayListener,
        IQHLocationListener, VideoDatasManager.OnVideoRequestListner, MapCtrl.OnMarkerClickListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Log tag for every IOUtils.log call here, including the error log in jump.
     */
    public static final String Tag = "VideoPlayFragment";

    public static final String KEY_PanelCollapsed = "key.PanelCollapsed";


    private SlidingUpPanelLayout mSlideLayout;
    View tint;
    LinearLayout ll_top_back;
    ImageView iv_top_back;
    RecyclerView rv_video_list;
    VideoPlayAdapter adapter;
    ViewController videoTopController;
    VideoMarkerClickController markerController;
    /**
     * Taken from the layout in initView and restored by setBottomStatus(HAVE_RESULT), because
     * NO_RESULT and LOADING_RESULT shrink the panel to the height of the result bar.
     */
    private int panelHeight = 0;//默认时显示的高度
    /**
     * 列表有两种情况：所有视频列表，和单独显示一个视频
     */
    ArrayList<VideoInfoBean> oneVideoList = new ArrayList<>();//显示单独视频时候的数据

    /**
     * Adapter position of the item the user started playing; -1 means none, and scrollVideoPause
     * uses it to find that item's view.
     */
    int videoItem_pos = -1;
    ImageView iv_image_loading;
    RelativeLayout rl_bottom_result;
    TextView tv_no_result;
    RotateAnimation rotateAnimation;
    /**
     * Cleared by a FULL_MODE request and by onDestroyView; updateAllVideoList turns it into the
     * list's start position.
     */
    String choose_video = "";//要播放的video key
    private TouchBridgeForMapView touchBridgeForMapView;
    /**
     * Refreshed on every scroll, so that when scrolling stops, lastVisibleItemPosition + 1 == item
     * count shows the end of the list was reached.
     */
    private int lastVisibleItemPosition = 0;

    @Override
    public String getPageTag() {
        // Used as the page name in every stats event this fragment sends.
        return "video";
    }


    @Override
    public void onReceiveLocation(QHLocation location) {
        // Null fixes are dropped; any other fix only moves the my-location display on the default
        // map.
        if (location == null) {
            return;
        }
        BaseMapManger.getInstance().getMap().updateMapLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationError(int errorCode) {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * The bundle keys written here are the ones onSetMap and initView read, so any rename must
     * change both sides; for example, a scale of 16 makes onSetMap zoom to 16 instead of its
     * default of 14.
     */
    public static void jump(BaseFragment from, String videoKey, double lon, double lat, float scale) {
        Bundle b = new Bundle();
        try {
            b.putString("video_key", videoKey);
            b.putDouble("video_lon", lon);
            b.putDouble("video_lat", lat);
            b.putFloat("scale", scale);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(from, "MapPlugin", VideoPlayFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle bundle) {
        // The view from super is replaced by the inflated layout, and any failure during setup is
        // printed and rethrown, so the fragment does not go on with a half-built view.
        View view = super.onCreateView(inflater, container, bundle);
        try {
            view = inflater.inflate(R.layout.fragment_video_play, null);
            tint = view.findViewById(R.id.tint_view);
            // Sets the status bar colour, dark icons and half alpha, passing tint as the view
            // given the title-bar top margin.
            ImmersionBar immersionBar = ImmersionBar.with(getActivity())
                    .statusBarColor(R.color.home_top_color).statusBarDarkFont(true).titleBarMarginTop(tint).barAlpha(0.5f);
            immersionBar.init();
            initView(view);


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each listener is keyed by its interface name, and onDetach removes the same three with
        // the same keys, so an observer added here needs a matching removal there.
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
        VideoDatasManager.getInstance().registerObserver(VideoDatasManager.OnVideoRequestListner.class.getName(),
                this);
        BaseMapManger.getInstance().
                registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VideoDatasManager.getInstance().unregisterObserver(VideoDatasManager.OnVideoRequestListner.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, not only on first display.
        QHStatSDKHelper.onEvent(getContext(), getPageTag(), "itemlist_show");

        // Location runs in idle mode and the traffic layer is turned off while the page is
        // visible; onPause stops location.
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
        BaseMapManger.getInstance().getMap(mMapViewTag).setTrafficEnabled(false, true);
        VideoPlayManager.getInstance().resumeVideo();
        // Fetching is turned back on only when the panel is collapsed, which is the same rule
        // onPanelStateChanged applies.
        if (mSlideLayout != null && mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            VideoDatasManager.getInstance().enableVideo(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: fetching off, location stopped, playback paused.
        VideoDatasManager.getInstance().enableVideo(false);
        LocationManager.getInstance().stop();
        VideoPlayManager.getInstance().pauseVideo();
    }

    @Override
    public void onDestroyView() {
        choose_video = "";
        // Nulling lastCenter makes the next moveTo allocate a fresh LatLng.
        lastCenter = null;
        videoItem_pos = -1;
        //当进入Page,界面UI会回到初始化状态
        VideoPlayManager.getInstance().playerClose();

        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackKey() {
        // Back leaves the page only when the panel is collapsed; from the anchored or expanded
        // panel the first press just collapses it.
        if (mSlideLayout != null && mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            super.onBackKey();
        } else {
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onSetMap() {
        // The map style is chosen from mThemeDark: night when it is set, day otherwise.
        super.setupTheme("day");
        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap();

        map.setAutoRestoreMapStateWhenTour(false);

        String mapSytle = "day";
        if (mThemeDark) {
            mapSytle = "night";
        }
        map.changeStyle("normal", mapSytle);
        IOUtils.log(Tag, String.format("initMap , mapstyle:%s_%s", "normal", mapSytle));
        map.setMyLocationEnabled(true);
        UiSettings settings = map.getUiSettings();
        if (settings != null) {
            settings.setOverlookingGesturesEnabled(false);
            settings.setScrollGesturesEnabled(true);
            settings.setZoomGesturesEnabled(true);
            settings.setLogoMargin(5, 5, 5, 5);
            settings.setLogoPosition(0);
        }
        // Pitches the map to 90 over 300 ms and centres the camera; onPanelStateChanged later
        // moves the vertical offset to suit the panel.
        map.pitchTo(90f, 300);
        map.setCameraOffset(0.5f, 0.5f);
        // Arguments from jump zoom to "scale" (14 when the key is missing) and tour to the video's
        // coordinates when both are present; with no arguments the map goes to north-up 2D
        // instead.
        Bundle bundle = getArguments();
        if (bundle != null) {
            float scale = 14;
            if (bundle.containsKey("scale")) {
                scale = bundle.getFloat("scale", 14);
            }

            map.scaleTo(scale, 300);

            if (bundle.containsKey("video_lon") && bundle.containsKey("video_lat")) {
                map.changeMapState_Tour(bundle.getDouble("video_lon"), bundle.getDouble("video_lat"));
            }
        } else {
            map.changeMapState_North2D(0);
        }

    }


    /**
     * Last point given to moveTo; the object is mutated in place rather than replaced.
     */
    LatLng lastCenter;
    SlidingUpPanelLayout.PanelState lastState;


    @TargetApi(23)
    protected void initView(View view) {


        // The panel gets 75% of the map height, and the anchor point is the video item's height
        // over that; for example, a map 1600 high gives a 1200 list, and a 400 video dimension
        // anchors at about 0.33.
        mSlideLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mSlideLayout.addPanelSlideListener(this);
        panelHeight = mSlideLayout.getPanelHeight();
        RelativeLayout wholeLayout = (RelativeLayout) view.findViewById(R.id.wholeslidelayout);
        ViewGroup.LayoutParams params = wholeLayout.getLayoutParams();
        mList_height = getMapViewHeight() * 75 / 100;
        params.height = (int) mList_height;
        mVideo_height = getContext().getResources().getDimension(R.dimen.video_play_total);
        mSlideLayout.setAnchorPoint(mVideo_height / mList_height * 1.0f);

        tv_no_result = (TextView) view.findViewById(R.id.tv_no_result);
        rl_bottom_result = (RelativeLayout) view.findViewById(R.id.rl_bottom_result);
        rl_bottom_result.setOnClickListener(this);
        iv_image_loading = (ImageView) view.findViewById(R.id.iv_image_loading);

        ll_top_back = (LinearLayout) view.findViewById(R.id.ll_top_back);
        iv_top_back = (ImageView) view.findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);


        // The common map controller is bound to this fragment's map view tag, while the marker
        // controller gets no main view and is used only through markerChoosed.
        CommonMapController commonMapController = addViewController(CommonMapController.class);
        commonMapController.attachMainView(BaseMapManger.getInstance().getMapView(mMapViewTag));
        commonMapController.setMapViewTag(mMapViewTag);

        markerController = addViewController(VideoMarkerClickController.class);
        markerController.attachMainView(null);


        // Touches on the map area pass through this bridge to the "qmapview_main" map view, and
        // this fragment also listens so that onTouch can move the panel.
        touchBridgeForMapView = (TouchBridgeForMapView) view.findViewById(R.id.touchBridgeForMapView);
        touchBridgeForMapView.setMapView(BaseMapManger.getInstance().getMapView("qmapview_main"));
        touchBridgeForMapView.setMapCtrl(BaseMapManger.getInstance().getMapCtrl());
        touchBridgeForMapView.setOnTouchListener(this);

        ImageView locationImageView = (ImageView) view.findViewById(R.id.location);

        LocationController locationController = addViewController(LocationController.class);
        locationController.attachMainView(locationImageView);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.zoom_tool);

        ZoomController zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(layout);

        //顶部
        RelativeLayout videoTopSugLayout = (RelativeLayout) view.findViewById(R.id.rl_video_sug);
        videoTopController = addViewController(VideoTopbarSugController.class);
        videoTopController.attachMainView(videoTopSugLayout);
        ((VideoTopbarSugController) videoTopController).setItemClickListener(new VideoTopbarSugController.onItemClickListener() {
            @Override
            public void itemClick() {
                setBottomStatus(BottomResultStatus.LOADING_RESULT);
            }
        });
        rv_video_list = (RecyclerView) view.findViewById(R.id.rv_video_list);
        initVideoList();

        //单个视频
        Bundle bundle = getArguments();
        String key = null;
        if (bundle != null) {
            // A missing key becomes an empty string, so only a non-empty key opens the
            // single-video view with autoplay and an anchored panel; otherwise the bar shows the
            // empty result.
            key = bundle.getString("video_key", "");
        }
        if (!StringUtils.isEmpty(key)) {
            updateOneVideoList(key, true);
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        } else {
            setBottomStatus(BottomResultStatus.NO_RESULT);
        }

    }

    /**
     * Synchronized with updateOneVideoList, since both swap the adapter's data. An empty list
     * shows NO_RESULT; otherwise the map may centre on the video from verifyVideoInView, and the
     * start position is choose_video's index, with any value of 0 or less clamped to 0. The player
     * is closed before the data swap and autoplay is off. Exceptions are printed and swallowed,
     * which leaves the adapter unchanged.
     */
    private synchronized void updateAllVideoList() {
        try {
            List<VideoInfoBean> list = VideoDatasManager.getInstance().getVideoList();
            IOUtils.log(Tag, "updateAllVideoList size " + list.size());
            int videoPosition = 0;
            if (list.size() == 0) {
                setBottomStatus(BottomResultStatus.NO_RESULT);
            } else {
                setBottomStatus(BottomResultStatus.HAVE_RESULT);

                VideoInfoBean self = VideoDatasManager.getInstance().verifyVideoInView();
                if (self != null) {
                    moveTo(self.lon, self.lat);
                }
                videoPosition = VideoDatasManager.getInstance().getVideoPos(choose_video);
                if (videoPosition <= 0) {
                    videoPosition = 0;
                }

            }
            VideoPlayManager.getInstance().playerClose();
            adapter.setDatas(list, videoPosition);
            adapter.setAutoPlay(false);
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void updateOneVideoList(String key, boolean autoPlay) {
        IOUtils.log(Tag, "updateOneVideoList " + key + "  " + autoPlay);
        VideoInfoBean infoBean = VideoDatasManager.getInstance().getVideoInfoByKey(key);

        // An unknown or empty key, such as the "" passed by onRequestEnd, falls back to the first
        // video; if the list is empty too, nothing changes.
        if (infoBean == null) {
            List<VideoInfoBean> list = VideoDatasManager.getInstance().getVideoList();
            if (list.size() > 0) {
                infoBean = list.get(0);
            }
        }
        if (infoBean != null) {
            choose_video = infoBean.getKey();
            IOUtils.log(Tag, "--- play: " + choose_video);
            oneVideoList.clear();
            oneVideoList.add(infoBean);
            adapter.setDatas(oneVideoList, 0);
            adapter.setAutoPlay(autoPlay);
            adapter.notifyDataSetChanged();
            // The map marker follows the same key the list now shows.
            markerController.markerChoosed(choose_video);
        }
    }


    /**
     * Vertical list whose scroll listener asks for more videos at the end and hides or shows the
     * player as the playing item scrolls.
     */
    private void initVideoList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_video_list.setLayoutManager(linearLayoutManager);

        adapter = new VideoPlayAdapter(this);
        adapter.setStartPlayListener(this);
        rv_video_list.setAdapter(adapter);

        rv_video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 10 items and the last visible position at 9, stopping the
                // scroll requests the next page and logs a stats event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    adapter.getJiazaiVisibility();
                    VideoDatasManager vdm = VideoDatasManager.getInstance();

                    vdm.requestMoreVideo();
                    QHStatSDKHelper.onEvent(getActivity(), getPageTag(), "request_more");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Runs on every scroll step, so the playing item's visibility is rechecked
                // continuously.
                scrollVideoPause(dy);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back icon acts; other registered clicks fall through.
        if (v.getId() == R.id.iv_top_back) {
            Host.goback(this);
        }
    }

    public void changeVideoPlay(String key) {
        // Calls that arrive before initView has built the list are ignored.
        if (rv_video_list == null) {
            return;
        }
        SlidingUpPanelLayout.PanelState state = mSlideLayout.getPanelState();
        IOUtils.log(Tag, "changeVideoPlay " + key);
        // A collapsed panel is raised to anchored so that the single video becomes visible.
        if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
        updateOneVideoList(key, true);
    }


    /**
     * Touch state shared by the onTouch events: hasMove is set once a drag goes more than 30 px
     * from the down point.
     */
    boolean hasMove = false;
    float event_moveX = 0;
    float event_moveY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN records the start point and drops an expanded panel to anchored. MOVE marks a drag
        // past 30 px; for example, going from (0,0) to (21,28) is 35 px, while (18,24) is exactly
        // 30 and does not count. UP posts to the main looper and collapses an expanded or anchored
        // panel only after a drag. Returning false lets the event reach the map.
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSlideLayout != null && hasMove) {
                            if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                                    || mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                QHStatSDKHelper.onEvent(getActivity(), getPageTag(), "map_slide");
                            }
                            hasMove = false;
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                float event_x = event.getX();
                float event_y = event.getY();
                if (Math.sqrt((event_moveX - event_x) * (event_moveX - event_x) + (event_moveY - event_y) * (event_moveY - event_y)) > 30) {
                    hasMove = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                event_moveX = event.getX();
                event_moveY = event.getY();
                if (mSlideLayout != null) {
                    if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        QHStatSDKHelper.onEvent(getActivity(), getPageTag(), "map_click");
                    }
                    hasMove = false;
                }
                break;
            default:
                break;
        }
        return false;
    }


    int EXPANDED_bottom = 400;
    int ANCHORED_bottom = 200;
    int EXPANDED_top = 0;
    int ANCHORED_top = 50;
    long lastBackTime = 0;

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {

        int[] location = new int[2];
        panel.getLocationOnScreen(location);

        IOUtils.log(Tag, "onPanelStateChanged:" + previousState + "->" + newState);
        // Video fetching is on only while the panel is collapsed.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            VideoDatasManager.getInstance().enableVideo(true);
        } else {
            VideoDatasManager.getInstance().enableVideo(false);
        }
        // The camera's vertical offset centres the map in the space left above the panel, plus
        // 100. For example, a map 1600 high with a 1200 list gives (400*0.5+100)/1600 = 0.1875,
        // and a 400 video gives (1200*0.5+100)/1600 = 0.4375. When collapsed, the value stays -1
        // and the offset is not changed.
        float offsetPercent = -1f;

        float mapHeight = getMapViewHeight();
        switch (newState) {
            case EXPANDED:
                offsetPercent = ((mapHeight - mList_height) * 0.5f + 100) / mapHeight;

                break;
            case ANCHORED:
                offsetPercent = ((mapHeight - mVideo_height) * 0.5f + 100) / mapHeight;

                break;
            default:

                break;
        }
        if (offsetPercent > 0) {
            IOUtils.log(Tag, "moveCamera:" + offsetPercent);
            BaseMapManger.getInstance().getMap().setCameraOffset(0.5f, offsetPercent);
        }


        // Expanded shows the full list with a back bar and no player; anchored and collapsed show
        // the top suggestions instead, and collapsed also closes the player.
        switch (newState) {
            case EXPANDED:
                updateAllVideoList();

                videoTopController.hide();
                ll_top_back.setVisibility(View.VISIBLE);
                VideoPlayManager.getInstance().playerClose();
                break;
            case ANCHORED:
                videoTopController.show();
                ll_top_back.setVisibility(View.GONE);

                break;
            case COLLAPSED:
                videoTopController.show();
                ll_top_back.setVisibility(View.GONE);
                VideoPlayManager.getInstance().playerClose();

                break;

        }

        // The drag handle shows only when collapsed and the underline otherwise, and playback
        // pauses or resumes to match.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panel.findViewById(R.id.dragView).setVisibility(View.VISIBLE);
            panel.findViewById(R.id.rl_top_underline).setVisibility(View.GONE);
            VideoPlayManager.getInstance().pauseVideo();
        } else {
            panel.findViewById(R.id.dragView).setVisibility(View.GONE);
            panel.findViewById(R.id.rl_top_underline).setVisibility(View.VISIBLE);
            VideoPlayManager.getInstance().resumeVideo();
        }


    }


    /*
    * 是否允许选择过后 自动滚动定位值当前item
    *
    * */
    private void smoothMoveToPosition(int n) {
        // -1 is ignored; scrollToPositionWithOffset with 0 puts item n at the top of the list.
        if (n != -1) {
            rv_video_list.scrollToPosition(n);
            LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) rv_video_list.getLayoutManager();
            mLinearLayoutManager.scrollToPositionWithOffset(n, 0);
        }
    }


    /**
     * Fallback sizes, replaced by measured values in initView.
     */
    float mList_height = 1024.0f;
    float mVideo_height = 200.0f;
    /*
        * 点击视频开始播放
        *
        * */
    @Override
    public void startPlay(final int position, final String key) {
        // The position is stored even when the key is unknown; only a known bean updates
        // choose_video, the marker and the camera.
        videoItem_pos = position;
        VideoInfoBean bean = VideoDatasManager.getInstance().getVideoInfoByKey(key);
        if (bean != null) {
            choose_video = bean.getKey();
            markerController.markerChoosed(choose_video);
            moveTo(bean.getLon(), bean.getLat());
        }

    }

    /*
   * 播放中的item滚出或滚入列表时，隐藏或显示播放画面
   * */
    private void scrollVideoPause(int dy) {
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) rv_video_list.getLayoutManager();
        View view = mLinearLayoutManager.findViewByPosition(videoItem_pos);
        if (view != null) {
            int[] listScreenLocation = DisplayUtils.getViewScreenLocation(rv_video_list);
            int listScreenTop = listScreenLocation[1];
            int listScreenBottom = listScreenTop + rv_video_list.getHeight();

            int[] videoScreenLocation = DisplayUtils.getViewScreenLocation(view);
            int videoScreenTop = videoScreenLocation[1];
            int videoheight = view.getHeight();
            int videoScreenBottom = videoScreenTop + videoheight;


            if (dy > 0) {
                if (listScreenTop > videoScreenTop && ((float) (listScreenTop - videoScreenTop) / videoheight) > 1 / 2f) {
                    VideoPlayManager.getInstance().scrollPlayViewVisilbe(false);
                }
                if (listScreenTop < videoScreenTop + 20 && listScreenBottom > videoScreenBottom) {
                    VideoPlayManager.getInstance().scrollPlayViewVisilbe(true);
                }
            } else if (dy < 0) {
                if (videoScreenBottom > listScreenBottom && ((float) (videoScreenBottom - listScreenBottom) / videoheight) > 1 / 2f) {
                    VideoPlayManager.getInstance().scrollPlayViewVisilbe(false);
                }
                if (listScreenTop < videoScreenTop + 20 && listScreenBottom > videoScreenBottom) {
                    VideoPlayManager.getInstance().scrollPlayViewVisilbe(true);
                }
            }
        } else {
            if (videoItem_pos != -1) {
                VideoPlayManager.getInstance().playerClose();
            }

        }
    }

    @Override
    public void onRequestDiscard() {
        IOUtils.log(Tag, "onRequestDiscard.");
    }

    @Override
    public void onRequestBegin(VideoDatasManager.RequestMode model) {
        IOUtils.log(Tag, "onRequestBegin ------------");
        // A full request starts over: it clears the selection, the playing position and the last
        // centre, and shows the loading state. Every request shows the adapter's loading footer.
        if (model == VideoDatasManager.RequestMode.FULL_MODE) {
            choose_video = "";
            videoItem_pos = -1;
            lastCenter = null;
            setBottomStatus(BottomResultStatus.LOADING_RESULT);
        }
        adapter.setJiazaiVisibility(true);
    }

    @Override
    public void onRequestEnd(VideoDatasManager.RequestMode model, int items) {
        IOUtils.log(Tag, "onRequestEnd ------------," + model + "," + items);
        // The footer is hidden first. A full result sets the status by count and, when there are
        // videos, anchors the panel on the first one without autoplay. An increment refreshes the
        // full list only when new items arrived.
        adapter.setJiazaiVisibility(false);
        switch (model) {
            case FULL_MODE:
                if (items == 0) {
                    setBottomStatus(BottomResultStatus.NO_RESULT);
                } else {
                    setBottomStatus(BottomResultStatus.HAVE_RESULT);
                }
                if (items > 0) {
                    mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    updateOneVideoList("", false);
                }
                break;
            case INCREMENT_MODE:
                if (items > 0) {
                    updateAllVideoList();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        IOUtils.log(Tag, "onMarkerClick");
        Bundle extra = marker.getExtraInfo();
        // Only markers whose extra info holds a video key switch the video shown.
        if (extra != null && extra.containsKey("video_key")) {
            if (extra != null) {

                String selectedKey = extra.getString("video_key");
                changeVideoPlay(selectedKey);

            }
        }
        return false;
    }

    /**
     * LatLng takes latitude first, so the arguments are swapped here; the camera then animates to
     * the point over 800 ms.
     */
    void moveTo(double lon, double lat) {
        if (lastCenter == null) {

            lastCenter = new LatLng(lat, lon);
        } else {
            lastCenter.longitude = lon;
            lastCenter.latitude = lat;
        }

        BaseMapManger.getInstance().getMap().locateTo(lon, lat, 800);
    }

    /**
     * States of the bottom result bar: empty, loading or showing results.
     */
    enum BottomResultStatus {
        NO_RESULT,
        LOADING_RESULT,
        HAVE_RESULT
    }

    private BottomResultStatus bottomStatus;

    /**
     * NO_RESULT and LOADING_RESULT shrink the panel to the result bar's height minus 10, collapse
     * it and show the bar's text; NO_RESULT stops the spinner and LOADING_RESULT starts it.
     * HAVE_RESULT hides the bar, restores panelHeight and stops the spinner.
     */
    void setBottomStatus(BottomResultStatus bottomStatus) {
        IOUtils.log(Tag, "setBottomStatus  " + bottomStatus);
        this.bottomStatus = bottomStatus;
        switch (bottomStatus) {
            case NO_RESULT:
                mSlideLayout.setPanelHeight(rl_bottom_result.getHeight() - 10);
                mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                rl_bottom_result.setVisibility(View.VISIBLE);
                tv_no_result.setText(getResources().getString(R.string.search_list_shrink_no_result));
                stopVideoLoading();
                break;
            case HAVE_RESULT:
                rl_bottom_result.setVisibility(View.GONE);
                mSlideLayout.setPanelHeight(panelHeight);
                stopVideoLoading();
                break;
            case LOADING_RESULT:
                mSlideLayout.setPanelHeight(rl_bottom_result.getHeight() - 10);
                mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                rl_bottom_result.setVisibility(View.VISIBLE);
                tv_no_result.setText(getResources().getString(R.string.search_list_loading));
                startVideoLoading();
                break;
        }
    }

    /**
     * A new animation is made on each call; it turns 360 degrees every 1000 ms without end,
     * pivoting at 40% of the width and 50% of the height.
     */
    void startVideoLoading() {
        iv_image_loading.setVisibility(View.VISIBLE);
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .4f, Animation.RELATIVE_TO_SELF,
                .5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        iv_image_loading.setAnimation(rotateAnimation);
        iv_image_loading.startAnimation(rotateAnimation);
    }

    void stopVideoLoading() {
        // Clears the animation only while the image is visible, and leaves the image itself
        // visible.
        if (iv_image_loading.getVisibility() == View.VISIBLE) {
            iv_image_loading.clearAnimation();
        }
    }
}
