/*
 * Turns one activity-recognition result into a report and queues it for upload. run scans nearby
 * hotspots through the detector's HotspotManager and keeps the encoded location parameters as the
 * wifi string. It then copies the result and the constructor arguments into one ActivityRecord and
 * posts a RequestTask to the client's handler. A SecurityException during the scan drops the whole
 * report.
 */
package com.qihoo.srautosdk;

import android.os.Handler;

import com.qihoo.activityrecog.QDetectedResult;
import com.norbelix.mobile.lbs.location.LocationRequest;
import com.norbelix.mobile.lbs.location.device.HotspotManager;
import com.norbelix.mobile.lbs.location.device.LocationLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are set once in the constructor, so run can execute later on whichever thread it is
 * posted to.
 */
final class ActivityReportTask implements Runnable {
    private ActivityDetector owner;
    private SrAutoClient.ResultCallback callback;
    private JSONObject extras;
    private String sourceName;
    private JSONArray bluetoothList;
    private String sessionId;
    private QDetectedResult result;
    private JSONArray wifiList;

    ActivityReportTask(ActivityDetector detector, QDetectedResult result, String source,
                       JSONArray wifiList, String sessionId,
                       JSONObject extras, JSONArray bluetoothList,
                       SrAutoClient.ResultCallback callback) {
        this.owner = detector;
        this.result = result;
        this.sourceName = source;
        this.wifiList = wifiList;
        this.sessionId = sessionId;
        this.extras = extras;
        this.bluetoothList = bluetoothList;
        this.callback = callback;
    }


    @Override
    public final void run() {
        
        ActivityDetector detector = this.owner;
        QDetectedResult result = this.result;
        String source = this.sourceName;
        JSONArray wifiList = this.wifiList;
        String sessionId = this.sessionId;
        JSONObject extras = this.extras;
        JSONArray bluetoothList = this.bluetoothList;
        SrAutoClient.ResultCallback callback = this.callback;
        
        try {
            SrAutoClient.ActivityRecord record = new SrAutoClient.ActivityRecord();
            
            HotspotManager hotspots = detector.hotspotManager;
            LocationRequest request = new LocationRequest();
            String wifiStr = "";
            // Each step runs only if the one before it returned true, so any failure leaves
            // wifiStr empty rather than holding a partial encoding.
            if (hotspots.fetchHotspots(request, true, 5000L)) {
                if (hotspots.fillLocationInfo(request, true)) {
                    StringBuilder sb = new StringBuilder();
                    if (request.appendParams(sb, true, false, "%2b", hotspots.isCellScanning(), false, true)) {
                        if (LocationLog.isEnabled()) {
                            LocationLog.log(" #### getLocationParamString #### :" + sb.toString());
                        }

                        wifiStr = sb.toString();
                    }
                }
            }
            
            record.wifi = wifiStr;
            int category = result.getCategory();
            // Category 0 keeps the bare type with record.type 0. Any other category packs status
            // and type into one code, status*1000+type, with record.type 1. For example, status 2
            // and type 7 give 2007, so the two parts can only be separated while type stays below
            // 1000.
            if (category == 0) {
            	record.action = result.getType();
            	record.type = 0;
            } else {
                record.action = result.getStatus() * 1000 + result.getType();
            	record.type = 1;
            }
            record.confidence = result.getConfidence();
            record.lostActions = source;
            // Arguments are stored as they stand: wifiList goes into record.bluetooth and
            // bluetoothList into record.stack, so readers of the record must use these field
            // names.
            record.bluetooth = wifiList;
            record.carb = sessionId;
            record.connb = extras;
            record.stack = bluetoothList;
            record.steps = result.getStepsNum();
            record.time = result.getTime();
            List lst = new ArrayList<>();
            lst.add(record);
            SrAutoClient cli = detector.client;
            String deviceId = hotspots.getDeviceId();
            try {
                // The handler is created from workerThread's looper on first use and then reused
                // by every later report.
                if (cli.handler == null) {
                    cli.handler = new Handler(cli.workerThread.getLooper());
                }
                // If posting throws, the report is dropped and the callback is never called.
                cli.handler.post(new RequestTask(cli, lst, deviceId, result, callback));
            } catch (Exception ee) {
                // the report is dropped if it cannot be posted
            }
        } catch (SecurityException ee) {
            // location access was denied; the report is dropped
        }
    }
}
