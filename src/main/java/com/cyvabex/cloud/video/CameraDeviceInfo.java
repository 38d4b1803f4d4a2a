/*
 * Camera.CameraInfo copy of facing and orientation; initialized marks whether real info filled it.
 */
package com.cyvabex.cloud.video;

import android.hardware.Camera;

class CameraDeviceInfo extends Camera.CameraInfo {
	boolean initialized = false;
	
	CameraDeviceInfo(Camera.CameraInfo info) {
		facing = info.facing;
		orientation = info.orientation;
		initialized = true;
	}
	
	CameraDeviceInfo() {
	}
}
