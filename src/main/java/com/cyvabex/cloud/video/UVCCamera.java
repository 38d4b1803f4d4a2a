/*
 * Drives USB video-class cameras through native uvcCam calls, identifying each camera by its USB
 * device name in place of a facing mode. configure finds the matching attached device, records the
 * requested size and rate in openCameras, and either opens it at once or asks for USB permission.
 * The broadcast receiver then opens it when permission is granted, or drops the entry when it is
 * refused. Opening gets a UsbDeviceConnection and passes its file descriptor, plus the bus and
 * address parsed from the device path, to uvcCamOpen, then starts streaming. openCamera, release
 * and reset undo this; the other overrides list attached cameras or report failure.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
class UVCCamera extends CameraCapture2 {
    private final UsbManager usbManager;
    private final BroadcastReceiver usbReceiver;
    private final Context context;
    /**
     * listUsbCameras keeps only devices whose class and subclass equal these two values.
     */
    private final int deviceClass = 239;
    private final int deviceSubclass = 2;
    /**
     * Set by handleCommand and read only by uvcCamOpen, so it affects cameras opened afterwards.
     */
    private int STREAM_FLAG = 0;
    private PendingIntent pendingIntent = null;
    /**
     * Made unique per instance with hashCode, so each instance's receiver handles only its own
     * permission results.
     */
    private final String pendingIntentAction;
    /**
     * Volatile because it is read on the receiver's thread and set by reset.
     */
    private volatile boolean released;
    /**
     * Keyed by device name; configure adds an entry before permission is granted, so the receiver
     * can find the requested size.
     */
    HashMap<String, OpenCamera> openCameras;

    /**
     * A handle of 0 means the native camera was never opened.
     */
    class OpenCamera {
        public int width, height, fps;
        public long handle;
        public UsbDeviceConnection connection;
    }

    static native int uvcCamInit(String fusbfs, int downloadFw);

    static native int uvcCamTerm();

    private static native long uvcCamOpen(int vid, int pid, int fd, int busnum, int devaddr, String usbfs, int flag);

    private static native int uvcCamClose(long handle);

    private static native int uvcCamStart(long handle, int width, int height, int fps);

    private static native int uvcCamStop(long handle);

    UVCCamera(Context context) {
        super(context);
        this.context = context;

        pendingIntentAction = "com.juphoon.USB_PERMISSION." + this.hashCode();

        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // After reset every broadcast is ignored.
                if (released) {
                    return;
                }

                String action = intent.getAction();

                if (pendingIntentAction.equals(action)) {
                    // Permission results are processed under the instance lock.
                    synchronized (UVCCamera.this) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // Grant opens the device; if the device cannot be opened, closeDevice
                        // removes its entry before the error is reported.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null && openDevice(device) != 0) {
                                closeDevice(device);
                                ZmfVideo.onErrorOccurred("failed to open usb camera");
                            }
                        } else {
                            // On refusal closeDevice removes the entry; a null device is skipped.
                            closeDevice(device);
                            ZmfVideo.onErrorOccurred("failed to request usb permission");
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    // Detaching a configured camera only reports an error; its entry stays until
                    // openCamera or release.
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        String deviceName = device.getDeviceName();
                        OpenCamera camera = openCameras.get(deviceName);
                        if (camera != null) {
                            String message = "USB camera detached: " + deviceName + " (" + device.getProductName() + ")";
                            ZmfVideo.onErrorOccurred(message);
                        }
                    }
                }
            }
        };

		openCameras = new HashMap<String, OpenCamera>();
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(pendingIntentAction), 0);
		IntentFilter filter = new IntentFilter(pendingIntentAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// The filter covers the permission action and detach only.
		context.registerReceiver(usbReceiver, filter);

        released = false;
    }

    /**
     * Delegates to openCamera, which stops and closes the native camera, closes the connection,
     * removes the entry and reports the stop.
     */
    private void closeDevice(UsbDevice device) {
        if (device != null) {
            openCamera(device.getDeviceName());
        }
    }

    private int openDevice(UsbDevice device) {
        if (released) {
            return -1;
        }

        // Only devices already entered by configure can be opened.
        OpenCamera openCamera = openCameras.get(device.getDeviceName());
        if (openCamera == null) {
            return -1;
        }

        String[] v = null;
        // Splits the path into parts: "/dev/bus/usb/001/002" gives busnum 1, devaddr 2 and usbfs
        // "/dev/bus/usb", rebuilt from the leading empty part plus "dev", "bus" and "usb".
        String deviceName = device.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            v = deviceName.split("/");
        }
        if (v != null && v.length > 2) {
            // parseInt throws if the last two parts are not numeric.
            int busnum = Integer.parseInt(v[v.length - 2]);
            int devaddr = Integer.parseInt(v[v.length - 1]);
            String usbfs = v[0];
            for (int i = 1; i < v.length - 2; i++) {
                usbfs += "/";
                usbfs += v[i];
            }

            // The connection is stored in the entry so openCamera and release can close it later.
            openCamera.connection = usbManager.openDevice(device);
            if (openCamera.connection == null) {
                ZmfVideo.logError("failed to open use connection " + device.getDeviceName());
                return -1;
            }

            // A non-zero handle means the native open succeeded; the result of uvcCamStart then
            // becomes openDevice's result.
            openCamera.handle = uvcCamOpen(device.getVendorId(), device.getProductId(), openCamera.connection.getFileDescriptor(), busnum, devaddr, usbfs, STREAM_FLAG);
            if (openCamera.handle != 0) {
                return uvcCamStart(openCamera.handle, openCamera.width, openCamera.height, openCamera.fps);
            } else {
                return -1;
            }
        } else {
            ZmfVideo.logError("failed to open get usbfs " + device.getDeviceName());
            return -1;
        }

    }

    @Override
    int configure(String facingMode, int width, int height, int fps) {

        OpenCamera openCamera = null;

        // facingMode holds a USB device name here; a second configure for the same name is
        // rejected with -1.
        openCamera = openCameras.get(facingMode);
        if (openCamera != null) {
            ZmfVideo.logError(facingMode + " already opened.");
            return -1;
        }

        List<UsbDevice> cameras = listUsbCameras();

        UsbDevice device = null;

        // Without a match device stays null and -1 is returned below.
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getDeviceName().equals(facingMode)) {
                device = cameras.get(i);
            }
        }

        if (device != null) {
            openCamera = new OpenCamera();
            openCamera.width = width;
            openCamera.height = height;
            openCamera.fps = fps;
            openCameras.put(device.getDeviceName(), openCamera);

            // Without permission the request is sent and 0 is returned; the open finishes later in
            // the receiver.
            if (!usbManager.hasPermission(device)) {
                try {
                    usbManager.requestPermission(device, pendingIntent);
                } catch (Exception e) {
                    ZmfVideo.logError("failed to request usb permission:" + facingMode);
                    // If the permission request itself throws, the entry is removed and -2 is
                    // returned.
                    closeDevice(device);
                    return -2;
                }
            } else {
                // With permission already granted the device opens synchronously and its result is
                // returned.
                return openDevice(device);
            }

            return 0;
        } else {
            ZmfVideo.logError("can't find usb camera:" + facingMode);
            return -1;
        }
    }


    @Override
    int handleCommand(int command, JSONObject request, Object[] outputs) {
        // Reads only bit 0x40 of command; request and outputs are ignored.
        if ((command & 0x40) != 0) {
        	STREAM_FLAG = 1;
        } else {
        	STREAM_FLAG = 0;
        }
        return 0;
    }

    @Override
    int openCamera(String facingMode) {
        OpenCamera camera = openCameras.get(facingMode);

        if (camera != null) {
            if (camera.handle != 0) {
                uvcCamStop(camera.handle);
                uvcCamClose(camera.handle);
            }
            if (camera.connection != null) {
                camera.connection.close();
            }
            openCameras.remove(facingMode);
            ZmfVideo.onCaptureDidStop(facingMode);
        }

        return 0;
    }

    /**
     * These four overrides always fail or return no name, as cameras here are chosen by device
     * name.
     */
    @Override
    int startCapture(String cameraId, int orientation) {
        return -1;
    }

    @Override
    int setFacingMode(String facingMode, int useFrontCamera) {
        return -1;
    }

    @Override
    String getBackCameraName() {
        return null;
    }

    @Override
    String getFrontCameraName() {
        return null;
    }

    /**
     * Stops every entry and reports each one, then empties the map; the receiver stays registered
     * until reset.
     */
    @Override
    int release() {
        for (Map.Entry<String, OpenCamera> entry : openCameras.entrySet()) {
            OpenCamera camera = entry.getValue();

            if (camera.handle != 0) {
                uvcCamStop(camera.handle);
                uvcCamClose(camera.handle);
            }
            if (camera.connection != null) {
                camera.connection.close();
            }

            ZmfVideo.onCaptureDidStop(entry.getKey());
        }

        openCameras.clear();

        return 0;
    }

    @Override
    void reset() {
        if (!this.released) {
            this.released = true;
            context.unregisterReceiver(usbReceiver);
        }
    }

    /**
     * Rebuilt on every call, so an index from findCameraIndex or getCameraInfo is a position in
     * this list; only devices with at least one configuration that has an interface are kept.
     */
    private List<UsbDevice> listUsbCameras() {
        List<UsbDevice> cameraList = new ArrayList<UsbDevice>();
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices != null) {
            Iterator<UsbDevice> iterator = devices.values().iterator();
            UsbDevice device;

            while (iterator.hasNext()) {
                device = iterator.next();
                if (device.getDeviceClass() == deviceClass && device.getDeviceSubclass() == deviceSubclass) {
                    if (device.getConfigurationCount() > 0 && device.getConfiguration(0).getInterfaceCount() > 0)
                        cameraList.add(device);
                }
            }
        }

        return cameraList;
    }

    @Override
    int getCameraCount() {
        return listUsbCameras().size();
    }

    @Override
    int findCameraIndex(String deviceName) {
        List<UsbDevice> cameras = listUsbCameras();
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getDeviceName().equals(deviceName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    int getCameraInfo(int index, String[] names) {
        List<UsbDevice> cameras = listUsbCameras();
        if (cameras.size() > index) {
            UsbDevice device = cameras.get(index);
            names[0] = device.getDeviceName();
            names[1] = device.getProductName();
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    int getCameraOrientation(String deviceName, int[] results) {
        if (findCameraIndex(deviceName) < 0) {
            return -1;
        }

        results[0] = 2;
        results[1] = 0;
        results[2] = 0;
        return 0;
    }

}
