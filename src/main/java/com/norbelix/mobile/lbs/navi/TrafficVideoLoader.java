/*
 * Fetches traffic video data around a vehicle position. Each request formats "lat,lon" to six
 * decimals and Base64-encodes it, then adds range, count, data type, time window, heading and
 * speed as query parameters and downloads on an AsyncTask that hands the text to the listener.
 * lastRequestTime, shared by all requests, allows one launch per 120000 ms, and a new launch
 * cancels the task still running. cancelRequest clears both, so the next call can go at once.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.util.Locale;

final class TrafficVideoLoader {
    /**
     * Defaults for the within, count, dtype and range parameters; the setters affect only later
     * requests.
     */
    private long within = 30L;
    private int count = 5;
    private int dataType = 2;
    private boolean enabled = false;
    private IQTrafficVideoListener listener = null;
    private long lastRequestTime = 0;
    private String url = "https://api.maps.example/offline/map/jam_video?";
    private String testUrl = "https://testapi.maps.example/offline/map/jam_video?";
    private int range = 5000;
    private TrafficVideoTask task = null;

    class TrafficVideoTask extends AsyncTask<String, Void, String> {
        TrafficVideoTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            return TrafficVideoLoader.this.loadFirst(params);
        }

        @Override
        protected void onPostExecute(String result) {
            if (TrafficVideoLoader.this.listener != null) {
                TrafficVideoLoader.this.listener.onTrafficVideoUpdate(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    TrafficVideoLoader() {
    }

    public final void cancelRequest() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        this.lastRequestTime = 0;
    }

    public final void setListener(IQTrafficVideoListener newListener) {
        this.listener = newListener;
    }

    public final void requestWithRoads(double lon, double lat, float heading, int speed, String status) {
        if (status == null || status.isEmpty()) {
            return;
        }
        // While lastRequestTime is 0, on a new loader or after cancelRequest, a request needs a
        // non-zero heading; after that the heading is not checked.
        if (this.lastRequestTime != 0 || ((double) heading) != 0.0d) {
            long now = System.currentTimeMillis();
            // at most one request every two minutes
            if (now >= this.lastRequestTime + 120000) {
                // The time is stored before launch, so a launch that throws still uses up the
                // two-minute window.
                this.lastRequestTime = now;
                try {
                    if (this.task != null) {
                        this.task.cancel(true);
                    }
                    // The value is kept on one line. The order is latitude then longitude.
                    String carArgs = Base64.encodeToString(String.format(Locale.US, "%.6f,%.6f", Double.valueOf(lat), Double.valueOf(lon)).getBytes(), Base64.NO_WRAP);
                    String args = "epos=" + carArgs + "&level=15&range=" + this.range + "&count=" + this.count + "&dtype=" + this.dataType + "&within=" + this.within + "&angle=" + String.format(Locale.US, "%.1f", Float.valueOf(heading)) + "&speed=" + speed + "&roads=" + status;
                    this.task = new TrafficVideoTask();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        this.task.execute(new String[]{this.url + args});
                    } else {
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting on the default serial executor.
                        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url + args});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like requestWithRoads but without level and roads, with no heading check, and sending only
     * at speed 5 or more.
     */
    public final void requestVideo(double lon, double lat, float heading, int speed) {
        long now = System.currentTimeMillis();
        if (now >= this.lastRequestTime + 120000 && speed >= 5) {
            this.lastRequestTime = now;
            try {
                if (this.task != null) {
                    this.task.cancel(true);
                }
                // Flag 2 matches the NO_WRAP flag used in requestWithRoads.
                String carArgs = Base64.encodeToString(String.format(Locale.US, "%.6f,%.6f", Double.valueOf(lat), Double.valueOf(lon)).getBytes(), 2);
                String args = "epos=" + carArgs + "&range=" + this.range + "&count=" + this.count + "&dtype=" + this.dataType + "&within=" + this.within + "&angle=" + String.format(Locale.US, "%.1f", Float.valueOf(heading)) + "&speed=" + speed;
                this.task = new TrafficVideoTask();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    this.task.execute(new String[]{this.url + args});
                } else {
                    this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url + args});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores heading and speed and checks only for a listener and the elapsed window.
     */
    public final boolean canRequest() {
        boolean z = false;
        if (this.listener == null) {
            return false;
        }
        if (System.currentTimeMillis() >= this.lastRequestTime + 120000) {
            z = true;
        }
        return z;
    }

    private String loadFirst(String... params) {
        String _xml = "";
        try {
            return downloadText(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return _xml;
        }
    }

    /**
     * readEntireBinary fills status[0] with the response code; only 200 returns the body, decoded
     * with the platform default charset.
     */
    private static String downloadText(String url2) {
        int[] status = new int[1];
        Log.d("request forward traffic video: ", String.valueOf(url2));
        byte[] buf = QHAppFactory.readEntireBinary(status, url2, true);
        return status[0] == 200 ? new String(buf) : "";
    }

    public final void setRange(int range2) {
        this.range = range2;
    }

    public final void setWithin(long within2) {
        this.within = within2;
    }

    public final void setCount(int count2) {
        this.count = count2;
    }

    public final void setDataType(int dataType2) {
        this.dataType = dataType2;
    }
}
