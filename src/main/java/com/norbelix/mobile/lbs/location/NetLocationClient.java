/*
 * Fetches a network location from a remote HTTP service and turns its JSON reply into a
 * QHLocation. requestLocation asks the LocationRequest to write the parameters and adds at most
 * one pending POI parameter set queued by addPoiParam. It builds and signs the URL from the static
 * scheme, host and path, sends the parameters as the body, and passes the reply to parseResponse.
 * The outcome of the last call is kept in the static errorCode, with 0 meaning success. The static
 * extraParams map is shared by all instances, and an entry leaves it only after a request carrying
 * it parses successfully.
 */
package com.norbelix.mobile.lbs.location;

import android.net.Uri;

import com.norbelix.mobile.lbs.location.device.LocationLog;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class NetLocationClient {
    static String scheme = "https";
    static String host = "api.map.so.com";
    static String path = "local";
    /**
     * Result of the most recent request across all instances. It is 20000 while a request runs,
     * 30004 when parameters cannot be built, 20002 when both sends fail, and otherwise the code
     * from parseResponse.
     */
    public static int errorCode = 20000;
    /**
     * Pending POI parameter strings keyed by category; a concurrent map because the static
     * addPoiParam adds entries while requestLocation removes them.
     */
    private static Map extraParams = new ConcurrentHashMap();
    private Uri.Builder uriBuilder = new Uri.Builder();
    /**
     * Passed to both send attempts; the constructor replaces the 10000 default.
     */
    private int timeout = 10000;

    public NetLocationClient(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns 0 once the location is filled, or else an error code. The nonzero codes come from
     * checks made before any location field is set, except 30002, which can follow a failure
     * partway through filling.
     */
    private static int parseResponse(String response, QHLocation location) {
        try {
            JSONObject root = (JSONObject)(new JSONTokener(response)).nextValue();
            if(root.has("code")) {
                int code = root.optInt("code");
                if(code != 10000) {
                    // A code other than 10000 is returned as it is: 10000 + (code - 10000) equals
                    // code, so 10003 gives 10003.
                    return 10000 + (code - 10000);
                }
            }

            if(root.has("status")) {
                int status = root.optInt("status");
                if(1 != status) {
                    // Any status other than 1 is offset from 30008, so status 0 gives 30008 and
                    // status 3 gives 30011.
                    return 30008 + status;
                }
            }

            try {
                if(root.has("indoor_err")) {
                    // The indoor error is offset by 1000 into the static QHLocation.errorIndoor,
                    // so 2 becomes 1002, and a failure here does not change the result.
                    QHLocation.errorIndoor = root.optInt("indoor_err") + 1000;
                    if(LocationLog.isDebug()) {
                        LocationLog.debug("location errorIndoor = " + QHLocation.errorIndoor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject result = root.optJSONObject("result");
            if(result == null) {
                return 30001;
            }

            // map the server's location type to the QHLocation type
            int type;
            switch(result.optInt("type")) {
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

            location.setType(type);
            if(result.has("location")) {
                JSONArray coordinates = result.getJSONArray("location");
                // The array holds latitude first and longitude second.
                location.setLongitude(coordinates.getDouble(1));
                location.setLatitude(coordinates.getDouble(0));
            }

            if(result.has("radius")) {
                location.setAccuracy((float)result.getDouble("radius"));
            }

            if(result.has("country") || result.has("city")) {
                LocAddress address = LocAddress.parseJosn(result);
                location.setAddress(address);
            }

            // The coordinate type defaults to GCJ02 when the reply leaves it out.
            location.setCoorType(result.optString("coor_type", "GCJ02"));

            // Each indoor section has its own catch, so a malformed section is skipped, the fields
            // already set stay, and the result is still 0.
            try {
                if(root.has("indoor_loc")) {
                    JSONObject indoorLoc = root.optJSONObject("indoor_loc");
                    if(LocationLog.isDebug()) {
                        LocationLog.debug("ibeacon ----  indoorLocInfo ==== " + indoorLoc.toString());
                    }

                    if(indoorLoc != null) {
                        IndoorLocInfo indoorLocInfo = IndoorLocInfo.parseJosn(indoorLoc);
                        if(indoorLocInfo != null) {
                            location.setIndoorLocInfo(indoorLocInfo);
                        }
                    }
                } else {
                    // A reply without indoor_loc sets errorIndoor to 1001, the same value an
                    // indoor_err of 1 would give.
                    QHLocation.errorIndoor = 1001;
                    if(LocationLog.isDebug()) {
                        LocationLog.debug("location errorIndoor = " + QHLocation.errorIndoor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(root.has("indoor_poi")) {
                    List poiList = new ArrayList();
                    JSONArray poiArray = root.getJSONArray("indoor_poi");
                    if(LocationLog.isDebug()) {
                        LocationLog.debug("ibeacon indoorPoiArray ======" + poiArray.toString());
                    }

                    // An element the parser turns into null is skipped. A non-object element makes
                    // getJSONObject throw, which ends this section without setting the list.
                    for(int i = 0; i < poiArray.length(); ++i) {
                        JSONObject poiObject = poiArray.getJSONObject(i);
                        if(poiObject != null) {
                            IndoorPoiInfo poiInfo = IndoorPoiInfo.parseJosn(poiObject);
                            if(poiInfo != null) {
                                poiList.add(poiInfo);
                            }
                        }
                    }

                    location.setIndoorPoiInfoList(poiList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(root.has("indoor_scene")) {
                    JSONObject sceneObject = root.getJSONObject("indoor_scene");
                    if(sceneObject != null) {
                        if(LocationLog.isDebug()) {
                            LocationLog.debug("indoor scene: " + sceneObject.toString());
                        }

                        IndoorScene scene = IndoorScene.fromJson(sceneObject);
                        if(scene != null) {
                            location.setIndoorScene(scene);
                            return 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        } catch (Exception e) {
            // Any other exception, including a reply whose top level is not a JSON object, is
            // logged with at most its first 100 characters and reported as 30002.
            LocationLog.error("parse error:" + (response.length() > 100?response.substring(0, 100):response));
            return 30002;
        }
    }

    /**
     * Queues one parameter string per category, so a later call with the same category replaces
     * the earlier one. Only the address is URL-encoded; latitude, longitude and category are
     * appended as they are.
     */
    public static void addPoiParam(double latitude, double longitude, String address, String category) {
        if(extraParams == null) {
            extraParams = new ConcurrentHashMap();
        }

        try {
            String encodedAddress = URLEncoder.encode(address);
            extraParams.put(category, "ploc=" + latitude + "," + longitude + "&loc_addr=" + encodedAddress + "&loc_cate=" + category);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final QHLocation requestLocation(LocationRequest request, boolean withWifi, boolean withCell, boolean withGps, boolean withIndoor) {
        String extraKey = null;
        StringBuilder params = new StringBuilder();
        // When appendParams returns false, nothing is sent and the result is null with code 30004.
        if(!request.appendParams(params, withWifi, withCell, "%2b", withGps, true, withIndoor)) {
            errorCode = 30004;
            return null;
        } else {
            // only one pending extra parameter set is sent per request
            if(extraParams != null) {
                Iterator iterator = extraParams.entrySet().iterator();
                if(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    params.append("&");
                    params.append((String)entry.getValue());
                    extraKey = (String)entry.getKey();
                }
            }

            String body = params.toString();
            errorCode = 20000;
            // The builder belongs to the instance and is reused, so its query is cleared before
            // scheme, host and path are set again.
            this.uriBuilder.clearQuery();
            this.uriBuilder.scheme(scheme);
            this.uriBuilder.authority(host);
            this.uriBuilder.path(path);
            Uri uri = this.uriBuilder.build();
            String url = uri.toString();
            // getBytes with no argument uses the platform's default charset.
            byte[] bodyBytes = body.getBytes();
            // Only the bare URL is signed; the parameters travel in the body.
            String signedUrl = QHLocationManager.instanceSign.signUrl(url);
            if(LocationLog.isDebug()) {
                LocationLog.debug(" === request param ===  " + body);
                LocationLog.debug(" === request url ===  " + signedUrl);
            }

            // the request is retried once before giving up
            String result = LocationRequest.sendRequest(signedUrl, bodyBytes, null, true, this.timeout);
            if(result == null && (result = LocationRequest.sendRequest(signedUrl, bodyBytes, null, true, this.timeout)) == null) {
                // The code becomes 20002 only when both attempts return null.
                errorCode = 20002;
            } else {
                if(LocationLog.isDebug()) {
                    LocationLog.debug(" === request  result === " + result);
                }

                errorCode = 0;
            }

            if(result != null) {
                // An empty reply returns null while errorCode stays 0.
                if(result.length() == 0) {
                    return null;
                } else {
                    QHLocation location = new QHLocation("network");
                    errorCode = parseResponse(result, location);
                    if(LocationLog.isDebug()) {
                        LocationLog.debug("location errorCode = " + errorCode);
                    }

                    if(errorCode != 0) {
                        return null;
                    } else {
                        location.updateTimestamps();
                        // Removing the entry only after a successful parse means a failed request
                        // sends the same entry again next time.
                        if(extraKey != null && extraParams != null) {
                            extraParams.remove(extraKey);
                        }

                        return location;
                    }
                }
            } else {
                return null;
            }
        }
    }
}
