/*
 * Hosts the map as a FrameLayout holding one GL view, chosen in init from MapOptions.textureView,
 * and forwards Activity lifecycle calls to that view and to the native map. init must run before
 * getMap, onResume, onPause or onDestroy, because each of them reads whichever view field init
 * set. onResume and onPause flip MapCtrl.paused and switch the native mode through MapJNI, using
 * the view's mapHandle.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

public class MapView extends FrameLayout {
	/**
	 * After init, only one of these two fields is non-null. textureMapView holds a
	 * MapGLSurfaceView and surfaceMapView holds a MapGLTextureView, and every branch tests
	 * textureMapView first.
	 */
	private MapGLSurfaceView textureMapView = null;
	private MapGLTextureView surfaceMapView = null;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public long init(Context context) {
		return init(context, null);
	}

	/**
	 * A null options argument falls back to the defaults. The method returns the GL view's init
	 * result, or 0 if an exception is thrown before that result is assigned; the exception is only
	 * printed.
	 */
	public long init(Context context, MapOptions mapOptions) {
		if (mapOptions == null)
			mapOptions = new MapOptions();
		long ret = 0;
		try {
			long appHandle = QHAppFactory.getSingletonInstance();
			if (mapOptions.textureView) {
				textureMapView = new MapGLSurfaceView(context);
			} else {
				surfaceMapView = new MapGLTextureView(context);
			}

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// These are the fallback values used when no WindowManager is available.
			float density = 2;
			int ppi = 326;
			if (manager != null) {
				manager.getDefaultDisplay().getMetrics(dm);
				// ppi is the largest of xdpi, ydpi and densityDpi, rounded up. For example, xdpi
				// 515.2, ydpi 514.8 and densityDpi 480 give 516.
				ppi = (int) Math.ceil(Math.max(Math.max(dm.xdpi, dm.ydpi), dm.densityDpi));
				density = dm.density;
				if (QHAppFactory.debug) {
					Log.d("mapView", "xdpi" + dm.xdpi + ",ydpi" + dm.ydpi
							+ ",densityDpi" + dm.densityDpi + ",density"
							+ dm.density);
				}
			}

			if (textureMapView != null) {
				ret = textureMapView.init(appHandle, density, ppi, mapOptions);
				// Calls super.addView directly, so the map view skips this class's addView
				// override, including its catch and invalidate. The MapCtrl back-reference is set
				// only after the view is added.
				super.addView(textureMapView);
				textureMapView.getMapCtrl().mapView = this;
			} else {
				ret = surfaceMapView.init(appHandle, density, ppi, mapOptions);
				super.addView(surfaceMapView);
				surfaceMapView.getMapCtrl().mapView = this;
			}
			this.setBackgroundColor(0xfff7f3ef);
			this.setAlpha(1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Throws a NullPointerException if init has not run, because surfaceMapView is still null at
	 * that point.
	 */
	public MapCtrl getMap() {
		if (textureMapView != null)
			return textureMapView.getMapCtrl();
		else
			return surfaceMapView.getMapCtrl();
	}
	
	

	@Override
	public void addView(View child) {
		try {
			super.addView(child);
			this.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeView(View child) {
		try {
			super.removeView(child);
			this.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity的OnResume时调用
	 */
	public final void onResume() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onResume");
		}
		getMap().paused = false;
		if (textureMapView != null) {
			textureMapView.onResume();
			// The navigation flag is re-sent on every resume, and then mode 0 is set. onPause sets
			// mode 1.
			if (getMap().isNavigateState()==true) {
				MapJNI.setNaviMode(textureMapView.mapHandle, true);
			} else {
				MapJNI.setNaviMode(textureMapView.mapHandle, false);
			}
			MapJNI.changeMode(textureMapView.mapHandle, 0);// JNI
		} else {
			surfaceMapView.onResume();
			if (getMap().isNavigateState()==true) {
				MapJNI.setNaviMode(surfaceMapView.mapHandle, true);
			} else {
				MapJNI.setNaviMode(surfaceMapView.mapHandle, false);
			}
			MapJNI.changeMode(surfaceMapView.mapHandle, 0);// JNI
		}
	}

	/**
	 * 在Activity的OnPause时调用
	 */
	public final void onPause() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onPause");
		}
		getMap().paused = true;
		if (textureMapView != null) {
			textureMapView.onPause();
			MapJNI.changeMode(textureMapView.mapHandle, 1);
		} else {
			surfaceMapView.onPause();
			MapJNI.changeMode(surfaceMapView.mapHandle, 1);
		}
	}

	/**
	 * 在Activity的OnDestroy时调用
	 */
	public final void onDestroy() {
		if (QHAppFactory.debug) {
			Log.d("mapView", "onDestroy");
		}
		// The two view types are torn down differently: textureMapView gets onDestroy, while
		// surfaceMapView gets requestRelease.
		if (textureMapView != null)
			textureMapView.onDestroy();
		else
			surfaceMapView.requestRelease();
	}

}
