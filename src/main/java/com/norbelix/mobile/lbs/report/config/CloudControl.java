/*
 * Fetches a remote configuration over HTTP GET and applies it to local settings. The response JSON
 * is parsed into an upload policy, sampling rates, a control-flag bitmask and per-event timing
 * values, and each is written through AppContext. update is the entry point: it checks a stored
 * interval timestamp and network availability, records the update time, builds the query URL,
 * calls requestConfig and passes the body to parseResponse. parseResponse leaves a section null
 * when its key is absent, and update applies only non-null sections, so an absent section leaves
 * earlier stored settings as they were.
 */
package com.norbelix.mobile.lbs.report.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.DateStore;
import com.norbelix.mobile.lbs.report.support.DefaultHttpProvider;
import com.norbelix.mobile.lbs.report.support.HeaderBuilder;
import com.norbelix.mobile.lbs.report.support.JsonUtils2;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.ReportPrefs;
import com.norbelix.mobile.lbs.report.support.SessionStore;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云控
 */
public final class CloudControl {

    /**
     * 上报策略
     */
    public static final class UploadPolicy {
        /**
         * Filled from the "g" object in parseResponse; each field takes the default written there
         * when its key is missing.
         */
        long reportPolicy; // r 上报策略
        long interval2G; // G2 2G网络上传间隔
        long interval3G; // G3 3G网络上传间隔
        long interval4G; // G4 4G网络上传间隔
        long intervalWifi; // W WiFi网络上传间隔
        long intervalBackground; // BG 后台上传间隔
        long trigger; // t
        long sendTimeout; // s 上报超时
        long packetSize; // p 上报包大小
        long bufferSize; // b 本地缓存的上限
        long maxStorage; // ms 本地存储上限
        long retryTimes; // rt 发送重试
        long retryPolicy; // rp 重试策略
        long fallback; // fb
        long maxEvents; // me 自定义事件的上限
        long timeoutMinutes; // tm 超时时长
    }

    /**
     * 指定的事件采样比率
     */
    public static final class SamplingConfig {
        /**
         * Filled from the "s" object; activityRate defaults to 0, while rateA and rateB default to
         * 100.
         */
        long activityRate; // a
        long rateA; // ea
        long rateB; // eb
    }

    /**
     * 事件耗时设置
     */
    public static final class Timings { // t
        HashMap<String, Long> values;

        /**
         * Copies every key of the object as a long; a value getLong cannot convert throws, is
         * logged and skipped, so one bad entry does not drop the rest. An empty object gives an
         * empty, non-null map.
         */
        public static Timings parse(JSONObject t) {
            Timings timings = new Timings();
            timings.values = new HashMap<String, Long>();
            Iterator<String> it = t.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    timings.values.put(key, t.getLong(key));
                } catch (Throwable ex) {
                    Logger2.logError("Control", "", ex);
                }
            }

            return timings;
        }
    }

    /**
     * Each section stays null unless parseResponse finds its key, and update null-checks each one
     * before applying it.
     */
    private String appKey; // a
    private ControlFlag flags; // l 对当前信息的开关
    private UploadPolicy uploadPolicy; // g 上报策略
    private SamplingConfig sampling; // s 指定事件采样比率
    private Timings timings; // t 事件耗时设置

    /**
     * Always returns a non-null instance. Any exception ends parsing, but sections filled before
     * it are kept and returned, so a partly valid response is still partly applied.
     */
    private static CloudControl parseResponse(Context context, String uncompressed) {
        CloudControl control = new CloudControl();
        try {
            // Empty text, "e", "{}" and a body without "d" all return an instance with every
            // section null, so update applies nothing and the version step below is skipped.
            if (TextUtils.isEmpty(uncompressed))
                return control;

            if (uncompressed.equalsIgnoreCase("e"))
                return control;

            if (uncompressed.equalsIgnoreCase("{}"))
                return control;

            JSONObject root = new JSONObject(uncompressed);
            if (!root.has("d"))
                return control;

            JSONObject t = root.getJSONObject("d");
            if (t.has("cv")) {
                String lv = AppContext.getConfigVersion(context); // 本地版本
                String cv = t.optString("cv", "0"); // 线上版本
                // The server version is stored before the comparison, so "$ccc" fires once per
                // change. Example: local "3" and server "4" stores "4" and sends lv=3, cv=4; on
                // the next update both are "4" and no event is sent.
                AppContext.setConfigVersion(context, cv);
                if (!cv.equals(lv)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("lv", lv);
                    map.put("cv", cv);
                    QHStatAgent.onEvent(context, "$ccc", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
                }
            }

            // Without "c" only the version step has run, and every section stays null.
            if (!t.has("c"))
                return control;

            JSONObject cc = t.getJSONObject("c");
            control.appKey = JsonUtils2.getString(cc, "a", "");
            // A missing "l" gives -1, which ControlFlag marks unlimited, and update then skips
            // applying flags.
            control.flags = new ControlFlag(JsonUtils2.getLong(cc, "l", -1L));
            if (cc.has("s")) {
                t = cc.getJSONObject("s");
                SamplingConfig sampling = new SamplingConfig();
                sampling.activityRate = JsonUtils2.getLong(t, "a", 0L);
                sampling.rateA = JsonUtils2.getLong(t, "ea", 100L);
                sampling.rateB = JsonUtils2.getLong(t, "eb", 100L);
                control.sampling = sampling;
            }

            if (cc.has("g")) {
                t = cc.getJSONObject("g");
                UploadPolicy uploadPolicy = new UploadPolicy();
                uploadPolicy.reportPolicy = JsonUtils2.getLong(t, "r", 1L);
                uploadPolicy.interval2G = JsonUtils2.getLong(t, "G2", 600L);
                uploadPolicy.interval3G = JsonUtils2.getLong(t, "G3", 300L);
                uploadPolicy.interval4G = JsonUtils2.getLong(t, "G4", 180L);
                // The default is 8*60*60 = 28800.
                uploadPolicy.intervalBackground = JsonUtils2.getLong(t, "BG", (long) (8 * 60 * 60));
                uploadPolicy.intervalWifi = JsonUtils2.getLong(t, "W", 60L);
                uploadPolicy.trigger = JsonUtils2.getLong(t, "t", 1L);
                uploadPolicy.sendTimeout = JsonUtils2.getLong(t, "s", 30000L);
                // Defaults: p is 5*1024 = 5120, b is 2*1024*1024 = 2097152, ms is 50*1024*1024 =
                // 52428800.
                uploadPolicy.packetSize = JsonUtils2.getLong(t, "p", 5L * 1024L);
                uploadPolicy.bufferSize = JsonUtils2.getLong(t, "b", 2L * 1024L * 1024L);
                uploadPolicy.maxStorage = JsonUtils2.getLong(t, "ms", 50L * 1024L * 1024L);
                uploadPolicy.retryTimes = JsonUtils2.getLong(t, "rt", 1L);
                uploadPolicy.retryPolicy = JsonUtils2.getLong(t, "rp", 1L);
                uploadPolicy.fallback = JsonUtils2.getLong(t, "fb", 0L);
                uploadPolicy.maxEvents = JsonUtils2.getLong(t, "me", 100L);
                uploadPolicy.timeoutMinutes = JsonUtils2.getLong(t, "tm", 30L);
                control.uploadPolicy = uploadPolicy;
            }

            if (cc.has("t")) {
                control.timings = Timings.parse(cc.getJSONObject("t"));
            }

            // "ep" carries "d" as a string that holds JSON; each member object is serialized back
            // to text and stored under its own key. Failures here are caught locally, so the
            // sections parsed above are still returned.
            if (cc.has("ep")) {
                try {
                    JSONObject ep = cc.getJSONObject("ep");
                    String d = ep.getString("d");

                    JSONObject object = new JSONObject(d);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.getJSONObject(key).toString());
                    }
                    // The clear runs only after every member has parsed, so a bad member leaves
                    // the old list in place; a valid but empty object clears the list and stores
                    // nothing.
                    SessionStore.clear(context, "SP_EVENTLIST_FILE_NAME");
                    //删除事件列表后加入新的事件列表
                    if (map.size() > 0) {
                        SessionStore.putAll(context, "SP_EVENTLIST_FILE_NAME", map);
                    }
                } catch (Throwable ex) {
                    Logger2.logError("Control", "ep", ex);
                }
            }
        } catch (Throwable t) {
            Logger2.logError("Control", "", t);
        }

        return control;
    }

    /**
     * Never throws, because every throwable is logged and swallowed. Settings change only when the
     * interval has elapsed, the network is available and the request returns a 2xx body.
     */
    public static void update(Context context) {
        Logger2.log("Control","云控更新：context: " + context);
        try {

            if (!isUpdateDue(context)) {
                Logger2.log("Control","云控更新不满足间隔");
                return;
            }

            if (!Logger2.isNetworkAvailable(context)) {
                Logger2.log("Control","云控更新，网络不可用 ");
                return;
            }
            // The time is recorded before the request, so a failed request or an empty response
            // still waits a full interval before the next attempt.
            markUpdated(context);

            ReportPrefs.remove(context, "EC_Flag");
            ReportPrefs.remove(context, "EC_SendFlag");
            String appVersion = Logger2.getAppVersion(context);
            // dnp is sent as 1 when the configured provider is a DefaultHttpProvider, and as 0
            // otherwise.
            boolean dnp = QHConfig.getNetworkProvider() instanceof DefaultHttpProvider;
            // Locale.US keeps the %d digits ASCII. The d parameter is the current time in whole
            // hours since the epoch: 7,200,000 ms divides by 3,600,000 to give 2.
            String url = String.format(Locale.US, AppContext.baseUrl + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d&dnp=%d",
                    Logger2.getAppKey(context),
                    appVersion,
                    "0.0",
                    "0.0",
                    QHConfig.isBetaVersion(context) ? "_beta" : "",
                    AppContext.getConfigVersion(context),
                    context.getPackageName(),
                    Build.VERSION.SDK_INT,
                    System.currentTimeMillis() / (1000 * 60 * 60),
                    dnp ? 1 : 0);
            String cfg = CloudControl.requestConfig(url);
            Logger2.log("Control","request url :" + url + " data: " + cfg);
            // requestConfig returns null for a non-2xx status, a missing stream or any failure.
            if (cfg == null) {
                return;
            }
            Logger2.log("Control","response: " + cfg);

            CloudControl cc = parseResponse(context, cfg);

            if (cc.uploadPolicy != null) {
                // reportPolicy is narrowed from long to int.
                QHStatAgent.setDefaultReportPolicy(context, (int) cc.uploadPolicy.reportPolicy);
                AppContext.setBackgroundInterval(context, cc.uploadPolicy.intervalBackground);
                AppContext.setTrigger(context, cc.uploadPolicy.trigger);
                AppContext.setRetryTimes(context, cc.uploadPolicy.retryTimes);
                AppContext.setSendTimeout(context, cc.uploadPolicy.sendTimeout);
                AppContext.setPacketSize(context, cc.uploadPolicy.packetSize);
                AppContext.setBufferSize(context, cc.uploadPolicy.bufferSize);
                AppContext.setMaxStorage(context, cc.uploadPolicy.maxStorage);
                AppContext.setRetryPolicy(context, cc.uploadPolicy.retryPolicy);
                AppContext.setFallback(context, cc.uploadPolicy.fallback);
                AppContext.setMaxEvents(context, cc.uploadPolicy.maxEvents);
                AppContext.setSessionTimeout(context, cc.uploadPolicy.timeoutMinutes);
            }

            if (cc.sampling != null) {
                AppContext.setSamplingRate(context, "activity", cc.sampling.activityRate);
                AppContext.setSamplingRate(context, QHStatAgent.SamplingPlan.A.name(), cc.sampling.rateA);
                AppContext.setSamplingRate(context, QHStatAgent.SamplingPlan.B.name(), cc.sampling.rateB);
                if (!AppContext.isSampled(context, "activity")) {
                    ReportFacade.trackEvent(context, Logger2.getAppKey(context), "activity");
                }
            }

            // An unlimited set (-1 or a missing "l") skips this block. Otherwise the mask is
            // stored, and each of four bits that is clear triggers trackEvent for its category.
            // Example: l = 67584 (bits 11 and 16) sets ACTIVITY and EVENT, so only "terminate" and
            // "social" are tracked.
            if (cc.flags != null && !cc.flags.unlimited) {
                AppContext.setControlFlags(context, cc.flags._number);
                ReportFacade.applyControlFlag(context, Logger2.getAppKey(context), cc.flags);
                if (!cc.flags.hasFlag(ControlFlag.TERMINATE)) {
                    ReportFacade.trackEvent(context, Logger2.getAppKey(context), "terminate");
                }
                if (!cc.flags.hasFlag(ControlFlag.ACTIVITY)) {
                    ReportFacade.trackEvent(context, Logger2.getAppKey(context), "activity");
                }
                if (!cc.flags.hasFlag(ControlFlag.EVENT)) {
                    ReportFacade.trackEvent(context, Logger2.getAppKey(context), "event");
                }
                if (!cc.flags.hasFlag(ControlFlag.SOCIAL)) {
                    ReportFacade.trackEvent(context, Logger2.getAppKey(context), "social");
                }
            }

            if (cc.timings != null) {
                HashMap<String, Long> dict = cc.timings.values;
                for (String eid : dict.keySet()) {
                    AppContext.setEventTiming(context, eid, dict.get(eid));
                }
            }
            // Runs last, after every section has been written.
            HeaderBuilder.refresh(context);

            Logger2.log("Control","over");
        } catch (Throwable t) {
            Logger2.logError("Control", "", t);
        }
    }

    /**
     * A configured value below 3600 is read as hours and multiplied by 3600, so 24 becomes 86400,
     * while 7200 is used as it is. DateStore then compares that span with the stored
     * ControlUpdateTime.
     */
    private static boolean isUpdateDue(Context context) {
        long t = AppContext.getControlInterval();
        if (t < 60 * 60)
            t *= 60 * 60;    // hours
        return DateStore.isElapsed(context, DateStore.Key.ControlUpdateTime.name(), t);
    }

    private static void markUpdated(Context context) {
        DateStore.updateTime(context, DateStore.Key.ControlUpdateTime.name());
    }

    /**
     * Despite its throws clause, it catches and logs every failure itself. It returns the body
     * text only for a 2xx status; a non-2xx status, a null stream or an exception gives null. The
     * stream is closed and the connection disconnected in finally on every path.
     */
    private static String requestConfig(String urlStr) throws Exception {
        String data = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = Logger2.openConnection(urlStr, "GET", null, "UTF-8");
            int statusCode = connection.getResponseCode();
            if ((statusCode >= 200) && (statusCode < 300)) {
                inputStream = connection.getInputStream();
                if (inputStream == null)
                    return null;
                data = Logger2.readStream(inputStream, "UTF-8");
            }
        } catch (Throwable t) {
            Logger2.logError("Control", "readFromPath", t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }
}
