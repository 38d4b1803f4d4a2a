/*
 * Shows the device camera's live preview in a SurfaceView through the legacy
 * android.hardware.Camera API. The constructors open the camera and register the view as its own
 * holder callback; surfaceCreated attaches and starts the preview, surfaceChanged stops it,
 * applies a preview size chosen by CameraHelper, continuous video focus when supported and an
 * orientation based on the screen, then restarts it, and surfaceDestroyed releases the camera.
 * Because camera is nulled on release, openCamera or the next surfaceCreated can open it again.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraPreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Set in setCamera and used by surfaceChanged to attach the preview.
	 */
	private SurfaceHolder holder;
	/**
	 * Null when opening failed or after releaseCamera; the methods that use it check for this.
	 */
	private Camera camera;
	
	public CameraPreviewSurfaceView(Context context) {
		super(context);
		openCamera();
	}

	public CameraPreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		openCamera();
	}
	
	public void releaseCamera(){
		if(camera != null){
			// The camera is nulled after release so openCamera and surfaceCreated know to open a
			// new one.
			camera.release();
			camera = null;
		}
	}
	
	public void openCamera(){
		if(camera == null){
			Camera mcamera = getCameraInstance();
			setCamera(mcamera);
		}
	}
	
	private boolean checkCameraHardware(Context context){
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
	}
	
	/** 安全地获取相机实例 */
	private static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Opens the first back-facing camera; an exception, such as the camera being in use,
			// leaves c null.
			c = Camera.open(); 
		} catch (Exception e) {
			// 相机不可获得
			e.printStackTrace();
		}
		return c;
	}
	
	private void setCamera(Camera c){
		this.camera = c;
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers were required for camera preview on older platforms and are set
		// automatically on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public void setDisplayOrientation(float degrees){
		if (camera != null)
			camera.setDisplayOrientation((int)degrees);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Reopens the camera when the surface comes back after surfaceDestroyed released it.
			if (camera == null)
				setCamera(getCameraInstance());
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (IOException e) {
			Log.d("Camera", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera == null) {
			return;
		}
		
		if (this.holder.getSurface() == null) {
			return;
		}

		try {
			// The preview must be stopped before the parameters change; stopping one that never
			// started may throw, so the error is ignored.
			camera.stopPreview();
		} catch (Exception ignore) {
		}

		// The size comes from the camera's supported list, matched against the new surface width
		// and height.
		Size size = CameraHelper.getOptimalPreviewSize(camera.getParameters().getSupportedPreviewSizes(), w, h);
		Parameters param = camera.getParameters();
		param.setPreviewSize(size.width, size.height);
		List<String> focusModes = param.getSupportedFocusModes();
		// Continuous video focus is applied only when the camera lists it, so unsupported devices
		// keep their default mode.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			// set the focus mode
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		camera.setParameters(param);

		// 竖屏是90度
		if (isScreenOriatationPortrait(getContext())) {
			setDisplayOrientation(90);
		} else {
			setDisplayOrientation(0);
		}
		
		this.requestLayout();
		
		try {
			// The preview is reattached through the view's own holder before restarting.
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d("Camera", "Error starting camera preview: " + e.getMessage());
		}
	}

	private PictureCallback mPicture = new PictureCallback() {
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
	        File pictureFile = CameraHelper.getOutputMediaFile(1);
	        if (pictureFile == null){
	            Log.d("Camera", "Error creating media file, check storage permissions: " );
	            return;
	        }

	        try {
	            FileOutputStream fos = new FileOutputStream(pictureFile);
	            fos.write(data);
	            fos.close();
	        } catch (FileNotFoundException e) {
	            Log.d("Camera", "File not found: " + e.getMessage());
	        } catch (IOException e) {
	            Log.d("Camera", "Error accessing file: " + e.getMessage());
	        }  
	    }
	};
	
}
