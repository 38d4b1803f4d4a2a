/*
 * Fetches live video records near a coordinate from an HTTP service and hands them to a listener.
 * requestLiveVideoList builds a query URL, cancels any task still in flight and starts an
 * AsyncTask. The background step downloads the body, and onPostExecute, on the UI thread, parses
 * the JSON results array into LiveVideoInfo objects and calls the listener. Fetch and parse
 * failures are caught and printed, so the listener receives an empty or partial list instead of an
 * exception.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListRequest {


    /**
     * Called from onPostExecute, so on the UI thread, with a list that is never null but may be
     * empty.
     */
    public interface VideoListListener {
        void onVideoListResult(List<LiveVideoInfo> list);
    }

    private VideoListListener listener = null;


    /**
     * Only the latest task is kept. Starting a new request cancels this one, and a cancelled
     * AsyncTask skips onPostExecute, so the older result does not reach the listener.
     */
    private UrlFetchTask urlTask = null;
    /** 上次请求server时间 */
    private long lastRequestTime = 0;

    public void setListener(VideoListListener videoListListener) {
        this.listener = videoListListener;
    }

    public void disableCarDVRVideo() {

    }

    public void enableCarDVRVideo() {

    }

    final class Bounds {
        /** 位于顶视图X轴左下角 */
        public double minX = 0;
        /** 位于顶视图Y轴左下角 */
        public double minY = 0;
        /** 位于顶视图X轴右上角 */
        public double maxX = 0;
        /** 位于顶视图Y轴右上角 */
        public double maxY = 0;
    }

    /**
     * Parcelable record for one video entry. It is a static nested class, so instances need no
     * enclosing VideoListRequest.
     */
    public static class LiveVideoInfo implements Parcelable {
        public LiveVideoInfo() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
         * field means changing both methods together; otherwise later fields are read from the
         * wrong bytes.
         */
        protected LiveVideoInfo(Parcel in) {
            qid = in.readString();
            dtype = in.readInt();
            lat = in.readDouble();
            lon = in.readDouble();
            video_url = in.readString();
            image_url = in.readString();
            video_width = in.readInt();
            video_height = in.readInt();
            start_time = in.readLong();
            end_time = in.readLong();
            speed = in.readFloat();
            angle = in.readFloat();
            road_name = in.readString();
            rc = in.readInt();
            adname = in.readString();
            dirdesc = in.readString();
            sn = in.readString();
            score = in.readInt();
        }

        public static final Parcelable.Creator<LiveVideoInfo> CREATOR = new Parcelable.Creator<LiveVideoInfo>() {
            @Override
            public LiveVideoInfo createFromParcel(Parcel in) {
                return new LiveVideoInfo(in);
            }

            @Override
            public LiveVideoInfo[] newArray(int size) {
                return new LiveVideoInfo[size];
            }
        };

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(qid);
            parcel.writeInt(dtype);
            parcel.writeDouble(lat);
            parcel.writeDouble(lon);
            parcel.writeString(video_url);
            parcel.writeString(image_url);
            parcel.writeInt(video_width);
            parcel.writeInt(video_height);
            parcel.writeLong(start_time);
            parcel.writeLong(end_time);
            parcel.writeFloat(speed);
            parcel.writeFloat(angle);
            parcel.writeString(road_name);
            parcel.writeInt(rc);
            parcel.writeString(adname);
            parcel.writeString(dirdesc);
            parcel.writeString(sn);
            parcel.writeInt(score);
        }

        /**
         * No file descriptors are written, so there are no special contents to report.
         */
        public int describeContents() {
            return 0;
        }

        public String qid;
        public int dtype;
        public double lat;
        public double lon;
        public String video_url;
        public String image_url;
        public int video_width;
        public int video_height;
        public long start_time;
        public long end_time;
        public float speed;
        public float angle;
        public String road_name;
        public int rc;
        public String adname;
        public String dirdesc;
        public String sn;
        public int score;

        @Override
        public String toString() {
            return "LiveVideoInfo{" +
                    "qid='" + qid + '\'' +
                    ", dtype=" + dtype +
                    ", lat=" + lat +
                    ", lon=" + lon +
                    ", video_url='" + video_url + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", video_width=" + video_width +
                    ", video_height=" + video_height +
                    ", start_time=" + start_time +
                    ", end_time=" + end_time +
                    ", speed=" + speed +
                    ", angle=" + angle +
                    ", road_name='" + road_name + '\'' +
                    ", rc=" + rc +
                    ", adname='" + adname + '\'' +
                    ", dirdesc='" + dirdesc + '\'' +
                    ", sn='" + sn + '\'' +
                    ", score=" + score +
                    '}';
        }
    }

    /**
     * An inner, non-static class, so an instance can only be created through an existing
     * VideoListRequest.
     */
    public class RoadDirectionInfo {
        public double left;
        public double top;
        public double angleX;
        public double angleY;
        public double angleZ;
        public String direction;
        public String roadName;
    }

    private ArrayList<LiveVideoInfo> list = new ArrayList<LiveVideoInfo>();

    private Bounds cachedBounds = new Bounds();

    private int level = 0;

    /**
     * The arguments are passed on in order, and requestFromServer names them layer, level, hint
     * and type. The URL then sends them under the keys level, range, count and dtype, so each
     * query key still carries the caller's value of the same name.
     */
    public void requestLiveVideoList(LatLng latLng, int level, int range, int count, int dtype) {
        requestFromServer(latLng, level, range, count, dtype);
    }

    /**
     * Returns false on every path, whatever the time and level checks decide.
     */
    private boolean getFromCache(Bounds bounds, int nLevel, ArrayList<LiveVideoInfo> list) {
        // 判断时间是否过期，或者level切换了

        if (isTimeOut() || isLevelChanged(bounds, nLevel)) {

        } else {
            return false;
        }

        return false;
    }

    private Bounds bounds = new Bounds();
    private Bounds tiledBounds = new Bounds();
    private boolean testService = false;
    private String url = "https://service.example/offline/map/jam_video?";
    private String testUrl = "https://service.example/app_service/app/videomerge/merge?";

    public void setTestService(boolean test) {
        testService = test;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void requestFromServer(LatLng latLng, int layer, int level, int hint, int type) {
        try {
            if (urlTask != null) {
                urlTask.cancel(true);
            }
            // Locale.US keeps the decimal separator a dot on any device locale, and the pair puts
            // longitude first. Longitude 116.4 and latitude 39.9 become the text
            // 116.400000,39.900000, which is then Base64-encoded without line breaks.
            String epos = Base64.encodeToString(String.format(Locale.US, "%.6f,%.6f", latLng.longitude, latLng.latitude).getBytes(),
                    Base64.NO_WRAP);
            String tmp_url = testService ? testUrl : url;
            tmp_url += "epos=" + epos + "&level=" + layer + "&range=" + level+"&count=" + hint +"&dtype="+type;
            urlTask = new UrlFetchTask();
            // Before Honeycomb only execute is available. From Honeycomb on, the thread-pool
            // executor lets the task run in parallel instead of queueing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                urlTask.execute(new String[]{tmp_url});
            } else {
                urlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{tmp_url});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isTimeOut() {
        // True when more than 5 * 60 * 1000 = 300000 ms have passed since lastRequestTime. Nothing
        // in this class moves that field from 0, so the check is true at any real clock time.
        return (System.currentTimeMillis() - lastRequestTime) > 5 * 60 * 1000;
    }

    private boolean isLevelChanged(Bounds bounds, int nLevel) {
        // Ignores bounds and treats any nonzero level as a change; level 0 gives false.
        return nLevel != 0;
    }

    final class UrlFetchTask extends AsyncTask {
        @Override
        protected final String doInBackground(Object[] objects) {
            // The varargs Object array is cast to String[]; requestFromServer always passes a
            // one-element String array.
            return fetchUrl((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object o) {
            String result = (String) o;

            onHttpResult(result);
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        private String fetchUrl(String... urlString) {
            String str = "";
            try {

                // Any exception from the download is printed and an empty string is returned;
                // parseResult turns that into an empty list.
                str = downloadText(urlString[0]);
                Log.d("new url apikey ", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        private String downloadText(String urlString) {
            // A one-element array lets readEntireBinary report the HTTP status alongside the body.
            // Only status 200 yields text, decoded with the platform default charset; any other
            // status returns an empty string.
            int[] status = new int[1];
            Log.d("old url apikey ", String.valueOf(urlString));
            byte[] body = QHAppFactory.readEntireBinary(status,urlString, true);
            try {
                if (status[0] == 200) {
                    return new String(body);
                } else {
                    return "";
                }
            } finally {
            }
        }
    }

    private void onHttpResult(String result) {
        ArrayList<LiveVideoInfo> list = parseResult(result);
        if( listener != null ){
            listener.onVideoListResult(list);
        }
    }

    private ArrayList<LiveVideoInfo> parseResult(String result) {
        ArrayList<LiveVideoInfo> list = new ArrayList<LiveVideoInfo>();
        if (result != null) {
            try {
                // A missing results array or malformed JSON throws into the catch below. The
                // method then returns whatever items were added before the failure, possibly none.
                JSONObject json = new JSONObject(result);
                JSONArray jsonList = json.getJSONArray("results");
                for (int i = 0; i < jsonList.length(); ++i) {
                    JSONObject jsonItem = jsonList.getJSONObject(i);
                    LiveVideoInfo item = new LiveVideoInfo();
                    // Missing keys fall back to the opt defaults: empty string for text, 0 for
                    // ints and longs, and NaN for lat, lng, speed and azimuth. Note the key
                    // renames, such as oid to qid, lng to lon and azimuth to angle.
                    item.qid = jsonItem.optString("oid");
                    item.dtype = jsonItem.optInt("dtype");
                    double lat = jsonItem.optDouble("lat");
                    item.lat = lat;
                    double lon = jsonItem.optDouble("lng");
                    item.lon = lon;
                    item.video_url = jsonItem.optString("v_url");
                    item.image_url = jsonItem.optString("t_url");
                    item.video_height = jsonItem.optInt("h");
                    item.video_width = jsonItem.optInt("w");
                    item.start_time = jsonItem.optLong("st");
                    item.end_time = jsonItem.optLong("et");
                    item.speed = (float)jsonItem.optDouble("speed");
                    item.angle = (float)jsonItem.optDouble("azimuth");
                    item.road_name = jsonItem.optString("road");
                    item.rc = jsonItem.optInt("rc");
                    item.adname = jsonItem.optString("adname");//拍摄视频的adname
                    item.dirdesc = jsonItem.optString("dir"); // 视频方向
                    item.sn = jsonItem.optString("sn"); //拍摄设备sn号
                    item.score = jsonItem.optInt("score"); //视频的评分
                    list.add(item);
                }
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    private LatLng parseCoord(String pairString) {
        LatLng result;
        try {
            // Drops the first character and the last two, splits on commas, and reads longitude
            // before latitude. The text [116.5,39.9]; gives 116.5 and 39.9, so LatLng(39.9,
            // 116.5). Fewer than two parts, a non-numeric part or a string too short to cut
            // returns null.
            String[] pair = pairString.substring(1, pairString.length() - 2).split(",");
            if (pair.length < 2) {
                return null;
            } else {
                double lon = Double.parseDouble(pair[0]);
                double lat = Double.parseDouble(pair[1]);
                result = new LatLng(lat, lon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }
}
