/*
 * Maps the front or back facing choice to an Android camera index for Camera.open; getCameraId
 * picks the facing constant and getCameraIdByInfo scans the devices for it.
 */
package com.qihoo.livecloud.interact.sdk.recorder.general;

import android.hardware.Camera;

public enum QHCameraType {
    FRONT, BACK;

    public int getCameraId() {
        int cameraId = 0;
        if (QHCameraUtil.isFroyo()) {
            return cameraId;
        }
        switch (this) {
            case FRONT:
                cameraId = getCameraIdByInfo(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            case BACK:
                cameraId = getCameraIdByInfo(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
        }
        return cameraId;
    }

    private int getCameraIdByInfo(int expectedCameraFacing) {
        int cameraId = 0;
        if (QHCameraUtil.isFroyo()) {
            return cameraId;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // Scans every camera, so the last index with the wanted facing wins; if none matches, or
        // QHCameraUtil.isFroyo() is true, the result stays 0.
        for (int i = 0; i < numberOfCameras; i++) {
            int id = cameraId;
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == expectedCameraFacing) {
                id = i;
            }
            cameraId = id;
        }
        return cameraId;
    }
}
