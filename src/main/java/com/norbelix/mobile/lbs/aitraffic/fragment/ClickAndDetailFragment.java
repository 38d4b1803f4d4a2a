package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.DetailAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.ListItemTypeInfo;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.PoiInfoBaseViewHolder;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstractDetailSource;
import com.norbelix.mobile.lbs.aitraffic.base.detail.CateringDetailSource;
import com.norbelix.mobile.lbs.aitraffic.base.detail.CinemaDetailSource;
import com.norbelix.mobile.lbs.aitraffic.base.detail.DetailResult;
import com.norbelix.mobile.lbs.aitraffic.base.detail.HouseDetailSource;
import com.norbelix.mobile.lbs.aitraffic.base.detail.SceneDetailSource;
import com.norbelix.mobile.lbs.aitraffic.base.handler.PoiInfoHandler;
import com.norbelix.mobile.lbs.aitraffic.base.handler.SlideUpViewHandler;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.bean.MapListIndexInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.MapPoiWrapper;
import com.norbelix.mobile.lbs.aitraffic.bean.MarkerInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.PageType;
import com.norbelix.mobile.lbs.aitraffic.bean.PoiDetailState;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchResultList;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchType;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleDetailData;
import com.norbelix.mobile.lbs.aitraffic.bean.SinglePoi;
import com.norbelix.mobile.lbs.aitraffic.control.LocationController;
import com.norbelix.mobile.lbs.aitraffic.control.MapClickViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.control.RoundRoutineButtonViewController;
import com.norbelix.mobile.lbs.aitraffic.control.SearchMapViewController;
import com.norbelix.mobile.lbs.aitraffic.control.TrafficController;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.CookieMgr;
import com.norbelix.mobile.lbs.aitraffic.utils.DataMgrUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.aitraffic.utils.ImageUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.MapConstants;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlConfig;
import com.norbelix.mobile.lbs.aitraffic.utils.UrlCount;
import com.norbelix.mobile.lbs.aitraffic.view.TouchBridgeForMapView;
import com.norbelix.mobile.lbs.aitraffic.view.WaitingPageForList;
import com.norbelix.mobile.lbs.control.ZoomController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.fragment.MapFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.slidinguppanel.SlidingUpPanelLayout;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.hanks.library.SmallBang;

/**
 * One instance receives clicks, list scroll events, panel slides, marker clicks, search callbacks
 * and routine-button clicks, and these paths share state only through the fields below. As a
 * SlideUpViewHandler it supplies calculateAnchorPoint and getSlideViewFullHeight to the routine
 * button controller.
 */
@SuppressLint("NewApi")
public class ClickAndDetailFragment extends MapFragment implements View.OnClickListener, AbsListView.OnScrollListener, SlideUpViewHandler,
        RoundRoutineButtonViewController.OnRoutineButtonClickListener, MapConstants, MapCtrl.OnMarkerClickListener, Search.SearchListener, SlidingUpPanelLayout.PanelSlideListener
{
    /**
     * Read from the KEY_URI argument in checkData. Only its emptiness matters here: an empty or
     * missing value makes checkData fail, and onCreateView then asks Host to go home.
     */
    private String url;

    private View titleLayout;

    /**
     * Created once in onCreateView if still null, so a rebuilt view reuses the same adapter. Every
     * refresh swaps the filter's detail source and then filters with an empty string to rebuild
     * the rows.
     */
    private DetailAdapter adapter;

    /**
     * Placeholder name for long-clicked points. It is passed to MapUtil.getPoiInfo when the point
     * is created and to MapUtil.getPoiName4LongClick when the geocoder answers.
     */
    private String strPoiOnMap;

    /**
     * Placeholder address shown while a lookup is running. onSearchPoiResult clears the address
     * when it still equals this text, and onMapPoiClick passes it to MapPoiWrapper.
     */
    private String strFetchData;

    /***
     * 默认hint
     */
    private String defaultTitleHint;
    /**
     * Initial text of the footer built by initDetailLoadingView.
     */
    private String detailLoadingHint;

    /**
     * Set to an empty string in onCreate, so showFailure leaves the footer with no visible text.
     */
    private String detailFailureHint;

    /**
     * The footer currently attached to the list. setFooter removes it before adding the footer
     * again, so the list never holds two copies.
     */
    private View addedFooter;

    /**
     * A single TextView that serves as the footer for both the loading text and the failure text.
     */
    private TextView detailLoadingView;

    /**
     * 家和公司数据
     */
    private SearchHistoryItem searchHistoryItem_home;

    private SearchHistoryItem searchHistoryItem_gongsi;

    /**
     * Coordinates of the point most recently passed to addMainPoiMarker. changeHighPointerPos uses
     * it when no sub-point is highlighted; it is set even for my-position points, which get no
     * marker.
     */
    private LatLng highLightPoint;


    /**
     * 默认数据
     */
    private HashMap<String, SingleDetailData> detailDatas;

    /**
     * Footer height, text size and colours are read once in onCreate and applied in
     * initDetailLoadingView and setFooter.
     */
    private int detailLoadingInfoHeight;

    private int detailLoadingInfoTextSize;
    private int detailLoadingInfoTextColor;
    private int detailLoadingInfoBgColor;

    /**
     * 控制详情结果领空 请求状态
     */
    private PoiDetailState poiDetailState;

    /**
     * Kept as a field because panel slides and state changes are forwarded to it. onDestroyView
     * sets it to null, so every use checks for null.
     */
    private RoundRoutineButtonViewController roundRoutineButtonViewController;

    /**
     * Created on the thread that builds the fragment and serves two codes: ID_RESTORE_DETAIL_STATE
     * restores the list position and ID_REFRESH_LIST redraws the detail. Any exception is printed
     * and swallowed, so a malformed payload leaves the old rows on screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                if (msg.what == ID_RESTORE_DETAIL_STATE)
                {
                    onDetailStateRestore();
                }
                else if (msg.what == ID_REFRESH_LIST)
                {
                    // The payload is the DefaultListBean.Poi queued by parseDetailJson or
                    // parseDetailData.
                    DefaultListBean.Poi poi = (DefaultListBean.Poi) msg.obj;
                    // An empty name falls back to the alias so that the title is never blank.
                    if (TextUtils.isEmpty(poi.name))
                    {
                        poi.name = singleAndDetailInfo.poiAlias;
                    }

                    /**
                     * 搜索得到的结果
                     */
                    if (mCurrentPoiType == SinglePoi.TYPE_SEARCH || mCurrentPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS)
                    {
                        // Without a pid, requestDetail can never run for this point, so the parsed
                        // data itself becomes the cached network copy. It is stored only the first
                        // time, so later refreshes do not overwrite it.
                        if (TextUtils.isEmpty(singlePoiInfo.pid))
                        {
                            //pid为空时 把当前数据作为网络缓存
                            SingleDetailData detailData = getAndCachedDetailDataIfNeed(singlePoiInfo);
                            if (TextUtils.isEmpty(detailData.cachedNetData))
                            {
                                detailData.cachedNetData = new Gson().toJson(poi);
                            }
                        }
                    }

                    IOUtils.log("ClickAndDetailFragment", "poi  " + poi.toString());

                    // The source is picked from the category, filled with modules from the poi,
                    // and handed to the adapter filter; filtering with an empty string makes the
                    // adapter rebuild its rows.
                    AbstractDetailSource detailSource = getDetailSource(poi);
                    detailSource.addModules(poi);

                    adapter.getFilter().setDetailSource(detailSource);
                    adapter.getFilter().filter("");

                    mTitle.setText(poi.name);
                    DefaultListBean.Poi.Detail detail = poi.getDetail();
                    if (detail != null)
                    {
                    	/**
                    	 * 获取图片信息
                    	 */
                        String photoUrl = detail.getPhoto_url();

                        // A big-image URL wins when MapUtil.parseBigImg yields one; otherwise an
                        // empty photo URL is turned into null so that the check below skips
                        // loading.
                        String bigImgUrl = MapUtil.parseBigImg(photoUrl);

                        if (!TextUtils.isEmpty(bigImgUrl))
                        {
                            photoUrl = bigImgUrl;
                        } else
                        {
                            if (TextUtils.isEmpty(photoUrl))
                            {
                                photoUrl = null;
                            }
                        }

                        if (!TextUtils.isEmpty(photoUrl))
                        {
                            //第一次进入,mMaskImageView 不存在
                            if (mMaskImageView == null && (ImageView) mContainer.findViewById(R.id.detail_header_img) == null)
                            {
                                //第一次进来,添加图片
                                ImageView img = new ImageView(getActivity());
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, detailHeaderHeight);
                                img.setId(R.id.detail_header_img);
                                mContainer.addView(img, layoutParams);
                                mMaskImageView = img;
                            }

                            ImageUtils.loadImageNoDefault(photoUrl, mMaskImageView);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered as a SearchListener in onCreateView and unregistered and nulled in onDestroyView.
     * searchPoi and searchMapPoi fetch the instance again when it is null.
     */
    private SearchManager search;

    /**
     * 首次进入标志位,切换不同页面
     */
    boolean isEnterFragment;

    /**
     * The source type at entry, which stays fixed while mCurrentPoiType follows clicks. onMapClick
     * uses it to return to the original search result.
     */
    private SinglePoi mOriginPoiType;

    /**
     * Bound to the GeocoderThread looper, with the thread itself as the Handler callback.
     * searchReverseGeo posts to it, and answers return through geoUiHandler.
     */
    private Handler workHandler;
    private GeocoderThread handlerThread;

    /**
     * Each geocoder answer is passed to setLongClickInfo on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler geoUiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            setLongClickInfo(msg);
        }
    };

    /**
     * Filled by the card's busline callback and then serialized to JSON for BusLineDetailFragment;
     * the second entry is null when only one line exists.
     */
    private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
    private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;

    public static final String APP_URL = "example://home/from=map";
    public static final String Tag = "ClickAndDetailFragment";
    /**
     * Message codes handled by mHandler.
     */
    public static final int ID_RESTORE_DETAIL_STATE = 1;
    public static final int ID_REFRESH_LIST = 2;
    public static final String KEY_DATA = "data";
    public static final String KEY_URI = "url";
    public static String NAME_FIELD = "name";
    public static String PARAM_DEFAULT_JSON = "default_json";
    public static String PARAM_MAP_POI_DATA_SRC = "map_data_src";
    public static String PARAM_MAP_POI_ID = "map_id";
    public static String PARAM_MOVIE_NM = "nm";
    public static final int REQUEST_CODE_FOR_DETAIL = 24;
    /**
     * Static, so its value is shared by every instance of this fragment; onBackClicked branches on
     * it.
     */
    public static String hasGo2Fragment;

    /**
     * Marked search results, indexed in the same order as markListForAction.
     * onMainPoiSelectChanged reads it at the new main index, so both lists must stay aligned.
     */
    public ArrayList<SearchResult.PoiInfo> poiListInfos;

    /***
     * 图片地址
     */
    private String imageH5Url = "https://map.example/?type=album&pid=";
    private String imageH5Url_test = "http://test.map.example/?type=album&pid=";

    /**
     * Attached to the window the first time initPhotoBackBar runs.
     */
    private SmallBang mSmallBang;

    /**
     * A null info does nothing. If building the URL throws, the error is logged and the launch
     * still happens without KEY_URI, so checkData fails and the new page goes home. The init
     * callback gives the info to the new instance; checkData reads it, so it must arrive before
     * onCreateView.
     */
    public static void jump(final BaseFragment fromFragment, final String fromFragmentTag, final SingleAndDetailInfo singleAndDetailInfo)
    {
        if (singleAndDetailInfo == null)
        {
            return;
        }
        Bundle data = new Bundle();
        try
        {
            data.putString("fromTag", fromFragmentTag);
            data.putString(KEY_URI, MapUtil.buildDetailUrl(singleAndDetailInfo));
        }
        catch (Exception e)
        {
            IOUtils.log(Tag, e.getMessage());
        }
        Host.launch(fromFragment, "MapPlugin", ClickAndDetailFragment.class.getName(), data, new Host.QInitDataCallback()
        {
            @Override
            public void onInitData(BaseFragment fragment)
            {
                if (fragment instanceof ClickAndDetailFragment)
                {
                    ((ClickAndDetailFragment) fragment).setSingleAndDetailInfo(singleAndDetailInfo);
                }
            }
        });
    }

    /**
     * Type of the point shown now. It decides the marker style, whether parsed data is cached as
     * network data, which detail request path runs, and whether geocoder answers are accepted.
     */
    private SinglePoi mCurrentPoiType;

    private AddressInfo mAddressInfo;


    /**
     * 设置长按原信息 并且请求详情
     * @param message
     */
    public void setLongClickInfo(Message message)
    {
        AddressInfo addressInfo = (AddressInfo) message.obj;
        if (addressInfo == null)
        {
            return;
        }
        this.mAddressInfo = addressInfo;
        switch (message.arg1)
        {
            case 2:
                //地址解析
                if (!isEnterFragment)
                {
                    // Answers that arrive after the view is gone are dropped.
                    return;
                }

                //防止地址解析 回调和现实数据不匹配
                if (mCurrentPoiType == SinglePoi.TYPE_LONG_CLICK || mCurrentPoiType == SinglePoi.TYPE_MY_POSITION)
                {
                    LatLng latLng = MapUtil.getLatLng(singlePoiInfo);
                    LatLng addLatLng = addressInfo.latLng;
                    if (addLatLng.latitude != latLng.latitude || addLatLng.longitude != latLng.longitude)
                    {
                        return;
                    }

                    SearchResult.PoiInfo poiInfo = singlePoiInfo;
                    if (mCurrentPoiType == SinglePoi.TYPE_LONG_CLICK)
                    {
                        // When MapUtil.isBadAddress returns true for the short name, only the
                        // address is replaced, and for the parking alias only if no address is set
                        // yet. Otherwise the short name becomes the point's name and the
                        // long-click name becomes its address.
                        final String name = MapUtil.getPoiName4LongClick(addressInfo, strPoiOnMap);

                        String address = displayShortName(addressInfo, message.arg1);

                        if (MapUtil.isBadAddress(mAttachActivity, address))
                        {
                            if (!TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点"))
                            {
                                poiInfo.address = address;
                            }
                            else
                            {
                                if (TextUtils.isEmpty(poiInfo.address))
                                {
                                    poiInfo.address = address;
                                }
                            }
                        }
                        else
                        {
                            poiInfo.name = displayShortName(addressInfo, message.arg1);
                            poiInfo.address = name;
                        }
                    }
                    else if (mCurrentPoiType == SinglePoi.TYPE_MY_POSITION)
                    {
                        // Code 0 uses the long-click name as the address; any other code formats
                        // it with the neighbourhood pattern.
                        if (addressInfo.code == 0)
                        {
                            poiInfo.address = MapUtil.getPoiName4LongClick(addressInfo, strPoiOnMap);
                        }
                        else
                        {
                            poiInfo.address = displayneibour(addressInfo, message.arg1);
                        }
                    }

                    // Both references are updated so that the card, later cache lookups and
                    // MapUtil.buildDefaultPoi all see the geocoded text.
                    singlePoiInfo = poiInfo;
                    singleAndDetailInfo.poiInfo = poiInfo;

                    //更新单点卡片
                    changeSinglePoiCard(singleItemContainer, parsePoiInfo(poiInfo, singleAndDetailInfo.poiAlias));

                    //获取用户详情信息数据的默认数据
                    DefaultListBean.Poi poi = MapUtil.buildDefaultPoi(singleAndDetailInfo);

                    String detailData = new Gson().toJson(poi);

                    String key = MapUtil.getCachedKey(poiInfo);
                    SingleDetailData singleDetailData = detailDatas.get(key);
                    if (singleDetailData == null)
                    {
                        singleDetailData = new SingleDetailData();
                        detailDatas.put(key, singleDetailData);
                    }

                    singleDetailData.cachedNetData = detailData;

                    //更新ui
                    showFinish();
                    parseDetailJson(detailData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the arguments are missing, the URL is empty or setSingleAndDetailInfo has
     * not run yet. On success it copies the point, source type, map POI, index info, marker list,
     * result list and around-centre marker into fields.
     */
    public boolean checkData()
    {
        IOUtils.log(Tag,"checkData");
        if (getArguments() == null)
        {
            IOUtils.log(Tag,"checkData ***** NULL *****");
            return false;
        }
        url = getArguments().getString(KEY_URI);
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        SingleAndDetailInfo singleAndDetailInfo = this.getSingleAndDetailInfo();
        if (singleAndDetailInfo != null)
        {

            //初始化单点数据
            this.singlePoiInfo = singleAndDetailInfo.poiInfo;
            mOriginPoiType = singleAndDetailInfo.source;
            mCurrentPoiType = mOriginPoiType;   //当前类型同原始类型相同
            this.map_poi = singleAndDetailInfo.mapPoi;



            // A detail page starts anchored and a single-point page collapsed; any other page type
            // keeps the COLLAPSED value set in onCreate.
            if(this.singleAndDetailInfo.pageType == PageType.TYPE_DETAIL) {

                lastPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;

            } else if(this.singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI) {

                lastPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;

            }

            //初始化主点和特殊点背景  列表 数据
            if (this.singleAndDetailInfo.indexInfo != null)
            {
                indexInfo = this.singleAndDetailInfo.indexInfo;
            }
            else
            {
                // With no index info given, a fresh one is made whose sub index is -1, meaning no
                // sub-point is highlighted.
                indexInfo = new MapListIndexInfo();
                indexInfo.indexCurrentSubPoi = -1;
            }

            this.markListForAction = this.singleAndDetailInfo.markerInfos;
            this.poiListInfos =  this.singleAndDetailInfo.markPoiList;
            this.aroundCenterMarker = this.getSingleAndDetailInfo().aroundCenter;
            // mainPoi is the point that sub-points are derived from in MapUtil.getSubPoiInfo.
            this.mainPoi = singlePoiInfo;

            return true;
        }
        return false;
    }

    /**
     * Resource values are read once per fragment instance and survive view rebuilds. The status
     * bar height is treated as 0 below KitKat, so every height formula ignores it there.
     * singlePoiInfo starts as an empty PoiInfo until checkData replaces it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IOUtils.log(Tag, "onCreate");
        this.detailLoadingInfoHeight = mAttachActivity.getResources().getDimensionPixelSize(R.dimen.detail_loading_info_height);
        this.detailLoadingInfoTextSize = mAttachActivity.getResources().getDimensionPixelSize(R.dimen.detail_loading_info_textsize);
        this.detailLoadingInfoTextColor = mAttachActivity.getResources().getColor(R.color.detail_loading_info_textcolor);
        this.detailLoadingInfoBgColor = mAttachActivity.getResources().getColor(R.color.detail_loading_info_backgroundcolor);

        detailFailureHint = "";
        this.detailLoadingHint = mAttachActivity.getResources().getString(R.string.detail_loading);
        defaultTitleHint = mAttachActivity.getResources().getString(R.string.search_hint);

        detailHeaderHeight = mAttachActivity.getResources().getDimensionPixelSize(R.dimen.detail_scene_header_height);

        this.poiDetailState = PoiDetailState.STATE_INIT;

        lastPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;

        topBarHeightInPixels = DisplayUtils.toPixel(50.0f);

        statusBarHeightPixels = AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            statusBarHeightPixels = 0;
        }


        buttonHeight = mAttachActivity.getResources().getDimensionPixelSize(R.dimen.control_side);

        zoomButtonHeight = DisplayUtils.toPixel(113.0f);

        detailDatas = new HashMap<String, SingleDetailData>();

        strPoiOnMap = mAttachActivity.getResources().getString(R.string.point_on_map);

        strFetchData = mAttachActivity.getResources().getString(R.string.fetch_data);

        singlePoiInfo = new SearchResult.PoiInfo();


    }

    private SingleAndDetailInfo singleAndDetailInfo;
    private SearchResult.PoiInfo singlePoiInfo;
    private SearchResult.PoiInfo mainPoi;
    private LatLng subLatLng;
    private String poiTitle;
    private boolean showSingleAndDetailInfo = true;
    private MapPoi map_poi;
    private int statusBarHeightPixels;
    private TextView mTitle;
    private int topBarHeightInPixels;
    private RelativeLayout mBackLayout;
    /**
     * Height used by the anchor, photo and camera-offset formulas; onCreateView and
     * checkSlideLayout refresh it from getMapViewHeight.
     */
    private int mapviewHeight;
    private SlidingUpPanelLayout mSlideLayout;
    TrafficController trafficController;
    LocationController locationController;
    private ZoomController zoomController;
    private ImageView mAlphaImageView;
    private ImageView mMaskImageView;
    private RelativeLayout mContainer;
    private int detailHeaderHeight;
    private MapListIndexInfo indexInfo;
    private ArrayList<MarkerInfo> markListForAction;
    private ArrayList parksAndExitList;
    private int buttonHeight;
    private Marker aroundCenterMarker;
    private Toast favorToast;
    private SlidingUpPanelLayout.PanelState lastPanelState;
    private List<Marker> parkAndExits;
    private ImageView mShare;
    private ImageView mCollect;

    private boolean cache3DMode;
    private float cacheRotate;
    private RelativeLayout singleItemContainer;
    private int zoomButtonHeight;
    private float cacheZoomLevel;
    /**
     * Measured height of the single card. It is the collapsed panel height and is subtracted in
     * getSlideViewFullHeight.
     */
    private int singleItemTotalHeight;
    private Marker mainPoiMaker;
    private Marker subPoiHighlight;
    private Polyline polyline;
    /**
     * Cached first visible list item and its top offset; both at 0 means the top of the list, and
     * the restore code then does nothing.
     */
    protected int cachedFirstVisibleItem;
    protected int cachedScrollY;
    /**
     * Set true at the start of onCreateView and cleared in onDestroyView.
     */
    boolean isFirstComing;
    private boolean isWaitingRestoreListViewPos;
    private ListView listView;
    /**
     * Starts at 15 and is replaced by the camera zoom on entry. Collapsing the panel goes back to
     * it when no grade was given.
     */
    private float cameraZoom = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        IOUtils.log(Tag, "onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_click_and_detail, null);

        mContainer = (RelativeLayout) rootView.findViewById(R.id.container);

        //数据有问题时回到首页
        if (!checkData()) {
            Host.home(this, null);
        }

        View topView = rootView.findViewById(R.id.tint_view);

        try
        {
            // Errors from the status-bar setup or from reading the camera are printed and leave
            // mapviewHeight and cameraZoom at their earlier values.
            ImmersionBar.with(getActivity())
                    .statusBarColor(R.color.home_top_color)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(topView)
                    .barAlpha(0.5f)
                    .init();

            mapviewHeight = getMapViewHeight();

            cameraZoom = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().zoom;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        isFirstComing = true;
        isEnterFragment = true;
        search = SearchManager.getInstance();
        // Registered under the listener interface name; onDestroyView unregisters with the same
        // key.
        search.registerObserver(Search.SearchListener.class.getName(), this);
        mSlideLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        SearchMapViewController searchMapViewController = addViewController(SearchMapViewController.class);
        searchMapViewController.attachMainView(rootView);

        // On KitKat and later the title bar is pushed down by the status bar height; below KitKat
        // it sits at the top. It stays hidden unless the panel is expanded, and onPanelSlide shows
        // it from an offset of 0.99.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) mAttachActivity.getResources().getDimension(R.dimen.top_bar_height));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            lp.topMargin = DisplayUtils.toPixel(0.0f);
        }
        else
        {
            lp.topMargin = statusBarHeightPixels - DisplayUtils.toPixel(0.0f);
        }
        titleLayout.setLayoutParams(lp);
        titleLayout.setClickable(true);
        if (lastPanelState != SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            titleLayout.setVisibility(View.GONE);
        }

        TextView title_daozhequ = (TextView) titleLayout.findViewById(R.id.title_daozhequ);

        listView = (ListView) rootView.findViewById(R.id.detail_list);

        mTitle = (TextView) rootView.findViewById(R.id.title);

        if (singlePoiInfo != null)
        {
            mTitle.setText(singlePoiInfo.name);
        }

        mMaskImageView = (ImageView) mContainer.findViewById(R.id.detail_header_img);

        if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            // While collapsed, the header photo is moved down by the screen height so it starts
            // off screen.
            mMaskImageView.setTranslationY(DisplayUtils.screenHeight());
        }

        if (mAlphaImageView == null)
        {
            // The faded overlay photo is invisible while collapsed; onPanelSlide raises its alpha
            // as the panel opens.
            mAlphaImageView = (ImageView) mContainer.findViewById(R.id.detail_photo_alpha);
            mAlphaImageView.setImageResource(R.drawable.detail_photo_default);

            if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                mAlphaImageView.setAlpha(0f);
            }
        }

        /**
         * 交通信息
         */
        ImageView traffic = (ImageView) rootView.findViewById(R.id.traffic);
        trafficController = addViewController(TrafficController.class);
        trafficController.attachMainView(traffic);

        /**
         * 地图位置
         */
        ImageView location = (ImageView) rootView.findViewById(R.id.location);
        locationController = addViewController(LocationController.class);
        locationController.attachMainView(location);

        LinearLayout zoomLayout = (LinearLayout) rootView.findViewById(R.id.zoom_tool);
        zoomController = addViewController(ZoomController.class);
        zoomController.attachMainView(zoomLayout);

        MapClickViewController mapClickViewController = addViewController(MapClickViewController.class);
        mapClickViewController.attachMainView(null);
        mapClickViewController.setMapPoiClickEnable(true);


        TextView mRoundRoutineButton = (TextView) rootView.findViewById(R.id.round_routine);

        // The controller gets the geometry it needs to place the routine button and this fragment
        // as its slide handler and click listener.
        roundRoutineButtonViewController = addViewController(RoundRoutineButtonViewController.class);
        roundRoutineButtonViewController.setMapViewHeight(mapviewHeight);
        roundRoutineButtonViewController.setDetailHeaderHeight(detailHeaderHeight);
        roundRoutineButtonViewController.setStatusBarHeightPixels(statusBarHeightPixels);
        roundRoutineButtonViewController.setTopBarHeightInPixels(topBarHeightInPixels);
        roundRoutineButtonViewController.setSlideUpViewHandler(this);
        roundRoutineButtonViewController.setOnRoutineButtonClickListener(this);
        roundRoutineButtonViewController.attachMainView(mRoundRoutineButton);
        roundRoutineButtonViewController.setTitle_daozhequ(title_daozhequ);

        initDetailLoadingView();

        mBackLayout = (RelativeLayout) rootView.findViewById(R.id.backlayout);
        mBackLayout.setOnClickListener(this);

        /**
         * 处理 adapter 相关数据
         */
        if (adapter == null)
        {
            adapter = new DetailAdapter(getActivity());
        }

        try
        {
            // A geocoder thread is started for each view and quit in onDestroyView. If this
            // throws, workHandler stays null and searchReverseGeo does nothing.
            handlerThread = new GeocoderThread("map-longclick-dealer", geoUiHandler, getActivity().getApplicationContext());
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper(), handlerThread);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //初始化数据


        if (!isFirstComing)
        {
            //不是第一次进入 按之前的状态显示
            if (poiDetailState == PoiDetailState.STATE_LOADING)
            {
                showLoading();
            }
            else if (poiDetailState == PoiDetailState.STATE_FAILURE)
            {
                showFailure();
            }
            else if (poiDetailState == PoiDetailState.STATE_FINISH)
            {
                showLoading();
                showFinish();
            }
        }
        else
        {
            //第一次进入显示默认数据

            showLoading();
            showFinish();

            // On first entry from a search, the state goes back to INIT so that the first
            // expansion asks the network for detail.
            if (mOriginPoiType == SinglePoi.TYPE_SEARCH)
            {
                poiDetailState = PoiDetailState.STATE_INIT;
            }
        }

        try
        {
            // Cached network detail wins over the default detail. Looking up the entry also
            // creates it and its default data on a miss.
            SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(singlePoiInfo);
            if (!TextUtils.isEmpty(singleDetailData.cachedNetData))
            {
                //有网络缓存 优先显示缓存
                parseDetailJson(singleDetailData.cachedNetData);
            }
            else
            {
                //无缓存 显示本地默认数据
                parseDetailJson(singleDetailData.defaultData);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        listView.setOnScrollListener(this);


        if (mHandler != null)
        {
            // The restore is posted rather than run inline, so it happens after this method
            // returns.
            mHandler.sendEmptyMessage(ID_RESTORE_DETAIL_STATE);
        }
        singleItemContainer = (RelativeLayout) rootView.findViewById(R.id.single_item_container);


        getArgStr("fromTag");

        try
        {
            // Points carrying the parking alias get the parking card; all others get the normal
            // card with the alias prefixed to the name.
            if(TextUtils.equals(singleAndDetailInfo.poiAlias,"停车地点")){
                changeSingleParkCard(singleItemContainer,singleAndDetailInfo);
            }else{
                //初始化单点卡片 计算高度
                changeSinglePoiCard(singleItemContainer, parsePoiInfo(singlePoiInfo, singleAndDetailInfo.poiAlias));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (roundRoutineButtonViewController != null)
        {
            // 更新底部按钮
            roundRoutineButtonViewController.onPanelStateChanged(mSlideLayout, lastPanelState, lastPanelState, lastPanelState);
        }

        // The slide listener is attached after the initial state has been drawn; onDestroyView
        // removes it.
        mSlideLayout.addPanelSlideListener(this);

        changeTitleBar(mSlideLayout, lastPanelState);
        //随着地图移动而移动的按钮
        changeButtons(mSlideLayout, lastPanelState);

        initMapTouchDelegate(rootView);


        // Only a rebuilt, expanded page restores the list position.
        if (!isFirstComing && lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            isWaitingRestoreListViewPos = true;
            restoreScrollState();
        }

        /**
         * addPoiMaskToMap()  本身 判空
         */
        try {

            //有高亮点  形状
            if (this.subLatLng != null) {

                addMainPoiMarker(mainPoi);

                LatLng hl = this.subLatLng;
                if (markListForAction != null) {

                    tryMainInfoList(mainPoi);
                    trySubPoi(hl);

                } else {

                    addPoiMaskToMap(mainPoi);
                    addParkAndEntranceSubPois(mainPoi.parking, mainPoi.exiting);

                    onSubPoiSelected(indexInfo.indexCurrentSubPoi, indexInfo.indexCurrentSubPoi);
                }

            }
            //无高亮点
            else {
                // Without a highlight, the main marker is drawn and its list label raised to
                // weight 100; if the point is not in the marker list, or there is no list, its
                // outline and sub-markers are drawn directly.
                addMainPoiMarker(singlePoiInfo);
                if (indexInfo != null) {
                    setLabelWeight(indexInfo.indexCurrentMainPoi, 100);
                }
                if (markListForAction != null) {
                    if (!tryMainInfoList(singlePoiInfo)) {
                        addPoiMaskToMap(singlePoiInfo);
                        addParkAndEntranceSubPois(singlePoiInfo.parking, singlePoiInfo.exiting);
                    }
                } else {
                    addPoiMaskToMap(singlePoiInfo);
                    addParkAndEntranceSubPois(singlePoiInfo.parking, singlePoiInfo.exiting);
                }


            }

        }catch (Exception e){
            e.printStackTrace();
        }



        // The panel state is applied before the camera move, which reads lastPanelState to choose
        // its offset.
        mSlideLayout.setPanelState(lastPanelState);
        changeHighPointerPos(mSlideLayout,lastPanelState);

        return rootView;
    }

    /**
     * Recomputes the map height and anchor, reapplies the last panel state, updates the routine
     * button and, when collapsed, pushes the header photo below the map.
     */
    private void checkSlideLayout()
    {
        try
        {
            mapviewHeight = getMapViewHeight();
            if (mSlideLayout != null)
            {
                float offset = calculateAnchorPoint();
                mSlideLayout.setAnchorPoint(offset);

                mSlideLayout.setPanelState(lastPanelState);

                if (roundRoutineButtonViewController != null)
                {
                    roundRoutineButtonViewController.setMapViewHeight(mapviewHeight);
                    roundRoutineButtonViewController.onPanelStateChanged(mSlideLayout, lastPanelState, lastPanelState, lastPanelState);
                }

                if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                {
                    if (mMaskImageView != null)
                    {
                        mMaskImageView.setTranslationY(mapviewHeight);
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends what 1 and arg1 2 to the geocoder thread with the current point's coordinates. Earlier
     * pending requests are removed first, so only the latest point gets geocoded.
     */
    private void searchReverseGeo()
    {
        if (workHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = 2;
            msg.obj = MapUtil.getLatLng(singlePoiInfo);
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Restores the cached list position once. The flag is cleared on both paths, so a later
     * restore message does nothing until the flag is set again.
     */
    private void onDetailStateRestore()
    {
        if (isWaitingRestoreListViewPos)
        {
            if (cachedFirstVisibleItem == 0 && cachedScrollY == 0)
            {
                isWaitingRestoreListViewPos = false;
                return;
            }
            listView.setSelectionFromTop(cachedFirstVisibleItem, cachedScrollY);
            isWaitingRestoreListViewPos = false;
        }
    }

    /**
     * Any existing footer is removed first, so calling this repeatedly still leaves one footer.
     * The adapter is set after the footer is added, the order older ListView versions require.
     */
    public void setFooter()
    {
        if (listView.getFooterViewsCount() > 0)
        {
            listView.removeFooterView(addedFooter);
        }

        AbsListView.LayoutParams paramFooter = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, detailLoadingInfoHeight);
        detailLoadingView.setLayoutParams(paramFooter);
        addedFooter = detailLoadingView;
        listView.addFooterView(addedFooter);

        if (listView.getAdapter() == null)
        {
            listView.setAdapter(adapter);
        }
    }

    private WaitingPageForList waitingPage;

    /**
     * Marks the detail as loading and shows the footer with whatever text it holds.
     */
    public void showLoading()
    {
        poiDetailState = PoiDetailState.STATE_LOADING;
        setFooter();
    }

    public void dismissWaitingPage()
    {
        if (listView != null && listView.getFooterViewsCount() > 0)
        {
            listView.removeFooterView(addedFooter);
        }
    }


    /**
     * Marks the detail as finished and removes the footer.
     */
    public void showFinish()
    {
        poiDetailState = PoiDetailState.STATE_FINISH;
        dismissWaitingPage();
    }

    /**
     * Changes only the footer text. If no footer is attached, nothing appears; showLoading
     * followed by showFailure leaves the footer showing the failure text.
     */
    public void showFailure()
    {
        poiDetailState = PoiDetailState.STATE_FAILURE;
        detailLoadingView.setText(detailFailureHint);
    }

    /**
     * Filled by putUrlParam; an empty key or value is ignored, and a repeated key overwrites the
     * earlier value.
     */
    private HashMap<Object, Object> paramMap = new HashMap<Object, Object>();


    public void putUrlParam(String paramK, String paramV)
    {
        if (!TextUtils.isEmpty(paramK) && !TextUtils.isEmpty(paramV))
        {
            paramMap.put(paramK, paramV);
        }
    }

    private StringRequest request;

    /**
     * 获取单个详情
     */
    private void requestDetail(String uid)
    {
        final String url_detail = UrlConfig.getDetailUrl(uid);
        // The detail URL is passed through UrlCount.getUserInfoURLCount with the poi_detail tag
        // before use.
        String detailUrl = UrlCount.getUserInfoURLCount(getActivity().getApplicationContext(), url_detail, "poi_detail", "");

        request = new StringRequest(StringRequest.Method.GET, detailUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (TextUtils.isEmpty(response))
                {
                    showFailure();
                    return;
                }

                Gson gson = new Gson();
                DetailResult detailResult = null;

                try
                {
                    detailResult = gson.fromJson(response, new TypeToken<DetailResult>()
                    {
                    }.getType());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    showFinish();
                    return;
                }

                if (detailResult != null && detailResult.poi != null)
                {
                    DefaultListBean.Poi poi = detailResult.poi;
                    SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poi);

                    singleDetailData.cachedNetData = new Gson().toJson(poi);

                    if (isVisible())
                    {
                        //同一个Poi时才更新ui
                        if (poi.pguid != null && poi.pguid.equals(singlePoiInfo.pid))
                        {
                            IOUtils.log(Tag, "is " + poi.pguid + "   " + poi.pguid + "  " + singlePoiInfo.pid);
                            // Coordinates are copied from the card's point as strings, so the
                            // refreshed detail keeps the card's location.
                            poi.x = String.valueOf(singlePoiInfo.x);
                            poi.y = String.valueOf(singlePoiInfo.y);
                            showFinish();
                            parseDetailData(poi);
                        }
                    }
                    else
                    {
                        poiDetailState = PoiDetailState.STATE_FINISH;
                    }
                }
                else
                {
                    showFailure();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                IOUtils.log(Tag, error.getMessage());
                showFailure();
            }
        });
        HttpManager.getInstance().addToRequestQueue(request);
    }
    //刷新列表

    public void parseDetailJson(String json)
    {
        DefaultListBean.Poi poi = null;
        Gson gson = new Gson();
        try
        {
            poi = gson.fromJson(json, new TypeToken<DefaultListBean.Poi>()
            {
            }.getType());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(poi == null) {
            showFailure();
            return;
        }

        if (poi.getCategory() == null)
        {
            poi.setCategory("");
        }

        if (mHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = ID_REFRESH_LIST;
            msg.obj = poi;
            mHandler.removeMessages(ID_REFRESH_LIST);
            // Even with a delay of 0 the refresh runs later on the handler's thread, never inside
            // this call.
            mHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Same queueing as parseDetailJson for a poi that is already parsed, such as a network result.
     */
    public void parseDetailData(DefaultListBean.Poi poi)
    {
        if (poi.getCategory() == null)
        {
            poi.setCategory("");
        }

        IOUtils.log(Tag, "parseDetailData");
        if (mHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = ID_REFRESH_LIST;
            msg.obj = poi;
            mHandler.removeMessages(ID_REFRESH_LIST);
            mHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * The housing name literal in cat_new_name is checked first and wins over any category.
     * Otherwise an empty category or any unknown value gives the catering source, spot gives the
     * scene source and cinema gives the cinema source.
     */
    public AbstractDetailSource getDetailSource(DefaultListBean.Poi poi)
    {
        if ("小区/楼盘/住宅区".equals(poi.cat_new_name))
        {
            return new HouseDetailSource();
        }

        String category = poi.getCategory();
        if (TextUtils.isEmpty(category))
        {
            return new CateringDetailSource();
        }
        else if (category.equals("spot"))
        {
            return new SceneDetailSource();
        }
        else if (category.equals("cinema"))
        {
            return new CinemaDetailSource();
        }
        else
        {
            //默认餐饮模式
            return new CateringDetailSource();
        }
    }


    /**
     * Works on a clone of the current point so that navigation targets never alter it. Each stat
     * event sits in its own empty catch, so a stat failure does not block the action, and LatLng
     * is built as (y, x), latitude first.
     */
    @Override
    public void onClick(View v)
    {

        try
        {
            SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) singlePoiInfo.clone();
            int id = v.getId();
            if (id == R.id.feedback)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "feedback_click");
                }
                catch (Exception e)
                {
                }
                // When MapUtil's device check returns true, the feedback page opens through a
                // system VIEW intent; otherwise it opens in BrowserFragment.
                if (MapUtil.isSpecialCoolPad())
                {
                    Intent uri = new Intent("android.intent.action.VIEW");
                    uri.setData(Uri.parse("https://map.example/placeAndOpinion.html"));
                    startActivity(uri);
                }
                else
                {
                    BrowserFragment.jump(this, getFragmentTag(), "https://map.example/placeAndOpinion.html", "上报新地点");
                }
            }
            else if (id == R.id.backlayout)
            {
                onBackClicked();
            }
            else if (id == R.id.cancellayout)
            {
                onBackClicked();
            }
            else if (id == R.id.daozhequ || id == R.id.title_daozhequ)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "goto_click");
                }
                catch (Exception e)
                {
                }
                RoutineResultFragment.jump(this, LocationManager.getInstance().getLatestLatLng(), new LatLng(poiInfo.y, poiInfo.x), NaviManager.DestType.typeNone, "", poiInfo.name);
            }
            else if (id == R.id.chazhoubian)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "zhoubian_click");
                }
                catch (Exception e)
                {
                }
                ZhoubianFragment.jump(this, getFragmentTag(), poiInfo);
            }
            else if (id == R.id.dianhua)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "phone_click");
                }
                catch (Exception e)
                {
                }
                //拨打电话
                MapUtil.callPhone(v.getContext(), poiInfo.telephone);
            }
            else if (id == R.id.quick_navigate)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "navi_click");
                }
                catch (Exception e)
                {
                }
                NavigationFragment.jump(this, LocationManager.getInstance().getLatestLatLng(), new LatLng(poiInfo.y, poiInfo.x), NaviManager.DestType.typeNone, "", poiInfo.name);
            }
            else if (id == R.id.iv_search_topbar_left)
            {
                onSettingClicked();
            }
            else if (id == R.id.search_topbar_right)
            {
                onRightClicked();
            }
            else if (id == R.id.search_topbar_input)
            {
                try
                {
                    QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "search_input");
                }
                catch (Exception e)
                {
                }
                SearchResultFragment.jump(this, getFragmentTag());
            }
            else if (id == R.id.detail_back)
            {
                onBackClicked();
            }
            else if (id == R.id.detail_photo_alpha)
            {
                // The album opens only when the point has a pid and the header image carries a
                // tag.
                if (poiInfo.pid != null && mMaskImageView.getTag() != null)
                {
                    boolean is_test_url = SettingManager.getInstance().getBoolean("DEBUG_IMAGE_DIZHI", false);
                    String h5url = imageH5Url + poiInfo.pid + "&src=klk";
                    if (is_test_url)
                    {
                        h5url = imageH5Url_test + poiInfo.pid + "&src=klk";
                    }
                    BrowserFragment.jump(this, getFragmentTag(), h5url, poiInfo.name);
                    try
                    {
                        QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "album_click");
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Volley calls getParams when it builds the body of a request that sends one, so POST
     * parameters come from getPostParam at that time.
     */
    public void sendRequest(int requestMethod, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        StringRequest stringRequest = new StringRequest(requestMethod, url, listener, errorListener)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return getPostParam();
            }
        };
        HttpManager.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The q and t values go in first, then the guid cookie entries and wid, so a later key with
     * the same name overwrites an earlier one.
     */
    public Map<String, String> getPostParam()
    {
        Map<String, String> map = new HashMap();
        getQTParam(map);
        getWidGuidParam(map);
        return map;

    }

    public void getWidGuidParam(Map<String, String> params)
    {
        HashMap<String, String> widguidMap = new HashMap<String, String>();
        widguidMap.putAll(CookieMgr.getGuidCookie(AppGlobal.getBaseApplication()));
        String wid = AppDevUtils.getVerifyId(AppGlobal.getBaseApplication());
        params.putAll(widguidMap);
        params.put("wid", wid);
    }

    /**
     * Reads the Q and T cookies, URL-decodes them as UTF-8 and stores them under lower-case keys;
     * empty values are skipped. UTF-8 is always available, so the catch only logs.
     */
    public void getQTParam(Map<String, String> params)
    {
        HashMap<String, String> qtmap = new HashMap<String, String>();
        qtmap.putAll(CookieMgr.getQTCookie(AppGlobal.getBaseApplication()));
        String q = qtmap.get("Q");
        String t = qtmap.get("T");
        try
        {
            if (!TextUtils.isEmpty(q))
            {
                params.put("q", URLDecoder.decode(q, "UTF-8"));
            }
            if (!TextUtils.isEmpty(t))
            {
                params.put("t", URLDecoder.decode(t, "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Undoes what onCreateView set up: it unregisters the search listener, stops the geocoder
     * thread and looper and clears every handler queue so that no refresh reaches a dead view. It
     * then records the camera rotation and zoom, removes all overlays, drops the image references
     * and recentres the camera offset.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        search.unregisterObserver(Search.SearchListener.class.getName(), this);

        if (mSlideLayout != null)
        {
            mSlideLayout.removePanelSlideListener(this);
        }

        if (isFirstComing)
        {
            isFirstComing = false;
        }

        isEnterFragment = false;

        // The main list label goes back to weight 0 so the marker list no longer shows it as
        // selected.
        if (indexInfo != null)
        {
            setLabelWeight(indexInfo.indexCurrentMainPoi, 0);
        }

        if (handlerThread != null)
        {
            handlerThread.quit();
        }
        if (workHandler != null)
        {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }

        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (geoUiHandler != null)
        {
            geoUiHandler.removeCallbacksAndMessages(null);
        }


        // Nulling the reference makes searchPoi and searchMapPoi fetch a new instance if they are
        // called later.
        if (search != null)
        {
            search = null;
        }

        cacheRotate = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().rotate;
        cacheZoomLevel = BaseMapManger.getInstance().getMapCtrl().getCameraPosition().zoom;

        removeMainPoiMarker();
        removeParkAndExits();
        removePoiMask();
        removeSubPoiMarker();
        removeAroundCenter();

        //释放bitmap占用的内存
        mAlphaImageView = null;
        mMaskImageView = null;

        BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);

        if (roundRoutineButtonViewController != null)
        {
            roundRoutineButtonViewController.setSlideUpViewHandler(null);
            roundRoutineButtonViewController = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ImmersionBar.clearFullScreen(getActivity());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        getActivity();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        return false;
    }

    @Override
    public void onBackKey()
    {
        onBackClicked();
    }

    /**
     * Forces the day theme, stops automatic map-state restore during tours and applies the normal
     * day style.
     */
    @Override
    public void onSetMap()
    {
        super.setupTheme("day");

        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap();
        mapView.setAutoRestoreMapStateWhenTour(false);
        mapView.pitchTo(90, 0);
        mapView.changeStyle("normal", "day");
    }

    /**
     * A page opened from detail_action always goes back directly. Otherwise a single-point page
     * that is not collapsed is collapsed first; apart from that step, each branch ends in
     * Host.goback.
     */
    private void onBackClicked()
    {
        String fromTag = getArgStr("fromTag");
        if ("detail_action".equals(fromTag))
        {
            Host.goback(this);
            return;
        }
        if (hasGo2Fragment != null)
        {
            if (lastPanelState != SlidingUpPanelLayout.PanelState.COLLAPSED && singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI)
            {
                mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }

            if ("SearchPoiFragment".equals(hasGo2Fragment))
            {
                // With more than three back-stack entries, the entry three from the top is
                // compared with this fragment's tag; for example, 5 entries check index 2.
                int count = getFragmentManager().getBackStackEntryCount();

                if (count > 3)
                {
                    String fromTag2 = getFragmentManager().getBackStackEntryAt(count - 3).getName();
                    if (Tag.equals(fromTag2))
                    {
                        Host.goback(this);
                        return;
                    }
                }
            }
            else
            {
                Host.goback(this);
                return;
            }
            Host.goback(this);
        }
        else
        {
            if (lastPanelState != SlidingUpPanelLayout.PanelState.COLLAPSED && singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI)
            {
                mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
            Host.goback(this);
        }
    }

    /**
     * Returns the first visible child's top offset, or -1 when the list has no children.
     */
    private int getScrollY()
    {
        View c = listView.getChildAt(0);
        if (c == null)
        {
            return -1;
        }
        return c.getTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (totalItemCount != 0 && !isWaitingRestoreListViewPos)
        {
            return;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * The title bar appears only when the offset reaches 0.99. The header photo's position and the
     * overlay photo's alpha follow photoY and photoAlpha. The image views are looked up again
     * because onDestroyView sets them to null.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset)
    {
        IOUtils.log(Tag, "onPanelSlide");
        if (slideOffset >= 0.99)
        {
            titleLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            titleLayout.setVisibility(View.GONE);
        }

        if (mMaskImageView == null)
        {
            mMaskImageView = (ImageView) mContainer.findViewById(R.id.detail_header_img);
        }

        if (mMaskImageView != null)
        {
            float ranY = photoY(slideOffset);
            mMaskImageView.setTranslationY(ranY);
        }

        if (mAlphaImageView == null)
        {
            mAlphaImageView = (ImageView) mContainer.findViewById(R.id.detail_photo_alpha);
            mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
        }

        if (mAlphaImageView != null)
        {
            float ran = photoAlpha(slideOffset);
            mAlphaImageView.setAlpha(ran);
        }

        if (roundRoutineButtonViewController != null)
        {
            roundRoutineButtonViewController.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
    {
        try {

            IOUtils.log(Tag, "onPanelStateChanged");

            // The single card is visible only in the collapsed state.
            panel.findViewById(R.id.single_item_container).setVisibility(
                    newState != SlidingUpPanelLayout.PanelState.COLLAPSED ? View.GONE : View.VISIBLE);

			/* 在没有返回结果的情况下再去请求 */
            if (newState != SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                // Detail is fetched only from INIT or FAILURE. Search and frequent-address points
                // use the cached network copy when there is one or when no pid exists; map POIs
                // with a pid show their cache or start a request.
                if (poiDetailState == PoiDetailState.STATE_INIT || poiDetailState == PoiDetailState.STATE_FAILURE)
                {
                    if (mCurrentPoiType == SinglePoi.TYPE_SEARCH || mCurrentPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS)
                    {
                        String key = MapUtil.getCachedKey(singlePoiInfo);
                        SingleDetailData detailData = detailDatas.get(key);

                        if (TextUtils.isEmpty(detailData.cachedNetData) && singlePoiInfo != null && !TextUtils.isEmpty(singlePoiInfo.pid))
                        {
                            //去请求详情
                            showLoading();
                            requestDetail(singlePoiInfo.pid);
                        }
                        else
                        {
                            poiDetailState = PoiDetailState.STATE_FINISH;
                            parseDetailJson(detailData.cachedNetData);
                        }
                    }
                    //有uid但是没有数据
                    else if (mCurrentPoiType == SinglePoi.TYPE_MAP_POI && !TextUtils.isEmpty(singlePoiInfo.pid))
                    {
                        String key = MapUtil.getCachedKey(singlePoiInfo);
                        SingleDetailData detailData = detailDatas.get(key);

                        if (detailData != null && !TextUtils.isEmpty(detailData.cachedNetData))
                        {
                            showLoading();
                            showFinish();
                            poiDetailState = PoiDetailState.STATE_FINISH;
                            parseDetailJson(detailData.cachedNetData);
                        }
                        else
                        {
                            //去请求详情
                            showLoading();
                            requestDetail(singlePoiInfo.pid);
                        }
                    }
                }
            }

            IOUtils.log(Tag, "onPanelStateChanged11");

            // The bar and button helpers run before lastPanelState is updated, so their
            // lastPanelState == newState checks compare against the previous settled state.
            changePhotoBackBar(panel, newState);

            changeTitleBar(panel, newState);

            changeButtons(panel, newState);

            changeHighPointerPos(panel, newState);

            // The overlay photo opens the album only while anchored; every other state removes its
            // click listener.
            if (newState == SlidingUpPanelLayout.PanelState.ANCHORED)
            {
                if (mAlphaImageView != null)
                {
                    mAlphaImageView.setOnClickListener(this);
                }
            }
            else
            {
                if (mAlphaImageView != null)
                {
                    mAlphaImageView.setOnClickListener(null);
                    mAlphaImageView.setClickable(false);
                }
            }

            if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED)
            {
                if (mAlphaImageView != null)
                {
                    mAlphaImageView.setAlpha(1.0f);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    if (mMaskImageView != null)
                    {
                        mMaskImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                if (mAlphaImageView != null)
                {
                    mAlphaImageView.setAlpha(0.0f);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    if (mMaskImageView != null)
                    {
                        mMaskImageView.setVisibility(View.GONE);
                    }
                }

                IOUtils.log(Tag, "newState == PanelState.COLLAPSED");
            }

            if (roundRoutineButtonViewController != null)
            {
                roundRoutineButtonViewController.onPanelStateChanged(panel, previousState, newState, lastPanelState);
            }

            if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.ANCHORED)
            {
                TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点");
            }

            // Only settled states are remembered; DRAGGING and any other state leave
            // lastPanelState unchanged.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED
                    || newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                    || newState == SlidingUpPanelLayout.PanelState.ANCHORED)
            {
                lastPanelState = newState;
            }

            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                // After collapsing, the list is scrolled back to the top on the main looper.
                DataMgrUtils.setMainLooper(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setSelection(0);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the footer once per view; the text size is applied in pixels because the resource was
     * read as a pixel size.
     */
    private void initDetailLoadingView()
    {
        detailLoadingView = new TextView(getActivity());
        detailLoadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailLoadingInfoTextSize);
        detailLoadingView.setTextColor(detailLoadingInfoTextColor);
        detailLoadingView.setBackgroundColor(detailLoadingInfoBgColor);
        detailLoadingView.setGravity(Gravity.CENTER);
        detailLoadingView.setText(detailLoadingHint);
    }

    /**
     * On collapse, the search top bar is inflated into the panel's parent the first time and only
     * made visible afterwards. While dragging, or when the new state equals the last settled one,
     * it is hidden; other transitions leave it as it is.
     */
    private void changeTitleBar(View panel, SlidingUpPanelLayout.PanelState newState)
    {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            LayoutInflater inflater = LayoutInflater.from(panel.getContext());
            ViewGroup parent = (ViewGroup) panel.getParent();

            View topBar = parent.findViewById(R.id.search_topbar_container);

            if (topBar == null)
            {
                getArgStr("fromTag");

                final int statusBarHeightPixels = AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) mAttachActivity.getResources().getDimension(R.dimen.top_bar_height_with_shadow));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    lp.topMargin = DisplayUtils.toPixel(0.0f);
                }
                else
                {
                    // The bar is pushed down by the status bar height on KitKat and later.
                    lp.topMargin = statusBarHeightPixels + DisplayUtils.toPixel(0.0f);
                }


                topBar = inflater.inflate(R.layout.search_topbar_simple_with_cut, parent, false);
                topBar.setClickable(true);
                topBar.setLayoutParams(lp);
                parent.addView(topBar);
                initCollapseTitleBar(topBar);


            }
            else
            {
                topBar.setVisibility(View.VISIBLE);
            }
        }
        else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING || lastPanelState == newState)
        {
            View topBar = ((ViewGroup) panel.getParent()).findViewById(R.id.search_topbar_container);

            if (topBar != null)
            {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same rule as changeTitleBar: the location, traffic and zoom buttons show on
     * collapse and hide while dragging or when the state repeats the last settled one.
     */
    private void changeButtons(View panel, SlidingUpPanelLayout.PanelState newState)
    {

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            locationController.show();
            trafficController.show();
            zoomController.show();

        }
        else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING || lastPanelState == newState)
        {

            locationController.hide();
            trafficController.hide();
            zoomController.hide();
        }

    }

    /**
     * Map POIs and frequent addresses return false at once. Otherwise, when the point has an AOI
     * bound, the map fits it with side padding of 20% of the screen width, top padding for the
     * bars and bottom padding for the card, all converted to dp, and true is returned.
     */
    public boolean boundAllPois() {
        if (mCurrentPoiType == SinglePoi.TYPE_MAP_POI || mCurrentPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS)
            return false;

        LatLngBounds bound = new PoiInfoHandler().getAoiBound(singlePoiInfo);
        if (bound != null) {
            int padding4Aoi = DisplayUtils.px2dip(0.2f * DisplayUtils.screenWidth());
            int topPadding = DisplayUtils.px2dip(topBarHeightInPixels + statusBarHeightPixels);
            final int dim_bottom_new = DisplayUtils.px2dip(singleItemTotalHeight + statusBarHeightPixels);


            BaseMapManger.getInstance().getMapCtrl().moveToBound(bound, padding4Aoi, padding4Aoi, topPadding, dim_bottom_new);
            return true;
        }

        return false;
    }

    /**
     * The highlighted sub-point wins over the main point. Collapsed: the camera is centred and
     * moved to the point, then zoomed to the given grade or, when the grade is -1, back to
     * cameraZoom at once. Otherwise the point is placed under the header: with a header of 600, a
     * status bar of 75 and a map height of 1875, yoffset is (300 + 75) / 1875 = 0.2, and the zoom
     * goes to 15.
     */
    private void changeHighPointerPos(View panel, SlidingUpPanelLayout.PanelState newState)
    {
        LatLng hl = this.subLatLng != null ? this.subLatLng : highLightPoint;
        if (hl == null)
        {
            return;
        }

        getArgStr("fromTag");

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
            BaseMapManger.getInstance().getMapCtrl().moveTo(hl.longitude, hl.latitude, 300);

            if (singleAndDetailInfo != null && singleAndDetailInfo.grade != -1) {
                /**
                 * 跳转过来的使用,老的的缩放等级
                 */
                BaseMapManger.getInstance().getMapCtrl().scaleTo(singleAndDetailInfo.grade, 300);

            } else{
                BaseMapManger.getInstance().getMapCtrl().scaleTo(cameraZoom, 0);
            }

        }
        else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING || lastPanelState == newState)
        {
            // detailHeaderHeight / 2 is integer division, and the result is then divided as a
            // float.
            float yoffset = (float) (detailHeaderHeight / 2 + statusBarHeightPixels) / mapviewHeight;

            BaseMapManger.getInstance().getMapCtrl().setCameraOffset(0.5f, yoffset, 0);
            BaseMapManger.getInstance().getMapCtrl().moveTo(hl.longitude, hl.latitude, 300);
            BaseMapManger.getInstance().getMapCtrl().scaleTo(15.0f, 300);

        }
    }

    /**
     * Wires the right button and the search input to onClick and uses the info's hint, or the
     * default search hint when the hint is empty.
     */
    private void initCollapseTitleBar(View topBar)
    {
        try
        {
            SingleAndDetailInfo singleAndDetailInfo = getSingleAndDetailInfo();
            if (singleAndDetailInfo == null)
            {
                LogUtils.d("singleAndDetailInfo is null");
                return;
            }

            // 右上“结束”
            View topbar_right = topBar.findViewById(R.id.search_topbar_right);
            if (topbar_right != null)
            {
                topbar_right.setOnClickListener(this);
            }

            // 左边“文字”搜索
            TextView topbar_input = (TextView) topBar.findViewById(R.id.search_topbar_input);
            if (topbar_input != null)
            {
                topbar_input.setOnClickListener(this);

                if (TextUtils.isEmpty(getSingleAndDetailInfo().hint))
                {
                    topbar_input.setHint(defaultTitleHint);
                }
                else
                {
                    topbar_input.setHint(getSingleAndDetailInfo().hint);
                }

            }
            // 左侧图标
            ImageView iv_search_topbar_left = (ImageView) topBar.findViewById(R.id.iv_search_topbar_left);
            if (iv_search_topbar_left != null)
            {
                iv_search_topbar_left.setBackground(getResources().getDrawable(R.drawable.icon_search_topbar));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The back button goes straight back through Host, without the collapse step in onBackClicked.
     */
    private void initCollapseCommonBar(View topBar)
    {
        try
        {
            SingleAndDetailInfo singleAndDetailInfo = getSingleAndDetailInfo();
            if (singleAndDetailInfo == null)
            {
                LogUtils.d("singleAndDetailInfo is null");
                return;
            }

            View back = topBar.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Host.goback(ClickAndDetailFragment.this);
                }
            });

            final TextView title_common = (TextView) topBar.findViewById(R.id.tv_title);

            getArgStr("fromTag");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sizes an avatar to 33 dp square with a 7 dp top margin and a 2 dp left margin.
     */
    private void setAvatarParams(ImageView imgAvatar){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(33), DisplayUtils.dp2px(33));
        lp.topMargin = DisplayUtils.dp2px(7);
        lp.leftMargin = DisplayUtils.dp2px(2);
        imgAvatar.setLayoutParams(lp);
    }

    /**
     * The back button goes through onClick to onBackClicked; SmallBang is attached only once.
     */
    private void initPhotoBackBar(View backBar)
    {
        View back = backBar.findViewById(R.id.detail_back);
        if (back != null)
        {
            back.setOnClickListener(this);
        }
        if (mSmallBang == null)
        {
            mSmallBang = SmallBang.attach2Window(getActivity());
        }
    }

    /**
     * Removes the around-centre marker before going home so that it does not stay on the shared
     * map.
     */
    private void onRightClicked()
    {
        if (aroundCenterMarker != null)
        {
            aroundCenterMarker.remove();
            aroundCenterMarker = null;
        }
        Host.home(this, null);
    }


    private void onSettingClicked()
    {

    }

    public SingleAndDetailInfo getSingleAndDetailInfo()
    {
        return singleAndDetailInfo;
    }

    /**
     * Must be called before onCreateView, because checkData reads this value.
     */
    public void setSingleAndDetailInfo(SingleAndDetailInfo singleAndDetailInfo)
    {

        IOUtils.log(Tag, "setSingleAndDetailInfo");
        this.singleAndDetailInfo = singleAndDetailInfo;

    }

    /**
     * Connects the touch bridge view to the shared map view and map controller so that touches on
     * the bridge reach the map.
     */
    private void initMapTouchDelegate(View parentView)
    {
        TouchBridgeForMapView touchBridgeForMapview = (TouchBridgeForMapView)parentView.findViewById(R.id.touchBridgeForMapView1);
        touchBridgeForMapview.setMapView(BaseMapManger.getInstance().getMapView());
        touchBridgeForMapview.setMapCtrl(BaseMapManger.getInstance().getMapCtrl());
    }

    /**
     * The SearchListener callbacks have empty bodies; results are handled by onSearchPoiResult and
     * onSearchMapPoiResult, which these callbacks do not call.
     */
    @Override
    public void onSearchResult(SearchResult result)
    {
    }

    @Override
    public void onSearchPoi(SearchResult result)
    {
    }

    @Override
    public void onSearchNearby(SearchResult result)
    {

    }

    @Override
    public void onSearchBus(SearchResult result)
    {

    }

    @Override
    public void onSearchSuggestion(SearchResult result)
    {
    }

    @Override
    public void onSearchMapPoi(SearchResult result)
    {
    }

    @Override
    public void onSearchMapDti(SearchResult result)
    {

    }

    /**
     * Builds the parking card from the full info rather than from the point alone. It uses the
     * three-button layout unless the point carries the my-position name, then measures the card to
     * set the collapsed panel height and the anchor.
     */
    private void changeSingleParkCard(RelativeLayout container,SingleAndDetailInfo singleAndDetailInfo) {
        //单点卡片
        SearchResult.PoiInfo poiInfo = singleAndDetailInfo.poiInfo;
        if (poiInfo != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ListItemTypeInfo typeInfo1 = ListItemTypeInfo.getTypeInfo(singleAndDetailInfo);

            View singleItem = inflater.inflate(typeInfo1.getLayoutId(), null);
            PoiInfoBaseViewHolder singleItemViewHolder = typeInfo1.getViewHolder();
            singleItemViewHolder.isSingleItem = true;
            singleItemViewHolder.bindView(singleItem);
            singleItemViewHolder.bindData(singleAndDetailInfo,
                    aroundCenterMarker != null ? aroundCenterMarker.getPosition() : LocationManager.getInstance().getLatestLatLng(), -1,
                    null, null,new PoiInfoBaseViewHolder.OnBuslineClickListener() {
                        @Override
                        public void onBuslineClick(String tag, List<PoiInfoBaseViewHolder.BuslineParam> list) {
                            // A non-null list is expected to hold at least one entry. A null
                            // second line is serialized by Gson as the text null.
                            if (list != null)
                            {
                                mFirstBusline = list.get(0);
                                if (list.size() > 1)
                                {
                                    mSecondBusline = list.get(1);
                                }
                                else {
                                    mSecondBusline = null;
                                }
                                Gson gson = new Gson();
                                String firstBusline = gson.toJson(mFirstBusline);
                                String secondBusline = gson.toJson(mSecondBusline);

                                BusLineDetailFragment.jump(ClickAndDetailFragment.this, firstBusline, secondBusline);
                            }
                        }
                    });

            singleItem.setTag(singleItemViewHolder);
            singleItem.setId(R.id.single_item_content);
            RelativeLayout rootItem = (RelativeLayout) singleItem;
            View topButtsView;
            if ("我的位置".equals(poiInfo.name)) {
                topButtsView = LayoutInflater.from(singleItem.getContext()).inflate(R.layout.list_self_item_buttons, rootItem, false);
            } else {
                FavoritesItem.QParkPlace result = singleAndDetailInfo.result;
                topButtsView = LayoutInflater.from(singleItem.getContext()).inflate(R.layout.list_single_item_buttons3, rootItem, false);
            }
            rootItem.addView(topButtsView);


            // A 1-pixel grey divider inset by 10 dp is placed below the bottom row.
            View buttonDividerView = new View(singleItem.getContext());
            buttonDividerView.setBackgroundColor(0xffe5e5e5);
            RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
            dividerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
            dividerLayoutParams.leftMargin = DisplayUtils.toPixel(10.0f);
            dividerLayoutParams.rightMargin = DisplayUtils.toPixel(10.0f);
            rootItem.addView(buttonDividerView, dividerLayoutParams);

            View daozheqi = topButtsView.findViewById(R.id.daozhequ);
            if (daozheqi != null)
            {
                daozheqi.setOnClickListener(ClickAndDetailFragment.this);
            }
            View chazhoubian = topButtsView.findViewById(R.id.chazhoubian);
            if (chazhoubian != null)
            {
                chazhoubian.setOnClickListener(ClickAndDetailFragment.this);
            }
            View quick_navigate = topButtsView.findViewById(R.id.quick_navigate);
            if (quick_navigate != null)
            {
                quick_navigate.setOnClickListener(ClickAndDetailFragment.this);
            }
            View modifyParking = topButtsView.findViewById(R.id.modify_parking);
            if (modifyParking != null)
            {
                modifyParking.setOnClickListener(ClickAndDetailFragment.this);
            }
            View dianhua = topButtsView.findViewById(R.id.dianhua);
            if (dianhua != null)
            {
                dianhua.setOnClickListener(ClickAndDetailFragment.this);
            }
            View feedBack = topButtsView.findViewById(R.id.feedback);
            if (feedBack != null)
            {
                feedBack.setOnClickListener(ClickAndDetailFragment.this);
            }


            // Replacing all children keeps exactly one card in the container.
            container.removeAllViews();
            container.addView(singleItem);

            PoiInfoHandler handler = new PoiInfoHandler();
            this.singleItemTotalHeight = handler.getSingleItemMeasureHeight(singleItem);
            mSlideLayout.setPanelHeight(singleItemTotalHeight);

            float offset = calculateAnchorPoint();
            mSlideLayout.setAnchorPoint(offset);

            if (roundRoutineButtonViewController != null)
            {
                roundRoutineButtonViewController.setSinglePoiItemHeight(singleItemTotalHeight);
                // The routine button always gets the new card height, but it is refreshed for the
                // new point only while collapsed.
                if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                {
                    roundRoutineButtonViewController.refreshOnNewPoi(poiInfo);
                }
            }

        }

    }

    /**
     * Like the parking card, but the button row depends on the point: the self layout for the
     * my-position name, the plain layout when there is no telephone, and the layout that includes
     * calling otherwise.
     */
    private void changeSinglePoiCard(RelativeLayout container, SearchResult.PoiInfo poiInfo)
    {


        //单点卡片
        if (poiInfo != null)
        {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ListItemTypeInfo typeInfo = ListItemTypeInfo.getTypeInfo(poiInfo);

            View singleItem = inflater.inflate(typeInfo.getLayoutId(), null);
            PoiInfoBaseViewHolder singleItemViewHolder = typeInfo.getViewHolder();
            singleItemViewHolder.isSingleItem = true;
            singleItemViewHolder.bindView(singleItem);
            singleItemViewHolder.bindData(poiInfo,
                    aroundCenterMarker != null ? aroundCenterMarker.getPosition() : LocationManager.getInstance().getLatestLatLng(), -1,
                    null, null,new PoiInfoBaseViewHolder.OnBuslineClickListener() {
                        @Override
                        public void onBuslineClick(String tag, List<PoiInfoBaseViewHolder.BuslineParam> list) {
                            if (list != null)
                            {
                                mFirstBusline = list.get(0);
                                if (list.size() > 1)
                                {
                                    mSecondBusline = list.get(1);
                                }
                                else {
                                    mSecondBusline = null;
                                }
                                Gson gson = new Gson();
                                String firstBusline = gson.toJson(mFirstBusline);
                                String secondBusline = gson.toJson(mSecondBusline);
                                BusLineDetailFragment.jump(ClickAndDetailFragment.this, firstBusline, secondBusline);
                            }
                        }
                    });

            singleItem.setTag(singleItemViewHolder);
            singleItem.setId(R.id.single_item_content);
            RelativeLayout rootItem = (RelativeLayout) singleItem;
            View topButtsView;
            if ("我的位置".equals(poiInfo.name)) {
                topButtsView = LayoutInflater.from(singleItem.getContext()).inflate(R.layout.list_self_item_buttons, rootItem, false);
            } else if (TextUtils.isEmpty(poiInfo.telephone)) {
                topButtsView = LayoutInflater.from(singleItem.getContext()).inflate(R.layout.list_single_item_buttons, rootItem, false);
            } else {
                topButtsView = LayoutInflater.from(singleItem.getContext()).inflate(R.layout.list_single_item_buttons1, rootItem, false);
            }
            rootItem.addView(topButtsView);


            View buttonDividerView = new View(singleItem.getContext());
            buttonDividerView.setBackgroundColor(0xffe5e5e5);
            RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
            dividerLayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
            dividerLayoutParams.leftMargin = DisplayUtils.toPixel(10.0f);
            dividerLayoutParams.rightMargin = DisplayUtils.toPixel(10.0f);
            rootItem.addView(buttonDividerView, dividerLayoutParams);
            View daozheqi = topButtsView.findViewById(R.id.daozhequ);
            if (daozheqi != null)
            {
                daozheqi.setOnClickListener(ClickAndDetailFragment.this);
            }
            View chazhoubian = topButtsView.findViewById(R.id.chazhoubian);
            if (chazhoubian != null)
            {
                chazhoubian.setOnClickListener(ClickAndDetailFragment.this);
            }
            View quick_navigate = topButtsView.findViewById(R.id.quick_navigate);
            if (quick_navigate != null)
            {
                quick_navigate.setOnClickListener(ClickAndDetailFragment.this);
            }
            View dianhua = topButtsView.findViewById(R.id.dianhua);
            if (dianhua != null)
            {
                dianhua.setOnClickListener(ClickAndDetailFragment.this);
            }
            View feedBack = topButtsView.findViewById(R.id.feedback);
            if (feedBack != null)
            {
                feedBack.setOnClickListener(ClickAndDetailFragment.this);
            }


            container.removeAllViews();
            container.addView(singleItem);

            PoiInfoHandler handler = new PoiInfoHandler();
            // The measured height becomes the collapsed panel height, and the anchor is recomputed
            // because getSlideViewFullHeight subtracts it.
            this.singleItemTotalHeight = handler.getSingleItemMeasureHeight(singleItem);
            mSlideLayout.setPanelHeight(singleItemTotalHeight);

            float offset = calculateAnchorPoint();
            mSlideLayout.setAnchorPoint(offset);

            if (roundRoutineButtonViewController != null)
            {
                roundRoutineButtonViewController.setSinglePoiItemHeight(singleItemTotalHeight);
                if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                {
                    roundRoutineButtonViewController.refreshOnNewPoi(poiInfo);
                }
            }

        }
    }


    /**
     * Same one-shot restore as onDetailStateRestore, run inline instead of through the handler.
     */
    private void restoreScrollState()
    {
        if (isWaitingRestoreListViewPos)
        {
            if (cachedFirstVisibleItem == 0 && cachedScrollY == 0)
            {
                isWaitingRestoreListViewPos = false;
                return;
            }
            listView.setSelectionFromTop(cachedFirstVisibleItem, cachedScrollY);
            isWaitingRestoreListViewPos = false;
        }
    }

    /**
     * Prefixes the alias to a clone of the point, leaving the original unchanged. With alias Home
     * and name Cafe the result is Home(Cafe); with an empty name it is just Home; an empty alias
     * returns the same object.
     */
    SearchResult.PoiInfo parsePoiInfo(SearchResult.PoiInfo poiInfo, String type)
    {
        if (!TextUtils.isEmpty(type))
        {
            SearchResult.PoiInfo resultInfo = (SearchResult.PoiInfo) poiInfo.clone();

            if (TextUtils.isEmpty(poiInfo.name))
            {
                resultInfo.name = type;
            }
            else
            {
                resultInfo.name = String.format("%s(%s)", type, poiInfo.name);
            }
            return resultInfo;
        }
        return poiInfo;
    }

    /**
     * Selects the first marker whose pguid equals the point's pid and returns true; without a
     * list, a point or a match it returns false.
     */
    private boolean tryMainInfoList(SearchResult.PoiInfo poiInfo)
    {
        if (markListForAction != null && poiInfo != null)
        {
            for (int i = 0; i < markListForAction.size(); i++)
            {
                MarkerInfo markerInfo = markListForAction.get(i);
                if (markerInfo.pguid != null && markerInfo.pguid.equals(poiInfo.pid))
                {
                    // 有结果,先选主点
                    onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi, i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Positions are compared for exact equality. A match selects that sub-point only if it is not
     * already selected, but true is returned either way.
     */
    private boolean trySubPoi(Marker marker)
    {
        if (parkAndExits != null)
        {
            for (int i = 0; i < parkAndExits.size(); i++)
            {
                Marker marker1 = parkAndExits.get(i);
                if (marker1.getPosLat() == marker.getPosLat() && marker1.getPosLng() == marker.getPosLng())
                {
                    if (i != indexInfo.indexCurrentSubPoi)
                    {
                        onSubPoiSelected(indexInfo.indexCurrentSubPoi, i);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same exact-match search as the Marker version, using a LatLng.
     */
    private boolean trySubPoi(LatLng hl)
    {
        if (parkAndExits != null)
        {
            for (int i = 0; i < parkAndExits.size(); i++)
            {
                Marker marker1 = parkAndExits.get(i);
                if (marker1.getPosLat() == hl.latitude && marker1.getPosLng() == hl.longitude)
                {
                    if (i != indexInfo.indexCurrentSubPoi)
                    {
                        onSubPoiSelected(indexInfo.indexCurrentSubPoi, i);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    private void setLabelWeight(int indexFirst, int weight)
    {
        // Only indices from 0 to size - 1 are updated; the -1 "none" value is
        // skipped. Weight 100 marks the selected label and 0 resets it.
        if (getSingleAndDetailInfo().markerInfos != null && indexFirst < getSingleAndDetailInfo().markerInfos.size() && indexFirst >= 0)
        {
            MarkerInfo lastMainPoi = getSingleAndDetailInfo().markerInfos.get(indexFirst);
            lastMainPoi.marker.setLabelWeight(weight);
            // The marker is submitted again so that the map picks up the new weight.
            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(lastMainPoi.marker);
        }
    }

    /**
     * Clears all overlays, moves the weight-100 label from the old index to the new one and resets
     * the sub index to -1. It then shows poiListInfos at the new index with its outline,
     * sub-markers, card and detail; the header photo is cleared only when the index changes.
     */
    private void onMainPoiSelectChanged(int lastMain, int nowMain)
    {
        removeMainPoiMarker();
        removeParkAndExits();
        removePoiMask();
        removeSubPoiMarker();

        setLabelWeight(lastMain, 0);
        setLabelWeight(nowMain, 100);
        indexInfo.indexCurrentMainPoi = nowMain;
        indexInfo.indexCurrentSubPoi = -1;
        subLatLng = null;
        SearchResult.PoiInfo poiInfo = poiListInfos.get(nowMain);
        singlePoiInfo = poiInfo;
        addPoiMaskToMap(poiInfo);
        this.addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);
        changeSinglePoiCard(singleItemContainer, poiInfo);
        addMainPoiMarker(poiInfo);

        try
        {
            SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);

            if (!TextUtils.isEmpty(singleDetailData.cachedNetData))
            {
                //有网络缓存 优先显示缓存
                parseDetailJson(singleDetailData.cachedNetData);
            }
            else
            {
                //无缓存 显示本地默认数据
                parseDetailJson(singleDetailData.defaultData);
                // Showing default data resets the state to INIT so that the next expansion
                // requests network detail.
                poiDetailState = PoiDetailState.STATE_INIT;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (lastMain != nowMain)
        {
            if (mMaskImageView != null)
            {
                mMaskImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (mAlphaImageView == null)
        {
            mAlphaImageView = (ImageView) mContainer.findViewById(R.id.detail_photo_alpha);
            mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
        }

        if (mAlphaImageView != null)
        {
            mAlphaImageView.setAlpha(0f);
        }

        mainPoi = poiInfo;
    }

    /**
     * Selects a point that is not in the marker list: overlays and the old label weight are
     * cleared, both indexes become -1 and only the main marker is drawn for singlePoiInfo.
     */
    private void onMainPoiSelectChanged(LatLng lat)
    {
        removeMainPoiMarker();
        removeParkAndExits();
        removePoiMask();
        removeSubPoiMarker();

        if (indexInfo != null)
        {
            setLabelWeight(indexInfo.indexCurrentMainPoi, 0);
        }

        indexInfo.indexCurrentMainPoi = -1;
        indexInfo.indexCurrentSubPoi = -1;
        subLatLng = null;
        SearchResult.PoiInfo poiInfo = singlePoiInfo;
        addMainPoiMarker(poiInfo);

        if (mMaskImageView != null)
        {
            mMaskImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (mAlphaImageView == null)
        {
            mAlphaImageView = (ImageView) mContainer.findViewById(R.id.detail_photo_alpha);
        }

        if (mAlphaImageView != null)
        {
            mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
            mAlphaImageView.setAlpha(0f);
        }

        mainPoi = poiInfo;
    }

    private void removeMainPoiMarker()
    {
        if (mainPoiMaker != null)
        {
            mainPoiMaker.remove();
            mainPoiMaker = null;
        }
    }

    /**
     * highLightPoint is set before the type checks so that the camera can follow my-position
     * points, which get no marker. Long clicks get an untitled highlight, the parking alias gets
     * the parking marker, and every other point gets a titled highlight.
     */
    private void addMainPoiMarker(SearchResult.PoiInfo poiInfo)
    {

        try
        {
            highLightPoint = MapUtil.getLatLng(poiInfo);

            if (highLightPoint == null)
            {
                return;
            }

            //特殊处理我的位置
            if (mCurrentPoiType == SinglePoi.TYPE_MY_POSITION)
            {
                return;
            }

            if (mCurrentPoiType == SinglePoi.TYPE_LONG_CLICK)
            {
                mainPoiMaker = MapUtil.getHighLightMarker(getContext(), highLightPoint, poiInfo.merger_icon_hover, "");
            }
            else
            {
                if(TextUtils.equals(singleAndDetailInfo.poiAlias,"停车地点")){
                    mainPoiMaker = MapUtil.getParkingMarker(getContext(), highLightPoint, "");
                }else {
                    mainPoiMaker = MapUtil.getHighLightMarker(getContext(), highLightPoint, poiInfo.merger_icon_hover, poiInfo.name);
                }
            }
            // The location mode is set to NORMAL with a duration of 800 before the marker is
            // added.
            BaseMapManger.getInstance().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 800);
            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(mainPoiMaker);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On a miss, this builds the default detail from singleAndDetailInfo after pointing it at this
     * point, so a miss also changes singleAndDetailInfo.poiInfo. It returns null if anything
     * throws; each caller runs inside a try block.
     */
    private SingleDetailData getAndCachedDetailDataIfNeed(SearchResult.PoiInfo poiInfo)
    {
        try
        {
            String key = MapUtil.getCachedKey(poiInfo);

            SingleDetailData singleDetailData = detailDatas.get(key);
            if (singleDetailData == null)
            {
                singleDetailData = new SingleDetailData();
                Gson gson = new Gson();

                singleAndDetailInfo.poiInfo = poiInfo;
                DefaultListBean.Poi poi = MapUtil.buildDefaultPoi(singleAndDetailInfo);
                singleDetailData.defaultData = gson.toJson(poi);

                detailDatas.put(key, singleDetailData);
            }
            return singleDetailData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed from a detail poi; on a miss the poi itself becomes the default data. requestDetail
     * and the refresh handler use this overload.
     */
    private SingleDetailData getAndCachedDetailDataIfNeed(DefaultListBean.Poi poiInfo)
    {
        String key = MapUtil.getCachedKey(poiInfo);

        SingleDetailData singleDetailData = detailDatas.get(key);
        if (singleDetailData == null)
        {
            singleDetailData = new SingleDetailData();
            Gson gson = new Gson();

            singleDetailData.defaultData = gson.toJson(poiInfo);
            detailDatas.put(key, singleDetailData);
        }
        return singleDetailData;
    }

    /**
     * The first 10 results become circle markers and the rest madian markers, all appended to
     * markListForAction. When folded, markers at or past searchfold are hidden and only visible
     * circles get an AOI outline; with 15 results and a fold of 5, indexes 0 to 4 show with
     * outlines, 5 to 9 are hidden circles and 10 to 14 are hidden madian markers.
     */
    private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiInfos)
    {
        if (poiInfos == null || poiInfos.size() == 0)
        {
            return;
        }

        ArrayList<SearchResult.PoiInfo> markPoiList = poiInfos.getMarkData();
        if (markListForAction == null)
        {
            markListForAction = new ArrayList<>(markPoiList.size());
        }
        MarkerInfo markerInfo;
        for (int i = 0; i < markPoiList.size(); i++)
        {
            markerInfo = new MarkerInfo();

            // 前10个为普通标注, 其余为麻点
            markerInfo.type = (i < 10) ? MarkerInfo.TYPE_CIRCLE : MarkerInfo.TYPE_MADIAN;
            markListForAction.add(markerInfo);
        }

        SearchResult.PoiInfo poiInfo;
        for (int i = 0; i < markPoiList.size(); i++)
        {
            markerInfo = markListForAction.get(i);
            poiInfo = markPoiList.get(i);

            Marker marker = null;

            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE)
            {
                marker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(poiInfo));
            }
            else if (markerInfo.type == MarkerInfo.TYPE_MADIAN)
            {
                marker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(poiInfo));
            }

            if (markerInfo.type == MarkerInfo.TYPE_CIRCLE)
            {
                marker.setLabelMode(2);
                marker.setTitle(poiInfo.name);
            }

            if (singleAndDetailInfo.isFold)
            {
                if (i >= singleAndDetailInfo.searchfold)
                {
                    marker.setVisible(false);
                }
                else
                {
                    if (markerInfo.type == MarkerInfo.TYPE_CIRCLE)
                    {
                        marker.setLabelMode(2);
                        marker.setTitle(poiInfo.name);

                        markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
                        markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
                    }
                }
            }
            else
            {
                if (markerInfo.type == MarkerInfo.TYPE_CIRCLE)
                {
                    marker.setLabelMode(2);
                    marker.setTitle(poiInfo.name);

                    markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
                    markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
                }
            }

            // Each marker's overlay id and pguid are stored so the entry can later be matched by
            // tryMainInfoList.
            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(marker);

            markerInfo.marker = marker;
            markerInfo.pguid = poiInfo.pid;
            markerInfo.overLayId = marker.getOverlayID();
        }
    }

    /**
     * parksAndExitList is replaced on each call and holds parks first, then entrances; markers are
     * appended to parkAndExits in the same order, so index i in both refers to one sub-point. With
     * 2 parks and 1 entrance, indexes 0 and 1 are parks and 2 is the entrance; markers are added
     * only when the map controller is not null.
     */
    public void addParkAndEntranceSubPois(List<SearchResult.SubPoi> park, List<SearchResult.SubPoi> entrance)
    {
        MapCtrl mapControl = BaseMapManger.getInstance().getMapCtrl();
        parksAndExitList = new ArrayList();
        if (park != null && park.size() > 0)
        {
            Marker provePark;
            for (SearchResult.SubPoi subPoi : park)
            {
                provePark = MapUtil.getSubPoiPark(getActivity(), MapUtil.getLatLng(subPoi));

                if (mapControl != null)
                {
                    if (parkAndExits == null)
                    {
                        parkAndExits = new ArrayList<>();
                    }

                    parkAndExits.add(provePark);

                    mapControl.addOrUpdateOverlay(provePark);
                }
            }

            parksAndExitList.addAll(park);
        }

        if (entrance != null && entrance.size() > 0)
        {
            Marker entrancePark;
            for (SearchResult.SubPoi subPoi : entrance)
            {
                entrancePark = MapUtil.getSubPoiEntrance(getActivity(), MapUtil.getLatLng(subPoi));

                if (mapControl != null)
                {
                    if (parkAndExits == null)
                    {
                        parkAndExits = new ArrayList<>();
                    }

                    parkAndExits.add(entrancePark);

                    mapControl.addOrUpdateOverlay(entrancePark);
                }
            }

            parksAndExitList.addAll(entrance);
        }
    }

    private void removeParkAndExits()
    {
        if (parkAndExits != null)
        {
            for (Marker marker : parkAndExits)
            {
                marker.remove();
            }

            parkAndExits.clear();
            parkAndExits = null;
        }
    }

    /**
     * Highlights the sub-point at nowIndex, derives its card point from mainPoi, and shows its
     * cached or default detail; nowIndex must be valid in both parkAndExits and parksAndExitList.
     */
    private void onSubPoiSelected(int lastIndex, int nowIndex)
    {
        this.indexInfo.indexCurrentSubPoi = nowIndex;

        removeSubPoiMarker();
        subLatLng = parkAndExits.get(nowIndex).getPosition();
        subPoiHighlight = MapUtil.getSubPoiHightLight(getActivity(), subLatLng);

        BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(subPoiHighlight);

        SearchResult.SubPoi subPoi = (SearchResult.SubPoi) parksAndExitList.get(nowIndex);

        SearchResult.PoiInfo poiInfo = MapUtil.getSubPoiInfo(mainPoi, subPoi);

        singlePoiInfo = poiInfo;

        changeSinglePoiCard(singleItemContainer, poiInfo);

        try
        {
            SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);

            if (!TextUtils.isEmpty(singleDetailData.cachedNetData))
            {
                //有网络缓存 优先显示缓存
                parseDetailJson(singleDetailData.cachedNetData);
            }
            else
            {
                //无缓存 显示本地默认数据
                parseDetailJson(singleDetailData.defaultData);
                poiDetailState = PoiDetailState.STATE_INIT;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mMaskImageView != null)
        {
            mMaskImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


    }

    /**
     * subLatLng is cleared only when a highlight existed.
     */
    private void removeSubPoiMarker()
    {
        if (subPoiHighlight != null)
        {
            subPoiHighlight.remove();
            subPoiHighlight = null;
            subLatLng = null;
        }
    }

    /**
     * Draws the selected point's outline and keeps it in the polyline field so that removePoiMask
     * can take it off; a point without shape points draws nothing.
     */
    void addPoiMaskToMap(SearchResult.PoiInfo poiInfo)
    {
        if (poiInfo == null || poiInfo.shape == null || poiInfo.shape.length <= 0)
        {
            return;
        }
        polyline = new Polyline();
        polyline.setColor(0xff197ffe);
        polyline.setWidth(2);
        polyline.setPoints(poiInfo.shape);
        BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(polyline);
    }

    void removePoiMask()
    {
        if (polyline != null)
        {
            BaseMapManger.getInstance().getMapCtrl().removeOverlay(polyline);
            polyline = null;
        }
    }

    private void initAroundCenter()
    {
        if (singleAndDetailInfo == null)
        {
            return;
        }

        try
        {
            SearchType searchType = singleAndDetailInfo.searchType;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * An empty result with status 1005 changes nothing. Status 1 or 3 fills an empty address from
     * the neighbourhood pattern with code 2, and any other status clears the placeholder address;
     * both then finish the detail and redraw the card and camera. A non-empty result shows its
     * first entry.
     */
    public void onSearchPoiResult(SearchResult result)
    {
        IOUtils.log(Tag, "onSearchPoiResult");
        if (MapUtil.isListEmpty(result.getList()))
        {
            int status = result.getStatus();

            if (status == 1005)
            {
                return;
            }
            else if (status == 1 || status == 3)
            {
                //fuzzy request , response error

                {
                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.code = 2;
                    if (TextUtils.isEmpty(singlePoiInfo.address))
                    {
                        singlePoiInfo.address = displayneibour(addressInfo, 3);
                    }

                    poiDetailState = PoiDetailState.STATE_FINISH;
                    showLoading();
                    showFinish();
                }
            }
            else
            {
                if (TextUtils.equals(strFetchData, singlePoiInfo.address))
                {
                    singlePoiInfo.address = null;
                }

                poiDetailState = PoiDetailState.STATE_FINISH;

                showLoading();
                showFinish();
            }
            changeSinglePoiCard(singleItemContainer, singlePoiInfo);
            changeHighPointerPos(mSlideLayout, lastPanelState);
            return;
        }

        SearchResult.PoiInfo poiInfo = result.getList().get(0);


        onSetSearchPoiInfo(poiInfo);

    }

    /**
     * Replaces the current point with a search result: an expanded panel drops to anchored, the
     * point is selected as a standalone main point, and its card, outline and sub-markers are
     * drawn before the camera follows.
     */
    public void onSetSearchPoiInfo(SearchResult.PoiInfo poiInfo)
    {
        IOUtils.log(Tag, "poiInfo  " + poiInfo.name + "   singlePoiInfo " + singlePoiInfo.address);
        //当前点无坐标时 用新的结果画单点
        if (MapUtil.isNullLatLon(new LatLng(singlePoiInfo.y, singlePoiInfo.x)))
        {
            addMainPoiMarker(poiInfo);
        }

        if (lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }

        this.singlePoiInfo = poiInfo;
        this.mainPoi = poiInfo;
        singleAndDetailInfo.poiInfo = poiInfo;
        onMainPoiSelectChanged(MapUtil.getLatLng(singlePoiInfo));


        changeSinglePoiCard(singleItemContainer, poiInfo);

        addPoiMaskToMap(poiInfo);
        addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);

        //更新单点视图
        changeHighPointerPos(mSlideLayout, lastPanelState);

        SearchHistoryItem historyItem = new SearchHistoryItem();
        historyItem.poiInfo = poiInfo;
        // The result is stored in history as a map POI.
        historyItem.type = SearchHistoryItem.TYPE_MAP_POI;
        HistoryManager.getHistoryManager().saveSearchHistory(historyItem);

    }


    /**
     * Results are handled only while the current point is a map POI.
     */
    public void onSearchMapPoiResult(SearchResult result)
    {
        if (mCurrentPoiType != SinglePoi.TYPE_MAP_POI)
        {
            return;
        }

        onSearchPoiResult(result);
    }

    /**
     * Synchronized on the fragment. After onDestroyView has cleared search, the search signature
     * is initialised again and the instance fetched again before searching.
     */
    private void searchPoi()
    {
        synchronized (this)
        {
            if (search == null)
            {
                MapUtil.initSearchSignature(getActivity().getApplicationContext());
                search = SearchManager.getInstance();
            }

            if (singlePoiInfo != null)
            {
                search.searchPoi(singlePoiInfo.pguid());
            }
        }
    }

    private void searchMapPoi()
    {
        synchronized (this)
        {

            if (search == null)
            {
                MapUtil.initSearchSignature(getActivity().getApplicationContext());
                search = SearchManager.getInstance();
            }

            if (map_poi != null)
            {
                search.searchMapPoi(map_poi);
            }
        }
    }

    /**
     * 简短地址 name
     *
     * @param addressInfo
     * @return
     */
    private String displayShortName(AddressInfo addressInfo, int processEvent)
    {
        if (getActivity() == null)
        {
            return null;
        }
        // 简短地址 pattern "%s"
        return MapUtil.getPoiDetail(addressInfo, processEvent, getString(R.string.network_failure), getString(R.string.data_missing), "%s");
    }

    /**
     * Like displayShortName, but formatted with the detail pattern resource.
     */
    private String displayneibour(AddressInfo addressInfo, int processEvent)
    {
        if (getActivity() == null)
        {
            return null;
        }
        return MapUtil.getPoiDetail(addressInfo, processEvent, getString(R.string.network_failure), getString(R.string.data_missing), getString(R.string.pattern_poi_detail));
    }

    private String displayAddressName(AddressInfo addressInfo, int processEvent, String type)
    {
        if (getActivity() == null)
        {
            return null;
        }

        return MapUtil.getPoiAddressDetail(addressInfo, processEvent, getString(R.string.network_failure), getString(R.string.data_missing), getString(R.string.pattern_poi_detail),
                type);
    }

    /**
     * While hidden, the click is consumed and ignored. A click on the map POI already shown
     * returns false. Otherwise the info is rebuilt from the clicked POI, the point becomes a map
     * POI and its default detail is shown.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi)
    {
        if (!isVisible())
        {
            return true;
        }

        if (mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);


        }

        MapPoiWrapper mapPoiWrapper = MapPoiWrapper.buildWithMapPoiAndAddress(mapPoi, strFetchData);

        if (mCurrentPoiType == SinglePoi.TYPE_MAP_POI)
        {
            if (MapUtil.isLocEqual(mapPoiWrapper.getMapPoi().getPosition(), MapUtil.getLatLng(singlePoiInfo)))
            {
                return false;
            }
        }

        singleAndDetailInfo = SingleAndDetailInfo.buildWithMapPoiWrapper(mapPoiWrapper);

        SearchResult.PoiInfo poiInfo = singleAndDetailInfo.poiInfo;
        this.singlePoiInfo = poiInfo;
        this.map_poi = singleAndDetailInfo.mapPoi;


        //点击地图的地点
        mCurrentPoiType = SinglePoi.TYPE_MAP_POI;

        //更新主点
        onMainPoiSelectChanged(MapUtil.getLatLng(poiInfo));

        changeSinglePoiCard(singleItemContainer, poiInfo);

        showLoading();
        showFailure();
        // The state is set to FAILURE so that the next expansion, through onPanelStateChanged,
        // requests network detail for the new pid.
        poiDetailState = PoiDetailState.STATE_FAILURE;

        try
        {
            SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);
            parseDetailJson(singleDetailData.defaultData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * Applies only when the entry came from a search with no marked list. If the user has moved to
     * another point, a plain map click restores the original search point, its overlays, card and
     * detail, and sets the type back to search.
     */
    @Override
    public void onMapClick(LatLng latLng)
    {
        if (mOriginPoiType == SinglePoi.TYPE_SEARCH && MapUtil.isListEmpty(poiListInfos))
        {
            if (mCurrentPoiType != SinglePoi.TYPE_SEARCH)
            {
                subLatLng = null;
                removeMainPoiMarker();
                removeParkAndExits();
                removePoiMask();

                SearchResult.PoiInfo poiInfo = getSingleAndDetailInfo().poiInfo;
                addPoiMaskToMap(poiInfo);
                addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);
                changeSinglePoiCard(singleItemContainer, poiInfo);

                //更新主点
                addMainPoiMarker(poiInfo);

                try
                {
                    SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);
                    singlePoiInfo = poiInfo;
                    if (!TextUtils.isEmpty(singleDetailData.cachedNetData))
                    {
                        //有网络缓存 优先显示缓存
                        parseDetailJson(singleDetailData.cachedNetData);
                    }
                    else
                    {
                        //无缓存 显示本地默认数据
                        parseDetailJson(singleDetailData.defaultData);
                        poiDetailState = PoiDetailState.STATE_INIT;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (mMaskImageView != null)
                {
                    mMaskImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                if (mAlphaImageView == null)
                {
                    mAlphaImageView = (ImageView) mContainer.findViewById(R.id.detail_photo_alpha);
                    mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
                }

                if (mAlphaImageView != null)
                {
                    mAlphaImageView.setAlpha(0f);
                }

                mainPoi = poiInfo;
                mCurrentPoiType = SinglePoi.TYPE_SEARCH;
            }
            return;
        }
    }


    /**
     * Creates a placeholder point at the pressed location and clears the alias and date so that
     * parsePoiInfo adds no prefix. It then selects it, rebuilds the card, starts geocoding and
     * shows a default detail; the copy made by the JSON round trip has a null address so that the
     * placeholder address is kept out of the list.
     */
    @Override
    public void onMapLongClick(LatLng latLng)
    {
        SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng, strPoiOnMap);
        poiInfo.address = strFetchData;
        singleAndDetailInfo.poiAlias = "";
        singleAndDetailInfo.poiDate = "";
        mCurrentPoiType = SinglePoi.TYPE_LONG_CLICK;
        this.singlePoiInfo = poiInfo;

        onMainPoiSelectChanged(latLng);

        changeSinglePoiCard(singleItemContainer, poiInfo);
        searchReverseGeo();

        Gson gson = new Gson();

        SearchResult.PoiInfo resultInfo = gson.fromJson(gson.toJson(poiInfo), SearchResult.PoiInfo.class);
        resultInfo.address = null;

        showLoading();

        //设置默认数据
        parseDetailJson(gson.toJson(resultInfo));
    }

    /**
     * With a map height of 1800, a top bar of 150, a card of 300 and a status bar of 75, the full
     * height is 1275. With a header of 600 the anchor is (1275 - 600 + 150 + 75) / 1275 = 900 /
     * 1275, about 0.706.
     */
    @Override
    public float calculateAnchorPoint()
    {
        int offset = getSlideViewFullHeight();

        return (offset - detailHeaderHeight + topBarHeightInPixels + statusBarHeightPixels) * 1.0f / offset;
    }

    /**
     * Height the panel can slide through: the map height minus the top bar, the card and the
     * status bar.
     */
    @Override
    public int getSlideViewFullHeight()
    {
        return mapviewHeight - topBarHeightInPixels - singleItemTotalHeight - statusBarHeightPixels;
    }

    /**
     * 根据slideOffset 取得照片位置
     *
     * @param offset
     * @return
     */
    public float photoY(float offset)
    {
        float originHeight = getSlideViewFullHeight();
        float anchorOffset = calculateAnchorPoint();
        float ran = (1 - offset - (1 - anchorOffset)) * (originHeight + topBarHeightInPixels + statusBarHeightPixels) / anchorOffset;
        float a = DisplayUtils.toPixel(0);
        float b = mapviewHeight - singleItemTotalHeight;
        if (ran < a)
        {
            ran = a;
        }
        if (ran > b)
        {
            ran = b;
        }
        return ran;
    }

    /**
     * The offset is scaled by the anchor and clamped to [0, 1]; with an anchor of 0.706, an offset
     * of 0.353 gives an alpha of 0.5, and any offset at or above the anchor gives 1.
     */
    public float photoAlpha(float offset)
    {
        offset = offset / calculateAnchorPoint();
        if (offset < 0.0f)
        {
            offset = 0.0f;
        }
        if (offset > 1.0f)
        {
            offset = 1.0f;
        }
        return offset;
    }

    /**
     * When anchored, the photo back bar is inflated into the panel's parent on first use and shown
     * afterwards, and initPhotoBackBar runs each time. It is hidden while dragging or when the new
     * state equals the last settled one.
     */
    private void changePhotoBackBar(View panel, SlidingUpPanelLayout.PanelState newState)
    {
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED)
        {
            LayoutInflater inflater = LayoutInflater.from(panel.getContext());
            ViewGroup parent = (ViewGroup) panel.getParent();

            View topBar = parent.findViewById(R.id.detail_back_layout);

            if (topBar == null)
            {
                View backBar = inflater.inflate(R.layout.detail_layout_back, parent, false);
                backBar.setClickable(true);

                final int statusBarHeightPixels = AppDevUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) mAttachActivity.getResources().getDimension(R.dimen.top_bar_height));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    lp.topMargin = DisplayUtils.toPixel(0.0f);
                }
                else
                {
                    lp.topMargin = statusBarHeightPixels + DisplayUtils.toPixel(0.0f);
                }
                backBar.setLayoutParams(lp);
                parent.addView(backBar);
                initPhotoBackBar(backBar);
            }
            else
            {
                topBar.setVisibility(View.VISIBLE);
                initPhotoBackBar(topBar);
            }
        }
        else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING || lastPanelState == newState)
        {
            View backBar = ((ViewGroup) panel.getParent()).findViewById(R.id.detail_back_layout);

            if (backBar != null)
            {
                backBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws a lighter outline for a listed result and returns it so that it can be stored in
     * MarkerInfo.defaultAoi; removePoiMask does not track it.
     */
    Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo poiInfo)
    {
        if (poiInfo == null || poiInfo.shape == null || poiInfo.shape.length <= 0)
        {
            return null;
        }
        Polyline defaultPoi = new Polyline();
        defaultPoi.setColor(0xff62a2ff);
        defaultPoi.setWidth(2);
        defaultPoi.setPoints(poiInfo.shape);
        BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(defaultPoi);

        return defaultPoi;
    }


    /**
     * Plans a route from the latest location to the current point; any Throwable is printed so
     * that a click never crashes the page.
     */
    @Override
    public void onRoutineButtonClick(View button)
    {
        try
        {
            try
            {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(getPageTag(), "goto_click");
            }
            catch (Exception e)
            {
            }
            TextView gotoNavi = (TextView) button;
            String str = gotoNavi.getText().toString();

            if(singlePoiInfo != null)

                RoutineResultFragment.jump(this, LocationManager.getInstance().getLatestLatLng(), new LatLng(singlePoiInfo.y, singlePoiInfo.x), NaviManager.DestType.typeNone, "", singlePoiInfo.name);

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Collapses the panel so that the single card becomes visible again.
     */
    public void onItemAddressClick()
    {
        if (mSlideLayout != null)
        {
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void removeAroundCenter()
    {
    }

    /**
     * Page tag passed with every stat event sent from this fragment.
     */
    @Override
    public String getPageTag()
    {
        return "poidetail";
    }
}
