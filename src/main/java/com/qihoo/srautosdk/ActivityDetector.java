package com.qihoo.srautosdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.activityrecog.QDetectedResult;
import com.norbelix.mobile.lbs.location.device.HotspotManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends detections to the SRAuto server with the Wi-Fi and Bluetooth surroundings, which answers
 * with the location (and the confirmed activity) of each one. Reports are built on a thread of
 * their own, because collecting the hotspots blocks.
 */
final class ActivityDetector {
    final HotspotManager hotspotManager;
    final SrAutoClient client;
    private final Handler handler;

    ActivityDetector(Context context) {
        hotspotManager = new HotspotManager(context);
        client = new SrAutoClient();
        client.workerThread.start();
        HandlerThread thread = new HandlerThread("detector");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The callback gets the result back with its location, or with none when the server cannot
     * be reached.
     */
    void report(QDetectedResult result, String lostActions, JSONArray bluetooth, String carBluetooth,
                JSONObject connectedBluetooth, JSONArray stack, SrAutoClient.ResultCallback callback) {
        handler.post(new ActivityReportTask(this, result, lostActions, bluetooth, carBluetooth,
                connectedBluetooth, stack, callback));
    }
}
