/*
 * Hosts the map in a GLTextureView. init creates a MapCtrl, installs a MapRenderer and asks MapJNI
 * for a native map instance whose handle is shared with that MapCtrl. onDestroy and the surface
 * callbacks coordinate through the destroyed and surfaceReleased flags, so nativeReleaseInstance
 * runs from whichever of them can do it, and at most once per handle. Touch events become arrays
 * of pointer ids and coordinates, go to the native instance, then to an optional touch listener.
 * init must run before frame listeners, size changes or touches, because the renderer and MapCtrl
 * are created there.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

final class MapGLSurfaceView extends GLTextureView {

	MapCtrl.OnMapTouchListener			touchListener	= null;

	/**
	 * Native map instance handle, where 0 means no instance; touch handling and the renderer skip
	 * their native calls while it is 0.
	 */
	public long									mapHandle		= 0;
	private long								engineHandle	= 0;
	private float								density			= 0;
	private int									densityDpi		= 0;
	private MapRenderer							renderer2		= null;

	private boolean								destroyed		= false;
	private boolean								surfaceReleased	= false;
	private MapCtrl mapCtrl;
	public MapGLSurfaceView(Context context) {
		super(context);
		// Placeholder fill that the renderer clears after its first drawn frame.
		setBackgroundColor(0xFFF7F3EF);
		setOpaque(true);
	}

	public final void setFrameListener(MapCtrl.DrawFrameCallbackWrapper listener) {
		// renderer2 is created in init, so calling this earlier throws a NullPointerException.
		renderer2.frameListener = listener;
	}

	public final MapCtrl getMapCtrl() {
		return mapCtrl;
	}

	private boolean								resumed						= true;

	public final boolean isResumed() {
		return resumed;
	}

	/**
	 * Both this view's handle and the MapCtrl's handle are zeroed before the native call, so a
	 * repeated call, or one after a native failure, does not free the same instance again.
	 */
	private void release() {
		if (mapHandle != 0) {
			long id = mapHandle;
			mapHandle = 0;
			mapCtrl.mapHandle = 0L;
			try {
				MapJNI.nativeReleaseInstance(engineHandle, id);
			} catch (Exception e) {
				Log.e("GLTextureView", "release error " + e.getMessage());
			}
			if (QHAppFactory.debug) {
				Log.d("GLTextureView", "released");
			}

		}
	}
	
	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureSizeChanged(surface, width, height);
		// mapCtrl is created in init, so a size change before init throws.
		mapCtrl.updateViewport();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// If the surface is already gone the instance is freed now; otherwise destroyed defers the
		// release to onSurfaceTextureDestroyed.
		if (surfaceReleased) {
			release();
		} else {
			destroyed = true;
		}
	}

	@Override
	public final void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	public final void onPause() {
		resumed = false;
		super.onPause();
	}
	
	public final long init(long engineHandle, float density, int densityDpi, MapOptions options) {
		
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "map init");
		}
		this.engineHandle = engineHandle;
		mapCtrl = new MapCtrl(this,options);

		this.density = density;
		this.densityDpi = densityDpi;

		renderer2 = new MapRenderer(this);
		setRenderer(renderer2);

		if (mapHandle == 0) {
			mapHandle = MapJNI.nativeCreateInstance(engineHandle, mapCtrl, this.density, this.densityDpi,  options.camera.targetLng, options.camera.targetLat, options.camera.zoom, options.mapType, options.mapStyle);
			mapCtrl.mapHandle = mapHandle;

		}
		getMapCtrl().getUiSettings().setLogoPosition(options.logoPosition);

		destroyed = false;
		// Counts as released until onSurfaceTextureAvailable clears it, so an onDestroy before any
		// surface appears frees the instance at once.
		surfaceReleased = true;
		
		return mapHandle;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "onSurfaceTextureAvailable");
		}
		
		super.onSurfaceTextureAvailable(surface, width, height);
		surfaceReleased = false;
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "onSurfaceTextureDestroyed");
		}
		
		surfaceReleased = true;
		super.onSurfaceTextureDestroyed(surface);
		if (destroyed) {
			release();
		}
		// The release happens here only when onDestroy came first and set destroyed.
		return false;
	}

	MapCtrl.OnMapLoadedListener			mapLoadedListener	= null;

	@SuppressLint("ClickableViewAccessibility") @Override
	public final boolean onTouchEvent(MotionEvent event) {
		try {
			super.onTouchEvent(event);
			if (mapHandle == 0) {
				return false;
			}

			int count = event.getPointerCount();
			if (count <= 0) {
				return false;
			}

			int[] ids = new int[count];
			float[] x = new float[count];
			float[] y = new float[count];

			for (int i = 0; i < count; i++) {
				ids[i] = event.getPointerId(i);
				// Half a pixel is added to each coordinate, so a getX of 100.2 is sent as 100.7.
				x[i] = event.getX(i) + 0.5f;
				y[i] = event.getY(i) + 0.5f;
			}

			// native touch phases: 0 down, 1 move, 2 up
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_POINTER_DOWN:
				MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 0);
				break;
			case MotionEvent.ACTION_DOWN:
				// For ACTION_DOWN and ACTION_UP only the first array entry is sent, with count 1.
				MapJNI.nativeOnTouch(mapHandle, 1, ids, x, y, 0);
				break;
			case MotionEvent.ACTION_UP:
				MapJNI.nativeOnTouch(mapHandle, 1, ids, x, y, 2);
				break;
			case MotionEvent.ACTION_MOVE:
				MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 1);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// ids is rewritten with pointer indices, and the lifted pointer's slot takes a
				// neighbouring index. With three pointers and action index 1, ids becomes {0, 0,
				// 2} and slot 1 repeats pointer 0's coordinates. A lone pointer sends nothing.
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						int idx = i;
						if (i == event.getActionIndex()) {
							if (i > 0) {
								idx = i - 1;
							} else {
								idx = i + 1;
							}
						}
						ids[i] = idx;
						x[i] = event.getX(idx) + 0.5f;
						y[i] = event.getY(idx) + 0.5f;
					}
					MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 2);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 2);
				break;
			default:
				break;
			}
			if (touchListener != null) {
				this.touchListener.onTouch(event);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every event that gets this far is consumed, including one whose handling threw.
		return true;
	}

}
