/*
 * Hosts a native camera-map renderer in a translucent GLSurfaceView drawn on top of the window's
 * other surfaces. init creates the native instance, reads display density and dpi, and installs a
 * renderer that creates the native GL context, sets the viewport and draws only on request, asking
 * for another frame whenever drawFrame returns true. The public overlay and location methods
 * forward to CameraMapJNI with handle and then request a render, and each returns early once
 * handle is zero. Teardown is split: surfaceDestroyed releases the GL context on the GL thread and
 * waits for it, while the native instance is freed only after both surfaceDestroyed and onDestroy
 * have run, in whichever order they arrive.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.mapres.MapResLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraMapSurfaceView extends GLSurfaceView {

	/**
	 * Native instance pointer from createInstance; zero means none or already released, and every
	 * forwarding method checks it before calling native code.
	 */
	public long handle;
	/**
	 * Id returned by addRouteLine for the route overlay; setCurSegPos does nothing while it is
	 * still zero.
	 */
	public int overlayId;
	/**
	 * Set by onDestroy so that a later surfaceDestroyed knows it must free the native instance.
	 */
	private boolean destroyRequested = false;
	/**
	 * True between surfaceDestroyed and the next surfaceCreated; onDestroy reads it to decide
	 * whether it is the last step of teardown.
	 */
	private boolean surfaceGone = false;
	/**
	 * Written on the GL thread by the queued release and polled by waitOpenGLDestroy on the
	 * calling thread.
	 */
	private boolean contextReleased = false;

	/**
	 * One loader shared by every instance, used only through toLoadResource.
	 */
	private static MapResLoader resLoader = new MapResLoader();
	/**
	 * Defaults for density and dpi, kept when the window manager is null.
	 */
	private float density = 2.0f;
	private int dpi = 326;
	private OnMapLoadListener mapLoadListener = null; 
	
	public CameraMapSurfaceView(Context context) {
		super(context);
		init();
	}

	public CameraMapSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void setOnMapLoadListener(OnMapLoadListener mapLoadListener) {
		this.mapLoadListener = mapLoadListener;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		surfaceGone = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the native GL context on the GL thread before the superclass handles the loss
		// of the surface.
		waitOpenGLDestroy();
		surfaceGone = true;
		super.surfaceDestroyed(holder);
		// If onDestroy came first, this is the final teardown step and frees the native instance.
		if (destroyRequested) {
			release();
		}
	}

	private void init() {
		// A translucent format plus an 8-bit alpha config and top z-order let the map draw over
		// whatever lies beneath with see-through gaps.
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setZOrderOnTop(true);
		if (handle == 0L) {
			handle = CameraMapJNI.createInstance();
			// The context must be an Activity, otherwise this cast throws ClassCastException.
			Activity activity = (Activity) getContext();
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) activity.getWindowManager();
			if (wm != null) {
				wm.getDefaultDisplay().getMetrics(dm);
				float dpiX = dm.xdpi;
				float dpiY = dm.ydpi;
				// dpi is the ceiling of the largest of xdpi, ydpi and densityDpi, e.g. xdpi 441.3,
				// ydpi 442.5, densityDpi 420 gives 443.
				dpi = (int) Math.ceil(Math.max(Math.max(dpiX, dpiY), dm.densityDpi));
				density = dm.density;
				Log.d("QCameraMap","density:"+density+" dpi:"+dpi);
			}
		}
		destroyRequested = false;
		final CameraMapSurfaceView view = this;
		//GLSurfaceView must set renderer first
		setRenderer(new Renderer() {

			@Override
			public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
				// surface第一次建立好, 初始化本地Renderworker
				CameraMapJNI.createContext(view.handle,view.density,view.dpi);
				if(mapLoadListener != null) {
					mapLoadListener.onMapLoad();
				}
				Log.d("QCameraMap","createContext");
			}

			@Override
			public final void onSurfaceChanged(GL10 gl10, int width, int height) {
				if (handle == 0L)
					return;
				CameraMapJNI.setViewPort(handle, 0, 0, width, height);
				Log.d("QCameraMap","setViewPort:w="+width+" h="+height);
			}

			@Override
			public final void onDrawFrame(GL10 gl10) {
				// surface创建好，Renderworker也OK之后, 执行渲染
				if (handle == 0L)
					return;
				// A true result from drawFrame queues one more frame, so in dirty-only mode
				// animation keeps going until the native side reports it is done.
				if(CameraMapJNI.drawFrame(handle))
					view.requestRender();
			}

		});
		// Frames are drawn only after requestRender, which is why every mutating method below ends
		// with one.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	private void waitOpenGLDestroy() {
		if (handle == 0L) {
			return;
		}
		// Counts 50 ms sleeps; the loop gives up after the 21st, so the wait lasts about one
		// second.
		long startTime = 0;
		contextReleased = false;
		final CameraMapSurfaceView view = this;
		queueEvent(new Runnable() { // for surfaceDestroyed
			@Override
			public final void run() {
				CameraMapJNI.releaseContext(view.handle);
				contextReleased = true;
			}
		});

		while (!contextReleased) {
			try {
				Thread.sleep(50);
				startTime++;
				if (startTime > 20) {
					break; // wait 1s
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		if (!contextReleased) {
			Log.d("CameraMapSurfaceView", "openGLContext Release fail");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		if (surfaceGone) { // "onDestroy" is later than "surfaceDestroyed"
			destroyRequested = true;
			release();
		} else { // "surfaceDestroyed" later than "onDestroy"
			destroyRequested = true;
		}
	}

	private void release() {
		if (destroyRequested) {
			// Zeroing handle turns every later call on this view into a no-op.
			CameraMapJNI.releaseInstance(handle);
			handle = 0;
		}
	}

	@Override
	public void requestRender() {
		super.requestRender();
	}
	
	public void addRouteLine(long handle, String routeJSONString) {
		if (this.handle == 0L)
			return;
		// The parameter handle shadows the field; both the view's native instance and the caller's
		// value go to native code.
		overlayId = CameraMapJNI.addOverlayRoute(this.handle, handle, routeJSONString);
		this.requestRender();
	}
	
	/**
	 * Positions are divided by density before going native, e.g. startX 300 at density 3.0 becomes
	 * 100; returns 0 when there is no native instance.
	 */
	public int addScreenMarker(float startX,float startY,float startZoom,float screenWidth,float screenHeight,
			float screenRotDegree,String markerJSONString, String markerPoiJSONString,float startLng,float startLat,
			float animationAlphaSpeed, float animationXRotateSpeed) {
		if (this.handle == 0L)
			return 0;
		//startX,startY为屏幕坐标，要除以屏幕密度
		int id = CameraMapJNI.addOverlayScreen(this.handle, startX/density, startY/density, startZoom, screenWidth, screenHeight,
				screenRotDegree, markerJSONString,markerPoiJSONString, startLng, startLat,
				animationAlphaSpeed,animationXRotateSpeed);
		this.requestRender();
		return id;
	}
	
	public void removeScreenMarker(int OverlayId) {
		if (this.handle == 0L)
			return;
		CameraMapJNI.removeOverlayScreen(this.handle,OverlayId);
		this.requestRender();
	}
	
	/**
	 * Only the positions are divided by density; startZoom goes as given, as in addScreenMarker.
	 */
	public void updateScreenMarker(int OverlayId,float startX,float startY,float startZoom) {
		if (this.handle == 0L)
			return;
		//startX,startY为屏幕坐标，要除以屏幕密度
		CameraMapJNI.updateOverlayScreen(this.handle,OverlayId,startX/density,startY/density,startZoom);
		this.requestRender();
	}
	
	public void clearAllMarker() {
		if (this.handle == 0L)
			return;
		CameraMapJNI.clearAllOverlay(this.handle);
		this.requestRender();
	}

	public void showAllMarker(boolean visible) {
		if (this.handle == 0L)
			return;
		CameraMapJNI.showAllOverlay(this.handle, visible);
		this.requestRender();
	}
	
	public void showOverlayMarker(int OverlayId,boolean status) {
		if (this.handle == 0L)
			return;
		CameraMapJNI.showOverlayScreen(this.handle, OverlayId,status);
		this.requestRender();
	}
	
	/**
	 * Unlike the other forwarding methods, this does not request a render.
	 */
	public void setViewPort(int x, int y, int width, int height) {
		if (this.handle == 0L)
			return;
		CameraMapJNI.setViewPort(this.handle, x, y, width, height);
	}
	
	public void onLocation (double lng, double lat, float tiltDegree, float bearingDegree, float zoom, long duration) {
		if (handle == 0L)
			return;
		// Pitch is shifted by 90 and clamped into 1..90, e.g. -85 becomes 5, 10 becomes 90 and -95
		// becomes 1.
		tiltDegree = 90 + tiltDegree;
		if (tiltDegree > 90)
			tiltDegree = 90;
		if (tiltDegree <= 0) {
			tiltDegree = 1;
		}
		CameraMapJNI.locateTo(handle,lng,lat,tiltDegree,bearingDegree,zoom, duration);
		this.requestRender();
	}
	
	public void setCurSegPos(int overlayId, double lng, double lat) {
		// The stored route overlay id and the given overlayId both go to native code; nothing
		// happens until a route has been added.
		if (this.overlayId == 0 || handle == 0L)
			return;
		CameraMapJNI.nativeSetCurSegPos(handle,this.overlayId,overlayId,lng,lat);
	}
	
	/**
	 * Static, so it needs no view instance and always uses the shared loader.
	 */
	protected static byte[] toLoadResource(String path, String file, String fileEnding) {
		byte[] data = resLoader.load(path, file, fileEnding);
		return data;
	}

	public interface OnMapLoadListener {
		void onMapLoad();
	}
}
