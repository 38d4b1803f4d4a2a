/*
 * Renderer for MapGLSurfaceView that drives the native map from GL thread callbacks. It creates
 * and destroys the native GL context along with the surface, sets the viewport when the size
 * changes, renders each frame and then calls the optional frame listener. Each callback skips its
 * native call while the view's map handle is 0.
 */
package com.norbelix.mobile.lbs.map;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class MapRenderer implements GLTextureView.Renderer {
	
	MapCtrl.DrawFrameCallbackWrapper 	frameListener;
	private MapGLSurfaceView						mapView;

	public MapRenderer(MapGLSurfaceView mapView) {
		this.mapView = mapView;
	}
	private boolean	firstFrame	= true;
	private boolean	started		= false;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(QHAppFactory.debug){
			Log.d("GLTextureView", "onSurfaceCreated");
		}
		if (mapView == null || mapView.mapHandle == 0L) {
			return;
		}
		MapJNI.initContext(mapView.mapHandle);

	}

	@Override
	public void onSurfaceDestroyed(GL10 gl) {
		if(QHAppFactory.debug){
			Log.d("GLTextureView", "onSurfaceDestroyed");
		}
		if (mapView == null || mapView.mapHandle == 0L) {
			return;
		}
		MapJNI.releaseContext(mapView.mapHandle);

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport is reduced by MapCtrl's offsets, so a width of 1080 with an X offset of 40
		// gives 1040.
		int w = width - mapView.getMapCtrl().getViewportOffsetX();
		int h = height - mapView.getMapCtrl().getViewportOffsetY();
		if(QHAppFactory.debug){
			Log.d("GLTextureView", "onSurfaceChanged2,w=" + width + ",h=" + height + ",cliped: w=" + w + ",h=" + h);	
		}
		if (mapView == null || mapView.mapHandle == 0L) {
			return;
		}

		// Size changes that arrive while paused are not applied to the native viewport.
		if (!mapView.isResumed()) {
			return;
		}
		MapJNI.nativeSetViewport(mapView.mapHandle, 0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mapView == null || mapView.mapHandle == 0) {
			return;
		}
		MapJNI.nativeRenderFrame(mapView.mapHandle);
		
		if(frameListener != null) {
			frameListener.drawFrame(gl);
		}
		
		
		// After the first drawn frame, the view's placeholder background is cleared by a task
		// posted to the UI thread, since views must be changed there.
		if (firstFrame) {
			firstFrame = false;
			mapView.post(new Runnable() {

				@Override
				public void run() {
					mapView.setBackgroundColor(0);
				}
			});
		}
	}

}
