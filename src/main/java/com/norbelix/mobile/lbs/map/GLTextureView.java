package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView 的 TextureView 版本：SurfaceTexture 可用时在自己的 GL 线程上建立 OpenGL ES 2.0 环境，
 * 按需（requestRender）调用 Renderer 绘制。TextureView 不能显示背景，背景色在第一帧之前清屏显示
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);

		void onSurfaceDestroyed(GL10 gl);
	}

	private static final String TAG = "GLTextureView";
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private Renderer renderer;
	private GLThread glThread;
	private int surfaceWidth;
	private int surfaceHeight;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean paused = false;

	public GLTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public void requestRender() {
		GLThread t = glThread;
		if (t != null)
			t.requestRender();
	}

	/** 在 GL 线程上执行 */
	public void queueEvent(Runnable event) {
		GLThread t = glThread;
		if (t != null)
			t.queueEvent(event);
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		requestRender();
	}

	public void onDestroy() {
		stopThread();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		stopThread();
		glThread = new GLThread(surface);
		glThread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		GLThread t = glThread;
		if (t != null)
			t.sizeChanged();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stopThread();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void stopThread() {
		GLThread t = glThread;
		glThread = null;
		if (t != null)
			t.finish();
	}

	private final class GLThread extends Thread {
		private final SurfaceTexture surface;
		private final List<Runnable> events = new ArrayList<Runnable>();
		private boolean renderRequested = true;
		private boolean sizeChanged = true;
		private boolean exit = false;
		private EGL10 egl;
		private EGLDisplay display;
		private EGLContext context;
		private EGLSurface eglSurface;
		private GL10 gl;

		GLThread(SurfaceTexture surface) {
			super("GLTextureView");
			this.surface = surface;
		}

		synchronized void requestRender() {
			renderRequested = true;
			notifyAll();
		}

		synchronized void sizeChanged() {
			sizeChanged = true;
			renderRequested = true;
			notifyAll();
		}

		synchronized void queueEvent(Runnable event) {
			events.add(event);
			notifyAll();
		}

		/** 结束线程并等它释放 GL 环境 */
		void finish() {
			synchronized (this) {
				exit = true;
				notifyAll();
			}
			if (Thread.currentThread() != this) {
				try {
					join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			try {
				if (!initEgl())
					return;
				if (renderer != null)
					renderer.onSurfaceCreated(gl, null);
				GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
						Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				egl.eglSwapBuffers(display, eglSurface);
				while (true) {
					List<Runnable> pending;
					boolean draw;
					boolean resize;
					synchronized (this) {
						while (!exit && events.isEmpty() && !(renderRequested && !paused))
							wait();
						if (exit)
							break;
						pending = new ArrayList<Runnable>(events);
						events.clear();
						draw = renderRequested && !paused;
						resize = sizeChanged;
						if (draw) {
							renderRequested = false;
							sizeChanged = false;
						}
					}
					for (Runnable r : pending)
						r.run();
					if (!draw || renderer == null)
						continue;
					if (resize)
						renderer.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
					renderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, eglSurface);
				}
				for (Runnable r : events)
					r.run();
				if (renderer != null)
					renderer.onSurfaceDestroyed(gl);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				Log.e(TAG, "GL thread error " + t);
			} finally {
				releaseEgl();
			}
		}

		private boolean initEgl() {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2]))
				return false;
			int[] attribs = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0)
				return false;
			context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
					new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
			eglSurface = egl.eglCreateWindowSurface(display, configs[0], surface, null);
			if (context == EGL10.EGL_NO_CONTEXT || eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
				return false;
			if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, context))
				return false;
			gl = (GL10) context.getGL();
			return true;
		}

		private void releaseEgl() {
			if (egl == null || display == null)
				return;
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
				egl.eglDestroySurface(display, eglSurface);
			if (context != null && context != EGL10.EGL_NO_CONTEXT)
				egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
		}
	}
}
