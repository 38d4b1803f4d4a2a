/*
 * Keeps a registry of map views keyed by a string tag and wraps each one in a WrapperMapView,
 * which drives the camera through a small state machine and passes map events on to registered
 * observers. createMap builds and initialises a MapView, then installs the wrapper as the map's
 * listener for each event type it implements, plus a resource callback. Later calls reach the same
 * wrapper by tag, and the no-argument overloads use MAPVIEW_MAIN. The changeMapState_* methods
 * move between Tour, Bound, North2D and Compass3D through setState, which records the previous
 * state and notifies state observers. Scrolling forces Tour, and camera-finish events can schedule
 * a delayed MSG_RESTORE_STATE that returns to the pre-Tour state.
 */
package com.norbelix.mobile.lbs.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.CameraUpdateFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapOptions;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapRectPoint;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.map.UiSettings;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明  地图控制类
 *
 */
public class BaseMapManger {

	private final String Tag = BaseMapManger.class.getSimpleName();

	/**
	 * Tag under which the no-argument accessors and lifecycle overloads look up a map; a view must
	 * be created with this tag for getMap(), getMapView(), onPause() and onResume() to find it.
	 */
	public final static String MAPVIEW_MAIN = "qmapview_main";
	public final static String MAPVIEW_LITE = "qmapview_lite";

	/**
	 * Handler what-code for the delayed return from Tour to the previous state:
	 * onCameraChangeFinish schedules it, onMapScroll cancels it and onReceivedMessage acts on it.
	 */
	protected final int MSG_RESTORE_STATE = 0X01;

	/**
	 * Lazily created shared instance; the constructor stays public, so any other instance keeps
	 * its own separate registry.
	 */
	static BaseMapManger intance;
	public static BaseMapManger getInstance()
	{
		if (intance == null)
		{
			intance = new BaseMapManger();
		}
		return intance;
	}

	/**
	 * Registry from tag to wrapper, a ConcurrentHashMap set in the constructor, so the loop in
	 * release does not throw if entries change during it.
	 */
	Map<String, WrapperMapView> instancedMaps;
	/**
	 * Creates, initialises and registers a map view under mapViewTag and returns the raw MapView;
	 * a tag already in use throws IllegalArgumentException, so a tag has to go through releaseMap
	 * before it can be reused.
	 */
	public MapView createMap(String mapViewTag, Context context, MapOptions options)
	{
		IOUtils.log(Tag, "********* createMap *********,"+mapViewTag);

		if(instancedMaps.containsKey(mapViewTag))
		{
			throw  new IllegalArgumentException("已经创建的MapView");
		}

		WrapperMapView wrapperMapView = new WrapperMapView(mapViewTag, context, options);
		instancedMaps.put(mapViewTag, wrapperMapView);

		return wrapperMapView.mMapView;
	}

	/**
	 * Removes the wrapper for tag, destroys its MapView and empties its observer table; an unknown
	 * tag does nothing. Afterwards the accessors return null for this tag until createMap is
	 * called again.
	 */
	public void releaseMap(String tag)
	{
		IOUtils.log(Tag, "********* releaseMap *********,"+tag);
		if(instancedMaps.containsKey(tag))
		{
			WrapperMapView wrapperMapView = instancedMaps.remove(tag);
			if(wrapperMapView != null) {

				wrapperMapView.mMapView.onDestroy();
				wrapperMapView.mAttachedObservers.clear();
			}
		}
	}

	/**
	 * Owns one MapView and is registered as that map's listener for every event type it
	 * implements. It forwards each event to the observers in the inherited mAttachedObservers
	 * table, looked up by the listener interface's class name. It also tracks the current and
	 * previous MapState, the bound fitted in Bound state and the screen padding used for fitting
	 * it.
	 */
	public class WrapperMapView extends ObserverManager implements MapCtrl.OnCameraChangeListener,
			MapCtrl.OnMapClickListener,
			MapCtrl.OnMapLoadedListener,
			MapCtrl.OnMapLongClickListener,
			MapCtrl.OnMapMultiTouchListener,
			MapCtrl.OnMapScrollListener,
			MapCtrl.OnMapTouchListener,
			MapCtrl.OnMarkerClickListener,
			MapCtrl.OnMyLocationClickListener,
			MapCtrl.OnMyLocationListener,
			MapCtrl.OnOverlayClickListener
	{
		private String mapViewTag;
		private MapView mMapView;

		/**
		 * Pixel insets passed to moveToBound when fitting mViewMapBound; 40 on each side until
		 * setScreenPadding changes them, and new values only apply at the next fit.
		 */
		private int mScreenPadLeft = 40, mScreenPadRight = 40, mScreenPadTop = 40, mScreenPadBottom = 40;
		/**
		 * When true, a camera-finish event with code 110 or 112 while in Tour schedules a return
		 * to the pre-Tour state after mAutoRestoreDelayed milliseconds (10000 ms, ten seconds).
		 */
		private boolean mAutoRestoreWhenTour = false;
		private int mAutoRestoreDelayed = 10000;

		/**
		 * Both start as state_Unknown and change only in setState, which shifts curr into prev on
		 * each real transition.
		 */
		private MapState mMapCurrState = MapState.state_Unknown, mMapPrevState = MapState.state_Unknown;
		/**
		 * Area fitted on screen in Bound state; null until the first updateMapBound(LatLngBounds),
		 * then reused and overwritten in place.
		 */
		private LatLngBounds mViewMapBound;

		/**
		 * Field initialisers run before this body, so mMapResSetupCallback already exists when it
		 * is installed. If getMap returns null, no listener is set and no map event ever reaches
		 * observers.
		 */
		public WrapperMapView(String mapViewTag, Context context, MapOptions options)
		{
			this.mapViewTag = mapViewTag;
			mMapView = new MapView(context);
			mMapView.init(context, options);

			MapCtrl map = mMapView.getMap();
			if(map != null)
			{

				map.setOnMapScrollListener(this);
				map.setOnMapClickListener(this);
				map.setOnMapTouchListener(this);
				map.setOnMapLoadedListener(this);
				map.setOnMapStatusChangeListener(this);
				map.setOnMyLocationListener(this);
				map.setOnMapLongClickListener(this);
				map.setOnMarkerClickListener(this);
				map.setOnOverlayClickListener(this);
				map.setOnMapMultiTouchListener(this);
				map.setOnMyLocationClickListener(this);
				map.setOnMapResourceSetupCallback(mMapResSetupCallback);
			}
		}

		protected String getMapViewTag()
		{
			return mapViewTag;
		}

		/**
		 * Moves to state and returns true, or returns false with no side effects when state equals
		 * the current one; the changeMapState_* methods use false to skip their camera changes.
		 * Example: curr North2D, setState(Compass3D) leaves prev North2D and curr Compass3D, then
		 * calls each state observer with (Compass3D, North2D). Listeners run while this wrapper's
		 * lock is held.
		 */
		protected synchronized boolean setState(MapState state)
		{
			if(state == mMapCurrState) return false;
			mMapPrevState = mMapCurrState;
			mMapCurrState = state;

			// Observers are filed under the listener interface's class name; the isInstance check
			// below skips any entry under that key that does not implement the interface.
			Map<String, Object> observers = mAttachedObservers.get(onMapStateChangedListener.class.getName());
			if(observers == null || observers.size() == 0) return true;
			Class cls = onMapStateChangedListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					onMapStateChangedListener listener = (onMapStateChangedListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapStateChanged(mMapCurrState, mMapPrevState);
					}
				}
			}
			return true;
		}

		public MapState getCurrState()
		{
			return mMapCurrState;
		}

		public MapState getPrevState()
		{
			return mMapPrevState;
		}

		public synchronized void setAutoRestoreMapStateWhenTour(boolean autoRestore)
		{
			mAutoRestoreWhenTour = autoRestore;
		}

		public synchronized boolean isAutoRestoreMapStateWhenTour()
		{
			return mAutoRestoreWhenTour;
		}

		public UiSettings getUiSettings()
		{
			return mMapView.getMap().getUiSettings();
		}

		public MyLocationConfiguration.LocationMode getPrevMapMode()
		{
			return mMapView.getMap().getLastMyLocationMode();
		}

		public MyLocationConfiguration.LocationMode getCurrMapMode()
		{
			return mMapView.getMap().getMyLocationMode();
		}

		public MyLocationConfiguration getMyLocation()
		{
			return mMapView.getMap().getLocationConfigeration();
		}

		public void setMyLocationEnabled(boolean enable)
		{
			mMapView.getMap().setMyLocationEnabled(enable);
		}

		public void setMyLocation(MyLocationConfiguration configuration, int animatime)
		{
			if(configuration == null) return;
			mMapView.getMap().setMyLocationConfiguration(configuration, animatime);
		}

		public void setNavigate(boolean is_nav)
		{
			mMapView.getMap().setNavigateState(is_nav);
		}

		@Override
		protected void onReceivedMessage(Message msg) {
			if(msg.what == MSG_RESTORE_STATE)
			{
				IOUtils.log(Tag,"restoreMapState --> "+mMapPrevState);
				// The flag is checked at delivery time, so turning auto restore off after a
				// restore was scheduled stops its effect. A previous state of Tour or Unknown
				// leaves everything as it is, and each restore animates for 300 ms.
				if(!mAutoRestoreWhenTour) return;
				if(mMapPrevState == MapState.state_Bound)
				{
					changeMapState_Bound(300);
				}
				else if(mMapPrevState == MapState.state_Compass3D)
				{
					changeMapState_Compass3D(300);
				}
				else if(mMapPrevState == MapState.state_North2D)
				{
					changeMapState_North2D(300);
				}
			}
		}

		/**
		 * Treats overlook 90 as the flat view, the value Bound sets directly and North2D pitches
		 * to; any other overlook counts as 3D, and a missing map or camera counts as not 3D.
		 */
		public boolean is3D()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null || map.getCameraPosition() == null) return false;
			return map.getCameraPosition().overlook != 90f;
		}

		public void changeMapState_Tour(double x, double y)
		{
			changeMapState_Tour(x, y, 0);
		}

		/**
		 * Enters Tour, sets the location mode to NORMAL at once, then moves to (x, y); if the
		 * wrapper is already in Tour, nothing happens, not even the move.
		 */
		public void changeMapState_Tour(double x, double y, int animatime)
		{
			IOUtils.log(Tag,"changeMapState_Tour <-- "+mMapCurrState);
			if(!setState(MapState.state_Tour)) return;

			MapCtrl map= mMapView.getMap();
			map.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
			map.locateTo(x, y, animatime);
		}

		/**
		 * Same state change as above, but the camera stays where it is.
		 */
		public void changeMapState_Tour()
		{
			IOUtils.log(Tag,"changeMapState_Tour <-- "+mMapCurrState);
			if(!setState(MapState.state_Tour)) return;
			MapCtrl map= mMapView.getMap();
			map.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		}

		public void changeMapState_Bound()
		{
			changeMapState_Bound(0);
		}

		public void changeMapState_Bound(int animatime)
		{
			changeMapState_Bound(0, animatime);
		}

		/**
		 * Enters Bound: NORMAL location mode, compass following off, and the current camera reset
		 * to rotation 0 and overlook 90. The stored bound is not fitted here, only by a later
		 * updateMapBound call while in this state.
		 */
		public void changeMapState_Bound(int animatime, int level)
		{
			IOUtils.log(Tag,"changeMapState_Bound <-- "+mMapCurrState);
			if(!setState(MapState.state_Bound)) return;

			MapCtrl map= mMapView.getMap();
			map.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
			map.setMapFollowCompassDirection(false);
			// The position read here is edited and passed back through CameraUpdateFactory, so
			// every field other than rotate and overlook keeps the value read here.
			CameraPosition cur = map.getCameraPosition();
			cur.rotate = 0;
			cur.overlook = 90;
			map.setCameraPosition(CameraUpdateFactory.newCameraPosition(cur));
		}

		public void changeMapState_Compass3D()
		{
			changeMapState_Compass3D(0);
		}

		/**
		 * Enters Compass3D: COMPASS location mode with the map turning with the compass, then an
		 * immediate pitch to 0, the opposite of North2D's pitch of 90.
		 */
		public void changeMapState_Compass3D(int animatime)
		{
			IOUtils.log(Tag,"changeMapState_Compass3D <-- "+mMapCurrState);
			if(!setState(MapState.state_Compass3D)) return;
			MapCtrl map= mMapView.getMap();
			map.setMyLocationMode(MyLocationConfiguration.LocationMode.COMPASS, 0);
			map.setMapFollowCompassDirection(true);

			map.pitchTo(0,0);
		}

		/**
		 * Enters North2D: FOLLOWING location mode animated over animatime, compass following off,
		 * and an immediate pitch back to 90, the flat view.
		 */
		public void changeMapState_North2D(int animatime)
		{
			IOUtils.log(Tag,"changeMapState_North2D <-- "+mMapCurrState);
			if(!setState(MapState.state_North2D)) return;
			MapCtrl map= mMapView.getMap();
			map.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, animatime);
			map.setMapFollowCompassDirection(false);

			map.pitchTo(90,0);
		}

		public void changeMapState_North2D()
		{
			changeMapState_North2D(0);
		}

		/**
		 * First stores a favourite zoom: zoom 9.7 truncates to 9, below 12, so 15 is stored, while
		 * zoom 12.4 is stored as 12.4. Then North2D goes to Compass3D, Compass3D to North2D and
		 * Unknown to North2D. Tour returns to the state before it (Compass3D, Bound, else
		 * North2D), and Bound goes to Compass3D only if that came before it, else North2D.
		 */
		public void changeMapState_Next(int animatime)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

            float scale = map.getCameraPosition().zoom;
			if((int)scale < 12) map.setFavoriteScaleLevel(15f);
			else map.setFavoriteScaleLevel(scale);

			switch (mMapCurrState)
			{
				case state_Unknown:
					changeMapState_North2D(animatime);
					break;
				case state_Tour:
				{
					if(mMapPrevState == MapState.state_Compass3D) changeMapState_Compass3D(animatime);
					else if(mMapPrevState == MapState.state_Bound) changeMapState_Bound(animatime);
					else changeMapState_North2D(animatime);
				}
				break;
				case state_Bound:
					if(mMapPrevState == MapState.state_Compass3D) changeMapState_Compass3D(animatime);
					else changeMapState_North2D(animatime);
					break;
				case state_North2D:
					changeMapState_Compass3D(animatime);
					break;
				case state_Compass3D:
					changeMapState_North2D(animatime);
					break;
				default:
					break;
			}
		}

		/**
		 * Answers the map engine's resource requests; only toLoadResource can return data, while
		 * the image and custom style hooks return null.
		 */
		MapCtrl.OnMapResourceSetupCallback mMapResSetupCallback =
		new MapCtrl.OnMapResourceSetupCallback() {

			@Override
			public byte[] toLoadImage(String name) {
				return null;
			}

			@Override
			@RequiresApi(api = Build.VERSION_CODES.DONUT)
			public byte[] toLoadResource(int catalog, String location, String file, String filter) {

				byte[] data = null;
				InputStream fis = null;
				try {
					AssetManager mgr = QHAppFactory.getContext().getAssets();
					if (catalog == 3) {
						String cc = "render" + File.separator + "font";
						String name = "";
						String[] sources = mgr.list(cc);
						if (Arrays.asList(sources).contains(file)) {
							name = cc + File.separator + file;
						}
						// Falls back to the first listed font when the requested one is absent;
						// when nothing is listed, name stays empty.
						if (name.length() == 0 && Arrays.asList(sources).size() > 0) {
							name = cc + File.separator + Arrays.asList(sources).get(0);
						}
						IOUtils.log(Tag, " *** custom font name: " + name);
						fis = mgr.open(name);
					}
				} catch (Exception e) {
					fis = null;
				}

				// Copies the stream in 1 KB chunks; a read failure leaves data null, and the
				// finally block closes the stream on every path.
				if (fis != null){
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						while((len = fis.read(buffer, 0, buffer.length)) != -1) {
							baos.write(buffer, 0, len);
						}
						data = baos.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return data;
			}

			@Override
			public HashMap<String, String> toSetupCustomStyle(int scene, String extra, HashMap<String, String> pair) {

				return null;
			}
		};

		public void zoomIn()
		{
			MapCtrl map = mMapView.getMap();;
			if(map != null)
			{
				map.zoomIn();
			}
		}

		public void zoomOut()
		{
			MapCtrl map = mMapView.getMap();;
			if(map != null)
			{
				map.zoomOut();
			}
		}
		
		public void pitchTo(float level, int animatime)
		{
			IOUtils.log(Tag, "pitchTo");
			MapCtrl map = mMapView.getMap();
			if(map != null) {
				map.pitchTo(level, animatime);
			}
		}

		public void scaleTo(float level, int animatime)
		{
			MapCtrl map;
			if((map = mMapView.getMap()) != null)
			{
				map.scaleTo(level, animatime);
			}
		}

		/**
		 * Decides by the location mode read before switching to FOLLOWING. If it was FOLLOWING,
		 * b_detail picks zoom 10 over 13; if NORMAL, zoom 13; any other mode, such as COMPASS,
		 * only switches the mode and keeps the zoom.
		 */
		public void scaleToDetailed(boolean b_detail )
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			MyLocationConfiguration.LocationMode mode = map.getMyLocationMode();
			if( mode != MyLocationConfiguration.LocationMode.FOLLOWING)
			{
				map.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, 0);
			}

			if(mode == MyLocationConfiguration.LocationMode.FOLLOWING)
			{
				if (b_detail)
				{
					map.scaleTo(10, 0);
				} else
				{
					map.scaleTo(13,0);
				}
			}
			else if(mode == MyLocationConfiguration.LocationMode.NORMAL){
				map.scaleTo(13,0);
			}
		}

		/**
		 * Toggles between two zooms using the mode read before the switch to FOLLOWING. Already
		 * FOLLOWING at zoom 14 scales to 10, and at zoom 11 to 13; NORMAL always scales to 13;
		 * other modes only switch the mode.
		 */
		public void scaleToDetailed()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;


			MyLocationConfiguration.LocationMode mode = map.getMyLocationMode();
			if( mode != MyLocationConfiguration.LocationMode.FOLLOWING)
			{
				map.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, 0);
			}

			float level = map.getCameraPosition().zoom;
			if(mode == MyLocationConfiguration.LocationMode.FOLLOWING)
			{
				if (level >= 13)
				{
					map.scaleTo(10, 0);
				} else
				{
					map.scaleTo(13,0);
				}
			}
			else if(mode == MyLocationConfiguration.LocationMode.NORMAL){
				map.scaleTo(13,0);
			}
		}

		/**
		 * Fits mViewMapBound inside the screen minus the four paddings; skips when there is no map
		 * or the bound is null or empty.
		 */
		private synchronized void moveToBound()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null || mViewMapBound == null || mViewMapBound.isEmpty()) return;

			map.moveToBound(mViewMapBound, mScreenPadLeft, mScreenPadRight, mScreenPadTop, mScreenPadBottom);
		}

		/**
		 * Refits the stored bound, for example after setScreenPadding, but only while in Bound
		 * state.
		 */
		public void updateMapBound()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null || mViewMapBound == null) return;
			if(mMapCurrState == MapState.state_Bound)
			{
				moveToBound();
			}
		}

		/**
		 * Copies the four edges into the wrapper's own object, so the caller's instance is not
		 * kept, then fits them at once if in Bound state. A null bound or missing map leaves the
		 * stored bound unchanged.
		 */
		public void updateMapBound(LatLngBounds bound)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null || bound == null) return;

			if(mViewMapBound == null)
			{
				mViewMapBound = new LatLngBounds(bound.maxY, bound.maxX, bound.minY, bound.minX);
			}
			else
			{
                mViewMapBound.maxY = bound.maxY;
                mViewMapBound.maxX = bound.maxX;
                mViewMapBound.minY = bound.minY;
                mViewMapBound.minX = bound.minX;
			}
			if(mMapCurrState == MapState.state_Bound)
			{
				moveToBound();
			}
		}

		/**
		 * Hands a location fix to the map controller; a null fix is ignored.
		 */
		public void updateMapLocation(QHLocation location)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null || location == null) return;

			map.onReceiveLocation(location);
		}

		public void locateTo(double x, double y)
		{
			locateTo(x, y, 0);
		}

		public void locateTo(double x, double y, int animatime)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			map.locateTo(x, y, animatime);

		}

		public void changeStyle(String styleId, String styleName)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			map.changeStyle(styleId, styleName);
		}

		public MapRectPoint getCameraMapRect()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return null;
			return map.getCameraMapRect();
		}

		public CameraPosition getCameraPosition()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return null;
			return map.getCameraPosition();
		}

		/**
		 * Current zoom, or 16 when the map controller is missing.
		 */
		public float getMapScale()
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return 16;
			return map.getCameraPosition().zoom;
		}

		/**
		 * Queries the controller with the fixed first argument 18 plus event and index; returns 0
		 * without a map.
		 */
		public int buildStyleID(int event, int index)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return 0;
			return map.getEventStyle(18, event, index);
		}

		public LatLng projectScreen2Map(Point p)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return null;

			return map.getProjection().fromScreenLocation(p);

		}

		public byte[] getStyleImage(int style_id)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return null;
			return map.getStyleImage(18, style_id);
		}

		/**
		 * Adds a marker at x, y, with the LatLng built as (y, x). It is anchored at half height,
		 * drawn at z-index 154, added or updated on the map, then animated for 300 ms; returns
		 * null without a map.
		 */
		public Marker addMarker(double x, double y, int res_icon)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return null;

			Marker mark = new Marker();
			mark.setPosition(new LatLng(y, x));
			mark.setIcon(BitmapDescriptorFactory.fromResource(res_icon));
			mark.setAnchorY(0.5f);
			mark.setzIndex(154);
			map.addOrUpdateOverlay(mark);
			mark.startMarkerAnimate(300);
			return mark;
		}

		public void addOrUpdateOverlay(Overlay mark)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			map.addOrUpdateOverlay(mark);
		}

		public void removeOverlay(Overlay mark)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			map.removeOverlay(mark);
		}

		public void setTrafficStateFreq(int freq)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;
			map.setTrafficStateFreq(freq);
		}
		// 路况
		public void setTrafficEnabled(boolean b, boolean e)
		{
			// b switches traffic events and e switches the traffic state display; the two are set
			// independently.
			MapCtrl map = mMapView.getMap();
			if(map == null) return;
			map.setTrafficEventEnabled(b);
			map.setTrafficStateEnabled(e);
		}

		public boolean isTrafficStateEnabled()
		{
			return mMapView.getMap().isTrafficStateEnabled();
		}

		public void setCameraOffset(float x, float y, int animatime)
		{
			MapCtrl map = mMapView.getMap();
			if(map == null) return;

			map.setCameraOffset(x, y, animatime);
		}

		public void setCameraOffset(float x, float y)
		{
			setCameraOffset(x, y, 0);
		}

		/**
		 * Only stores the insets; call updateMapBound() afterwards to refit while in Bound state.
		 */
		public void setScreenPadding(int left, int right, int top, int bottom)
		{
			mScreenPadLeft = left;
			mScreenPadRight = right;
			mScreenPadTop = top;
			mScreenPadBottom = bottom;
		}

        /**
         * Forwards to each OnCameraChangeListener observer. Each event below repeats this
         * dispatch: look up the observer map by interface class name, return early when it is
         * absent or empty, and call each entry that implements the interface.
         */
        @Override
        public void onCameraChange() {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnCameraChangeListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnCameraChangeListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnCameraChangeListener listener = (MapCtrl.OnCameraChangeListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onCameraChange();
					}
				}
			}
        }

        /**
         * Uses the finish code to drive the state machine before forwarding. Codes 110 and 112 in
         * Tour with auto restore on restart the restore timer; code 108 in Tour records Bound
         * without moving the camera; other codes are only forwarded.
         */
        @Override
        public void onCameraChangeFinish(int style) {

			// 判断地图状态
			if(style == 110 || style == 112)
			{
				if(mAutoRestoreWhenTour && mMapCurrState == MapState.state_Tour)
				{
					// Removing first keeps at most one restore pending, so each new finish event
					// pushes the restore back by the full delay.
					mInnerHandler.removeMessages(MSG_RESTORE_STATE);
					Message msg = Message.obtain();
					msg.what = MSG_RESTORE_STATE;
					mInnerHandler.sendMessageDelayed(msg, mAutoRestoreDelayed);
				}
			}
			else
			{
				if(style == 108)
				{
					if(mMapCurrState == MapState.state_Tour)
					{
						// setState notifies state observers here, but the camera is not refitted;
						// updateMapBound does that later.
						setState(MapState.state_Bound);
					}
				}
			}

			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnCameraChangeListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnCameraChangeListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnCameraChangeListener listener = (MapCtrl.OnCameraChangeListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onCameraChangeFinish(style);
					}
				}
			}
        }

        @Override
        public void onMapClick(LatLng latLng) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapClickListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapClickListener listener = (MapCtrl.OnMapClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapClick(latLng);
					}
				}
			}
        }

        /**
         * POI taps go to OnMapClickListener observers. Returns true whenever a non-empty observer
         * map exists under that key, even if no entry implements it, and the listeners' own return
         * values are ignored.
         */
        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
			IOUtils.log("QLog", "onMapPoiClick: " + mapPoi.getName());
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapClickListener.class.getName());
			if(observers == null || observers.size() == 0) return false;
			Class cls = MapCtrl.OnMapClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapClickListener listener = (MapCtrl.OnMapClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapPoiClick(mapPoi);
					}
				}
			}
			return true;
        }

        /**
         * Same routing and return rule as onMapPoiClick, passing the six values through unchanged.
         */
        @Override
        public boolean onDtiPointClick(double lng, double lat, int a, int b, int c, int d) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapClickListener.class.getName());
			if(observers == null || observers.size() == 0) return false;
			Class cls = MapCtrl.OnMapClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapClickListener listener = (MapCtrl.OnMapClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onDtiPointClick(lng, lat, a, b, c, d);
					}
				}
			}
			return true;
        }

        @Override
        public void onMapLoaded() {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapLoadedListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapLoadedListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapLoadedListener listener = (MapCtrl.OnMapLoadedListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapLoaded();
					}
				}
			}
        }

        @Override
        public void onMapLongClick(LatLng latLng) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapLongClickListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapLongClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapLongClickListener listener = (MapCtrl.OnMapLongClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapLongClick(latLng);
					}
				}
			}
        }

        @Override
        public void onMapMultiTouch(int a, int b, float c, float d, float e) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapMultiTouchListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapMultiTouchListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapMultiTouchListener listener = (MapCtrl.OnMapMultiTouchListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapMultiTouch(a, b, c, d, e);
					}
				}
			}
        }

        /**
         * Any scroll puts the wrapper in Tour, notifying state observers only on entry, and
         * cancels a pending restore. A restore therefore fires only after the camera has finished
         * moving and no scroll follows for mAutoRestoreDelayed.
         */
        @Override
        public void onMapScroll() {
			if(mMapCurrState != MapState.state_Tour)
			{
				setState(MapState.state_Tour);
			}
			mInnerHandler.removeMessages(MSG_RESTORE_STATE);

			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapScrollListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapScrollListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapScrollListener listener = (MapCtrl.OnMapScrollListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMapScroll();
					}
				}
			}
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMapTouchListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMapTouchListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMapTouchListener listener = (MapCtrl.OnMapTouchListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onTouch(motionEvent);
					}
				}
			}
        }

        /**
         * Returns true whenever observers exist under this key, whatever they return themselves.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMarkerClickListener.class.getName());
			if(observers == null || observers.size() == 0) return false;
			Class cls = MapCtrl.OnMarkerClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMarkerClickListener listener = (MapCtrl.OnMarkerClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMarkerClick(marker);
					}
				}
			}
			return true;
        }

        @Override
        public boolean onMyLocationClick() {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMyLocationClickListener.class.getName());
			if(observers == null || observers.size() == 0) return false;
			Class cls = MapCtrl.OnMyLocationClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMyLocationClickListener listener = (MapCtrl.OnMyLocationClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMyLocationClick();
					}
				}
			}
        	return true;
        }

        /**
         * Forwards location mode changes to OnMyLocationListener observers; the wrapper's MapState
         * is not changed here.
         */
        @Override
        public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode) {
			IOUtils.log(Tag,"---- onMyLocationModeChanged: "+mMapCurrState+","+mMapView.getMap().getCameraPosition().toString());
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnMyLocationListener.class.getName());
			if(observers == null || observers.size() == 0) return;
			Class cls = MapCtrl.OnMyLocationListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnMyLocationListener listener = (MapCtrl.OnMyLocationListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onMyLocationModeChanged(locationMode);
					}
				}
			}
        }

        @Override
        public boolean onOverlayClick(List<Overlay> list) {
			Map<String, Object> observers = mAttachedObservers.get(MapCtrl.OnOverlayClickListener.class.getName());
			if(observers == null || observers.size() == 0) return false;
			Class cls = MapCtrl.OnOverlayClickListener.class;
			Iterator<Map.Entry<String, Object>> it = observers.entrySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next().getValue();
				if (cls.isInstance(obj)) {
					MapCtrl.OnOverlayClickListener listener = (MapCtrl.OnOverlayClickListener)obj;
					if(listener != null)  // 监听事件
					{
						listener.onOverlayClick(list);
					}
				}
			}
			return true;
		}
    }


	/**
	 * The accessors below resolve a tag in the registry and return null for an unknown tag; the
	 * no-argument forms use MAPVIEW_MAIN.
	 */
	public MapView getMapView() {
		return getMapView(MAPVIEW_MAIN);
	}
	public MapView getMapView(String mapViewTag) {
		return  instancedMaps.containsKey(mapViewTag) ? instancedMaps.get(mapViewTag).mMapView : null;
	}

	public MapCtrl getMapCtrl() {
		return getMapCtrl(MAPVIEW_MAIN);
	}
	/**
	 * Null for an unknown tag, otherwise whatever the view's getMap returns, which can itself be
	 * null.
	 */
	public MapCtrl getMapCtrl(String mapViewTag) {
		MapView mapView = getMapView(mapViewTag);
		MapCtrl mapCtrl = null;
		if(mapView != null){
			mapCtrl = mapView.getMap();
		}else{
			return null;
		}
		return mapCtrl;
	}

	public WrapperMapView getMap() {
		return getMap(MAPVIEW_MAIN);
	}
	public WrapperMapView getMap(String mapViewTag) {
		return instancedMaps.containsKey(mapViewTag) ? instancedMaps.get(mapViewTag) : null;
	}

	/**
	 * Camera modes held by WrapperMapView: Unknown before any change, Tour after scrolling or
	 * changeMapState_Tour, Bound for fitting an area, North2D flat and following, Compass3D
	 * pitched and turning with the compass.
	 */
	public enum MapState {
		state_Unknown, state_Tour, state_Bound, state_North2D, state_Compass3D
	}

	/**
	 * Observers registered under this interface's class name receive each real state change with
	 * the new and then the previous state.
	 */
	public interface onMapStateChangedListener {
		public void onMapStateChanged(MapState curr, MapState prev);
	}

	/**
	 * 生命周期 接口函数
	 */

	public void onPause()
	{
		onPause(MAPVIEW_MAIN);
	}

	/**
	 * Sets the app-wide view state to 1 before pausing the view, while onResume sets it to 0 only
	 * after resuming; an unknown tag changes neither.
	 */
	public void onPause(String mapViewTag)
	{
		MapView mapView = getMapView(mapViewTag);

		if(mapView != null) {
			QHAppFactory.setViewState(1);
			mapView.onPause();
		}
	}

	public void onResume()
	{
		onResume(MAPVIEW_MAIN);
	}

	public void onResume(String mapViewTag)
	{
		MapView mapView = getMapView(mapViewTag);

		if(mapView != null) {
			mapView.onResume();
			QHAppFactory.setViewState(0);
		}
	}

	public BaseMapManger() {
		instancedMaps = new ConcurrentHashMap<>();
	}

	/**
	 * Delegates to the wrapper for uniqueName and ignores unknown tags. Dispatch looks observers
	 * up by listener interface class name, such as MapCtrl.OnMapClickListener.class.getName(), so
	 * only those filed under such a name are ever called.
	 */
	public void registerObserver(String uniqueName, String attach, Object observer)
	{
		if(!instancedMaps.containsKey(uniqueName)) return;
		instancedMaps.get(uniqueName).registerObserver(attach, observer);
	}

	public void unregisterObserver(String uniqueName, String attach, Object observer)
	{
		if(!instancedMaps.containsKey(uniqueName)) return;
		instancedMaps.get(uniqueName).unregisterObserver(attach, observer);
	}

	/**
	 * Destroys every view and clears its observers, then empties the registry; the manager itself
	 * stays usable and can create maps again.
	 */
	public void release()
	{
		IOUtils.log(Tag, "********* release *********");
		for(Map.Entry<String, WrapperMapView> entry : instancedMaps.entrySet())
		{
			WrapperMapView wrapperMapView = entry.getValue();
			if(wrapperMapView != null) {

				wrapperMapView.mMapView.onDestroy();
				wrapperMapView.mAttachedObservers.clear();
			}

		}

		instancedMaps.clear();
	}
}
