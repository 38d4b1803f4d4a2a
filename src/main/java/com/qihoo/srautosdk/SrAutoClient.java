/*
 * Builds and sends the location request. Each ActivityRecord becomes a JSON object in a "list"
 * array next to the encoded request parameter, and the URL is signed through
 * QSRAutoService.instanceSign when signing is on. The reply becomes an SrAutoResult only when its
 * code is 1. dispatchResult then forwards that result to a ResultCallback and overwrites a motion
 * activity's type with the server's action; RequestTask runs the two calls in sequence.
 */
package com.qihoo.srautosdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A client for requesting location from SRAuto.
 */
final class SrAutoClient {
    /**
     * Result handler.
     */
    public interface ResultCallback {
        /**
         * code carries the AOI type code from the reply, or 0 when no result was produced.
         */
        void onResult(QDetectedResult place, QHLocation location, int code,
                      String indoorLoc, String indoorPoi, String indoorScene, String apCat);
    }

    // URL of SRAuto server
    private static String baseUrl = "https://location-api.example/srauto";

    private static boolean signEnabled = true;

    HandlerThread workerThread = new HandlerThread("request");
    Handler handler;

    /**
     * Base64-encodes the default-charset bytes without line breaks and reverses the text. It then
     * swaps each of the first five characters with the one five places later, stopping at the
     * first pair that would run past the end. E.g. a reversed ABCDEFGHIJK becomes FGHIJABCDEK,
     * while text of five characters or fewer is only reversed. Null or empty input gives an empty
     * string.
     */
    private static String encodeRequestParam(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder s = new StringBuilder(Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
        s = s.reverse();
        for (int i = 0; i < 5; ++i) {
            if (i >= s.length() || (i + 5) >= s.length()) {
                break;
            }
            char a = s.charAt(i);
            char b = s.charAt(i + 5);
            s.setCharAt(i, b);
            s.setCharAt(i + 5, a);
        }
        return s.toString();
    }

    /**
     * Returns null on any exception, an empty reply or a code other than 1; a non-null result can
     * still have a null location when the reply has no loc object.
     */
    final SrAutoResult requestLocation(List<ActivityRecord> records, String requestParam) {
        SrAutoResult result = null;

        try {
            // Prepare request parameters.
            JSONObject body = new JSONObject();
            body.put("rbdi", encodeRequestParam(requestParam));
            JSONArray lt = new JSONArray();
            Iterator<ActivityRecord> ait = records.iterator();
            while (ait.hasNext()) {
                lt.put(ait.next().toJson()); // Store as JSON format.
            }
            body.put("list", lt);
            // Sign the url.
            String req = baseUrl;
            if (signEnabled)
                req = QSRAutoService.instanceSign.sign(baseUrl);

            if (QSRAutoService.instanceSign.isDebug())
                System.out.println("srauto request: \'" + body.toString() + "\' \'" + req);

            // Posts the JSON body to the signed URL with a 30 second timeout.
            String resp = com.norbelix.mobile.lbs.location.LocationRequest.sendRequest(req, body.toString().getBytes(), null, true, 30 * 1000);

            if (QSRAutoService.instanceSign.isDebug())
                System.out.println("srauto request result: \'" + body.toString() + "\' \'" + req + "\' => " + resp);

            if (resp != null && !resp.isEmpty()) {
                // A reply that is not a JSON object fails the cast and lands in the catch, giving
                // null; a missing code reads as 0 and counts as failure.
                JSONObject json = (JSONObject) new JSONTokener(resp).nextValue();
                int code = json.optInt("code"); // Get code, 1 for success, otherwise fail.
                if (code == 1) {
                    result = new SrAutoResult();
                    JSONObject loc = json.optJSONObject("loc");
                    if (loc != null) {
                        QHLocation l = new QHLocation("network");
                        int type = loc.optInt("type");
                        // Remaps the server's location type to another numbering before setting it
                        // on QHLocation; unlisted values become 0.
                        switch (type) {
                            case 0:
                                type = 3;
                                break;
                            case 1:
                                type = 4;
                                break;
                            case 2:
                                type = 2;
                                break;
                            case 3:
                                type = 5;
                                break;
                            case 4:
                                type = 8;
                                break;
                            default:
                                type = 0;
                                break;
                        }
                        l.setType(type);
                        if (loc.has("location")) {
                            JSONArray latlng = loc.getJSONArray("location"); // [lat, lng]
                            l.setLongitude(latlng.getDouble(1));
                            l.setLatitude(latlng.getDouble(0));
                        }
                        if (loc.has("radius")) {
                            l.setAccuracy((float) loc.getDouble("radius"));
                        }
                        if (loc.has("country") || loc.has("city")) {
                            l.setAddress(LocAddress.parseJosn(loc));
                        }
                        // The coordinate system defaults to GCJ02 when the reply omits it.
                        l.setCoorType(loc.optString("coor_type", "GCJ02"));
                        result.location = l;
                        result.aoiTypeCode = loc.optInt("aoi_typecode");
                    }

                    json.optInt("type");

                    // Missing fields fall back to optInt's 0 and optString's empty string.
                    result.actionType = json.optInt("action");
                    result.indoorLoc = json.optString("indoor_loc");
                    result.indoorPoi = json.optString("indoor_poi");
                    result.indoorScene = json.optString("indoor_scene");
                    result.apCat = json.optString("ap_cat");
                    System.currentTimeMillis();
                }
            }

            if (result == null && QSRAutoService.instanceSign.isDebug()) {
                System.out.println("srauto request error: \'" + body.toString() + "\' \'" + req + "\' => " + resp);
                System.out.println("srauto request error: " + QSRAutoService.instanceSign.getApiKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Without a callback nothing happens; a null result reports a null location, code 0 and empty
     * strings.
     */
    protected static void dispatchResult(QDetectedResult place, SrAutoResult result, ResultCallback cb) {
        if (cb == null) return;
        if (result == null) {
            cb.onResult(place, null, 0, "", "", "", "");
            return;
        }
        // For a category-0 entry the server action replaces the activity type on that same object,
        // so the callback sees the corrected type; a missing action field sets it to 0.
        if (place.getCategory() == 0) {
            QMotionActivity a = (QMotionActivity) place;

            if (a.getType() != result.actionType) {
                a.setType(result.actionType);
            }
        }
        cb.onResult(place, result.location, result.aoiTypeCode,
                result.indoorLoc, result.indoorPoi, result.indoorScene, result.apCat);
    }

    /**
     * Carries the parsed reply fields from requestLocation to dispatchResult.
     */
    static final class SrAutoResult {
        QHLocation location;
        int aoiTypeCode;
        int actionType;
        String indoorLoc;
        String indoorPoi;
        String indoorScene;
        String apCat;
    }

    // Indicates an activity item.
    static final class ActivityRecord {
        String wifi = "";
        String carb = "";
        String lostActions = "";
        JSONObject connb = null;
        JSONArray bluetooth = new JSONArray();
        long time;
        int action;
        int confidence;
        int type;
        long steps;
        JSONArray stack = null;

        /**
         * Times are sent in whole seconds, e.g. 1500 ms becomes 1. connb and stack are added only
         * when set, and a JSONException returns whatever was put before it.
         */
        public final JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("wifi", wifi);
                o.put("action", action);
                o.put("confidence", confidence);
                o.put("type", type);
                o.put("time", (time / 1000));
                long starttime = com.qihoo.activityrecog.ActivityRecognizer.getStartTime();
                o.put("init_time", (starttime / 1000));
                o.put("bluetooth", bluetooth);
                o.put("carb", carb);
                o.put("lost_actions", lostActions);
                o.put("steps", steps);
                if (connb != null) {
                    o.put("connb", connb);
                }
                if (stack != null) {
                    o.put("stack", stack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }
    }
}
