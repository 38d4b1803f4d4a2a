package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.norbelix.mobile.lbs.aitraffic.bean.Constant;
import com.norbelix.mobile.lbs.model.LatLng;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plate restrictions of a city: asks the limits service (Constant.LIMITS_URL) for the city's
 * restricted tail numbers from today on and hands the days to the callback on the main thread,
 * today first. The service answers
 * {@code <limits city=".." url=".."><day date="yyyy-MM-dd" week="..">1,6</day>...</limits>};
 * a city without restrictions has no days and gives a null result.
 */
public class LimitsNumberUtils {

    private static final String TAG = "LimitsNumberUtils";
    private static final int TIMEOUT_MS = 10000;

    public interface OnCallback {
        void onSuccess(LimitsNumberInfo result);

        void onFail(String reason);
    }

    /** One day: key labels it (date and weekday), val holds the tail numbers, e.g. "1,6" or "不限". */
    public static class LimitsNumberParam {
        public String key;
        public String val;

        @Override
        public String toString() {
            return key + "=" + val;
        }
    }

    public static class LimitsNumberInfo {
        public String city;
        /** The page with the city's rules. */
        public String url;
        /** Today at index 0, then the following days. */
        public List<LimitsNumberParam> listParam;

        @Override
        public String toString() {
            return city + " " + listParam;
        }
    }

    public static void parseLimitsNumber(Context context, final String city, LatLng latLng, final OnCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(city)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail("no city");
                }
            });
            return;
        }
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LimitsNumberInfo info = null;
                String error = null;
                try {
                    info = request(city, date);
                } catch (Exception e) {
                    LogUtils.e(TAG, "limits request failed: " + e);
                    error = String.valueOf(e.getMessage());
                }
                final LimitsNumberInfo result = info;
                final String reason = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason != null) {
                            callback.onFail(reason);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static LimitsNumberInfo request(String city, String date) throws Exception {
        URL url = new URL(Constant.LIMITS_URL + "?city=" + URLEncoder.encode(city, "UTF-8") + "&date=" + date);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in, city);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static LimitsNumberInfo parse(InputStream in, String city) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        LimitsNumberInfo info = new LimitsNumberInfo();
        info.city = city;
        info.listParam = new ArrayList<LimitsNumberParam>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("limits".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "city");
                if (!TextUtils.isEmpty(name)) {
                    info.city = name;
                }
                info.url = parser.getAttributeValue(null, "url");
            } else if ("day".equals(parser.getName())) {
                LimitsNumberParam param = new LimitsNumberParam();
                String day = parser.getAttributeValue(null, "date");
                String week = parser.getAttributeValue(null, "week");
                param.key = (day != null && day.length() >= 10 ? day.substring(5, 10) : String.valueOf(day))
                        + (TextUtils.isEmpty(week) ? "" : " " + week);
                param.val = parser.nextText().trim();
                info.listParam.add(param);
            }
        }
        return info.listParam.isEmpty() ? null : info;
    }
}
