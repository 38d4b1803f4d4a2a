/*
 * Sets up and shows the main map screen. On create it initializes display helpers, the view
 * controller, data and app factories, and the location and search managers, taking debug and
 * test-server flags from the plugin callback. It then builds a map view from the camera target and
 * style stored in shared preferences and attaches it full-size to the layout. Resume and pause are
 * passed on to the map manager. On destroy the current camera and style are written back before
 * the managers are released. The three nested subclasses inherit all of this unchanged.
 */
package com.norbelix.mobile.lbs.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbelix.mobile.lbs.QMapSuiteCallback;
import com.norbelix.mobile.lbs.QMapSuitePlugin;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapOptions;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class MapActivity extends BaseActivity
        implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Tag passed to IOUtils.log for every message from this class.
     */
    static final String Tag = "MapActivity";
    RelativeLayout mainmap_layout;
    static final String SP_CONFIG_MAP = "sp_map";

    private SharedPreferenceUtils mSharedPref = null;

    /**
     * Empty subclass; behaves exactly like MapActivity.
     */
    public static class SingleInstance extends MapActivity {
    }

    public static class SingleTop extends MapActivity {
    }

    public static class SingleTask extends MapActivity {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qmap);
        // Runs after setContentView because createMap looks up qhmap_layout in the inflated
        // layout.
        onMapActivityCreate();
    }

    protected void onMapActivityCreate() {
        QMapSuiteCallback callback = QMapSuitePlugin.getMapSuiteCallback();
        DisplayUtils.init(this);
        ViewControllerManager.getInstance().create();
        // With no callback, every flag read from it falls back to false.
        final boolean mapTestServer = callback != null ? callback.getMapTestServer() : false;
        // The data engine calls this when it initializes. With the test server selected it shows a
        // toast ("map data uses the test address") and returns false; otherwise it returns true.
        QHDataFactory.getSingletonInstance().setOnDataEngineInitializingCallback(new QHDataFactory.OnDataEngineInitializingCallback() {
            @Override
            public boolean onInitializing() {
                if (mapTestServer) {
                    Toast.makeText(MapActivity.this, "地图数据使用测试地址", Toast.LENGTH_SHORT).show();
                }
                return !mapTestServer;
            }
        });
        // Initialized with the application context, not the activity.
        QHAppFactory.init(getApplicationContext());
        boolean sdkDebug = false;
        if (callback != null) {
            sdkDebug = callback.getConfigSdkDebug();
        }
        QHAppFactory.setDebugMode(sdkDebug);
        LocationManager.getInstance().create(this, sdkDebug);
        boolean searchTestServer = false;
        if (callback != null) {
            searchTestServer = callback.getSearchTestServer();
        }
        // The map is created only after location and search managers exist; video data and HTTP
        // setup follow.
        SearchManager.getInstance().create(this, searchTestServer, sdkDebug);
        createMap();

        VideoDatasManager.getInstance().create(this);
        HttpManager.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IOUtils.log(Tag, "^^^^^^^^^^^ onResume ");
        BaseMapManger.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseMapManger.getInstance().onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        onMapActivityDestroy();
    }

    /**
     * saveMapOption runs first because it reads the map view through BaseMapManger, which is
     * released later in this sequence.
     */
    protected void onMapActivityDestroy() {
        saveMapOption();
        VideoDatasManager.getInstance().release();
        ViewControllerManager.getInstance().release();
        LocationManager.getInstance().release();
        SearchManager.getInstance().release();
        BaseMapManger.getInstance().release();
        QHAppFactory.done();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Created lazily on first call under a class-wide lock, backed by the "mapoption" preference
     * file. Repeated calls return the same instance.
     */
    public SharedPreferenceUtils getSharedPref() {
        if (mSharedPref == null) {
            synchronized (MapActivity.class) {
                if (mSharedPref == null) {
                    mSharedPref = new SharedPreferenceUtils(this, "mapoption");
                }
            }
        }
        return mSharedPref;
    }

    /**
     * Zoom is fixed at 13 here, while centre, scene and mode come from preferences. The map is
     * created under the name "qmapview_main", added to qhmap_layout at full size, and limited to
     * scale levels 3 to 18. Any failure in building or attaching the map is logged and leaves no
     * map attached.
     */
    protected void createMap() {
        // values read before a failure are kept, the rest fall back to defaults
        float lon = 116.490940F;
        float lat = 39.982834F;
        String map_scene = "drive";
        String map_mode = "day";
        int map_zoom_level = 13;
        try {
            SharedPreferenceUtils sp = getSharedPref();
            lon = sp.getFloat("cp_lon", 116.490940F);
            lat = sp.getFloat("cp_lat", 39.982834F);
            map_scene = sp.getString("map_scene", "drive");
            map_mode = sp.getString("map_mode", "day");
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        // With defaults this logs "map option:drive_day 13-116.490940,39.982834".
        IOUtils.log(Tag, String.format("map option:%s_%s %d-%.6f,%.6f", map_scene, map_mode, map_zoom_level, lon, lat));
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(LatLng.make(lat, lon)).zoom(map_zoom_level).build();
            MapOptions mapOptions = new MapOptions();
            mapOptions.mapType(map_scene, map_mode);
            mapOptions.zoomGesturesEnabled(true);
            mapOptions.scrollGesturesEnabled(true);
            mapOptions.overlookingGesturesEnabled(false);
            mapOptions.camera(cameraPosition);
            mapOptions.textureView(true);  //默认支持地图view是TextureView的方式进行渲染
            //创建地图
            MapView mapView = BaseMapManger.getInstance().createMap("qmapview_main", this, mapOptions);
            mainmap_layout = (RelativeLayout) findViewById(R.id.qhmap_layout);
            mainmap_layout.addView(mapView, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Applied after the view is attached; an exception here is caught below like any other
            // failure in this block.
            mapView.getMap().setMapScaleLimit(3, 18);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
    }

    /**
     * Reads the current camera and style from the map manager's view. Latitude and longitude are
     * narrowed to float, and zoom is truncated to int but stored as a float under "cp_level". The
     * style is split on "_", so "drive_day" gives scene "drive" and mode "day". A style without
     * "_" throws before any put, so nothing is written; the failure is only logged.
     */
    private void saveMapOption() {
        try {
            MapView mapView = BaseMapManger.getInstance().getMapView();
            CameraPosition cp = mapView.getMap().getCameraPosition();
            float map_lat = (float) cp.targetLat;
            float map_lon = (float) cp.targetLng;
            int map_zoom_level = (int) cp.zoom;
            String mapStyle = mapView.getMap().getMapStyle();
            String[] splits = mapStyle.split("_");
            String map_scene = splits[0];
            String map_mode = splits[1];
            SharedPreferenceUtils sp = getSharedPref();
            sp.putFloat("cp_lon", map_lon);
            sp.putFloat("cp_lat", map_lat);
            sp.putFloat("cp_level", map_zoom_level);
            sp.putString("map_scene", map_scene);
            sp.putString("map_mode", map_mode);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
    }

}
