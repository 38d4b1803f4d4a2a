/*
 * Hosts the same native camera-map renderer in a GLTextureView, so it composes with sibling views
 * like an ordinary view. init creates the native instance, computes density and dpi, and installs
 * a renderer that creates the native GL context, sets the viewport, draws and asks for another
 * frame while drawFrame returns true, and releases the native context when the renderer's surface
 * is destroyed. The public overlay and location methods forward to CameraMapJNI with handle and
 * request a render, and they return early once handle is zero. The native instance is freed only
 * after both onSurfaceTextureDestroyed and onDestroy have run, in either order.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.map.GLTextureView;
import com.norbelix.mobile.lbs.mapres.MapResLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraMapTextureView extends GLTextureView {
	
	/**
	 * Native instance pointer; zero means none or released, and each forwarding method checks it.
	 */
	public long handle;
	/**
	 * Route overlay id from addRouteLine; setCurSegPos needs it to be nonzero.
	 */
	public int overlayId;
	private Handler handler = new Handler();
	/**
	 * Set by onDestroy so that a later onSurfaceTextureDestroyed frees the native instance.
	 */
	private boolean destroyRequested = false;
	/**
	 * True after the texture is destroyed; onDestroy reads it to tell whether it runs last.
	 */
	private boolean textureDestroyed = false;
	
	/**
	 * One loader shared by all instances, reached through toLoadResource.
	 */
	private static MapResLoader resLoader = new MapResLoader();
	/**
	 * Defaults for density and dpi, kept when no window manager is available.
	 */
	private float density = 2.0f;
	private int dpi = 326;
	private OnMapLoadListener mapLoadListener = null; 
	
	public CameraMapTextureView(Context context) {
		super(context);
		init(context);
	}

	public CameraMapTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void setOnMapLoadListener(OnMapLoadListener mapLoadListener) {
		this.mapLoadListener = mapLoadListener;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,int height) {
		super.onSurfaceTextureAvailable(surface, width, height);
		textureDestroyed = false;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		textureDestroyed = true;
		super.onSurfaceTextureDestroyed(surface);
		if (destroyRequested) {
			release();
		}
		// Returning false leaves releasing the SurfaceTexture to its owner instead of TextureView.
		return false;
	}
	
	private void init(Context context) {
		if (handle == 0L) {
			handle = CameraMapJNI.createInstance();
			// Requires an Activity context; any other context makes this cast throw.
			Activity activity = (Activity) context;
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) activity.getWindowManager();
			if (wm != null) {
				wm.getDefaultDisplay().getMetrics(dm);
				float dpiX = dm.xdpi;
				float dpiY = dm.ydpi;
				// Takes the ceiling of the largest of xdpi, ydpi and densityDpi, e.g. 401.2, 403.4
				// and 420 give 420.
				dpi = (int) Math.ceil(Math.max(Math.max(dpiX, dpiY), dm.densityDpi));
				density = dm.density;
				Log.d("QCameraMap","density:"+density+" dpi:"+dpi);
			}
		}
		destroyRequested = false;
		final CameraMapTextureView view = this;
		//GLTextureView must set renderer first
		setRenderer(new Renderer() {

			@Override
			public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
				// surface第一次建立好, 初始化本地Renderworker
				CameraMapJNI.createContext(view.handle,view.density,view.dpi);
				if(mapLoadListener != null) {
					// Called from the renderer callback, so the listener runs on the rendering
					// thread.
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
				// While native code reports more to draw, another frame is queued, which keeps
				// animations moving.
				if(CameraMapJNI.drawFrame(handle))
					view.requestRender();
			}
			
			@Override
			public final void onSurfaceDestroyed(GL10 gl10) {
				if (handle == 0L)
					return;
				// Frees the native GL context while the renderer's thread still owns it; the
				// native instance itself stays until release.
				CameraMapJNI.releaseContext(view.handle);
			}
		});
	}

	private boolean renderReleased = false;
	private void waitOpenGLDestroy() {
		if (handle == 0L) {
			return;
		}
		long startTime = 0;
		renderReleased = false;
		final CameraMapTextureView view = this;
		handler.post(new Runnable() { // for surfaceDestroyed
			@Override
			public final void run() {
				CameraMapJNI.releaseContext(view.handle);
				renderReleased = true;
			}
		});
		
		
		while (!renderReleased) {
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
		if (!renderReleased) {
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

	@Override
	public void onDestroy() {
		// The superclass is notified first; the native instance is freed here only if the texture
		// is already gone.
		super.onDestroy();
		if (textureDestroyed) { // "onDestroy" is later than "surfaceDestroyed"
			destroyRequested = true;
			release();
		} else { // "surfaceDestroyed" later than "onDestroy"
			destroyRequested = true;
		}
	}

	private void release() {
		if (destroyRequested) {
			// After this every public method returns at its handle check.
			CameraMapJNI.releaseInstance(handle);
			handle = 0;
		}
	}
	
	public void addRouteLine(long handle, String routeJSONString) {
		if (this.handle == 0L)
			return;
		// The parameter handle shadows the field and is passed beside the view's own native
		// instance.
		overlayId = CameraMapJNI.addOverlayRoute(this.handle, handle, routeJSONString);
		this.requestRender();
	}
	
	/**
	 * Positions are divided by density, e.g. 300 at density 3.0 becomes 100; anchorX and anchorY
	 * fill the last two native arguments, and 0 is returned with no native instance.
	 */
	public int addScreenMarker(float startX,float startY,float startZoom,
			float screenWidth,float screenHeight,
			float screenRotDegree,String markerJSONString, String markerPoiJSONString,float startLng,float startLat,
			float anchorX, float anchorY) {
		if (this.handle == 0L)
			return 0;
		//startX,startY为屏幕坐标，要除以屏幕密度
		int id = CameraMapJNI.addOverlayScreen(this.handle, startX/density, startY/density, startZoom, screenWidth, screenHeight,
				screenRotDegree, markerJSONString,markerPoiJSONString, startLng, startLat,
				anchorX, anchorY);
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
	 * Does not request a render, unlike the other forwarding methods.
	 */
	public void setViewPort(int x, int y, int width, int height) {
		if (this.handle == 0L)
			return;
		CameraMapJNI.setViewPort(this.handle, x, y, width, height);
	}
	
	public void onLocation (double lng, double lat, float tiltDegree, float bearingDegree, float zoom, long duration) {
		if (handle == 0L)
			return;
		// Pitch plus 90 clamped into 1..90, e.g. -85 becomes 5 and -100 becomes 1.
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
		// Sends both the stored route id and the given overlayId; a no-op until a route exists.
		if (this.overlayId == 0 || handle == 0L)
			return;
		CameraMapJNI.nativeSetCurSegPos(handle,this.overlayId,overlayId,lng,lat);
	}
	
	protected static byte[] toLoadResource(String path, String file, String fileEnding) {
		byte[] data = resLoader.load(path, file, fileEnding);
		return data;
	}

	public interface OnMapLoadListener {
		void onMapLoad();
	}
}
