/*
 * Forwards every touch to the surface view of the MapCtrl given through setMapCtrl, then to the
 * listener stored by setOnTouchListener.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;

public class TouchBridgeForMapView extends View{

	OnTouchListener onTouchListener;
	/**
	 * Kept here instead of passed to View, so View's own dispatch never calls it and onTouchEvent
	 * is its only caller.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		this.onTouchListener = l;
	}
	
	public TouchBridgeForMapView(Context context,AttributeSet a) {
		super(context,a);
	}
	
	private MapCtrl mapCtrl;
	private MapView mapView;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no MapCtrl set, this throws a NullPointerException that is caught and logged, and
		// the listener still runs.
		try {
			MotionEventCompat.getActionMasked(event);
			getMapCtrl().getSurfaceView().onTouchEvent(event);
		} catch (Exception e) {
			Log.w("TouchBridgeForMapView", "Map surface could not handle touch event", e);
		}
		if(this.onTouchListener != null){
			this.onTouchListener.onTouch(this, event);
		}
		// Consuming every event keeps the rest of each gesture coming to this view.
		return true;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public MapCtrl getMapCtrl() {
		return mapCtrl;
	}

	public void setMapCtrl(MapCtrl mapCtrl) {
		this.mapCtrl = mapCtrl;
	}
	
}
