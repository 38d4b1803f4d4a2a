/*
 * Drives a native map engine from Java: public methods check that a native map handle exists,
 * forward camera moves, overlay changes, traffic and style settings and snapshots to MapJNI, then
 * ask the GL view to redraw. The GL view is whichever of the two view types the controller was
 * built with. Overlays are pushed to the engine by type-specific update routines and kept in a
 * table keyed by the id the engine returns; click and action callbacks from native code use that
 * table to find their Java objects. A my-location marker, its data and a location mode drive
 * automatic camera following: location updates and compass readings recentre or rotate the map,
 * and user gestures drop the mode back to NORMAL. Callbacks arriving off the main thread are
 * re-posted through a Handler, so listeners run on the looper of the thread that created this
 * object.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.mapres.MapResLoader;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Exactly one of surfaceView and textureView is non-null, chosen by the constructor. Every branch
 * that touches the view tests surfaceView first and otherwise uses textureView.
 */
public class MapCtrl {
   /**
    * Zoom level bounds, and the pitch values for flat and tilted views;
    * updateViewportForCompassMode passes the same numbers 90 and 0 as literals.
    */
   public static final int MaxScaleLevel = 18;
   public static final int MinScaleLevel = 3;
   public static final int Pitch2D = 90;
   public static final int Pitch3D = 0;
   
   MapView mapView;
   /**
    * Native map handle. While it is 0 no engine is attached, and most public methods return early
    * with null, false, -1 or a default value.
    */
   long mapHandle = 0;
   private MapGLSurfaceView surfaceView=null;
   private MapGLTextureView textureView=null;
   /**
    * Fractions of the surface width and height by which a surface view is shifted; setViewport
    * stores them and getViewportOffsetX/Y turn them into pixels.
    */
   private float viewportRatioX=0;
   private float viewportRatioY=0;
   /**
    * Built with no looper argument, so it posts to the looper of the thread that constructed this
    * controller; callbacks from other threads are re-posted here.
    */
   private Handler handler=new Handler();
   /**
    * While true, compass readings are ignored, and location updates still move the marker but do
    * not move the camera.
    */
   boolean paused=false;
   
   @SuppressLint("UseSparseArrays")
private Map<Integer,Overlay> overlays =new HashMap<Integer,Overlay>();
   private Projection projection=new Projection(this);
   private UiSettings uiSettings=new UiSettings(this);
   /**
    * Latest own position, bearing and accuracy. init seeds it with the initial camera target, so a
    * mode switch before any location arrives centres on that point.
    */
   private MyLocationData myLocationData=new MyLocationData(0, 0, 0,0);
   /**
    * Gates compass input in setMyLocationDirection. When false, a reading only turns the marker's
    * compass; when true, it also becomes the stored direction and can rotate the camera.
    */
   private boolean followCompassDirection=false;
   /**
    * Wall-clock time of the last location update whose bearing was used; compass readings within
    * 10 seconds after it are ignored.
    */
   private long compassTimestamp=0;
   private boolean myLocationEnabled=true;
   private MyLocationMarker myLocationMarker=new MyLocationMarker(this);
   /**
    * When true, gestures, locateTo and moveToBound switch the location mode to NORMAL.
    */
   private boolean autoUnfollow=true;
   /**
    * Ordinal of the last non-NORMAL mode applied by updateViewportForCompassMode;
    * refollowMyLocationMode restores it.
    */
   private int lastLocationModeOrdinal=0;
   /**
    * Zoom level applied when entering a following or compass mode; -1 means none is applied.
    */
   private float favoriteScaleLevel=-1;
   /**
    * At most one window is open at a time; null when none is shown.
    */
   private InfoWindow infoWindow;
   private boolean trafficStateEnabled=false; 
   private boolean trafficEventEnabled=false;
   private boolean buildingsEnabled=true;
   /**
    * Overlays that clear() keeps registered instead of removing them from the engine.
    */
   Map<Integer,Overlay> retainedOverlays=new HashMap<Integer,Overlay>();
   /**
    * Mirrors the engine's navigation mode. While true, compass readings are ignored and the
    * one-argument onReceiveLocation always uses the update's bearing.
    */
   private boolean navigateState=false;
   /**
    * Fallback source for map resources when the setup callback yields no data.
    */
   private MapResLoader mapResLoader=new MapResLoader();
   
   /**
    * Listener slots; a null slot means the matching event is dropped.
    */
   private OnMarkerClickListener markerClickListener=null;
   private OnOverlayClickListener overlayClickListener=null;
   private OnMapLongClickListener mapLongClickListener=null;
   private OnMapDoubleClickListener mapDoubleClickListener=null;
   private OnMapTwoFingleClickListener mapTwoFingleClickListener=null;
   private OnMapClickListener mapClickListener=null;
   private OnCameraChangeListener cameraChangeListener=null;
   private OnMapScrollListener mapScrollListener=null;
   private OnMyLocationListener myLocationListener=null;
   private OnMyLocationClickListener myLocationClickListener=null;
   private OnMapMultiTouchListener mapMultiTouchListener=null;
   private OnMapSnapshotListener mapSnapshotListener=null;
   private OnMapRectSnapshotListener mapRectSnapshotListener=null;
   private OnMapResourceSetupCallback mapResourceSetupCallback=null;
   private OnMapIdleListener mapIdleListener=null;
   
   
   /**
    * Both constructors keep the given view in its own field and apply the same options, so the
    * rest of the class works with either view type.
    */
   MapCtrl(MapGLTextureView mapView,MapOptions options){
     
      this.textureView=mapView;
      init(options);
   }
   
   MapCtrl(MapGLSurfaceView mapView,MapOptions options){
      this.surfaceView=mapView;
      init(options);
   }
   //Map listeners
   public final void setOnMapStatusChangeListener(
         OnCameraChangeListener listener) {
      this.cameraChangeListener = listener;
   }

   public final void setOnMapClickListener(OnMapClickListener listener) {
      this.mapClickListener = listener;
   }

   /**
    * The listener is kept by the view, not by this controller; the texture view is used whenever
    * no surface view was given.
    */
   public void setOnMapLoadedListener(OnMapLoadedListener listener) {
      if(this.surfaceView!=null){
         this.surfaceView.mapLoadedListener=listener;
      }else{
         this.textureView.mapLoadedListener=listener;
      }
      
   }

   public final void setOnMapDoubleClickListener(
         OnMapDoubleClickListener listener) {
      this.mapDoubleClickListener = listener;
   }

   public final void setOnMapTwoFingleClickListener(
         OnMapTwoFingleClickListener listener) {
      this.mapTwoFingleClickListener = listener;
   }

   public final void setOnMapLongClickListener(
         OnMapLongClickListener listener) {
      this.mapLongClickListener = listener;
   }

   public final void setOnMapScrollListener(
         OnMapScrollListener listener) {
      this.mapScrollListener = listener;
   }

   public final void setOnMapTouchListener(
         OnMapTouchListener listener) {
      if(this.surfaceView!=null){
         this.surfaceView.touchListener=listener;
      }else{
         this.textureView.touchListener=listener;
      }
   }

   public final void setOnMyLocationListener(OnMyLocationListener listener) {
      this.myLocationListener = listener;
   }

   public final void setOnMyLocationClickListener(
         OnMyLocationClickListener listener) {
      this.myLocationClickListener = listener;
   }

   public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
      this.markerClickListener = listener;
   }

   public final void setOnOverlayClickListener(
         OnOverlayClickListener listener) {
      this.overlayClickListener = listener;
   }
   
   public final void setOnMapResourceSetupCallback(OnMapResourceSetupCallback listener){
      this.mapResourceSetupCallback=listener;
   }

   public final void setOnMapMultiTouchListener(
         OnMapMultiTouchListener listener) {
      this.mapMultiTouchListener = listener;
   }

   /**
    * Handles multi-finger gestures. Any such gesture first ends following or compass mode. A
    * redraw is requested only when a listener is set. Exceptions from the listener are printed and
    * swallowed, so they do not reach the caller.
    */
   void onMapMultiTouch(int evType, int pCnt, float mnx, float mny, float dist) {
      try{
         unfollowMyLocationMode();
         if(mapMultiTouchListener!=null){
            mapMultiTouchListener.onMapMultiTouch(evType, pCnt, mnx, mny, dist);
            if(this.surfaceView!=null){
               this.surfaceView.requestRender();
            }else{
               this.textureView.requestRender();
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * A null callback detaches any frame listener. Otherwise the callback is wrapped, so each frame
    * also hands over the current camera position.
    */
   public final void setOnMapDrawFrameCallback(
         OnMapDrawFrameCallback callback) {
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setOnMapDrawFrameCallback:"+callback);
      }
      if(callback==null){
         if(this.surfaceView!=null){
            this.surfaceView.setFrameListener(null);
         }else{
            this.textureView.setFrameListener(null);
         }
         return;
      }
      DrawFrameCallbackWrapper wrapper=new DrawFrameCallbackWrapper();
      wrapper.callback=callback;
      if(this.surfaceView!=null){
         this.surfaceView.setFrameListener(wrapper);
      }else{
         this.textureView.setFrameListener(wrapper);
      }
   }

   

   /**
    * Adapter handed to the GL view as its frame listener. drawFrame reads the camera at call time,
    * which yields the shared CameraPosition instance, or null while no native map is attached.
    */
   class DrawFrameCallbackWrapper{
      OnMapDrawFrameCallback callback;
      private MapCtrl mapCtrl=MapCtrl.this;
      public final void drawFrame(GL10 gl) {
         callback.onMapDrawFrame(gl,mapCtrl.getCameraPosition());
      }
   }

   
   /**
    * Copies start-up options into the my-location data and the UI settings. The zoom-gesture flag
    * is taken from doubleTapZoomEnabled and the zoom-centre flag from rotateEnabled, so those
    * options control these settings.
    */
   void init(MapOptions mapOptions){
      myLocationData.longitude=mapOptions.camera.targetLng;
      myLocationData.latitude=mapOptions.camera.targetLat;
      uiSettings.scrollGesturesEnabled=mapOptions.scrollGesturesEnabled;
      uiSettings.overlookingGesturesEnabled=mapOptions.overlookingGesturesEnabled;
      uiSettings.rotateGesturesEnabled=mapOptions.rotateGesturesEnabled;
      uiSettings.zoomGesturesEnabled=mapOptions.doubleTapZoomEnabled;
      uiSettings.zoomCenterEnabled=mapOptions.rotateEnabled;
      uiSettings.zoomControlsEnabled=mapOptions.zoomControlsEnabled;
   }
   
   void requestRender(){
      if(this.surfaceView!=null){
         this.surfaceView.requestRender();
      }else{
         this.textureView.requestRender();
      }
   }
   /**
    * Returns null until the native map exists, so callers must check before use.
    */
   public UiSettings getUiSettings(){
      if(mapHandle==0){
         return null;
      }
      return this.uiSettings;
   }
   
   //---------------------- myLocation
   
   public MyLocationConfiguration getLocationConfigeration(){
      // Returns the live configuration object, so changes to it take effect at the marker's next
      // full update through updateMyLocation.
      if(myLocationMarker==null){
         return null;
      }
      return this.myLocationMarker.configuration;
   }

   /**
    * Returns the stored object itself; location updates and compass readings write into it.
    */
   public MyLocationData getLocationData(){
      return this.myLocationData;
   }
   @Deprecated
   public MyLocationMarker getMyLocationMarker(){
      return this.myLocationMarker;
   }

   /**
    * Disabling removes the marker from the engine if it was added (overlayId above 0). Enabling
    * only sets the flag; the marker is added again by setMyLocationConfiguration.
    */
   public void setMyLocationEnabled(boolean enabled){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMyLocationEnabled:"+enabled);
      }
      this.myLocationEnabled=enabled;
      if(!enabled && myLocationMarker.overlayId>0){
         removeOverlay(myLocationMarker);
      }
   }
   
   /**
    * Replaces the whole configuration object. On first use it loads the current location into the
    * marker and adds it; otherwise it re-pushes the marker. The call is ignored while my-location
    * is disabled. Any mode change is applied to the camera last, after the marker carries the new
    * configuration.
    */
   public void setMyLocationConfiguration(MyLocationConfiguration config,int duringTime){
      if(myLocationMarker==null){
         return;
      }
      if (myLocationEnabled == false) {
         return;
      }
      // The previous mode must be read before the configuration is replaced; otherwise the
      // comparison would see no change and the camera would not react.
      int lastMode=myLocationMarker.configuration.locationMode.ordinal();
      myLocationMarker.configuration=config;
      if(myLocationMarker.overlayId==0){
         myLocationMarker.updateLocation(this.myLocationData);
         this.addOverlay(myLocationMarker);
      }else{
         updateOverlay(myLocationMarker);
      }
      updateViewportForCompassMode(lastMode, config.locationMode.ordinal(),duringTime);
   }

   
   /**
    * Changes only the mode field of the existing configuration. It returns true only when the mode
    * differs from the current one. An unchanged mode returns false without touching the engine or
    * the listener, which keeps repeated unfollow calls cheap.
    */
   @Deprecated
   public boolean setMyLocationMode(MyLocationConfiguration.LocationMode mode,int duringTime){
      if(myLocationMarker==null){
         Log.d("MapCtrl", " myLocationMarker is null");
         return false;
      }
      int lastMode=myLocationMarker.configuration.locationMode.ordinal();
      int curMode=mode.ordinal();
      if(lastMode==curMode){
         return false;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMyLocationMode,last:"+MyLocationConfiguration.LocationMode.values()[lastMode]+"=>will:"+MyLocationConfiguration.LocationMode.values()[curMode]+",animationTime:"+duringTime);
      }
      myLocationMarker.configuration.locationMode=mode;
      updateOverlay(myLocationMarker);
      updateViewportForCompassMode(lastMode, curMode,duringTime);
      return true;
   }
   
   /**
    * Falls back to NORMAL when no marker exists.
    */
   public MyLocationConfiguration.LocationMode getMyLocationMode(){
      if(myLocationMarker==null){
         return MyLocationConfiguration.LocationMode.NORMAL;
      }
      return myLocationMarker.configuration.locationMode;
   }

   /**
    * These getters return the flags recorded by the setters below, not a value read back from the
    * engine.
    */
   public boolean isTrafficStateEnabled() {
      return trafficStateEnabled;
   }

   public boolean isTrafficEventEnabled() {
      return trafficEventEnabled;
   }

   
   public boolean isBuildingsEnabled(){
      return this.buildingsEnabled;
   }

   /**
    * Each of these setters records the flag, forwards it to the engine and redraws.
    */
   public void setBuildingsEnabled(boolean enabled){
      buildingsEnabled=enabled;
      MapJNI.setBuildingsEnabled(mapHandle, enabled);
      this.requestRender();
   }

   
   public void setTrafficStateEnabled(boolean enabled) {
      this.trafficStateEnabled = enabled;
      MapJNI.setTrafficStateEnabled(mapHandle, enabled);
      this.requestRender();
   }

   /**
    * The refresh rate is forwarded without being stored and without a redraw.
    */
   public void setTrafficStateFreq(int hz) {
      MapJNI.setTrafficStateFreq(mapHandle, hz);
   }

   public void setTrafficEventEnabled(boolean enable) {
      this.trafficEventEnabled = enable;
      MapJNI.setTrafficEventEnabled(mapHandle, enable);
      this.requestRender();
   }

   public void setTrafficEventFreq(int hz) {
      MapJNI.setTrafficEventFreq(mapHandle, hz);
   }

   /**
    * The level is only stored here; updateViewportForCompassMode reads it when entering a
    * following or compass mode. Pass -1 to skip the zoom change.
    */
   public void setFavoriteScaleLevel(float favoriteScaleLevel) {
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setFavoriteScaleLevel:"+favoriteScaleLevel);
      }
      this.favoriteScaleLevel = favoriteScaleLevel;
   }

   public float getFavoriteScaleLevel() {
      return favoriteScaleLevel;
   }
   /**
    * Moves the camera to match a mode change. The engine's compass mode is set first. FOLLOWING
    * centres on the stored location with rotation 0. COMPASS centres, rotates by the negative
    * bearing and pitches to 0. Entering NORMAL only sets the engine mode and notifies the
    * listener, leaving lastLocationModeOrdinal on the previous mode so it can be restored.
    */
   private void updateViewportForCompassMode(int lastMode,int curMode,int duringTime){
      if (lastMode == curMode) {
         return;
      }
      
      //MyLocationMode变化时，调整地图视角
      setCompassMode(curMode);
      if (curMode != MyLocationConfiguration.LocationMode.NORMAL.ordinal()) {
         //地图跟随时，将我的位置移到地图中心
         if (curMode == MyLocationConfiguration.LocationMode.FOLLOWING
               .ordinal()) {
            // Leaving compass mode for following also pitches back to 90, undoing the 0 pitch set
            // by compass mode. Coming from NORMAL, the pitch is left alone and the favourite zoom
            // is applied instead.
            if (lastMode == MyLocationConfiguration.LocationMode.COMPASS
                  .ordinal()) {
               moveAndRotateTo(this.myLocationData.longitude,
                     this.myLocationData.latitude, 0,duringTime);
               pitchTo(90, duringTime);
            }else{
               moveAndRotateTo(this.myLocationData.longitude,
                     this.myLocationData.latitude, 0,duringTime);
               if(this.favoriteScaleLevel!=-1){
                  // With duringTime 600 this passes 300 and 600 as the two times of scaleTo; the
                  // zoom step is skipped when the favourite level is -1.
                  this.scaleTo(this.favoriteScaleLevel, duringTime/2, duringTime);
               }
            }
            lastLocationModeOrdinal = curMode;
         }
         //地图罗盘时，将我的位置移到地图中心，并按方向旋转地图
         else if (curMode == MyLocationConfiguration.LocationMode.COMPASS
               .ordinal()) {
            if (lastMode == MyLocationConfiguration.LocationMode.FOLLOWING
                  .ordinal()) {
               // The rotation is the negative of the bearing; for example, a bearing of 30 degrees
               // rotates the camera to -30.
               moveAndRotateTo(this.myLocationData.longitude,
                     this.myLocationData.latitude, -this.myLocationData.direction,duringTime);
            } else {
               moveAndRotateTo(this.myLocationData.longitude,
                     this.myLocationData.latitude, -this.myLocationData.direction,duringTime);
               if(this.favoriteScaleLevel!=-1){
                  this.scaleTo(this.favoriteScaleLevel, duringTime/2, duringTime);
               }
            }
            // Compass mode always ends with pitch 0, whichever mode it came from.
            pitchTo(0, duringTime);
            lastLocationModeOrdinal = curMode;
         }
      }
      if(this.myLocationListener!=null){
         this.myLocationListener.onMyLocationModeChanged(MyLocationConfiguration.LocationMode.values()[curMode]);
      }
   }

   /**
    * Does nothing until the native map exists.
    */
   private void setCompassMode(int compassMode){
      if(mapHandle==0){
         return;
      }
      MapJNI.setCompassMode(mapHandle, compassMode);
   }

   
   //-------------------- 可视区域
   @Deprecated
   public boolean isPtInScreen(double lon, double lat){
      if(mapHandle==0){
         return false;
      }
      return MapJNI.isPtInScreen(mapHandle, lon, lat);
   }

   /**
    * Both point checks return false, not an error, while no native map is attached.
    */
   public boolean isPtInScreen(LatLng ll){
      if(mapHandle==0){
         return false;
      }
      return MapJNI.isPtInScreen(mapHandle, ll.longitude, ll.latitude);
   }
   @Deprecated
   public boolean isPtInFrustum(double lon, double lat){
      if(mapHandle==0){
         return false;
      }
      return MapJNI.isPtInFrustum(mapHandle, lon, lat);
   }
   
   public boolean isPtInFrustum(LatLng ll){
      if(mapHandle==0){
         return false;
      }
      return MapJNI.isPtInFrustum(mapHandle, ll.longitude, ll.latitude);
   }
   /**
    * Fills and returns the one shared MapRectPoint.instance, so each call overwrites the previous
    * result; copy it if it must be kept.
    */
   public final MapRectPoint getCameraMapRect(){
      if(mapHandle==0){
         return null;
      }
      MapRectPoint rect=MapRectPoint.instance;
      MapJNI.getCameraMapRect(mapHandle, rect);
      return rect;
   }
   
   //-------------------- 摄像头、视角等设置
   public final CameraPosition getCameraPosition(){
      if(mapHandle==0){
         return null;
      }
      CameraPosition camera=CameraPosition.instance;
      MapJNI.getCameraPosition(mapHandle,camera);
      return camera;
   }

   /**
    * Applies each set field of the update instantly, in this order: centre, pixel offset, zoom,
    * pitch, rotation, bounds. Fields left at -1, or null, are skipped. A non-zero zoomDelta is
    * added to the current zoom and written back into camera.zoom, so the update object changes on
    * use. For example, zoom 12.6 plus delta 1 gives 13.6, sent as 13 after the int cast. Only the
    * bounds step ends following mode, through moveToBound.
    */
   public final void setCameraPosition(CameraUpdate camera){
      if(mapHandle==0){
         return;
      }
      if(camera.center!=null){
         MapJNI.moveTo(mapHandle, camera.center.longitude, camera.center.latitude,0, -1, -1, -1);
      }
      if(camera.offsetX!=null && camera.offsetY!=null){
         MapJNI.offset(mapHandle, camera.offsetX, camera.offsetY);
      }
      if(camera.zoomDelta!=0){
         camera.zoom=this.getCameraPosition().zoom+camera.zoomDelta;
      }
      if(camera.zoom!=-1){
         MapJNI.scaleTo(mapHandle, (int)camera.zoom, 0, 0);
      }
      if(camera.pitch!=-1){
         MapJNI.pitchTo(mapHandle, (int)camera.pitch, 0);
      }
      if(camera.rotation!=-1){
         MapJNI.rotateToCamera(mapHandle, (int)camera.rotation, 0, false);
      }
      if(camera.bounds!=null){
         this.moveToBound(camera.bounds, 0);
      }
   }

   /**
    * Uses the same field order and sentinels as setCameraPosition. Centre, zoom, pitch, rotation
    * and bounds are animated over duringTime milliseconds, cast to int. The pixel offset still
    * applies at once.
    */
   public void animateCamera(CameraUpdate camera,long duringTime){
      if(mapHandle==0){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "animateCamera:"+camera+"-"+duringTime);
      }
      if(camera.center!=null){
         MapJNI.moveTo(mapHandle, camera.center.longitude, camera.center.latitude,(int)duringTime, -1, -1, -1);
      }
      if(camera.offsetX!=null && camera.offsetY!=null){
         MapJNI.offset(mapHandle, camera.offsetX, camera.offsetY);
      }
      if(camera.zoomDelta!=0){
         camera.zoom=this.getCameraPosition().zoom+camera.zoomDelta;
      }
      if(camera.zoom!=-1){
         MapJNI.scaleTo(mapHandle, (int)camera.zoom, (int)duringTime, 0);
      }
      if(camera.pitch!=-1){
         MapJNI.pitchTo(mapHandle, (int)camera.pitch, (int)duringTime);
      }
      if(camera.rotation!=-1){
         MapJNI.rotateToCamera(mapHandle, (int)camera.rotation, (int)duringTime, false);
      }
      if(camera.bounds!=null){
         this.moveToBound(camera.bounds, (int)duringTime);
      }
   }
   /**
    * Uses a 300 ms animation.
    */
   public void animateCamera(CameraUpdate camera){
      this.animateCamera(camera, 300);
   }
   /**
    * If the mode is NORMAL, it restores the mode recorded in lastLocationModeOrdinal, or FOLLOWING
    * when that ordinal equals NORMAL's, and returns the mode now requested. In any other mode
    * nothing changes and the current mode is returned.
    */
   public MyLocationConfiguration.LocationMode refollowMyLocationMode(int duringTime){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "refollowMyLocationMode:"+duringTime);
      }
      MyLocationConfiguration.LocationMode lastMode=this.getMyLocationMode();
      if(lastMode==MyLocationConfiguration.LocationMode.NORMAL){
         MyLocationConfiguration.LocationMode reMode=MyLocationConfiguration.LocationMode.FOLLOWING;
         if(this.lastLocationModeOrdinal!=MyLocationConfiguration.LocationMode.NORMAL.ordinal()){
            reMode=MyLocationConfiguration.LocationMode.values()[this.lastLocationModeOrdinal];
         }
         setMyLocationMode(reMode,duringTime);
         return reMode;
      }
      return lastMode;
   }
   public MyLocationConfiguration.LocationMode getLastMyLocationMode(){
      return MyLocationConfiguration.LocationMode.values()[this.lastLocationModeOrdinal];
   }

   
   /**
    * Called from gestures, locateTo and moveToBound. It switches to NORMAL with no animation. When
    * the mode is already NORMAL, setMyLocationMode returns at once, so calling this on every move
    * event costs little.
    */
   private void unfollowMyLocationMode(){
      if(autoUnfollow){
         setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL,0);
      }
   }
   /**
    * The given object replaces the stored one rather than being copied, so the caller's later
    * changes to it affect this controller. A null argument is ignored. The marker and camera are
    * updated only when my-location is enabled and the marker has already been added; in FOLLOWING
    * and COMPASS modes the camera then moves over 1000 ms.
    */
   public void setMyLocationData(MyLocationData data) {
      if(data==null) return;
      myLocationData=data;
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMyLocationData:"+data);
      }
      if (myLocationEnabled == false) {
         return;
      }
      
      if (myLocationMarker.overlayId == 0) {
         return;
      }
      myLocationMarker.updateLocation(data);
      updateMyLocationPosition(data);
      if(myLocationMarker.configuration.locationMode==MyLocationConfiguration.LocationMode.FOLLOWING){
         this.moveAndRotateTo(this.myLocationData.longitude, this.myLocationData.latitude, 0,1000);
      }else if(myLocationMarker.configuration.locationMode==MyLocationConfiguration.LocationMode.COMPASS){
         this.moveAndRotateTo(this.myLocationData.longitude, this.myLocationData.latitude, -this.myLocationData.direction,1000);
      }
   }

   /**
    * Handles one compass reading. Without compass following, only the marker's compass needle
    * turns. With it, a reading is dropped during navigation, within 10 seconds of a location
    * update that supplied a bearing, or when it differs from the stored direction by under 2
    * degrees. Otherwise the reading becomes the stored direction and turns the marker, and in
    * COMPASS mode it also rotates the camera.
    */
   public void setMyLocationDirection(float direction, int duringTime) {
      if(paused){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMyLocationDirection:"+direction);
      }
      if(this.followCompassDirection==false){
         if(myLocationEnabled==false){
            return;
         }
         if(myLocationMarker.overlayId==0){
            return;
         }
         updateMyLocationCompass(direction);
         return;
      }
      if (this.navigateState) {
         ///处于导航态时不计算
         return;
      }
      // Because of Math.abs, readings are also suppressed when the clock has moved back by less
      // than 10 seconds from the stored time.
      long gap=System.currentTimeMillis()-compassTimestamp;
      if(Math.abs(gap)<10*1000){
         //gps优先
         return;
      }
      // For example, a stored direction of 90 and a reading of 91.5 differ by 1.5, so the reading
      // is dropped; a reading of 93 differs by 3 and is applied. The difference is not wrapped, so
      // 359 against 1 counts as 358.
      if (Math.abs(direction-myLocationData.direction) < 2.0f) {
         ///变化小于 2度，不计计算
         return;
      }
      // The direction is stored before the marker check, so the reading is kept even when no
      // marker exists.
      myLocationData.direction = direction;
      if (myLocationMarker == null) {
         ///未设置我的位置
         return;
      }
      
      this.myLocationMarker.setDirection(this.myLocationData.direction);
      
      updateMyLocationCompass(this.myLocationData.direction);
      
      if (this.myLocationMarker.configuration.locationMode == MyLocationConfiguration.LocationMode.COMPASS) {
         this.moveAndRotateTo(this.myLocationData.longitude,
               this.myLocationData.latitude, -this.myLocationData.direction,duringTime);
      }
   }

   /**
    * Readings from outside animate the camera over 200 ms unless a time is given.
    */
   public void onReceiveCompass(float direction) {
      setMyLocationDirection(direction, 200);
   }
   public void onReceiveCompass(float direction,int duringTime) {
      setMyLocationDirection(direction, duringTime);
   }
   //-------------------------- 拉线
   public int setMyLocationGuideLine(boolean enable,double targetLat,double targetLng){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMyLocationGuideLine:"+enable+",lat:"+targetLat+",lng"+targetLng);
      }
      if(myLocationMarker==null ) return 0;
      myLocationMarker.configuration.setGuideLine(enable);
      myLocationMarker.configuration.setGuideLineTarget(targetLat, targetLng);
      
      int dcolor=myLocationMarker.configuration.guideLineColor;
      // Color extracts the 0-255 channels from a packed ARGB int; for example, 0x80FF0000 gives
      // a=128, r=255, g=0, b=0. The same split is used for every colour sent to the engine.
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      
      return MapJNI.updateMylocationGuideLine(mapHandle, myLocationMarker.overlayId, enable, targetLng, targetLat, r, g, b, a);
   }

   /**
    * The limits are forwarded as given and not stored here.
    */
   public void setMapScaleLimit(int minScaleLevel,int maxScaleLevel){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setMapScaleLimit:"+minScaleLevel+"-"+maxScaleLevel);
      }
      MapJNI.setMapScaleLimit(mapHandle, minScaleLevel, maxScaleLevel);
   }
   public void zoomIn(){
      if(mapHandle==0){
         return;
      }
      MapJNI.nativeZoomIn(mapHandle);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "zoomIn");
      }
   }
   public void zoomOut(){
      if(mapHandle==0){
         return;
      }
      MapJNI.nativeZoomOut(mapHandle);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "zoomOut");
      }
   }
   public void scaleTo(float scaleLevel,int duringTime){
      this.scaleTo(scaleLevel, duringTime, 0);
   }
   /**
    * duringTime and scaleDuringTime go to the engine unchanged; the two-argument form passes 0 for
    * the second.
    */
   public void scaleTo(float scaleLevel,int duringTime,int scaleDuringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.scaleTo(mapHandle, scaleLevel, duringTime, scaleDuringTime);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "scaleTo, scaleLevel:"+scaleLevel+",time:"+duringTime);
      }
   }
   /**
    * Shifts the map by pixels without ending following mode, unlike movement reported through
    * onMapMove.
    */
   public void scrollBy(int offsetX,int offsetY){
      if(mapHandle==0){
         return;
      }
      MapJNI.offset(mapHandle, offsetX, offsetY);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "scrollBy, offsetX:"+offsetX+",offsetY:"+offsetY);
      }
   }
   
   /**
    * Rotates about the given screen point; the two-argument form calls rotateToCamera instead.
    */
   public void rotateTo(int centerX,int centerY,float degrees,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.rotateTo(mapHandle, centerX, centerY, degrees, duringTime);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "rotateTo, angle:"+degrees+",time:"+duringTime);
      }
   }
   
   public void rotateTo(float degrees,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.rotateToCamera(mapHandle, degrees, duringTime, false);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "rotateToCamera, angle:"+degrees+",time:"+duringTime);
      }
   }
   @Deprecated
   public void anchorTo(double longitude,double latitude,int offsetX,int offsetY,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.moveTo(mapHandle, longitude, latitude,duringTime, -1, offsetX, offsetY);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "anchorTo, lon:"+longitude+",lat:"+latitude);
      }
   }
   public void anchorTo(LatLng ll,int offsetX,int offsetY,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.moveTo(mapHandle, ll.longitude, ll.latitude,duringTime, -1, offsetX, offsetY);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "anchorTo, lon:"+ll.longitude+",lat:"+ll.latitude);
      }
   }
   @Deprecated
   private void moveAndRotateTo(double longitude,double latitude,float azimuth,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.rotateToCamera(mapHandle, azimuth, duringTime, true);
      MapJNI.moveTo(mapHandle, longitude, latitude, duringTime, -1, -1, -1);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "locateTo, lon:"+longitude+",lat:"+latitude+",azimuth:"+azimuth+",time:"+duringTime);
      }
   }
   
   private void moveAndRotateTo(LatLng ll,float azimuth,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.rotateToCamera(mapHandle, azimuth, duringTime, true);
      MapJNI.moveTo(mapHandle, ll.longitude, ll.latitude, duringTime, -1, -1, -1);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "locateTo, lon:"+ll.longitude+",lat:"+ll.latitude+",azimuth:"+azimuth+",time:"+duringTime);
      }
   }
   @Deprecated
   public void moveTo(double longitude,double latitude,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.moveTo(mapHandle, longitude, latitude,duringTime, -1, -1, -1);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "moveTo, lon:"+longitude+",lat:"+latitude+",time:"+duringTime);
      }
   }
   public void moveTo(LatLng ll,int duringTime){
      if(mapHandle==0){
         return;
      }
      MapJNI.moveTo(mapHandle, ll.longitude, ll.latitude,duringTime, -1, -1, -1);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "moveTo, lon:"+ll.longitude+",lat:"+ll.latitude+",time:"+duringTime);
      }
   }
   
   @Deprecated
   public void locateTo(double longitude,double latitude,int duringTime){
      this.unfollowMyLocationMode();
      this.moveAndRotateTo(longitude, latitude, 0, duringTime);
   }
   
   /**
    * Ends following first, so the next location update does not pull the camera back to the own
    * position.
    */
   public void locateTo(LatLng ll,int duringTime){
      this.unfollowMyLocationMode();
      this.moveAndRotateTo(ll.longitude, ll.latitude, 0, duringTime);
   }

   /**
    * Needs no map handle; the engine computes the distance from the two coordinate pairs.
    */
   public double getDistance(double lon1,double lat1,double lon2,double lat2){
      return MapJNI.getDistance(lon1, lat1, lon2, lat2);
   }
   /**
    * With a texture view, the horizontal offset goes straight to the engine. With a surface view,
    * it becomes a viewport shift and the engine gets 0.5 instead. For example, offsetX 0.75 gives
    * 1-(1-0.75)*2 = 0.5, so the surface moves right by half its width; offsetX 0.5 gives 0,
    * meaning no shift.
    */
   public void setCameraOffset(float offsetX,float offsetY,int duringTime){
      if(mapHandle==0){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setCameraOffset, x:"+offsetX+",y:"+offsetY+",time:"+duringTime);
      }
      
      float offx=offsetX;
      if(this.surfaceView!=null){
         setViewport(1-(1-offsetX)*2, 0);
         offx=0.5f;
      }
      MapJNI.setCameraOffset(mapHandle, offx, offsetY, duringTime);
   }
   /**
    * Always returns a new object; while no map exists, its fields keep their defaults.
    */
   public MapRectPoint.MapCameraOffset getCameraOffset(){
      MapRectPoint.MapCameraOffset offset=new MapRectPoint.MapCameraOffset();
      if(mapHandle==0){
         return offset;
      }
      MapJNI.getCameraOffset(mapHandle, offset);
      return offset;
   }
   /**
    * Pixel shift of the surface view; for example, width 1080 and ratio 0.5 give 540. Always 0
    * with a texture view.
    */
   int getViewportOffsetX(){
      if(this.surfaceView==null){
         return 0;
      }
      int offx=(int) (this.surfaceView.getSurfaceWidth()*viewportRatioX);
      return offx;
   }
   
   int getViewportOffsetY(){
      if(this.surfaceView==null){
         return 0;
      }
      int offy=(int) (this.surfaceView.getSurfaceHeight()*viewportRatioY);
      return offy;
   }
   
   @Deprecated
   public void setEventOffset(int offsetX){
      this.textureView.setOffset(0, offsetX);
   }
   
   @Deprecated
   public void setStatusBarHeight(int height){
      this.textureView.setOffset(0, height);
   }
   
   
   /**
    * Returns whichever view this controller was built with.
    */
   public View getSurfaceView(){
     return this.surfaceView!=null?this.surfaceView:this.textureView;
   }
   
   /**
    * Re-applies the stored ratios, so the pixel shift follows a new surface size.
    */
   void updateViewport(){
      this.setViewport(viewportRatioX, viewportRatioY);
   }
   
   /**
    * Stores the ratios for either view type, but only moves a surface view. The view is shifted by
    * the pixel offsets, the engine's viewport is set to the remaining size at origin 0,0, and UI
    * widgets are repositioned. With width 1080 and an offset of 540 the viewport is 540 wide. A
    * zero width or height stops before the engine call.
    */
   private void setViewport(float x,float y){
      viewportRatioX=x;
      viewportRatioY=y;
      if(this.surfaceView==null){
         return;
      }
      int offx=this.getViewportOffsetX();
      int offy=this.getViewportOffsetY();
      View v=this.getSurfaceView();
      v.setX(offx);
      v.setY(offy);
      int width=this.surfaceView.getSurfaceWidth()-offx;
      int height=this.surfaceView.getSurfaceHeight()-offy;
      if(width==0 || height==0){
         return;
      }
      if(QHAppFactory.debug){
      Log.d("GLTextureView", "doSetViewport,x="+offx+",y="+offy+",w="+width+",h="+height);
      }
      MapJNI.nativeSetViewport(mapHandle,0, 0, width, height);
      this.getUiSettings().updateWidgetPosition();
   }

   /**
    * Null while no native map exists.
    */
   public final Projection getProjection() {
      if(mapHandle==0){
         return null;
      }
      return projection;
   }

   
   /**
    * Forwarded to the engine without a handle check.
    */
   public void pitchTo(float degrees,int duringTime){
      MapJNI.pitchTo(mapHandle, degrees, duringTime);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "pitchTo, pitch:"+degrees+",time:"+duringTime);
      }
   }
   
   /**
    * A null bounds object is ignored.
    */
   public void moveToBound(LatLngBounds bounds,int duringTime){
      if(bounds==null){
         return;
      }
      this.moveToBound(bounds.southwestLng(),bounds.southwestLat(),bounds.northeastLng(),bounds.northeastLat(),duringTime);
   }
   
   /**
    * The native call receives the corners in the order west longitude, north latitude, east
    * longitude, south latitude. Following or compass mode is ended first, so the fitted view is
    * kept.
    */
   public void moveToBound(double southwestLon,double southwestLat,double northeastLon,double northeastLat,int duringTime){
      if(mapHandle==0){
         return;
      }
      this.unfollowMyLocationMode();
      MapJNI.moveToBound(mapHandle, southwestLon, northeastLat, northeastLon, southwestLat,duringTime);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "moveToBound, "+southwestLon+","+northeastLat+","+northeastLon+","+southwestLat+",time:"+duringTime);
      }
   }
   /**
    * The padded forms pass pixel margins left, top, right, bottom to moveToBoundWithPadding;
    * without a duration the move is immediate.
    */
   public void moveToBound(LatLngBounds bounds,int left,int top,int right ,int bottom){
      this.moveToBound(bounds.southwestLng(),bounds.southwestLat(),bounds.northeastLng(),bounds.northeastLat(),left,top,right,bottom);
   }
   public void moveToBound(LatLngBounds bounds,int left,int top,int right ,int bottom,int duringTime){
      this.moveToBound(bounds.southwestLng(),bounds.southwestLat(),bounds.northeastLng(),bounds.northeastLat(),left,top,right,bottom,duringTime);
   }
   private void moveToBound(double southwestLon,double southwestLat,double northeastLon,double northeastLat,int left,int top,int right,int bottom){
      this.moveToBound(southwestLon, southwestLat, northeastLon, northeastLat, left, top, right, bottom, 0);
   }
   /**
    * Unlike the unpadded form, this one sends the corners to the engine in south-west then
    * north-east order.
    */
   private void moveToBound(double southwestLon,double southwestLat,double northeastLon,double northeastLat,int left,int top,int right,int bottom,int duringTime){
      if(mapHandle==0){
         return;
      }
      this.unfollowMyLocationMode();
      MapJNI.moveToBoundWithPadding(mapHandle, southwestLon, southwestLat, northeastLon, northeastLat,left,top,right,bottom,duringTime);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "moveToBound padding screen:"+southwestLon+","+southwestLat+","+northeastLon+","+northeastLat+";to:"+left+","+top+","+right+","+bottom+",time:"+duringTime);
      }
   }
   //--------------------------------------------updateOverlay
  

   private int updateAirLine(AirLine line){
      int dcolor=line.getColor();
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      return MapJNI.updateAirLine(mapHandle, line.overlayId, line.isVisible(), line.getzIndex(), line.getPosLng(), line.getPosLat(), r, g, b, a, line.getWidth());
   }
   private int updatePolyline(Polyline polyline){
      int dcolor=polyline.getColor();
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      return MapJNI.updatePolyline(mapHandle, polyline.overlayId, polyline.isVisible(), polyline.getzIndex(), polyline.getPoints(),r,g,b,a,polyline.getWidth(),polyline.isAutoWidth(),polyline.isShowArrow(),polyline.isDashLine(),polyline.getDashLen(),polyline.getGapLen());
   }
   /**
    * Fill and stroke colours are split separately; the engine receives the fill channels first,
    * then the stroke channels.
    */
   private int updatePolygon(Polygon polygon){
      int dcolor=polygon.getFillColor();
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      
      int dcolor1=polygon.getStrokeColor();
      int r1 = Color.red(dcolor1);
      int g1 = Color.green(dcolor1);
      int b1 = Color.blue(dcolor1);
      int a1 = Color.alpha(dcolor1);
      return MapJNI.updatePolygon(mapHandle, polygon.overlayId, polygon.isVisible(), polygon.getzIndex(), polygon.getPoints(),r,g,b,a,r1,g1,b1,a1,polygon.getStrokeWidth());
   }
   private int updateCircle(Circle circle){
      int dcolor=circle.getFillColor();
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      
      int dcolor1=circle.getStrokeColor();
      int r1 = Color.red(dcolor1);
      int g1 = Color.green(dcolor1);
      int b1 = Color.blue(dcolor1);
      int a1 = Color.alpha(dcolor1);
      return MapJNI.updateCircle(mapHandle, circle.overlayId, circle.isVisible(), circle.getzIndex(), circle.getCenterLng(), circle.getCenterLat(),circle.getRadius(),r,g,b,a,r1,g1,b1,a1,circle.getStrokeWidth());
   }
   /**
    * Returns nothing, so addOverlay keeps -1 and does not register a ruler. The position passed is
    * the negative of the viewport pixel shift.
    */
   private void updateScaleRuler(ScaleRuler scaleRuler){
      MapJNI.updateScaleRuler(mapHandle, scaleRuler.overlayId, scaleRuler.getzIndex(), 0-getViewportOffsetX(), 0-getViewportOffsetY(), 0, scaleRuler.isVisible());
   }
   /**
    * Returns 0 without sending anything when no image is set. The screen position is corrected by
    * the viewport shift; for example, x 40 with a 540-pixel shift is sent as -500.
    */
   private int updateCompass(Compass compass){
      if(compass.getImage()==null){
         return 0;
      }
      String imagePath=compass.getImage().getImagePath();
      Bitmap bitmap=compass.getImage().getBitmap();
      boolean autoDpi=compass.getImage().getAutoDpi();
      return MapJNI.updateCompass(mapHandle, compass.overlayId, compass.isVisible(), compass.getzIndex(), compass.getX()-getViewportOffsetX(), compass.getY()-getViewportOffsetY(), 0,0,0,255,12,imagePath, bitmap, autoDpi);
   }
   private int updateRoadSign(RoadSign roadSign){
      return MapJNI.updateRoadSign(mapHandle,roadSign.overlayId,roadSign.isVisible(),roadSign.getzIndex(),roadSign.getX(),roadSign.getY(),roadSign.getText());
   }
   /**
    * shapesChanged is cleared after sending, so only a later shape change sets it and is reported
    * as changed.
    */
   private int updateRticLine(RticLine rticLine){
      int ret= MapJNI.updateRticLine(mapHandle,rticLine.overlayId,rticLine.isVisible(),rticLine.getMinShowlevel(),rticLine.getzIndex(),rticLine.getPoints(),rticLine.getColors(),rticLine.getWidth(),rticLine.isAutoWidth(),rticLine.isShapesChanged());
      rticLine.setShapesChanged(false);
      return ret;
   }
   /**
    * Refreshes the marker from the stored location data, sends its position and switches, then
    * sends optional styles one by one. Each call after the first gets the id returned by an
    * earlier call and may replace it; the last id returned is the result. The accuracy style is
    * sent only with showAccuracy, the compass bitmap only with showCompass and an image, and the
    * icon only when visible with an image. The guide arc and guide line are always sent, each with
    * its own on flag.
    */
   private int updateMyLocation(MyLocationMarker overlay){
      int overlayId=overlay.overlayId;
      
      overlay.updateLocation(this.myLocationData);
      
      MyLocationConfiguration configuration=overlay.configuration;
      int updatedOverlayId= MapJNI.updateMylocation(mapHandle, overlayId, overlay.isVisible(),
            overlay.getLongitude(), overlay.getLatitude(), overlay.getDirection(), overlay.getAccuracy(),
            configuration.locationMode.ordinal(), configuration.enableDirection,configuration.showCompass,configuration.showAccuracy);
      if(configuration.showAccuracy){
         //精准度样式
         int dcolor=configuration.accuracyCircleFillColor;
         int r = Color.red(dcolor);
         int g = Color.green(dcolor);
         int b = Color.blue(dcolor);
         int a = Color.alpha(dcolor);
         
         int dcolor1=configuration.accuracyCircleStrokeColor;
         int r1 = Color.red(dcolor1);
         int g1 = Color.green(dcolor1);
         int b1 = Color.blue(dcolor1);
         int a1 = Color.alpha(dcolor1);
         MapJNI.updateMylocationAccuracyStyle(mapHandle, updatedOverlayId, r, g, b, a, configuration.accuracyCircleStrokeWidth, r1, g1, b1, a1);
      }
      if(configuration.showCompass && configuration.compassImage!=null){
         //罗盘
         boolean autoDpi=configuration.compassImage.getAutoDpi();
         updatedOverlayId=MapJNI.updateMycompassBitmap(mapHandle, updatedOverlayId, configuration.compassImage.getBitmap(), autoDpi);
      }
      if(overlay.isVisible()&&configuration.myLocationImage!=null){
         //我的位置的icon
         boolean autoDpi=configuration.myLocationImage.getAutoDpi();
         updatedOverlayId=MapJNI.updateMylocationBitmap(mapHandle, updatedOverlayId, configuration.myLocationImage.getBitmap(), autoDpi);
      }
      
      //引导弧
      int dcolor=configuration.guideArcFillColor;
      int r = Color.red(dcolor);
      int g = Color.green(dcolor);
      int b = Color.blue(dcolor);
      int a = Color.alpha(dcolor);
      
      int dcolor1=configuration.guideArcStrokeColor;
      int r1 = Color.red(dcolor1);
      int g1 = Color.green(dcolor1);
      int b1 = Color.blue(dcolor1);
      int a1 = Color.alpha(dcolor1);
      
      updatedOverlayId=MapJNI.updateMylocationGuideArcStyle(mapHandle, updatedOverlayId, configuration.showGuideArc, 
            configuration.guideArcRadius, r, g, b, a, r1, g1, b1, a1);
      
      //拉线
      int dcolor2=myLocationMarker.configuration.guideLineColor;
      int r2 = Color.red(dcolor2);
      int g2 = Color.green(dcolor2);
      int b2 = Color.blue(dcolor2);
      int a2 = Color.alpha(dcolor2);
      MapJNI.updateMylocationGuideLine(mapHandle, updatedOverlayId, configuration.showGuideLine, 
            configuration.guideLineTargetLon, configuration.guideLineTargetLat, r2, g2, b2, a2);
      return updatedOverlayId;
   }
   /**
    * Pushes only position, accuracy and direction, with the direction passed twice. Returns false
    * when the marker is not added or the engine returns 0.
    */
   private boolean updateMyLocationPosition(MyLocationData data){
      int overlayId=this.myLocationMarker.overlayId;
      if(overlayId==0){
         return false;
      }
      int ret=MapJNI.updateMylocationPosition(mapHandle, overlayId, data.longitude,data.latitude, data.accuracy,data.direction,data.direction);
      return ret!=0;
   }
   /**
    * Turns only the marker's compass needle; returns false when the marker is not added or the
    * engine returns 0.
    */
   private boolean updateMyLocationCompass(float direction){
      int overlayId=this.myLocationMarker.overlayId;
      if(overlayId==0){
         return false;
      }
      int ret=MapJNI.updateMylocationCompass(mapHandle, overlayId, direction);
      return ret!=0;
   }
   
   /**
    * A bitmap icon goes through the bitmap call, which also carries iconChanged; an icon with only
    * a path goes through the path call. Without either, no icon call is made and the id stays 0.
    * Text styling is sent only when textChanged is set, using the id from the icon call. The
    * change flags are cleared after sending, so the next update resends only what has changed
    * since; iconChanged is cleared only on the bitmap path.
    */
   private int updateMarker(Marker marker){
      int overlayId=0;

      if(marker.getIcon()!=null){
         if(marker.getIcon().getBitmap()!=null ){
            overlayId=MapJNI.updateMarkerBitmap(mapHandle,marker.overlayId,marker.isVisible(),marker.getMinShowlevel(),marker.getMaxShowlevel(),
                  marker.getzIndex(),marker.zIndexChanged,marker.getPosLng(),marker.getPosLat(),marker.getIcon().getImagePath(),
                  marker.getIcon().getBitmap(),marker.iconChanged,marker.getIcon().getAutoDpi(),marker.getAnchorX(),marker.getAnchorY(),
                  marker.getLevelScale(),marker.getTitle(),marker.isCollisionEnable(),marker.getTouchSize(),marker.getWeight(),
                  marker.isShowImage(),marker.getAlpha(),marker.getRotate());
            marker.iconChanged=false;
         }else if(marker.getIcon().getImagePath()!=null){
            overlayId=MapJNI.updateMarker(mapHandle,marker.overlayId,marker.isVisible(),marker.getMinShowlevel(),marker.getMaxShowlevel(),
                  marker.getzIndex(),marker.zIndexChanged,marker.getPosLng(),marker.getPosLat(),marker.getIcon().getImagePath(),
                  marker.getAnchorX(),marker.getAnchorY(),marker.getLevelScale(),marker.getTitle(),marker.isCollisionEnable(),marker.getTouchSize(),
                  marker.getWeight(),marker.isShowImage(),marker.getAlpha(),marker.getRotate());
         }
         
      }
      if(marker.textChanged){
         int t_r=Color.red(marker.getTextColor());
         int t_g=Color.green(marker.getTextColor());
         int t_b=Color.blue(marker.getTextColor());
         int t_a=Color.alpha(marker.getTextColor());
         
         int t_r1=Color.red(marker.getTextOutlineColor());
         int t_g1=Color.green(marker.getTextOutlineColor());
         int t_b1=Color.blue(marker.getTextOutlineColor());
         int t_a1=Color.alpha(marker.getTextOutlineColor());
         MapJNI.updateMarkerText(mapHandle, overlayId,  marker.getTextAnchorX(),  marker.getTextAnchorY(), t_r, t_g, t_b, t_a, marker.getFontSize(), t_r1, t_g1, t_b1, t_a1,marker.getLabelMode(),marker.getLabelWeight());
         marker.textChanged=false;
      }
      marker.zIndexChanged=false;
      return overlayId;
   }
   /**
    * Only a bitmap image is sent; otherwise 0 is returned and only zIndexChanged is cleared. When
    * bounds are set and both width and height are 0, the size is derived: the two bound corners
    * are converted with wgs84ToMap and elements 2 and 3 of the results are subtracted. Explicit
    * dimensions skip this step.
    */
   private int updateGround(GroundOverlay overlay){
      int overlayId=0;
      if(overlay.getImage().getBitmap()!=null){
         LatLngBounds bounds=overlay.getBounds();
         if(bounds!=null && (overlay.getWidth()==0&&overlay.getHeight()==0)){
            double[] from={  bounds.minX,  bounds.minY,bounds.minX,  bounds.minY};
            double[] to={  bounds.maxX,  bounds.maxY,bounds.maxX,  bounds.maxY};
            MapJNI.wgs84ToMap(mapHandle, from);
            MapJNI.wgs84ToMap(mapHandle, to);
            overlay.setDimensions((int)(to[2]-from[2]), (int)(to[3]-from[3]));
         }
         
         overlayId=MapJNI.updateGround(mapHandle, overlay.overlayId,overlay.isVisible(),overlay.isCollisionEnable(),overlay.getzIndex(), overlay.zIndexChanged, 
               overlay.getPosition().longitude,overlay.getPosition().latitude, overlay.getWidth(), overlay.getHeight(), 
               overlay.getImage().getBitmap(), overlay.imageChanged, overlay.getTransparency(), overlay.getAnchorX(),overlay.getAnchorY());
         overlay.imageChanged=false;
      }
      overlay.zIndexChanged=false;
      return overlayId;
   }
   
   ///线路样式设置
   private void setRouteLineStyle(Polyline.LineStyle linestyle,int layerId,int styleid_stroke){
      if(linestyle==null){
         return;
      }
      RouteLine.HighLightLineStyle lineStyle=null;
      if(linestyle instanceof RouteLine.HighLightLineStyle){
         lineStyle=(RouteLine.HighLightLineStyle)linestyle;
         if(lineStyle.left==null || lineStyle.right==null){
            lineStyle=null;
         }
      }
      
      int width=linestyle.width;
      int dcolor=linestyle.color;
      int a =Color.alpha(dcolor);
      int r =Color.red(dcolor);
      int g =Color.green(dcolor);
      int b =Color.blue(dcolor);
      if(lineStyle!=null){
         int widthLeft=lineStyle.left.width;
         int dcolorLeft=lineStyle.left.color;
         int aL =Color.alpha(dcolorLeft);
         int rL =Color.red(dcolorLeft);
         int gL =Color.green(dcolorLeft);
         int bL =Color.blue(dcolorLeft);
         
         int widthRight=lineStyle.right.width;
         int dcolorRight=lineStyle.right.color;
         int aR =Color.alpha(dcolorRight);
         int rR =Color.red(dcolorRight);
         int gR =Color.green(dcolorRight);
         int bR =Color.blue(dcolorRight);
         MapJNI.setHighLightLineStyle(mapHandle, layerId,styleid_stroke,width,r,g,b,a,widthLeft,rL,gL,bL,aL,widthRight,rR,gR,bR,aR);
      }else{
         MapJNI.setLineStyle(mapHandle, layerId,styleid_stroke,width,r,g,b,a);
      }
   }
    ///线路
   private int updateRouteLine(RouteLine overlay){
      int overlayId=overlay.overlayId;
      if(overlayId==0){
         //增加
         overlayId=MapJNI.nativeAddOverlayRoute(mapHandle, overlay.getSender(),overlay.getRouteID());
         if(overlay.getGuideLineStyle()!=null){
            MapJNI.nativeUpdateOverlayRouteGuideLine(mapHandle, overlayId, overlay.getGuideLineStyle().isShowGuideline, overlay.getGuideLineStyle().lon1, overlay.getGuideLineStyle().lat1, overlay.getGuideLineStyle().lon2, overlay.getGuideLineStyle().lat2);
         }
         if(overlayId!=0){
            MapJNI.nativeUpdateOverlayRoute(mapHandle, overlayId, overlay.isVisible(), overlay.isActive(), overlay.getCurSegPos(), overlay.getCurLocation().longitude, overlay.getCurLocation().latitude,overlay.getShowGuideArrow(),overlay.isShowLabel());
         }
      }else{
         MapJNI.nativeUpdateOverlayRoute(mapHandle, overlayId, overlay.isVisible(), overlay.isActive(), overlay.getCurSegPos(), overlay.getCurLocation().longitude, overlay.getCurLocation().latitude,overlay.getShowGuideArrow(),overlay.isShowLabel());
      }
      if(overlayId==0){
         return 0;
      }
      RouteLine.RouteLineStyle lineStyle=overlay.getStyle();
      if(lineStyle!=null){
         this.setRouteLineStyle(lineStyle.getUnknownStyle(),overlayId,0);
         this.setRouteLineStyle(lineStyle.getUnblockedStyle(),overlayId,1);
         this.setRouteLineStyle(lineStyle.getSlowStyle(),overlayId,2);
         this.setRouteLineStyle(lineStyle.getBlockedStyle(),overlayId,3);
      }
      return overlayId;
   }

   /**
    * The constants are animation type codes delivered to onCameraChangeFinish. onCameraChange
    * fires on each camera change, after any open info window has been repositioned.
    */
   public interface OnCameraChangeListener{
      //animations
      //静态相机（移动）
      int QACTION_MAP_NAVI_LOCATETO=100;//导航态
      int QACTION_MAP_NORM_LOCATETO=101;//非导航态
      int QACTION_MAP_ANY_LOCATETO=102;
      int QACTION_MAP_FIXED_ROTATETO=103;
      int QACTION_MAP_FIXED_PITCHTO=104;
      int QACTION_MAP_GRADETO=105;
      int QACTION_MAP_ROTATETO=106;//旋转阶段的地图
      int QACTION_MAP_PITCHTO=107;//切换到2d，3d等动画
      int QACTION_MAP_BOUNDTO=108;//地图范围
      int QACTION_MAP_GESTURE_DOUBLE=109;//双击放大
      int QACTION_MAP_GESTURE_FLING=110;// 触摸抛，惯性
      int QACTION_MAP_QUEUE_ACTION=111;//地图动画队列开始
      int QACTION_MAP_DRAG_UP=112;//触摸抬起
      
      
      public void onCameraChange();
      public void onCameraChangeFinish(int animationType);
   }
   
   public interface OnMapTouchListener{
      public void onTouch(MotionEvent event);
   }
   public interface OnMapMultiTouchListener{
      void onMapMultiTouch(int event,int pointCnt,float xmin,float xmax,float distance);
   }
   /**
    * Consulted by toLoadResource, toSetupCustomStyle and toLoadImage below. A null from
    * toLoadResource falls back to the bundled loader, while a null from the other two is returned
    * as is.
    */
   public interface OnMapResourceSetupCallback{
      public byte[] toLoadResource(int resType,String name,String ext,String bundleName);
      public HashMap<String,String> toSetupCustomStyle(int styleType, String styleName,HashMap<String,String> id2Name);
      public byte[] toLoadImage(String imageName);
   }
   /**
    * POI and point taps go only to this listener, so without it they are dropped; the boolean
    * results are ignored by this controller.
    */
   public interface OnMapClickListener{
      public void onMapClick(LatLng ll);
      public boolean onMapPoiClick(MapPoi poi);
      boolean onDtiPointClick(double lon,double lat,int category,int touchedAoic,  int touchedType,  int touchedAlter);
   }

   public interface OnMapDoubleClickListener{
      public void onMapDoubleClick(LatLng ll);
   }
   
   public interface OnMapTwoFingleClickListener{
      public void onMapTwoFingleClick(LatLng ll);
   }
   
   public interface OnMapLongClickListener{
      public void onMapLongClick(LatLng ll);
   }
   
   public interface OnMapScrollListener{
      public void onMapScroll();
   }
   
   public interface OnMapLoadedListener{
      public void onMapLoaded();
   }
   
   public interface OnMapIdleListener{
      public void onMapIdle();
   }

   public interface OnMyLocationListener{
      public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode);
   }
   
   public interface OnMyLocationClickListener{
      public boolean onMyLocationClick();
   }

   public interface OnMarkerClickListener{
      public boolean onMarkerClick(Marker marker);
   }

   public interface OnOverlayClickListener{
      public boolean onOverlayClick(List<Overlay> overlays);
   }
   
   public interface OnMapDrawFrameCallback{
      public void onMapDrawFrame(GL10 gl,CameraPosition camera);
   }
   
   public interface OnMapSnapshotListener{
      public void onMapSnapshot(Bitmap bitmap);
   }
   public interface OnMapRectSnapshotListener{
      public void onMapRectSnapshot(Bitmap bitmap);
   }
   
   public interface OnMarkerDragListener{
      public void onMarkerDrag(Marker marker);
      public void onMarkerDragEnd(Marker marker);
      public void onMarkerDragStart(Marker marker);
   }
   
   /**
    * Removes every overlay from the engine except the my-location marker and the retained
    * overlays. Each removed overlay is detached (id 0, no controller) so it can be added again.
    * The table is then rebuilt from the marker and the retained set, and any info window is
    * closed.
    */
   public void clear(){
      //遍历
      for(Map.Entry<Integer,Overlay> enter:overlays.entrySet()){
         int overlayId=enter.getKey();
         if((this.myLocationMarker!=null && this.myLocationMarker.overlayId==overlayId) || this.retainedOverlays.containsKey(overlayId)){
            continue;
         }
         Overlay x=enter.getValue();
         x.overlayId=0;
         x.mapCtrl=null;
         MapJNI.removeOverlay(this.mapHandle,overlayId);
      }
      overlays.clear();
      if(this.myLocationMarker!=null){
         // The marker is put back under its current id, even when that id is 0.
         overlays.put(this.myLocationMarker.overlayId, this.myLocationMarker);
      }
      for(Map.Entry<Integer,Overlay> x:retainedOverlays.entrySet()){
         overlays.put(x.getKey(), x.getValue());
      }
      this.hideInfoWindow();
      this.requestRender();
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "clear Overlay");
      }
   }
   
   /**
    * Removes the overlay by its current id and resets it, so it can be added again; returns the
    * engine's result.
    */
   public boolean removeOverlay(Overlay x){
      int overlayId=x.overlayId;
      overlays.remove(overlayId);
      x.overlayId=0;
      x.mapCtrl=null;
      boolean removed= MapJNI.removeOverlay(this.mapHandle,overlayId);
      this.requestRender();
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "removeOverlay, options:"+x);
      }
      return removed;
   }
   
   /**
    * Updates through the overlay itself when its id is registered, otherwise adds it; does nothing
    * while no map exists.
    */
   public void addOrUpdateOverlay(Overlay x){
      if(this.mapHandle==0){
         return;
      }
      if(overlays.containsKey(x.overlayId)){
         x.update();
         return;
      }
      this.addOverlay(x);
   }
   
   /**
    * Attaches the overlay to this controller and dispatches to the update routine for its type.
    * Types are tested in a fixed order and the first match wins, so a subclass must be tested
    * before its parent. An id of -1, from an unmatched type or a ScaleRuler, leaves the overlay
    * unregistered though mapCtrl is set; ids of 0 and above are stored. Throws if the overlay
    * already has an id.
    */
   public Overlay addOverlay(Overlay x){
      if(this.mapHandle==0){
         return null;
      }
      if(x.overlayId!=0){
         throw new  RuntimeException("overlay is already added, please using addOrUpdateOverlay method");
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "addOverlay, options:"+x);
      }
      int overlayId=-1;
      x.mapCtrl=this;
      if(x instanceof Marker){
         Marker m=(Marker)x;
         overlayId=updateMarker(m);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "addMarker:"+overlayId+","+m.getWeight()+","+m.getTitle());
         }
      }else if(x instanceof GroundOverlay){
         overlayId=updateGround((GroundOverlay)x);
      }else if(x instanceof MyLocationMarker){
         overlayId=updateMyLocation((MyLocationMarker)x);
      }else if(x instanceof RouteLine){
         overlayId=updateRouteLine((RouteLine)x);
      }else if(x instanceof Polyline){
         overlayId=updatePolyline((Polyline)x);
      }else if(x instanceof Polygon){
         overlayId=updatePolygon((Polygon)x);
      }else if(x instanceof Circle){
         overlayId=updateCircle((Circle)x);
      }else if(x instanceof ScaleRuler){
         updateScaleRuler((ScaleRuler)x);
      }else if(x instanceof Compass){
         overlayId=updateCompass((Compass)x);
      }else if(x instanceof RticLine){
         overlayId=updateRticLine((RticLine)x);
      }else if(x instanceof RoadSign){
         overlayId=updateRoadSign((RoadSign)x);
      }else if(x instanceof AirLine){
         overlayId=updateAirLine((AirLine)x);
      }
      if(overlayId>=0){
         x.overlayId=overlayId;
         overlays.put(overlayId, x);
      }
      this.requestRender();
      return x;
   }
   
   /**
    * Re-sends an overlay's full state through the same routines as addOverlay, then redraws. The
    * returned id is ignored, and the registered id stays as it is.
    */
   void updateOverlay(Overlay x){
      if(this.mapHandle==0){
         return;
      }
      
      if(x instanceof Marker){
         updateMarker((Marker)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, Marker options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof GroundOverlay){
         updateGround((GroundOverlay)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, GroundOverlay options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof MyLocationMarker){
         updateMyLocation((MyLocationMarker)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, MyLocationMarker options:**"+" discard**"+x+"-"+x.overlayId);
         }
      }else if(x instanceof RouteLine){
         updateRouteLine((RouteLine)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, RouteLine options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof Polyline){
         updatePolyline((Polyline)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, Polyline options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof Polygon){
         updatePolygon((Polygon)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, Polygon options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof Circle){
         updateCircle((Circle)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, Circle options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof ScaleRuler){
         updateScaleRuler((ScaleRuler)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, ScaleRuler options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof Compass){
         updateCompass((Compass)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, Compass options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof RticLine){
         updateRticLine((RticLine)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, RticLine options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof RoadSign){
         updateRoadSign((RoadSign)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, RoadSign options:"+x+"-"+x.overlayId);
         }
      }else if(x instanceof AirLine){
         updateAirLine((AirLine)x);
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "updateOverlay, AirLine options:"+x+"-"+x.overlayId);
         }
      }
      this.requestRender();
   }
   
   /**
    * Fills the given segment object from the engine for that overlay id.
    */
   public void getRoadSignSegment(int overlayId,RoadSign.RoadSignSegment segment){
      MapJNI.getRoadSignSegment(this.mapHandle, overlayId, segment);
   }
   
   /**
    * Handles only registered RouteLines that have bounds. The bounds are cloned before being
    * scaled by 1.2 in both directions, so the route's own bounds stay unchanged and the view gains
    * a margin. The move takes 500 ms and ends following mode.
    */
   public void viewOverlayInScreen(Overlay x){
      if(this.mapHandle==0){
         return;
      }
      if(!overlays.containsKey(x.overlayId)){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "viewOverlayInScreen:"+x);
      }
      LatLngBounds bounds=null;
      if(x instanceof RouteLine){
         RouteLine line=(RouteLine)x;
         bounds=line.getBound();
      }
      if(bounds==null){
         return;
      }
      bounds=bounds.clone();
      bounds.scale(1.2, 1.2);
      this.moveToBound(bounds, 500);
   }
   /**
    * Moves the open window to a new position. The view's margins are set to the projected screen
    * point plus the window's offset; for example, point (300, 500) with offset (-50, -120) gives
    * margins 250 and 380. The view must already carry FrameLayout parameters, as showInfoWindow
    * gives it.
    */
   public void updateInfoWindow(LatLng pos){
      if(this.infoWindow==null || this.infoWindow.view==null ||this.infoWindow.position==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "resetInfoWindow:");
      }
      this.infoWindow.position=pos;
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.infoWindow.view.getLayoutParams();
      Point ll = getProjection().toScreenLocation(this.infoWindow.position);
      layoutParams.leftMargin=ll.x+infoWindow.offsetX;
      layoutParams.topMargin=ll.y+infoWindow.offsetY;
      this.infoWindow.view.requestLayout();
   }
   /**
    * Only one window is shown, so any current one is removed first. The view is detached from a
    * previous parent, then added to the map view with wrap-content size at the projected position
    * plus offset.
    */
   public void showInfoWindow(InfoWindow window){
      if(window==null){
         return;
      }
      if(this.infoWindow!=null){
         this.hideInfoWindow();
      }
      this.infoWindow=window;
      if(this.infoWindow.view.getParent()!=null){
         mapView.removeView(this.infoWindow.view);
      }
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
      Point ll = getProjection().toScreenLocation(this.infoWindow.position);
      layoutParams.leftMargin=ll.x+window.offsetX;
      layoutParams.topMargin=ll.y+window.offsetY;
      mapView.addView(this.infoWindow.view, layoutParams);
      mapView.invalidate();
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "showInfoWindow");
      }
   }
   /**
    * Does nothing when no window is open; otherwise removes the view and forgets the window.
    */
   public void hideInfoWindow(){
      if(this.infoWindow==null){
         return;
      }
      mapView.removeView(this.infoWindow.view);
      mapView.invalidate();
      this.infoWindow=null;
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "hideInfoWindow");
      }
   }
   
   /**
    * Runs when the engine reports map movement. It notifies the scroll listener and ends following
    * mode, directly on the main thread or through the handler otherwise. Exceptions are printed
    * and swallowed.
    */
   void onMapMove(){
      if(this.isUiThread()){
         try{
            if(mapScrollListener!=null){
               mapScrollListener.onMapScroll();
            }
            this.unfollowMyLocationMode();
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         handler.post(new Runnable() {
            public final void run() {
               try{
                  if(mapScrollListener!=null){
                     mapScrollListener.onMapScroll();
                  }
                  unfollowMyLocationMode();
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   
   void onMapDirty(){
      this.requestRender();
   }
   /**
    * Compares with the main looper's thread, not the handler's thread.
    */
   private boolean isUiThread(){
      return Thread.currentThread().equals(Looper.getMainLooper().getThread());
   }
   /**
    * Shared pattern of the tap callbacks below: without a listener nothing is done, and the LatLng
    * is built with mapY as the first argument and mapX as the second. Listener exceptions are
    * caught and printed. The screen x and y are not passed on.
    */
   void onMapClick(final int x,final int y,final double mapX,final double mapY){
      if(this.mapClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onMapClick");
      }
      if(this.isUiThread()){
         try{
            LatLng ll=LatLng.make(mapY, mapX);
            mapClickListener.onMapClick(ll);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  LatLng ll=LatLng.make(mapY, mapX);
                  mapClickListener.onMapClick(ll);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   void onMapLongPressed(final int x,final int y,final double mapX,final double mapY){
      if(this.mapLongClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onMapLongPressed");
      }
      if(this.isUiThread()){
         try{
            LatLng ll=LatLng.make(mapY, mapX);
            mapLongClickListener.onMapLongClick(ll);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  LatLng ll=LatLng.make(mapY, mapX);
                  mapLongClickListener.onMapLongClick(ll);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   void onMapDoubleClick(final int x,final int y,final double mapX,final double mapY){
      if(this.mapDoubleClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onMapDoubleClick");
      }
      if(this.isUiThread()){
         try{
            LatLng ll=LatLng.make(mapY, mapX);
            mapDoubleClickListener.onMapDoubleClick(ll);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  LatLng ll=LatLng.make(mapY, mapX);
                  mapDoubleClickListener.onMapDoubleClick(ll);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   void onMapTwoFingleClick(final int x,final int y,final double mapX,final double mapY){
      if(this.mapTwoFingleClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onMapTwoFingleClick");
      }
      if(this.isUiThread()){
         try{
            LatLng ll=LatLng.make(mapY, mapX);
            mapTwoFingleClickListener.onMapTwoFingleClick(ll);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  LatLng ll=LatLng.make(mapY, mapX);
                  mapTwoFingleClickListener.onMapTwoFingleClick(ll);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   /**
    * Looks the id up on the UI thread. Only markers are notified, and unknown ids are ignored.
    */
   void onOverlayActionFinished(final int overlayId){
      if(this.isUiThread()){
         this.fireOverlayActionFinished(overlayId);
      }else{
        handler.post(new Runnable() {
           @Override
           public final void run() {
              fireOverlayActionFinished(overlayId);
           }
        });
      }
   }
   
   private void fireOverlayActionFinished(int overlayId){
      try{
         if (QHAppFactory.debug) {
            Log.d("MapCtrl", "fireOverlayActionFinished,overlay:"
                  + overlayId);
         }
         Overlay overlay=this.overlays.get(overlayId);
         if(overlay==null) return;
         if(overlay instanceof Marker){
            Marker m=(Marker)overlay;
            m.onOverlayActionFinished();
         }
   }catch(Exception ex){
      ex.printStackTrace();
   }
   }
   void onOverlayClick(final int[] overlayIds){
      if(this.isUiThread()){
         this.fireOverlayClick(overlayIds);
      }else{
        handler.post(new Runnable() {
           @Override
           public final void run() {
              fireOverlayClick(overlayIds);
           }
        });
      }
   }
   /**
    * Ids missing from the table are dropped; for example, [7, 3] with only 3 registered yields one
    * overlay. The first remaining overlay picks the type listener, marker or my-location. The
    * overlay listener then sees the whole list, and unless it returns true, the first overlay's
    * own onClick runs.
    */
   private void fireOverlayClick(int[] overlayIds){
      try{
         ArrayList<Overlay> overlays=new ArrayList<Overlay>(overlayIds.length);
         for(int i=0;i<overlayIds.length;i++){
            Overlay overlay=this.overlays.get(overlayIds[i]);
            if(overlay!=null){
               overlays.add(overlay);
            }
         }
         if(overlays.isEmpty()){
            return;
         }
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "onOverlayClick,overlay:"+overlays.get(0));
         }
         Overlay overlay=overlays.get(0);
         if(overlay instanceof Marker){
            if(markerClickListener!=null){
               Marker m=(Marker)overlay;
               markerClickListener.onMarkerClick(m);
            }
         }else if(overlay instanceof MyLocationMarker){
            if(this.myLocationClickListener!=null){
               myLocationClickListener.onMyLocationClick();
            }
         }
         boolean ret=false;
         if(this.overlayClickListener!=null){
            ret=this.overlayClickListener.onOverlayClick(overlays);
         }
         if(!ret){
            overlay.onClick();
         }
         this.requestRender();
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }
   /**
    * The MapPoi is built on the calling thread before any posting, so the posted task only needs
    * the finished object.
    */
   void onPoiClick(double x,double y,final String name,final int styleID, final int specVer,final int dataVer,final int dataSrc,final int tileId,final int entityNO){
      if(this.mapClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onPoiClick,name:"+name+",specVer:"+specVer+",dataVer:"+dataVer+",dataSrc:"+dataSrc+",tile:"+tileId+",entity:"+entityNO);
      }
      final MapPoi poi =new MapPoi();
      poi.position=LatLng.make(y, x);
      poi.name=name;
      poi.styleID=styleID;
      poi.specVer=specVer;
      poi.dataVer=dataVer;
      poi.dataSrc=dataSrc;
      poi.tileId=tileId;
      poi.entityNO=entityNO;
      
      if(this.isUiThread()){
         try{
            mapClickListener.onMapPoiClick(poi);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  mapClickListener.onMapPoiClick(poi);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   
   /**
    * The coordinates are passed to the listener raw, not converted to a LatLng.
    */
   void onDtiPointClick(final double mapX,final double mapY,final int category,final int id,final int type1,final int type2){
      if(this.mapClickListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onDtiPointClick, id:"+id+",type1:"+type1+",type2:"+type2);
      }
      if(this.isUiThread()){
         try{
            mapClickListener.onDtiPointClick(mapX, mapY, category, id,type1,type2);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  mapClickListener.onDtiPointClick(mapX, mapY, category, id,type1,type2);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
      
      
   }
   
   /**
    * Replaces the fallback loader used when the setup callback yields no data.
    */
   public void setMapResLoader(MapResLoader mapResLoader){
      this.mapResLoader=mapResLoader;
   }
   /**
    * The setup callback is asked first; a null result or an exception falls through to
    * mapResLoader. The result can still be null when both sources fail.
    */
   protected byte[] toLoadResource(int resType,String name,String ext,String bundleName){
      Log.d("MapCtrl", "========== toLoadResource:"+name+","+ext+","+bundleName);
         try{
            if(this.mapResourceSetupCallback!=null){
               byte[] data= this.mapResourceSetupCallback.toLoadResource(resType,name, ext, bundleName);
               if(data!=null){
                  return data;
               }
            }
         }catch(Exception ex){
            ex.printStackTrace();
         }
        
      //默认从资源中获取
      byte[] data=this.mapResLoader.load(name, ext, bundleName);
      if(QHAppFactory.debug){
         if(data!=null){
            Log.d("MapCtrl", "load mapres from package:"+bundleName+",resource size:"+data.length);
         }else{
            Log.w("MapCtrl", "load mapres from package FAIL:"+bundleName);
         }
      }
      return data;
   }
   /**
    * Returns null without a callback, or when the callback throws.
    */
   protected HashMap<String,String> toSetupCustomStyle(int styleType, String styleName,HashMap<String,String> id2Name){
      //配置自定义样式
      try{
         Log.d("MapCtrl", "========== toSetupCustomStyle: "+styleType+","+styleName);
         if(this.mapResourceSetupCallback!=null){
             return this.mapResourceSetupCallback.toSetupCustomStyle(styleType, styleName,id2Name);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
      return null;
   }
   
   protected byte[] toLoadImage(String imageName){
      try{
         Log.d("MapCtrl", "========== toLoadImage:"+imageName);
         if(this.mapResourceSetupCallback!=null){
            return this.mapResourceSetupCallback.toLoadImage(imageName);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
      return null;
   }
   
   /**
    * Runs on each camera change to keep the window at its map position; it uses the same margin
    * calculation as updateInfoWindow without changing the position.
    */
   private void resetInfoWindow(){
      if(this.infoWindow==null || this.infoWindow.view==null ||this.infoWindow.position==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "resetInfoWindow:");
      }
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.infoWindow.view.getLayoutParams();
      Point ll = getProjection().toScreenLocation(this.infoWindow.position);
      layoutParams.leftMargin=ll.x+infoWindow.offsetX;
      layoutParams.topMargin=ll.y+infoWindow.offsetY;
      this.infoWindow.view.requestLayout();
   }
   
   public void clearMapCache(){
      //清除地图缓存
      MapJNI.clearMapCache(this.mapHandle);
   }
   @Deprecated
   public void setCustomMap(String mapApk){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setCustomMap:"+mapApk);
      }
      MapJNI.setCustomMap(mapHandle,mapApk);
   }
   
   public final void setOnMapSnapshotListener(
         OnMapSnapshotListener listener) {
      this.mapSnapshotListener = listener;
   }
   /**
    * Turns the engine's RGBA bytes into an ARGB_8888 bitmap. copyPixelsFromBuffer needs at least
    * width*height*4 bytes; for example, 100x50 needs 20000. Nothing is built without a listener,
    * and a redraw is requested after the listener returns.
    */
   void onMapSnapshot(int width,int height,int paddingBottom,byte[] rgbaVals){
      try{
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "onMapSnapshot:");
         }
         if(this.mapSnapshotListener!=null){
            ByteBuffer buffer= ByteBuffer.wrap(rgbaVals);
            Bitmap bitmap=Bitmap.createBitmap(width, height,
                     Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            mapSnapshotListener.onMapSnapshot(bitmap);
            if(this.surfaceView!=null){
               this.surfaceView.requestRender();
            }else{
               this.textureView.requestRender();
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }
   public void takeSnapshot(){
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "takeSnapshot:");
      }
      MapJNI.takeSnapshot(this.mapHandle);
     
   }
   
   /**
    * This form takes a pixel rectangle; the overload below takes map coordinates and a duration.
    */
   public void takeRectSnapshot(int x,int y,int width,int height){
      MapJNI.takeRectSnapshot(this.mapHandle, x, y, width, height);
   }
   public void takeRectSnapshot(double minX, double minY, double maxX,
         double maxY, int duration){
      
      MapJNI.takeBundSnapshot(this.mapHandle, minX, minY, maxX, maxY, duration);
   }
   
   public void cancelRectSnapshot(){
      MapJNI.cancelRectSnapshot(this.mapHandle);
   }
   
   public final void setOnMapRectSnapshotListener(
         OnMapRectSnapshotListener listener) {
      this.mapRectSnapshotListener = listener;
   }
   /**
    * Same conversion as onMapSnapshot, delivered to the rectangle listener instead.
    */
   void onMapRectSnapshot(int width,int height,int paddingBottom,byte[] rgbaVals){
      try{
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "onMapRectSnapshot:");
         }
         if(this.mapRectSnapshotListener!=null){
            ByteBuffer buffer= ByteBuffer.wrap(rgbaVals);
            Bitmap bitmap=Bitmap.createBitmap(width, height,
                     Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            mapRectSnapshotListener.onMapRectSnapshot(bitmap);
            if(this.surfaceView!=null){
               this.surfaceView.requestRender();
            }else{
               this.textureView.requestRender();
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }
   

   /**
    * Delivers the animation type code on the main thread; nothing happens without a listener.
    */
   void onCameraChangeFinish(final int animationType){
      if(this.cameraChangeListener==null){
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onCameraChangeFinish,animationType:"+animationType);
      }
      if(this.isUiThread()){
         try{
            cameraChangeListener.onCameraChangeFinish(animationType);
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  cameraChangeListener.onCameraChangeFinish(animationType);
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   } 
   /**
    * Repositions the info window before calling the listener, so the listener sees the window at
    * its new place.
    */
   void onCameraChanged(){
      if(this.isUiThread()){
         try{
            if(this.infoWindow!=null){
               this.resetInfoWindow();
            }
            if(this.cameraChangeListener!=null){
               this.cameraChangeListener.onCameraChange();
            }
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }else{
         this.handler.post(new Runnable() {
            public final void run() {
               try{
                  if(infoWindow!=null){
                     resetInfoWindow();
                  }
                  if(cameraChangeListener!=null){
                     cameraChangeListener.onCameraChange();
                  }
               }catch(Exception ex){
                  ex.printStackTrace();
               }
            }
         });
      }
   }
   
   void onMapIdle(){
   }
   
   /**
    * Uses the update's bearing in navigation mode, or when the update comes from the gps provider
    * with a speed above about 1.39 m/s. A slower or non-GPS update keeps the compass direction. A
    * null location is ignored by the overload it calls.
    */
   public void onReceiveLocation(Location location){
      this.onReceiveLocation(location, navigateState||location!=null&&"gps".equalsIgnoreCase(location.getProvider()) && location.getSpeed()>1.3888888888888888);
   }
   /**
    * Stores position and accuracy even without a marker. With useDirection, the bearing becomes
    * the direction and the timestamp is set, which blocks compass readings for 10 seconds. The
    * marker and the engine position are updated even while paused, but the camera follows only
    * when not paused: FOLLOWING recentres with rotation 0, and COMPASS also rotates by the
    * negative bearing, both over 1000 ms.
    */
   public void onReceiveLocation(Location location,boolean useDirection){
      if(location==null) return;
      this.myLocationData.longitude=location.getLongitude();
      this.myLocationData.latitude=location.getLatitude();
      this.myLocationData.accuracy=location.getAccuracy();
      if(myLocationMarker==null){
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "WARN: myLocationMarker is null");
         }
         return;
      }
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "onReceiveLocation,loc"+location+",usingDirection:"+useDirection);
      }
      if(useDirection){
         myLocationData.direction=location.getBearing();
         this.compassTimestamp=System.currentTimeMillis();
      }
      this.myLocationMarker.setLatLng(location.getLatitude(), location.getLongitude());
      this.myLocationMarker.setDirection(this.myLocationData.direction);
      this.updateMyLocationPosition(this.myLocationData);
      
      if(paused){
         if(QHAppFactory.debug){
            Log.d("MapCtrl", "isPaused, ignore onReceiveLocation");
         }
         return;
      }
      if(this.myLocationMarker.configuration.locationMode==MyLocationConfiguration.LocationMode.FOLLOWING){
         this.moveAndRotateTo(this.myLocationData.longitude, this.myLocationData.latitude, 0,1000);
      }else if(this.myLocationMarker.configuration.locationMode==MyLocationConfiguration.LocationMode.COMPASS){
         this.moveAndRotateTo(this.myLocationData.longitude, this.myLocationData.latitude, -this.myLocationData.direction,1000);
      }
   }
   
   public boolean isNavigateState(){
      return this.navigateState;
   }

   /**
    * Tells the engine and records the flag; the one-argument onReceiveLocation and
    * setMyLocationDirection read it.
    */
   public void setNavigateState(boolean state){
      this.navigateState=state;
      MapJNI.setNaviMode(this.mapHandle, state);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "setNavigateState:"+state);
      }
   }
   
   public void changeStyle(String mapStyleId, String eventStyleId){
      //地图样式
      if(mapHandle==0){
         return;
      }
      MapJNI.changeStyle(mapHandle,mapStyleId, eventStyleId);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "changeStyle:"+mapStyleId +",colorMode:"+eventStyleId);
      }
   }
   
   /**
    * Returns "none" while no map exists.
    */
   public String getMapStyle(){
      String mapStyle="none";
      if(mapHandle==0){
         return mapStyle;
      }
      
      mapStyle=MapJNI.getMapStyle(mapHandle);
      if(QHAppFactory.debug){
         Log.d("MapCtrl", "mapStyle:"+mapStyle);
      }
      return mapStyle;
   }
   
   public byte[] getStyleImage(int styleType,int styleIndex){
      if(mapHandle==0){
         return null;
      }
      return MapJNI.getStyleImage(mapHandle, styleType, styleIndex);
   }
   
   /**
    * Returns -1 without a map.
    */
   public int getEventStyle(int touchpt_x,int touchpt_y,int styleIndex){
      if(mapHandle==0){
         return -1;
      }
      return MapJNI.getEventStyle(mapHandle,touchpt_x,touchpt_y, styleIndex);
   }

   
   /**
    * Passes a second map's handle to nativeBind; ignored unless both handles are non-zero.
    */
   public void bind(long childMapHandle){
      if(mapHandle==0 || childMapHandle==0){
         return;
      }
      MapJNI.nativeBind(mapHandle, childMapHandle);
   }

   public void unbind(long childMapHandle){
      if(mapHandle==0 || childMapHandle==0){
         return;
      }
      MapJNI.nativeUnbind(mapHandle, childMapHandle);
   }


   public boolean isMapFollowCompassDirection() {
      return followCompassDirection;
   }


   /**
    * Read by setMyLocationDirection to decide whether compass readings can rotate the camera.
    */
   public void setMapFollowCompassDirection(boolean followCompassDirection) {
      this.followCompassDirection = followCompassDirection;
   }
   
}
