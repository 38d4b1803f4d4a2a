/*
 * Serves as the abstract base for fragments that show the shared map, supplying an empty default
 * for every map callback. onCreateView calls the abstract onSetMap after the base class has stored
 * the inflater, so a subclass can call setContentView there. While resumed, the fragment is
 * registered with BaseMapManger under mMapViewTag for six listener types and removed from them on
 * pause. Camera-change and marker-click callbacks are implemented but not registered here.
 */
package com.norbelix.mobile.lbs.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.util.List;

public abstract class MapFragment extends BaseFragment implements
	MapCtrl.OnCameraChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMapTouchListener, MapCtrl.OnMapScrollListener, MapCtrl.OnMapLongClickListener,MapCtrl.OnMapMultiTouchListener,MapCtrl.OnMarkerClickListener,MapCtrl.OnOverlayClickListener
{

	private final String Tag = "BaseMapFragment";
	/**
	 * This tag selects which map view BaseMapManger routes events from; a subclass can change it
	 * before onResume.
	 */
	protected String mMapViewTag = "qmapview_main";
	
	
	public abstract void onSetMap();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// By this point super.onCreateView has stored the inflater and container, so
		// setContentView works inside onSetMap.
		onSetMap();

		return rootView;
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		// Each registration here is matched by an unregistration in onPause, so the fragment
		// receives map events only while it is resumed.
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnMapClickListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnMapTouchListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnMapScrollListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnMapMultiTouchListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnMapLongClickListener.class.getName(), this);
		BaseMapManger.getInstance().registerObserver(mMapViewTag,
				MapCtrl.OnOverlayClickListener.class.getName(), this);

		// 设置地图页面底部虚拟按键为白色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ImmersionBar.setNavigationBarColor(getActivity(), 0xFFFFFFFF);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnMapClickListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnMapTouchListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnMapScrollListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnMapMultiTouchListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnMapLongClickListener.class.getName(), this);
		BaseMapManger.getInstance().unregisterObserver(mMapViewTag,
				MapCtrl.OnOverlayClickListener.class.getName(), this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public int getMapViewHeight()
	{
		int top = 0;
		if (checkMapView())
		{
			top = BaseMapManger.getInstance().getMapView().getHeight();
		}
		// A missing map view, or one not yet laid out, gives 0, and then the screen height is
		// used; for example, an unmeasured view reports 0, so the result is
		// DisplayUtils.screenHeight().
		return top == 0 ? DisplayUtils.screenHeight() : top;
	}

	private boolean checkMapView()
	{
		return BaseMapManger.getInstance().getMapView() != null;
	}

	@Override
	public void onCameraChange()
	{

	}

	@Override
	public void onCameraChangeFinish(int type)
	{

	}

	@Override
	public void onMapScroll()
	{

	}

	@Override
	public boolean onDtiPointClick(double x, double y, int dtiType, int count,
			int category, int level)
	{
		// The default returns false; a subclass overrides this to handle the event.
		return false;
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi)
	{
		return false;
	}

	@Override
	public void onMapClick(LatLng point)
	{
	}

	@Override
	public void onMapLongClick(LatLng point)
	{

	}

	@Override
	public void onTouch(MotionEvent event)
	{

	}

	@Override
	public void onMapMultiTouch(int action, int pointcount, float posX1,
                                float posY1, float posX2)
	{
	}

	@Override
	public boolean onOverlayClick(List<Overlay> overlayList)
	{
	    // Unlike the other click defaults, overlay clicks return true here.
	    return true;
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Marker clicks return false by default.
		return false;
	}
}
