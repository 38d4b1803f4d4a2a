/*
 * Map host built on GLSurfaceView with its own OpenGL ES 2.0 context factory and an RGB565 config
 * chooser that needs at least 16 bits of depth. init wires up the MapCtrl, the EGL factories, a
 * MapSurfaceRenderer and on-demand rendering, then creates the native map instance it shares with
 * MapCtrl. requestRelease and surfaceDestroyed use the released and surfaceReady flags so that
 * nativeReleaseInstance runs only while no surface is live. Before that, surfaceDestroyed frees
 * the native GL context on the GL thread, waiting up to 200 ms. Touches are forwarded to the
 * native instance with an extra offset set through setOffset.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class MapGLTextureView extends GLSurfaceView {
	
	/**
	 * Requests a context with client version 2, and checkEglError logs any EGL errors pending
	 * before and after creation.
	 */
	static final class EglContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			if (QHAppFactory.debug) {
				Log.d(logTag, "creating OpenGL ES 2.0 context");
			}
			checkEglError("Before eglCreateContext", egl);
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Each eglGetError call returns one error and clears it, so the loop logs every queued error
	 * and stops at EGL_SUCCESS.
	 */
	static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	static String logTag = "MapSurfaceView";

	static final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
		/**
		 * Red, green, blue and alpha must match exactly, while depth needs at least 16 bits and
		 * stencil at least 0, the values set here.
		 */
		public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = 16;
			mStencilSize = 0;
		}

		/*
		 * This EGL config specification is used to specify 2.0 rendering. We use
		 * a minimum size of 4 bits for red/green/blue, but will perform actual
		 * matching in chooseConfig() below.
		 */
		private static int EGL_OPENGL_ES2_BIT = 4;
		private static int[] s_configAttribs2 = {
			EGL10.EGL_RED_SIZE,			4,
			EGL10.EGL_GREEN_SIZE,		4,
			EGL10.EGL_BLUE_SIZE,		4,
			EGL10.EGL_RENDERABLE_TYPE,	EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

			/*
			 * Get the number of minimally matching EGL configurations
			 */
			int[] num_config = new int[1];
			// This first pass passes a null array only to learn how many configs match.
			egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			/*
			 * Allocate then read the array of minimally matching EGL configs
			 */
			EGLConfig[] configs = new EGLConfig[numConfigs];
			// The second pass fills an array sized from the first count.
			egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

			/*
			 * Now return the "best" one
			 */
			return chooseConfig(egl, display, configs);
		}

		/**
		 * Returns the first config, in EGL's order, that meets the depth and stencil minimums and
		 * matches the colour sizes exactly. With init's arguments (5, 6, 5, 0), an RGBA8888 config
		 * is skipped and an RGB565 config with 24-bit depth is taken. Returns null if no config
		 * qualifies.
		 */
		private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

				// We need at least mDepthSize and mStencilSize bits
				if (d < mDepthSize || s < mStencilSize) {
					continue;
				}

				// We want an *exact* match for red/green/blue/alpha
				int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

				if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
					return config;
				}
			}
			return null;
		}

		/**
		 * Reads through the one-element mValue buffer. A failed query yields defaultValue, which
		 * here is 0 and so fails the 16-bit depth check.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		private int mRedSize;
		private int mGreenSize;
		private int mBlueSize;
		private int mAlphaSize;
		private int mDepthSize;
		private int mStencilSize;
		private int[] mValue = new int[1];
	}

	MapCtrl.OnMapTouchListener	touchListener;

	public long				mapHandle		= 0;
	private long			engineHandle	= 0;
	private float			density			= 0;
	private int				densityDpi		= 0;
	private MapSurfaceRenderer	renderer		= null;

	/**
	 * Set by requestRelease when the map must be freed while a surface is live; surfaceDestroyed
	 * then performs the release.
	 */
	private boolean			released		= false;
	/**
	 * True after init and after surfaceDestroyed, and false from surfaceCreated until the next
	 * surfaceDestroyed.
	 */
	private boolean			surfaceReady	= false;
	private MapCtrl			mapCtrl;
	/**
	 * Set on the GL thread once the native context is released, and checked by surfaceDestroyed
	 * after its wait.
	 */
	boolean mContextReleased=false;
	public MapGLTextureView(Context context) {
		super(context);
		new Handler();
		setBackgroundColor(0xFFF7F3EF);
	}

	public final void setFrameListener(MapCtrl.DrawFrameCallbackWrapper listener) {
		renderer.frameListener = listener;
	}
	
	public final MapCtrl getMapCtrl() {
		return mapCtrl;
	}

	private boolean	resumed	= true;

	public final boolean isResumed() {
		return resumed;
	}

	/**
	 * Both handles are cleared before the native call, so later calls and touch events see 0 and
	 * do nothing.
	 */
	private void releaseMap() {
		if (mapHandle != 0) {
			long id = mapHandle;
			mapHandle = 0;
			mapCtrl.mapHandle = 0L;
			if(QHAppFactory.debug){
				Log.d(logTag, "map released:" + id);
			}
			try {
				MapJNI.nativeReleaseInstance(engineHandle, id);
			} catch (Exception e) {
				Log.e(logTag, "release error " + e.getMessage());
			}

		}
	}

	public final void requestRelease() {
		if (surfaceReady) {
			releaseMap();
		} else {
			released = true;
		}
	}

	@Override
	public final void onResume() {
		if(QHAppFactory.debug){
			Log.d(logTag , "onResume");
		}
		resumed = true;
		super.onResume();
	}

	@Override
	public final void onPause() {
		if(QHAppFactory.debug){
			Log.d(logTag, "onPause");
		}
		resumed = false;
		super.onPause();
	}

	public final long init(long handle, float density, int densityDpi, MapOptions options) {
		if(QHAppFactory.debug){
			Log.d(logTag,"init:" + Thread.currentThread().getName());
		}
		engineHandle = handle;
		mapCtrl = new MapCtrl(this,options);

		this.density = density;
		this.densityDpi = densityDpi;
		// GLSurfaceView accepts the context factory and config chooser only before setRenderer,
		// and setRenderMode only after it, so this order is required. setRenderer also throws if
		// init runs a second time.
		this.setEGLContextFactory(new EglContextFactory());
		this.setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, 16, 0));

		renderer = new MapSurfaceRenderer(this);
		setRenderer(renderer);
		
		// Frames are drawn only when requested or when the surface changes, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		if (mapHandle == 0) {
			mapHandle = MapJNI.nativeCreateInstance(engineHandle, mapCtrl, this.density, this.densityDpi, options.camera.targetLng, options.camera.targetLat, options.camera.zoom, options.mapType, options.mapStyle);
			if(QHAppFactory.debug){
				Log.d(logTag, "map create:" + mapHandle);
			}
			mapCtrl.mapHandle = mapHandle;

		}

		getMapCtrl().getUiSettings().setLogoPosition(options.logoPosition);

		released = false;
		surfaceReady = true;
		return mapHandle;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if(QHAppFactory.debug){
			Log.d(logTag, "surfaceCreated:" + Thread.currentThread().getName());
		}
		super.surfaceCreated(holder);
		// A surface is live from here, so requestRelease now defers the release.
		surfaceReady = false;
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		
		if(QHAppFactory.debug){
			Log.d(logTag, "surfaceDestroyed:" + Thread.currentThread().getName());
		}
		
		if(mapHandle!=0L){
			// The native GL context is released on the GL thread before super.surfaceDestroyed
			// tears the surface down, while the UI thread blocks on the latch for at most 200 ms.
			final CountDownLatch latch = new CountDownLatch(1);
			mContextReleased = false;
			super.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					Log.d(logTag, "thread name " + Thread.currentThread().getName());
					MapJNI.releaseContext(mapHandle);
					if(QHAppFactory.debug){
						Log.d(logTag, "content released");
					}
					// set before counting down so the waiting thread sees it
					mContextReleased = true;
					latch.countDown();
				}
			});
			
			try {
				// await returns false on timeout without throwing; the mContextReleased check
				// below reports that case.
				latch.await(200, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Log.e(logTag, "CountDownLatch error " + e.getMessage());
			}
			
			if(!mContextReleased){
				Log.e(logTag, "openGLContext Release fail");
			}
		}
		
		
		// Set before super.surfaceDestroyed, which waits for the GL thread to give up the surface,
		// so any later requestRelease frees the map at once.
		surfaceReady = true;

		super.surfaceDestroyed(holder);

		// A release requested while the surface was live is carried out here, after the GL thread
		// has let the surface go.
		if (released) {
			releaseMap();
		}
		
		if(QHAppFactory.debug){
			Log.d(logTag, "surfaceDestroyed released");
		}

	}

	MapCtrl.OnMapLoadedListener	mapLoadedListener	= null;

	private int							offsetX				= 0;
	private int							offsetY				= 0;

	/**
	 * Pixel offsets added to every forwarded touch coordinate.
	 */
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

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
				// Half a pixel plus the offset is added, so a getX of 100.2 with offsetX 10 is
				// sent as 110.7.
				x[i] = event.getX(i) + 0.5f + offsetX;
				y[i] = event.getY(i) + 0.5f + offsetY;
			}

			// native touch phases: 0 down, 1 move, 2 up
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_POINTER_DOWN:
				MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 0);
				break;
			case MotionEvent.ACTION_DOWN:
				MapJNI.nativeOnTouch(mapHandle, 1, ids, x, y, 0);
				break;
			case MotionEvent.ACTION_UP:
				MapJNI.nativeOnTouch(mapHandle, 1, ids, x, y, 2);
				break;
			case MotionEvent.ACTION_MOVE:
				MapJNI.nativeOnTouch(mapHandle, count, ids, x, y, 1);
				break;
			// Same index remapping as MapGLSurfaceView, with the offsets applied; a lone pointer
			// sends nothing.
			case MotionEvent.ACTION_POINTER_UP:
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
						x[i] = event.getX(idx) + 0.5f + offsetX;
						y[i] = event.getY(idx) + 0.5f + offsetY;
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

		// The event is consumed even when forwarding threw.
		return true;
	}

}
