/*
 * Drives a native map renderer from the GL thread: every callback forwards to MapJNI with the
 * view's mapHandle and does nothing while the view is missing or the handle is 0. Surface creation
 * initialises the native context, and a size change sets a full-surface viewport only while the
 * view is resumed. Each frame renders natively before the optional frame listener draws on top.
 * After the first frame, the view's background is cleared on the UI thread.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class MapSurfaceRenderer implements GLSurfaceView.Renderer {

    private static String TAG = "MapSurfaceRenderer";

    private boolean firstFrame = true;
    private MapGLTextureView mapView;

    public MapSurfaceRenderer(MapGLTextureView gLSurfaceView) {
        this.mapView = gLSurfaceView;
    }

    private boolean ready = false;

    /**
     * Package-private, so code in this package can assign it; when non-null it is called after
     * each native frame with the same GL object.
     */
    MapCtrl.DrawFrameCallbackWrapper frameListener;

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eGLConfig) {
        if (mapView == null || mapView.mapHandle == 0) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(TAG, "onSurfaceCreated:" + Thread.currentThread().getName());
        }
        MapJNI.initContext(mapView.mapHandle);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int i, int i1) {
        if (null == mapView || mapView.mapHandle == 0) {
            return;
        }
        // The viewport is skipped while the view is paused; i and i1 are the surface width and
        // height.
        if (!mapView.isResumed()) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(TAG, "onSurfaceChanged:" + Thread.currentThread().getName());
        }
        MapJNI.nativeSetViewport(mapView.mapHandle, 0, 0, i, i1);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        if (mapView == null || mapView.mapHandle == 0) {
            return;
        }
        MapJNI.nativeRenderFrame(mapView.mapHandle);
        if (frameListener != null) {
            frameListener.drawFrame(gl);
        }

        // View.post moves the background change onto the UI thread, because this callback runs on
        // the GL thread; clearing the flag first makes it happen once.
        if (firstFrame) {
            firstFrame = false;
            mapView.post(new Runnable() {
                @Override
                public final void run() {
                    mapView.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
    }
}
