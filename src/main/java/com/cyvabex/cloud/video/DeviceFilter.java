/*
 * Keeps process-wide static state for adjusting camera data: a set of preview sizes to exclude and
 * a list of camera info indexed by camera id. filterPreviewSizes drops any platform size found in
 * the set. getCameraInfo returns an override if one was registered and otherwise asks the platform
 * once, caching the answer in the same list.
 */
package com.cyvabex.cloud.video;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DeviceFilter helps any dirty hacks on the video device.
 * Developer uses these api to filter out problematic configuration.
 */
public class DeviceFilter {
    private static Set<PreviewSize> avoidedSizes = new HashSet<PreviewSize>();
    /**
     * Sparse list indexed by camera id; gaps below the highest id are null.
     */
    private static List<CameraDeviceInfo> cameraInfos = new ArrayList<CameraDeviceInfo>();

    /**
     * put the width + height configuration to the blacklist.
     */
    public static void avoidPreviewSize(int width, int height) {
        avoidedSizes.add(new PreviewSize(width, height));
    }

    /**
     * Override the CameraInfo retrieved from the platform api.
     */
    public static void overrideCameraInfo(int cameraId, Camera.CameraInfo info) {
        // Pads with nulls so that set() at cameraId cannot throw; an id of 3 on an empty list adds
        // four entries.
        while (cameraInfos.size() <= cameraId) {
            cameraInfos.add(null);
        }
        cameraInfos.set(cameraId, new CameraDeviceInfo(info));
    }


    static List<Camera.Size> filterPreviewSizes(List<Camera.Size> list) {
        // One probe object is reused for every lookup. This works because equals and hashCode use
        // only width and height.
        PreviewSize avoided = new PreviewSize(0, 0);
        List<Camera.Size> filtered = new ArrayList<Camera.Size>();
        for (Camera.Size size : list) {
            avoided.width = size.width;
            avoided.height = size.height;
            if (!avoidedSizes.contains(avoided)) {
                filtered.add(size);
            }
        }
        return filtered;
    }

    final static CameraDeviceInfo getCameraInfo(int cameraId) {
        CameraDeviceInfo info = null;
        if (cameraId < cameraInfos.size()) {
            info = cameraInfos.get(cameraId);
        }
        if (info != null) {
            // For an override whose initialized flag is false, the platform fills it in place, so
            // the override object itself is returned.
            if (!info.initialized) {
                android.hardware.Camera.getCameraInfo(cameraId, info);
            }
            return info;
        }

        // When there is no entry, the list is padded and the platform answer is cached, so later
        // calls for this id skip the platform query.
        while (cameraInfos.size() <= cameraId) {
            cameraInfos.add(null);
        }
        info = new CameraDeviceInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        cameraInfos.set(cameraId, info);
        return info;
    }


    private final static class PreviewSize {
        int width = 0, height = 0;
        PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            PreviewSize sz = (PreviewSize) obj;
            return sz.width == this.width && sz.height == this.height;
        }

        @Override
        public int hashCode() {
            // Height goes in the upper 16 bits and width in the lower, so 640x480 hashes to
            // 31457920; a width above 65535 spills into the height bits, but equals still decides
            // the match.
            return (height << 16) | width;
        }
    }
}
