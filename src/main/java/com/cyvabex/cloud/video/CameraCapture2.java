/*
 * Chooses a video capture backend and supplies the camera lookups shared by every backend. create
 * tries two native backends in turn, each only when the trait string names it and its native init
 * returns 0. It then falls back to a framework-camera implementation, or returns null below API
 * level 11. Cameras are identified by names built from their index, and each lookup rescans the
 * device's cameras through DeviceFilter rather than caching, so names resolve back to indices on
 * every call. The constructor publishes back and front names into static fields of ZmfVideo, and
 * all instances share one preview holder through swapPreviewHolder.
 */
package com.cyvabex.cloud.video;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.SurfaceHolder;

import org.json.JSONObject;

abstract class CameraCapture2
{
	static CameraCapture2 create(Context context) {
		// On one specific device model, four preview sizes are registered for avoidance before any
		// backend is built.
		if (Build.MODEL.equals("MI 3")) {
			DeviceFilter.avoidPreviewSize(176, 144);
			DeviceFilter.avoidPreviewSize(352, 288);
			DeviceFilter.avoidPreviewSize(704, 576);
			DeviceFilter.avoidPreviewSize(720, 576);
		}
		String traits = Zmf.zmfTraits();
		if (traits.contains("UVCCamera")) {
			try {
				if (UVCCamera.uvcCamInit(
							context.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT) == 0) {
					return new UVCCamera(context);
				}
			} catch (Exception e) {}
		}
		if (traits.contains("CamDrv")) {
			try {
				if (CamDrv.camdrvInit(
							context.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT) == 0) {
					return new CamDrv(context);
				}
			} catch (Exception e) {}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new CameraCapture(context);
		}
		ZmfVideo.logError("can't support capture on this version:" + Build.VERSION.SDK_INT);
		return null;
	}

	abstract int openCamera(String cameraName);
	void reset() {}
	abstract int release();
	abstract int startCapture(String cameraName, int track);
	abstract int configure(String cameraName, int w, int h, int orientation);
	abstract int handleCommand(int cmd, JSONObject command, Object[] ret);

	/**
	 * The name depends only on the camera index, e.g. index 1 gives "Camera@1"; findCameraIndex
	 * relies on the same format to map names back to indices.
	 */
	private static String cameraName(CameraInfo ci, int cameraId) {
		return "Camera@" + cameraId;
	}

	/**
	 * Every camera that is not back-facing is treated as front; when several share a facing, later
	 * indices overwrite earlier ones, so the last one is kept. A failure is logged and leaves any
	 * names not yet written unchanged.
	 */
	CameraCapture2(Context context)
	{
		try {
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				CameraInfo ci = DeviceFilter.getCameraInfo(i);
				if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
					ZmfVideo.CAPTURE_BACK = cameraName(ci, i);
				} else {
					ZmfVideo.CAPTURE_FRONT = cameraName(ci, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("getNumberOfCameras failed");
		}
	}

	int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * Returns the index whose generated name matches, or -1 when none matches, there are no
	 * cameras, or the query throws; a null name throws NullPointerException inside the try and so
	 * also yields -1.
	 */
	int findCameraIndex(String cameraName) {
		try {
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				CameraInfo ci = DeviceFilter.getCameraInfo(i);
				if (cameraName.equals(cameraName(ci, i))) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + cameraName);
		}
		return -1;
	}

	/**
	 * Returns the lowest-indexed back camera, and null when none exists or the query fails;
	 * getFrontCameraName does the same for the first camera of any non-back facing.
	 */
	String getBackCameraName() {
		try {
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				CameraInfo ci = DeviceFilter.getCameraInfo(i);
				if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
					return cameraName(ci, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open back camera failed");
		}
		return null;
	}

	String getFrontCameraName() {
		try {
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				CameraInfo ci = DeviceFilter.getCameraInfo(i);
				if (ci.facing != CameraInfo.CAMERA_FACING_BACK) {
					return cameraName(ci, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open front camera failed");
		}
		return null;
	}

	/**
	 * str needs at least two slots: [0] gets the name and [1] a readable summary; on failure both
	 * become empty strings and -1 is returned.
	 */
	int getCameraInfo(int capture, String[] str) {
		try {
			CameraInfo ci = DeviceFilter.getCameraInfo(capture);
			str[0] = cameraName(ci, capture);
			if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
				str[1] = "Camera " + capture + ", Facing back" + ", Orientation " + ci.orientation;
			} else {
				str[1] = "Camera " + capture + ", Facing front" + ", Orientation " + ci.orientation;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + capture);
			str[0] = "";
			str[1] = "";
			return -1;
		}
		return 0;
	}

	/**
	 * Marks the info entry for the resolved index as overridden: 1 forces front, 2 forces back,
	 * and any other value clears the override. Returns -1 only for an unknown name.
	 */
	int setFacingMode(String cameraName, int facingMode) {
		CameraDeviceInfo ci;
		int captureIndex = findCameraIndex(cameraName);
		if (captureIndex < 0) {
			ZmfVideo.logError("no capture:" + cameraName);
			return -1;
		}

		ci = DeviceFilter.getCameraInfo(captureIndex);
		ci.initialized = true;
		if (facingMode == 1) {
			ci.facing = CameraInfo.CAMERA_FACING_FRONT;
		} else if (facingMode == 2) {
			ci.facing = CameraInfo.CAMERA_FACING_BACK;
		} else {
			ci.initialized = false;
		}
		return 0;
	}

	int applyEffect(String cameraName, float[] matrix, int m, float maxWidth, float maxHeight) {
		return -1;
	}

	/**
	 * result needs three slots: [0] is 1 for front or 2 otherwise, [1] the orientation normalised
	 * to 0..359, and [2] the angle to apply. For front cameras [2] is the mirrored angle, e.g. 90
	 * gives 270 and 0 stays 0; back cameras reuse [1].
	 */
	int getCameraOrientation(String cameraName, int[] result) {
		int captureIndex = findCameraIndex(cameraName);
		if (captureIndex < 0) {
			return -1;
		}
		try {
			CameraInfo ci = DeviceFilter.getCameraInfo(captureIndex);
			if (ci.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result[0] = 1;
				// 前置摄像头需要镜像
				result[1] = (ci.orientation + 360) % 360;
				result[2] = (360 - result[1]) % 360;
			} else {
				result[0] = 2;
				result[1] = (ci.orientation + 360) % 360;
				result[2] = result[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + cameraName);
			return -1;
		}
		return 0;
	}

	/**
	 * Shared by all instances; swapPreviewHolder installs a new holder and hands back the previous
	 * one, which is null before the first swap.
	 */
	static SurfaceHolder previewHolder;
	static SurfaceHolder swapPreviewHolder(SurfaceHolder holder) {
		SurfaceHolder oldHolder = previewHolder;
		previewHolder = holder;
		return oldHolder;
	}

	int[][] frameSizes = new int[8][];
}
