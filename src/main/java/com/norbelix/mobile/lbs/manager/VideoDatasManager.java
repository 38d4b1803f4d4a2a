/*
 * Keeps a cache of traffic camera videos for the area the main map shows, and refreshes it from a
 * web service. A remote switch fetched in create decides whether videos are shown at all. Once it
 * is on, finished camera moves are debounced into onRequestVideo, which compares a new request
 * bound with the cached RectBound and, when needed, starts a QHttpAsyncTask. The task's result
 * comes back as a handler message, and onUpdateVideo parses and merges it. Location updates
 * recompute each cached video's distance, and OnVideoRequestListner observers hear when a request
 * begins, ends or is skipped.
 */
package com.norbelix.mobile.lbs.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapRectPoint;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDatasManager extends ObserverManager
        implements IQHLocationListener,MapCtrl.OnCameraChangeListener {

	/**
	 * Callbacks found in mAttachedObservers under this interface's class name. onRequestEnd gets
	 * the total cached count after a full refresh, or only the newly inserted count after an
	 * incremental one. onRequestDiscard fires when a camera-triggered check decides no request is
	 * needed.
	 */
	public interface OnVideoRequestListner{
		void onRequestBegin(RequestMode mode);
		void onRequestEnd(RequestMode mode,int requestVideoNum);
		void onRequestDiscard();
	}
	
   /**
    * The ordinal travels through Message.arg1 from the task to the handler and is turned back into
    * a constant with values(), so both sides rely on the same declaration order.
    */
   public enum RequestMode{
	   FULL_MODE,			//全量刷新
	   INCREMENT_MODE		//增量更新
   }

    String Tag = "VideoDatasManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VideoDatasManager instance = null;

    /**
     * The list keeps response order and backs the indices from getVideoPos. The map indexes the
     * same beans by getKey() so duplicates can be skipped. Both are mutated under the lock on this
     * in onReceiveLocation and onUpdateVideo.
     */
    List<VideoInfoBean> videoInfoBeanList;
    Map<String,VideoInfoBean> videoInfoBeanMap;
    /**
     * Bound of the last request started; its zoom and cachedTime drive the decisions in
     * onRequestVideo and requestMoreVideo. Null until the first request.
     */
    RectBound mCachedVideoBound;

    /**
     * Set by onUpdateVideo: the key of the parsed video nearest the visible map center, and how
     * many parsed videos lay inside the visible rectangle.
     */
    String mNearestVideoKey = "";
    int mVideoNumInView = 0;
    /**
     * dtype and requestCount go into the query string of every request as dtype and count.
     */
    int dtype = 6;			//请求的视频摄像头类型
    int requestCount = 50;	//请求的视频个数
    /**
     * Number of retries of the visibility fetch so far, capped at 3 in onReceivedMessage.
     */
    int requestVisibleNum = 0;


    /**
     * Codes handled in onReceivedMessage; DATA_UPDATED carries the response body in obj and the
     * RequestMode ordinal in arg1.
     */
    final int MSG_VIDEO_DATA_REQUEST = 100; // trigger request video
    final int MSG_VIDEO_DATA_UPDATED = 101; // asyn request callback
    final int MSG_VIDEO_DATA_EXPIRED = 102; // cached video bound expired
    final int MSG_VIDEO_REQUEST_VISIBLE = 103;

    /**
     * The video request in flight; null means none is running. requestVideo sets it, and it is
     * cleared when its result message is handled or in release. requestMoreVideo and the expiry
     * handler check it so they never start a request while one is running.
     */
    private QHttpAsyncTask asyncTask = null;	//任务调用类

    /**
     * Selects which of the two base URLs requestVideo uses; set through setUseTestUrl.
     */
    private boolean useTestURL = false;
    /**
     * 官方url
     */
    private String URL_OFFICIAL = "https://api.map.example/offline/map/jam_video?";

    /**
     * 测试url
     */
    private String URL_TEST = "https://testapi.map.example/offline/map/jam_video?";

    /**
     * Private so instances come only from getInstance.
     */
    private VideoDatasManager(){
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static VideoDatasManager getInstance(){
        if (instance == null)
        {
            synchronized (VideoDatasManager.class) {
                if (instance == null) {
                    instance = new VideoDatasManager();
                }
            }
        }
        return instance;
    }

    public void create(Context context){
        IOUtils.log(Tag, "********* create *********");

        // The collections are created before observers are registered, because onReceiveLocation
        // and onUpdateVideo iterate them as soon as callbacks arrive.
        videoInfoBeanList = new ArrayList<VideoInfoBean>();
        videoInfoBeanMap = new HashMap<String, VideoInfoBean>();
        // Starts the async fetch of the remote switch; no video request is made until it sets
        // mVideoVisiable.
        requestServerVideoVisiable();
        BaseMapManger.getInstance().registerObserver(
                "qmapview_main", MapCtrl.OnCameraChangeListener.class.getName(), this);
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
    }

    public void release(){
        IOUtils.log(Tag, "********* release *********");

        // Pending messages are dropped first, so a delayed request, expiry or retry cannot fire
        // after the observers are gone.
        mInnerHandler.removeCallbacksAndMessages(null);

        if(asyncTask != null){
            // A cancelled AsyncTask does not run onPostExecute, so no DATA_UPDATED message is
            // posted for it.
            asyncTask.cancel(true);
            asyncTask = null;
        }

        if(mCachedVideoBound != null){
            // Resets edges, zoom and cachedTime. With cachedTime back at 0, the disabled-video
            // check in onRequestVideo lets one request through again, and isExpired reports true.
            mCachedVideoBound.reset();
        }

        BaseMapManger.getInstance().unregisterObserver(
                "qmapview_main", MapCtrl.OnCameraChangeListener.class.getName(), this);
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        // The cached video list and map are kept; only the observers are cleared.
        mAttachedObservers.clear();
    }

    /**
     * Turning video off stops refreshes through onRequestVideo only after a bound has been
     * stamped. requestMoreVideo does not check this flag.
     */
    public void enableVideo(boolean enable){
        mEnableVideo = enable;
    }

    public boolean isEnableVideo(){
        return mEnableVideo;
    }

    public boolean isVideoVisiable(){
        return mVideoVisiable;
    }

    public void setUseTestUrl(boolean testUrl){
        this.useTestURL = testUrl;
    }

    /**
     * Last received position, updated in place and passed to parseResult so new videos get
     * distances from it. Null until the first fix.
     */
    LatLng mMyLocation = null;

    @Override
    public void onReceiveLocation(QHLocation loc){
        if(loc == null)
            return;

        // Locks on this, the same monitor as the synchronized onUpdateVideo, so the list is not
        // cleared or extended while distances are rewritten.
        synchronized (this){

            if (mMyLocation == null)
                mMyLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
            else
            {
                mMyLocation.latitude = loc.getLatitude();
                mMyLocation.longitude = loc.getLongitude();
            }
            // Rewrites each cached video's distance from the new position, truncated to int.
            for(int i=0;i<videoInfoBeanList.size();i++){
                VideoInfoBean tmp = videoInfoBeanList.get(i);
                tmp.distance = (int) SpatialDistance.calLineDistance(
                        mMyLocation.latitude, mMyLocation.longitude, tmp.lat, tmp.lon);
            }
        }
    }

    /**
     * 解析服务器返回的摄像头数据
     *
     * @param mdata 服务器返回的摄像头数据
     */
    public static ArrayList<VideoInfoBean> parseResult(String mdata,LatLng curPos) {
        // Never returns null. Null input or a missing "results" array gives an empty list, and a
        // parse error returns the list built so far. An error at item i keeps items 0 to i-1,
        // because each bean is added only after it is fully read.
        ArrayList<VideoInfoBean> arrayList = new ArrayList<VideoInfoBean>();
        if (mdata != null) {
            try {
                JSONObject root = null;
                root = new JSONObject(mdata);
                if (root.has("results")) {
                    JSONArray roadsJson = root.getJSONArray("results");// 获取数组
                    for (int i = 0; i < roadsJson.length(); i++) {
                        VideoInfoBean data = new VideoInfoBean();
                        // For missing keys, optString, optInt and optLong fall back to "" or 0,
                        // and optDouble falls back to NaN. A result without coordinates therefore
                        // gets NaN lat/lon instead of throwing.
                        JSONObject everyJson = roadsJson.getJSONObject(i);
                        data.sn = everyJson.optString("oid");
                        data.dtype = everyJson.optInt("dtype");
                        data.lat = everyJson.optDouble("lat");
                        data.lon = everyJson.optDouble("lng");
                        //视频参数
                        data.video_url = everyJson.optString("v_url");
                        data.image_url = everyJson.optString("t_url");
                        data.video_height = everyJson.optInt("h");
                        data.video_width = everyJson.optInt("w");
                        data.time = everyJson.optLong("st");

                        data.speed = everyJson.optInt("speed");
                        data.roadName = everyJson.optString("road");
                        // Commas are stripped from adname, so "a,b" becomes "ab".
                        data.adname = everyJson.optString("adname").replace(",", "");
                        data.dir = everyJson.optString("dir");
                        data.sn = everyJson.optString("sn");
                        data.score = everyJson.optInt("score");
                        // Before any position is known the distance keeps the bean's default;
                        // onReceiveLocation fills it in on the next fix.
                        if(curPos != null)
                            data.distance =(int)SpatialDistance.calLineDistance(curPos.latitude,
                                    curPos.longitude,data.lat,data.lon);

                        //拥堵状态 0未知 1畅通 2缓行 3拥堵 4非常拥堵
                        int roadstatus = everyJson.optInt("rc");
                        // Codes outside 0 to 4 leave roadStatus at the bean's default.
                        switch (roadstatus) {
                            case 0:
                                data.roadStatus = VideoInfoBean.RoadStatus.WEIZHI;
                                break;

                            case 1:
                                data.roadStatus = VideoInfoBean.RoadStatus.CHANGTONG;
                                break;

                            case 2:
                                data.roadStatus = VideoInfoBean.RoadStatus.HUANXING;
                                break;

                            case 3:
                                data.roadStatus = VideoInfoBean.RoadStatus.YONGDU;
                                break;

                            case 4:
                                data.roadStatus = VideoInfoBean.RoadStatus.VERYYONGDU;
                                break;

                            default:
                                break;
                        }

                        arrayList.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    protected void onReceivedMessage(Message message){
        switch (message.what){
            // Check triggered by a camera move. When onRequestVideo makes no request, listeners
            // get onRequestDiscard instead of a begin/end pair.
            case MSG_VIDEO_DATA_REQUEST:{
                if(!onRequestVideo()){
                    onNoNeedRequestListner();
                }
            }break;

            case MSG_VIDEO_DATA_UPDATED:{
                // Clearing the task first lets requestMoreVideo and the expiry check start new
                // requests. The ordinal in arg1 is turned back into the mode the task was started
                // with.
                asyncTask = null;
                String jsonstring = (String)message.obj;
                RequestMode mode = RequestMode.values()[message.arg1];
                onUpdateVideo(mode, jsonstring);
            }break;

            case MSG_VIDEO_DATA_EXPIRED:{
                // Refreshes only when videos are already cached and nothing is in flight. This
                // message fires six minutes after requestVideo, while isExpired uses five.
                // onRequestVideo therefore sees an expired bound and requests even if the camera
                // has not moved, unless video is hidden or disabled.
                if(videoInfoBeanMap.size() > 0 &&  asyncTask == null){
                    onRequestVideo();
                }
            }break;
            case MSG_VIDEO_REQUEST_VISIBLE:{
                IOUtils.log(Tag,"MSG_VIDEO_REQUEST_VISIBLE " +requestVisibleNum);
                // While the counter is below 3 the fetch is retried, at most three times, each
                // after the three-second delay set in requestServerVideoVisiable.
                if(requestVisibleNum < 3)
                {
                    requestServerVideoVisiable();
                    ++requestVisibleNum;
                }
            }break;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationError(int errCode) {

    }

    @Override
    public void onCameraChange() {

    }

    @Override
    public void onCameraChangeFinish(int status) {
        // Debounce: each finished camera move replaces any pending check with one a second later,
        // so a burst of moves leads to a single onRequestVideo.
        mInnerHandler.removeMessages(MSG_VIDEO_DATA_REQUEST);
        mInnerHandler.sendEmptyMessageDelayed(MSG_VIDEO_DATA_REQUEST, 1000);
    }

    boolean mEnableVideo = true;
    boolean mVideoVisiable = false;
    /**
     * Reuses the zoom of the last cached bound, or 15 before any request. Cached zooms are always
     * 17, 14, 11 or 8, and each maps back to its own bucket, so the box size stays the same.
     */
    private RectBound getRequestBound(double clon,double clat){

        int zoom = mCachedVideoBound != null?mCachedVideoBound.zoom:15;

        return getRequestBound(clon, clat, zoom);
    }

    private RectBound getRequestBound(MapRectPoint rect,int zoom){
        double clon = (rect.minLon + rect.maxLon)*0.5;
        double clat = (rect.minLat + rect.maxLat)*0.5;

        return getRequestBound(clon, clat, zoom);
    }

    /**
     * Snaps the map zoom into one of four buckets and builds a square around the center with a
     * fixed half-size in degrees. The stored zoom is the bucket's level sent to the server.
     * Example: zoom 16 at lon 116.40, lat 39.90 gives lon 116.36 to 116.44, lat 39.86 to 39.94,
     * zoom 17. Zooms below 9 or above 18 fall into the widest default box.
     */
    private RectBound getRequestBound(double clon,double clat,int zoom){
        RectBound rect = new RectBound();

        switch (zoom){
            case 15:
            case 16:
            case 17:
            case 18:
                rect.minLon = clon - 0.04;
                rect.maxLon = clon + 0.04;
                rect.minLat = clat - 0.04;
                rect.maxLat = clat + 0.04;
                rect.zoom = 17;
                break;

            case 9:
            case 10:
            case 11:
                rect.minLon = clon - 2;
                rect.maxLon = clon + 2;
                rect.minLat = clat - 2;
                rect.maxLat = clat + 2;
                rect.zoom = 11;
                break;

            case 12:
            case 13:
            case 14:
                rect.minLon = clon - 0.08;
                rect.maxLon = clon + 0.08;
                rect.minLat = clat - 0.08;
                rect.maxLat = clat + 0.08;
                rect.zoom = 14;
                break;

            default:
                rect.minLon = clon - 5.24;
                rect.maxLon = clon + 5.24;
                rect.minLat = clat - 5.24;
                rect.maxLat = clat + 5.24;
                rect.zoom = 8;
                break;
        }


        return rect;
    }

    /**
     * Extends the cache toward its edge. The new bound is centered on the cached video farthest
     * from the last bound's center and keeps the last zoom. It is sent as INCREMENT_MODE, so
     * existing entries stay.
     */
    public void requestMoreVideo(){
    	IOUtils.log(Tag, "requestMoreVideo");
    	// Skipped while a request runs, unlike requestVideo, which cancels and replaces a running
    	// one.
    	if (asyncTask != null) {
    		return;
    	}
    	
    	LatLng viewCenter;
    	double clon,clat;
    	MapRectPoint rect = BaseMapManger.getInstance().getMap().getCameraMapRect();
    	// The camera center is the fallback when nothing is cached or every video sits at distance
    	// 0 from the cached center.
    	RectBound newbound = new RectBound(rect.minLon, rect.minLat, rect.maxLon, rect.maxLat);
    	viewCenter = newbound.center();
    	clon = viewCenter.longitude;
    	clat = viewCenter.latitude;
    	
    	if(videoInfoBeanList != null && mCachedVideoBound != null){
    		VideoInfoBean maxDistanceInfo = null;
    		int maxdistance = 0;
    		LatLng center = mCachedVideoBound.center();
    		for(int i = 0 ; i < videoInfoBeanList.size() ; ++i){
    			VideoInfoBean markerInfo = videoInfoBeanList.get(i);
    			int distance = (int) SpatialDistance.calLineDistance(markerInfo.lat, markerInfo.lon,
    					center.latitude, center.longitude);
    			// Strict > keeps the first video found on ties.
    			if(distance > maxdistance){
    				maxdistance = distance;
    				maxDistanceInfo = markerInfo;
    			}
    		}
    		if(maxDistanceInfo != null){
    			clon = maxDistanceInfo.lon;
    			clat = maxDistanceInfo.lat;
    		}
    	}
    	RectBound bound = getRequestBound(clon,clat);
    	requestVideo(bound, RequestMode.INCREMENT_MODE, dtype, requestCount);
    }
    
    
    
    
    /**
     * Decides whether the current view needs a full refresh and returns true only if it started
     * one. When visible and no bound is cached yet, it always requests.
     */
    private boolean onRequestVideo(){

        if(!mVideoVisiable){
            return false;
        }

        // With video disabled, requests stop only once cachedTime has been stamped; before that,
        // one request still goes through.
        if(!mEnableVideo){
            if(mCachedVideoBound != null && mCachedVideoBound.cachedTime > 0)
                return false;
        }

        IOUtils.log(Tag, "onRequestVideo");

        boolean needRequest = false;
        long tick = System.currentTimeMillis();
        RequestMode mode = RequestMode.FULL_MODE;
        MapRectPoint rect = BaseMapManger.getInstance().getMap().getCameraMapRect();
        // The zoom is truncated before bucketing, so 14.9 counts as 14.
        int current_zoom = (int)BaseMapManger.getInstance().getMapCtrl().getCameraPosition().zoom;

        RectBound newbound =  getRequestBound(rect,current_zoom);

        if(mCachedVideoBound != null){
            // Within five seconds of the last request nothing new is requested, whatever the
            // camera did. When reached from a camera move, listeners then get onRequestDiscard.
            if(tick > (mCachedVideoBound.cachedTime + 5000)){
                if(mCachedVideoBound.isExpired() ||
                        mCachedVideoBound.zoom != newbound.zoom ||
                        !newbound.isIntersect(mCachedVideoBound)){
                    //1.expired or level not match
                    //2.no intersect
                    needRequest = true;
                }
                else{
                    //request again when the new bound is larger or covers less than half of the old bound
                    double oldarea = mCachedVideoBound.area();
                    double newarea = newbound.area();

                    if(oldarea < newarea){
                        needRequest = true;
                    }
                    else{
                        RectBound intersect = new RectBound(newbound);
                        intersect.intersect(mCachedVideoBound);
                        double in_area = intersect.area();
                        // Share of the old box still covered. Example at zoom 17, where the box is
                        // 0.08 by 0.08 with area 0.0064: a pan of 0.05 in longitude leaves an
                        // overlap of 0.03 by 0.08 = 0.0024. That is 37.5 percent, below 0.5, so a
                        // request is made. A pan of 0.03 leaves 62.5 percent, and none is.
                        double inpercent = in_area/oldarea;
                        if(inpercent < 0.5)
                            needRequest = true;
                    }
                }
            }
        }
        else
            needRequest = true;

        if(!needRequest)
            return false;


        IOUtils.log(Tag, "onRequestVideo " + needRequest + " " + mEnableVideo);

        // Camera-triggered requests always use FULL_MODE, so a non-empty response replaces the
        // cache with the new area's videos.
        requestVideo(newbound,mode,dtype,requestCount);

        return true;
    }

    /**
     * Cancels any running task and makes bound the cached bound before the response arrives. It
     * then arms the expiry timer, tells listeners the request began, and runs QHttpAsyncTask on
     * the thread pool. Exceptions are printed and swallowed, keeping whatever state was set before
     * the failure.
     */
    @TargetApi(11)
    private void requestVideo(RectBound bound,RequestMode requestMode,int dtype,int count){
        try{
            double clon,clat;

            if(asyncTask != null){
                asyncTask.cancel(true);
            }

            // Stamped at request time, so the five-second throttle and the five-minute expiry
            // count from the request. The bound object belongs to the cache from here on.
            mCachedVideoBound = bound;
            mCachedVideoBound.cachedTime = System.currentTimeMillis();

            mInnerHandler.removeMessages(MSG_VIDEO_DATA_EXPIRED);
            mInnerHandler.sendEmptyMessageDelayed(MSG_VIDEO_DATA_EXPIRED, 1000*60*6);

            // range is the corner-to-corner distance returned by calLineDistance, truncated to
            // int.
            int range = (int)SpatialDistance.calLineDistance(bound.minLat, bound.minLon, bound.maxLat, bound.maxLon);
            clon = (bound.minLon + bound.maxLon)*0.5;
            clat = (bound.minLat + bound.maxLat)*0.5;

            IOUtils.log(Tag, String.format("中心坐标: (%f,%f) zoom = %d, range=%d", clon, clat, bound.zoom, range));
            //notify listeners that the request begins
            Map<String, Object> observers =  mAttachedObservers.get(OnVideoRequestListner.class.getName());
            // Observers are looked up by interface class name; entries of any other type are
            // skipped.
            if(observers != null && observers.size() > 0){
                Iterator<Map.Entry<String,Object>> itor = observers.entrySet().iterator();
                while (itor.hasNext()) {

                    Map.Entry<String,Object> entry = itor.next();

                    if(OnVideoRequestListner.class.isInstance(entry.getValue())){
                        OnVideoRequestListner listener = (OnVideoRequestListner)entry.getValue();

                        if(listener != null)
                            listener.onRequestBegin(requestMode);
                    }
                }
            }

            String url = useTestURL? URL_TEST : URL_OFFICIAL;

            // The center is sent Base64-encoded as "lon,lat" with six decimals, e.g. clon 116.4,
            // clat 39.9 gives "116.400000,39.900000" before encoding. Locale.US keeps the decimal
            // point a dot on any device locale, and NO_WRAP keeps a line break out of the URL.
            String epos_base64 = Base64.encodeToString(String.format(Locale.US, "%.6f,%.6f", clon,clat).getBytes(), Base64.NO_WRAP);
            url += "epos=" + epos_base64 + "&level=" + bound.zoom + "&range=" + range + "&count=" + count + "&dtype=" + dtype;

            IOUtils.log(Tag, "request video:" + url);

            asyncTask = new QHttpAsyncTask();
            // The mode rides on the task so onPostExecute can return it in arg1.
            asyncTask.mMode = requestMode;
            // executeOnExecutor with the thread pool lets this run alongside other AsyncTasks;
            // before API 11 only execute exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
            else{
                asyncTask.execute(url);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges a response into the cache under the lock on this and recomputes the in-view count and
     * nearest key. An empty body, which the task returns on failure, adds nothing, and in
     * FULL_MODE it leaves the old cache untouched.
     */
    private synchronized void onUpdateVideo(RequestMode type,String jsonstring) {
        List<VideoInfoBean> markers = parseResult(jsonstring, mMyLocation);
        int insertNum = 0;
        int noticeNum = 0;
        // FULL_MODE replaces everything when a body arrives. INCREMENT_MODE keeps the existing entries and only
        // appends keys not yet present.
        if(RequestMode.FULL_MODE == type && !StringUtils.isEmpty(jsonstring)){
            IOUtils.log(Tag, "onUpdateVideo clear data");
            videoInfoBeanList.clear();
            videoInfoBeanMap.clear();
        }

        LatLng location;
        // Large starting value so the first measured marker replaces it; when no markers parse,
        // the nearest key is set to "".
        int minDistance = 0x4FFFFFFF;
        String tmpVidoKey = "";
        int nums = 0;

        MapRectPoint rect = BaseMapManger.getInstance().getMap().getCameraMapRect();
        RectBound visibleRect = new RectBound(rect.minLon,rect.minLat,rect.maxLon,rect.maxLat);

        // Nearest is measured from the visible map center, not from the user's position.
        location = visibleRect.center();


        for (int i = 0; i < markers.size(); i ++) {
            VideoInfoBean marker = markers.get(i);
            // Keys already cached are not stored again, yet every parsed marker, duplicate or not,
            // counts toward the in-view total and the nearest search.
            if (!videoInfoBeanMap.containsKey(marker.getKey())) {
                videoInfoBeanList.add(marker);
                videoInfoBeanMap.put(marker.getKey(), marker);
                ++insertNum;
            }

            if(visibleRect.isContained(marker.lon, marker.lat)){
                nums++;
            }

            int  mindis = (int) SpatialDistance.calLineDistance(
                    marker.lat, marker.lon, location.latitude, location.longitude);
            if(mindis < minDistance){
                minDistance = mindis;
                tmpVidoKey = marker.getKey();
            }

        }

        mNearestVideoKey = tmpVidoKey;
        mVideoNumInView = nums;

        IOUtils.log(Tag, "onUpdateVideo,num:" + videoInfoBeanList.size() + "," + insertNum);

        // A full refresh reports the total cached count; an incremental one reports only new
        // insertions, so a response made only of known videos reports 0.
        noticeNum = videoInfoBeanList.size();

        if(RequestMode.INCREMENT_MODE == type){
            noticeNum = insertNum;
        }

        Map<String, Object> observers =  mAttachedObservers.get(OnVideoRequestListner.class.getName());
        if(observers != null && observers.size() != 0){
            Iterator<Map.Entry<String,Object>> itor = observers.entrySet().iterator();
            while (itor.hasNext()) {

                Map.Entry<String,Object> entry = itor.next();

                if(OnVideoRequestListner.class.isInstance(entry.getValue())){
                    OnVideoRequestListner listener = (OnVideoRequestListner)entry.getValue();

                    if(listener != null)
                        listener.onRequestEnd(type,noticeNum);
                }
            }
        }
    }

    /**
     * Tells each registered request listener that a camera-triggered check made no request.
     */
    void onNoNeedRequestListner(){
        Map<String, Object> observers =  mAttachedObservers.get(OnVideoRequestListner.class.getName());
        if(observers != null && observers.size() != 0){
            Iterator<Map.Entry<String,Object>> itor = observers.entrySet().iterator();
            while (itor.hasNext()) {

                Map.Entry<String,Object> entry = itor.next();

                if(OnVideoRequestListner.class.isInstance(entry.getValue())){
                    OnVideoRequestListner listener = (OnVideoRequestListner)entry.getValue();

                    if(listener != null)
                        listener.onRequestDiscard();
                }
            }
        }
    }


    /**
     * Fetches one URL off the main thread and hands the body back through the handler, together
     * with the mode it was started with.
     */
    private class QHttpAsyncTask extends AsyncTask<String,Void,String>{
        RequestMode mMode = RequestMode.FULL_MODE;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Returns the body only on status 200, decoded with the platform default charset. A read
         * error, any other status or a decoding failure yields "".
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                byte[] mReceiveBuf = null;
                String mReceived = null;
                int[] resCode = new int[1];

                try {
                    // resCode is a one-element array used as an out parameter for the response
                    // status.
                    mReceiveBuf = QHAppFactory.readEntireBinary(resCode, params[0], true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

                if (resCode[0] == 200) {
                    try {
                        mReceived = new String(mReceiveBuf);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }

                    if (mReceived != null) {
                        return mReceived;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * Runs on the main thread only for tasks that were not cancelled. It posts the result
         * instead of handling it, so the merge and the clearing of asyncTask happen in
         * onReceivedMessage.
         */
        @Override
        protected void onPostExecute(String result) {
            Message msg = Message.obtain();
            msg.what = MSG_VIDEO_DATA_UPDATED;
            msg.obj = result;
            msg.arg1 = mMode.ordinal();
            mInnerHandler.sendMessage(msg);
        }
    }

    /**
     * Axis-aligned box in degrees, plus the zoom bucket it was built for and when it was last
     * requested; cachedTime 0 marks a bound never requested.
     */
    private class RectBound{
        public double minLon = 0,minLat = 0,maxLon = 0,maxLat = 0;
        public int zoom = 15;
        public long cachedTime = 0;		//缓存的时间

        public RectBound(){
        }

        public RectBound(double minlon,double minlat,double maxlon,double maxlat){
            set(minlon, minlat, maxlon, maxlat);
        }

        /**
         * Copies only the edges; zoom and cachedTime keep their defaults, 15 and 0.
         */
        public RectBound(RectBound another){
            set(another.minLon, another.minLat, another.maxLon, another.maxLat);
        }

        public void reset(){
            minLon = minLat = maxLon = maxLat = 0;
            zoom = 15;
            cachedTime = 0;
        }

        public void set(double minlon, double minlat, double maxlon, double maxlat){
            minLon = minlon;
            minLat = minlat;
            maxLon = maxlon;
            maxLat = maxlat;
        }

        public void set(RectBound another){
            set(another.minLon, another.minLat, another.maxLon, another.maxLat);
        }

        public boolean isContained(RectBound another){
            return minLon <= another.minLon && minLat <= another.minLat &&
                    maxLon >= another.maxLon && maxLat >= another.maxLat;
        }

        public boolean isContained(LatLng location){
            return location.longitude >= minLon && location.latitude >= minLat &&
                    location.longitude <= maxLon && location.latitude <= maxLat;
        }

        public boolean isContained(double lon, double lat) {
            return lon >= minLon && lat >= minLat && lon <= maxLon && lat <= maxLat;
        }

        public LatLng center(){
            return LatLng.make((minLat+maxLat)/2.0, (minLon+maxLon)/2.0);
        }

        /**
         * Boxes that only share an edge count as not intersecting, so in onRequestVideo such a pan
         * forces a new request.
         */
        public boolean isIntersect(RectBound another){
            if(maxLon <= another.minLon)
                return false;

            if(minLon >= another.maxLon)
                return false;

            if(maxLat <= another.minLat)
                return false;

            if(minLat >= another.maxLat)
                return false;


            return true;
        }

        /**
         * Clamps each edge into the other box's range, in place. Overlapping boxes are left as
         * their overlap; disjoint ones collapse to zero width or height, so area() gives 0.
         */
        public void intersect(RectBound another){
            if(minLon < another.minLon)
                minLon = another.minLon;

            if(minLon > another.maxLon)
                minLon = another.maxLon;

            if(maxLon < another.minLon)
                maxLon = another.minLon;

            if(maxLon > another.maxLon)
                maxLon = another.maxLon;


            if(maxLat > another.maxLat)
                maxLat = another.maxLat;

            if(maxLat < another.minLat)
                maxLat = another.minLat;

            if(minLat > another.maxLat)
                minLat = another.maxLat;

            if(minLat < another.minLat)
                minLat = another.minLat;
        }

        /**
         * Area in squared degrees, used only as a ratio between boxes built the same way.
         */
        public double area(){
            return (maxLon-minLon)*(maxLat-minLat);
        }

        /**
         * Five minutes after cachedTime; a bound never requested, with cachedTime 0, is always
         * expired.
         */
        public boolean isExpired() {
            long curTimestamp = System.currentTimeMillis();
            return curTimestamp > (cachedTime + 1000*60*5);
        }
    }


    /**
     * Returns the live list, not a copy; onUpdateVideo and onReceiveLocation change it under the
     * lock on this.
     */
    public List<VideoInfoBean> getVideoList(){
        return videoInfoBeanList;
    }

    /**
     * Linear search by key that returns -1 for an empty sn or no match; the index refers to the
     * list as it was during the call.
     */
    public int getVideoPos(String sn){
        if(!StringUtils.isEmpty(sn)){
            synchronized (this){
                for(int i = 0 ; i < videoInfoBeanList.size(); ++i){
                    VideoInfoBean info = videoInfoBeanList.get(i);
                    if(info.getKey().equals(sn)){
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public Map<String, VideoInfoBean> getVideoInfoMap() {
        return videoInfoBeanMap;
    }

    public VideoInfoBean getVideoInfoByKey(String key){
        if (videoInfoBeanMap.containsKey(key)) {
            return videoInfoBeanMap.get(key);
        }
        return null;
    }

    /**
     * Offers the nearest video only when the last response had none inside the visible rectangle.
     * Returns null if some were visible or the nearest key is no longer cached.
     */
    public VideoInfoBean verifyVideoInView(){
        if(mVideoNumInView > 0)
            return null;

        if(mNearestVideoKey != null && videoInfoBeanMap.containsKey(mNearestVideoKey))
            return videoInfoBeanMap.get(mNearestVideoKey);

        return null;
    }

   AsyncTask<Void,Integer,String> netTask = null;
   /**
    * Fetches the remote switch. A body longer than one character is read as a JSON array: the
    * first object's video_status sets mVideoVisiable, and video_mute, default false, goes to
    * VideoPlayManager. An empty or failed body schedules MSG_VIDEO_REQUEST_VISIBLE three seconds
    * later; a JSON error does not retry.
    */
   private void requestServerVideoVisiable() {

       netTask = new AsyncTask<Void, Integer, String>() {
           @Override
           protected String doInBackground(Void... params) {
               if (isCancelled())
                   return null;
               String result = "";
               int[] responseCode = new int[1];
               boolean timeOut = true;
               try {
                   byte[] bytes = QHAppFactory.readEntireBinary(responseCode,
                           "https://m.map.example/cms/map/app/nav/video.json", timeOut);

                   if (responseCode[0] == 200) {
                       result = new String(bytes);

                       return result;
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return result;
           }

           @Override
           protected void onPostExecute(String result) {

               if (isCancelled())
                   return;

               if (result != null && result.length() > 1) {
                   try {
                       JSONArray arr = new JSONArray(result);
                       JSONObject root = arr.getJSONObject(0);

                       mVideoVisiable = root.optBoolean("video_status");
                        // When video is on and nothing is cached yet, a first check is scheduled
                        // two seconds later through the same path camera moves use.
                        if(mVideoVisiable && videoInfoBeanList.size()<1){
                            mInnerHandler.sendEmptyMessageDelayed(MSG_VIDEO_DATA_REQUEST, 2000);
                        }

                       VideoPlayManager.getInstance().setMute(root.optBoolean("video_mute",false));

                       IOUtils.log(Tag, " result " + result + " " + mVideoVisiable);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }
               } else {

                   mInnerHandler.sendEmptyMessageDelayed(MSG_VIDEO_REQUEST_VISIBLE,3000);
                   IOUtils.log(Tag, " result null");
               }

               super.onPostExecute(result);
           }
       }.execute();
   }
}
