/*
 * Turns taps on the map into place searches, traffic-event popups and detail pages. Plain taps,
 * long taps, POI taps and traffic-event point taps arrive through observers that onAttachObj
 * registers and onDetachObj removes. POI and event taps go to SearchManager, and their results
 * return through onSearchMapPoi and onSearchMapDti. Long taps are queued to a background
 * GeocoderThread, and its result comes back on geoUiHandler. Results go straight to a
 * ClickAndDetailFragment host, or open one through ClickAndDetailFragment.jump. An event tap
 * places a single shared dtiMarker and opens a bottom dialog that removes that marker when
 * dismissed.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.RoadEventDialog;
import com.norbelix.mobile.lbs.aitraffic.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.aitraffic.fragment.ClickAndDetailFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class MapClickViewController extends CommonMapController<com.norbelix.mobile.lbs.map.MapView> implements MapCtrl.OnMapClickListener,
        MapCtrl.OnMapLongClickListener, Search.SearchListener {
    final String Tag = MapClickViewController.class.getSimpleName();
    String strFetchData;
    protected String strPoiOnMap;
    /**
     * Style id of the last event-point tap, read when its search result arrives to pick the dialog
     * icon; -1 until the first such tap.
     */
    private int mStyleId = -1;
    /**
     * When false, POI taps still clear the event marker and log the tap, but start no search.
     */
    private boolean mMapPoiClickEnable = true;

    @Override
    protected void onBeginLayout() {
        IOUtils.log(Tag, "onBeginLayout");
        strFetchData = mHostFragment.getString(R.string.fetch_data);
        strPoiOnMap = mHostFragment.getString(R.string.point_on_map);
        // If any step here throws, workHandler stays null, and long taps are then silently ignored
        // by searchReverseGeo.
        try {
            // The thread is given geoUiHandler so it can post reverse-geocode results back to that
            // handler.
            handlerThread = new GeocoderThread("360-longclick-dealer", geoUiHandler,
                    mHostFragment.getActivity().getApplicationContext());
            handlerThread.start();
            // The thread itself is passed as the Handler.Callback, so messages sent to workHandler
            // are processed on that thread.
            workHandler = new Handler(handlerThread.getLooper(), handlerThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEndLayout() {
        IOUtils.log(Tag, "onEndLayout");
        if (workHandler != null) {
            // Queued lookups are dropped before the looper quits, and nulling the handler turns
            // later long taps into no-ops.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    protected void onAttachObj() {
        // Observers are keyed by map view tag and listener interface name; onDetachObj must
        // unregister with the same keys.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapLongClickListener.class.getName(), this);
        SearchManager.getInstance().registerObserver(Search.SearchListener.class.getName(), this);
        IOUtils.log(Tag, "onAttachObj");
    }

    @Override
    protected void onDetachObj() {
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapLongClickListener.class.getName(), this);
        SearchManager.getInstance().unregisterObserver(Search.SearchListener.class.getName(), this);
        IOUtils.log(Tag, "onDetachObj,");
    }

    public void setMapPoiClickEnable(boolean enable) {
        mMapPoiClickEnable = enable;
    }

    @Override
    public void onMapClick(LatLng point) {
        // A plain tap does nothing but clear the event marker.
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
        // Statistics errors are swallowed so they can never stop the tap from being handled.
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "mappoi_click");
        } catch (Exception e) {
        }
        if (mMapPoiClickEnable) {
            SearchManager.getInstance().searchMapPoi(poi);
        }
        return false;
    }

    @Override
    public boolean onDtiPointClick(double x, double y, int styleId, int px, int py, int level) {
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "dtipoint_click");
        } catch (Exception e) {
        }
        // This controller's monitor is held while the marker is placed, the search is issued and
        // styleId is stored. Note that x is passed as longitude and y as latitude, so x=116.4,
        // y=39.9 puts the marker at latitude 39.9, longitude 116.4.
        synchronized (this) {
            showDtiMarker(x, y);
            SearchManager.getInstance().searchMapDti(px, py, level);
            mStyleId = styleId;
            return false;
        }
    }

    @Override
    public void onMapLongClick(LatLng point) {
        IOUtils.log(Tag, "onMapLongClick   " + mHostFragment.getFragmentTag());
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
        try {
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "map_longclick");
        } catch (Exception e) {
        }
        searchReverseGeo(point);
    }

    @Override
    public void onSearchMapPoi(SearchResult result) {
        // A null result or an empty POI list is ignored. Otherwise a non-detail host opens a
        // detail page for the first POI only.
        if (result == null) {
            return;
        }
        List<SearchResult.PoiInfo> poiList = result.getPoi();
        if (poiList == null || poiList.size() == 0) {
            return;
        }
        if (mHostFragment instanceof ClickAndDetailFragment) {
            ((ClickAndDetailFragment) mHostFragment).onSearchPoiResult(result);
        } else {
            SearchResult.PoiInfo poi = poiList.get(0);
            SingleAndDetailInfo searchInfo = SingleAndDetailInfo.buildSearchInfo(poi, poi.name);
            ClickAndDetailFragment.jump(mHostFragment, mHostFragment.getFragmentTag(), searchInfo);
        }
    }

    @Override
    public void onSearchMapDti(SearchResult result) {
        // A null result throws on result.json. The catch then closes any open event dialog, so no
        // stale popup stays on screen.
        try {
            JSONObject obj = result.json;
            String title = obj.optString("title");
            String title_desc = obj.optString("desc");
            String title_type = obj.optString("type");
            // An absent "time" key becomes "", which showRoadEventHint treats as having no publish
            // time.
            String title_source = obj.has("time") ? obj.optString("time") : "";
            String title_stime = obj.optString("stime");
            String title_etime = obj.optString("etime");
            showRoadEventHint(mStyleId, title, title_desc, title_type, title_source, title_stime, title_etime, "");
        } catch (Exception e) {
            if (roadEventDialog != null) {
                roadEventDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    // 点击事件点，在地图上显示marker
    private Marker dtiMarker;

    /**
     * Only one event marker exists at a time. The previous one is removed first, and the anchor
     * (0.5, 1) puts the icon's bottom centre on the point.
     */
    public void showDtiMarker(double lng, double lat) {
        if (dtiMarker != null) {
            dtiMarker.remove();
        }
        dtiMarker = new Marker();
        dtiMarker.setAnchor(0.5f, 1f);
        dtiMarker.setPosition(new LatLng(lat, lng));
        dtiMarker.setTextAnchorX(0.45f);
        dtiMarker.setTextAnchorY(1.45f);
        dtiMarker.setCollisionEnable(true);
        dtiMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dti));
        BaseMapManger.getInstance().getMap(mMapViewTag).addOrUpdateOverlay(dtiMarker);
    }


    private Handler workHandler;
    private GeocoderThread handlerThread;

    /**
     * 长按地图的UI更新处理
     */
    @SuppressLint("HandlerLeak")
    private Handler geoUiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            try {
                if (mHostFragment instanceof ClickAndDetailFragment) {
                    ((ClickAndDetailFragment) mHostFragment).setLongClickInfo(message);
                } else {
                    AddressInfo addressInfo = (AddressInfo) message.obj;
                    if (addressInfo == null) {
                        return;
                    }
                    // Only arg1 == 2 is handled, the same value searchReverseGeo puts on its
                    // requests.
                    switch (message.arg1) {
                        // reverse geocode result of a long click
                        case 2: {
                            SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                            poiInfo.y = addressInfo.latLng.latitude;
                            poiInfo.x = addressInfo.latLng.longitude;
                            String content = MapUtil.getPoiName4LongClick(addressInfo, strPoiOnMap);
                            String name = displayShortName(addressInfo, message.arg1);
                            // For an address judged bad, the name goes into the address field and
                            // the POI name is left unset. Otherwise the short name becomes the
                            // title and the long-tap text becomes the address.
                            if (MapUtil.isBadAddress(mHostFragment.getContext(), name)) {
                                poiInfo.address = name;
                            } else {
                                poiInfo.name = displayShortName(addressInfo, message.arg1);
                                poiInfo.address = content;
                            }
                            SingleAndDetailInfo info = SingleAndDetailInfo.buildSearchInfo(poiInfo, poiInfo.name);
                            ClickAndDetailFragment.jump(mHostFragment, mHostFragment.getFragmentTag(), info);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here, including an obj that is not an AddressInfo, is only logged.
                IOUtils.log(Tag, e.getMessage());
            }

        }
    };

    /**
     * 地图长按事件，地址反查
     */
    private void searchReverseGeo(LatLng point) {
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = 2;
            msg.obj = point;
            // Pending requests are removed first, so a long tap that has not yet been processed is
            // replaced by this newer one.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendMessage(msg);
        }
    }

    RoadEventDialog roadEventDialog = null;

    /**
     * Replaces any open event dialog with a full-screen-width dialog anchored at the bottom. type
     * is the map style id used to fetch the icon bytes. The width is applied once through the
     * window attributes before show and again through setLayout after it.
     */
    public void showRoadEventHint(int type, String title, String title_desc, String title_type,
                                  String title_source, String title_stime, String title_etime, String roadName) {
        if (roadEventDialog != null) {
            roadEventDialog.dismiss();
        }
        roadEventDialog = new RoadEventDialog(mHostFragment.getActivity());

        WindowManager.LayoutParams wmParams = roadEventDialog.getWindow().getAttributes();
        wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics dp = new DisplayMetrics();
        mHostFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dp);
        wmParams.width = dp.widthPixels;
        wmParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        roadEventDialog.onWindowAttributesChanged(wmParams);

        roadEventDialog.show();
        int roadEventViewWidth = mHostFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        roadEventDialog.getWindow().setLayout(roadEventViewWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 显示路况事件标题
        roadEventDialog.setEventHint(title);
        // 显示路况事件类型
        roadEventDialog.setTypeName(title_type);
        if (!TextUtils.isEmpty(title_desc)) {
            // ASCII commas in the description are replaced with full-width commas.
            title_desc = title_desc.replaceAll(",", "，");
        }
        roadEventDialog.setNoticeContent(title_desc);
        byte[] data = BaseMapManger.getInstance().getMap(mMapViewTag).getStyleImage(type);
        roadEventDialog.setRoadTypeImg(reverse2Bitmap(data));
        // Empty start or end times still set a blank text rather than leaving the previous value.
        if (!StringUtils.isEmpty(title_stime)) {
            roadEventDialog.setStartTime("开始时间:" + title_stime);
        } else {
            roadEventDialog.setStartTime(" ");
        }
        if (!StringUtils.isEmpty(title_etime)) {
            roadEventDialog.setEndTime("结束时间:" + title_etime);
        } else {
            roadEventDialog.setEndTime("  ");
        }
        String source = "来源:";
        if (!TextUtils.isEmpty(roadName)) {
            source += roadName;
        } else {
            source += "360大数据";
        }
        // With a publish time, the source reads, for example, "来源:360大数据(<formatted time>发布)";
        // with an empty title_source the suffix is skipped.
        if (title_source.length() > 0) {
            source += "(" + DateFormatUtils.getMillTimeString(title_source, DateFormatUtils.DateFormatType.FORMAT_8) + "发布)";
        }
        roadEventDialog.setSource(source);
        // The marker is captured at open time. Dismissing a replaced dialog therefore removes only
        // its own marker, not one placed later.
        final Marker eventMarker = dtiMarker;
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
     * Null bytes fall back to the default road-event icon. Bytes that cannot be decoded make
     * BitmapFactory return null.
     */
    public Bitmap reverse2Bitmap(byte[] data) {
        if (data != null)
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        else
            return BitmapFactory.decodeResource(mHostFragment.getResources(), R.drawable.ic_road_event);
    }

    /**
     * Returns null when the host fragment is gone or detached from its activity. Otherwise it asks
     * MapUtil for the detail text, passing localized network-failure and missing-data strings and
     * a "%s" format.
     */
    private String displayShortName(AddressInfo addressInfo, int tag) {
        if (mHostFragment == null || mHostFragment.getActivity() == null) {
            return null;
        }
        return MapUtil.getPoiDetail(addressInfo, tag,
                mHostFragment.getString(R.string.network_failure),
                mHostFragment.getString(R.string.data_missing), "%s");
    }

    /**
     * Search.SearchListener requires these callbacks; this controller acts only on map POI and
     * event-point results, so the rest are empty.
     */
    @Override
    public void onSearchResult(SearchResult result) {
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {
    }

    @Override
    public void onSearchPoi(SearchResult result) {
    }

    @Override
    public void onSearchNearby(SearchResult result) {
    }

    @Override
    public void onSearchBus(SearchResult result) {
    }

}
