/*
 * Model for places returned by the often-location service. Place.fromJson builds a Place from one
 * element of the reply's list: coordinates from the center string, the optional name and address,
 * last_date in either of two formats, poi_cate mapped to a PlaceType code, and score as
 * confidence. toString renders a Place back to JSON through toJsonObject, including the ids of the
 * wifi and bluetooth scan results it holds.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.device.ScanResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class OftenLocModel {
    static {
        new ArrayList();
    }

    /**
     * Uses the monotonic nanoTime clock, so the value has an arbitrary origin and can only be
     * compared with other values from this method, not with wall-clock times such as updateTime.
     */
    static long currentMillis() {
        return System.nanoTime() / 1000000L;
    }


    public static final class Place {
        /**
         * These shared SimpleDateFormat instances are not thread-safe, so fromJson calls must not
         * run concurrently.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        private String category;
        private List wifiSignals = new ArrayList();
        private List bluetoothSignals = new ArrayList();
        public LocAddress address;
        private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss:SSS");
        public double latitude = 0.0;
        public double longitude = 0.0;
        public String placeName = "";
        public float confidence = 0.0F;
        public int type = PlaceType.OTHER;
        private long spare = 0L;
        public long updateTime = 0L;
        private long startTime;

        /**
         * startTime records when this object was created, on the monotonic clock.
         */
        Place() {
            this.startTime = -1L;
            this.startTime = OftenLocModel.currentMillis();
        }

        static Place fromJson(JSONObject tmpObj) {
            Place tmpPlace = new Place();
            String kv = tmpObj.optString("center");
            // center must hold at least two comma-separated numbers, for example "39.9,116.4",
            // which gives latitude 39.9 and longitude 116.4. A missing center yields a single
            // empty element and an exception that fromJson does not catch; FetchThread's parse
            // handler catches it.
            String[] kvsplit = kv.split(",");
            tmpPlace.latitude = Double.parseDouble(kvsplit[0]);
            tmpPlace.longitude = Double.parseDouble(kvsplit[1]);
            if (tmpObj.has("name")) {
                tmpPlace.placeName = tmpObj.optString("name");
            }
            if (tmpObj.has("city")) {
                tmpPlace.address = LocAddress.parseJosn(tmpObj);
                if (tmpPlace.address != null && tmpObj.has("aoi_addr")) {
                    tmpPlace.address.setAddrDesc(tmpObj.optString("aoi_addr"));
                }
            }
            // A value containing "-" is parsed as yy-MM-dd HH:mm:ss:SSS and anything else as
            // yyyyMMdd, in the default time zone. An empty or unparseable value leaves updateTime
            // at 0.
            String lastDateStr = tmpObj.optString("last_date");
            try {
                long time;
                if (lastDateStr.contains("-"))
                    time = dateTimeFormat.parse(lastDateStr).getTime();
                else
                    time = dateFormat.parse(lastDateStr).getTime();
                tmpPlace.updateTime = time;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            tmpPlace.category = tmpObj.optString("poi_cate");
            tmpPlace.type = PlaceType.OTHER;
            // Any category other than HOME, COMPANY and SCHOOL, including a missing one, keeps
            // OTHER.
            if ("HOME".equals(tmpPlace.category)) {
                tmpPlace.type = PlaceType.HOME;
            } else if ("COMPANY".equals(tmpPlace.category)) {
                tmpPlace.type = PlaceType.COMPANY;
            } else if ("SCHOOL".equals(tmpPlace.category)) {
                tmpPlace.type = PlaceType.SCHOOL;
            }
            // A missing score makes optDouble return NaN, and toJsonObject then leaves conf out.
            tmpPlace.confidence = (float) tmpObj.optDouble("score");
            return tmpPlace;

        }

        private JSONObject toJsonObject() {
            JSONObject tmpObj = new JSONObject();
            try {
                tmpObj.put("lat", this.latitude);
                tmpObj.put("lng", this.longitude);
                tmpObj.put("name", this.placeName);
                tmpObj.put("startTime", this.startTime);
                tmpObj.put("updateTime", this.updateTime);
                tmpObj.put("count", this.spare);
                // type is written one lower than its code: HOME 1 becomes 0, COMPANY 2 becomes 1,
                // SCHOOL 4 becomes 3 and OTHER 5 becomes 4.
                tmpObj.put("type", this.type - 1);
                if (!Float.isNaN(this.confidence)) {
                    tmpObj.put("conf", this.confidence);
                }
                // Only each ScanResult's id is written, in list order.
                JSONArray wifiArr = new JSONArray();
                Iterator i$ = this.wifiSignals.iterator();
                while (i$.hasNext()) {
                    ScanResult sr = (ScanResult) i$.next();
                    wifiArr.put(sr.getId());
                }
                tmpObj.put("wifi", wifiArr);
                JSONArray sensorArr = new JSONArray();
                i$ = this.bluetoothSignals.iterator();
                while (i$.hasNext()) {
                    ScanResult sr = (ScanResult) i$.next();
                    sensorArr.put(sr.getId());
                }
                tmpObj.put("bluetooth", sensorArr);
                } catch (
                        JSONException ex) {
                    ex.printStackTrace();
                }
            return tmpObj;
        }

        @Override
        public final String toString() {
            return toJsonObject().toString();
        }
    }

    public static final class PlaceType {
        public static final int HOME = 1;
        public static final int COMPANY = 2;
        public static final int SCHOOL = 4;
        public static final int OTHER = 5;
        private static int RESERVED = 3;
        /**
         * Holds the codes in order 1 to 5, with RESERVED filling code 3 between COMPANY and
         * SCHOOL.
         */
        private static final int[] values = {HOME, COMPANY, RESERVED, SCHOOL, OTHER};
    }
}
