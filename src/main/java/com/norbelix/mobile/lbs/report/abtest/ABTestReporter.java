/*
 * Collects SDK performance counters in per-appKey preferences and reports them at most once a day,
 * and converts labels and test data between maps, Bundles, arrays and JSON. recordInit and
 * recordDailyEvent queue work on one single-thread executor, so their read-increment-write updates
 * of the same counters run one after another. recordInit also checks whether a day has passed
 * since the last report and, if reporting is allowed, sends the counters as one qdas_dc event and
 * then resets them.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ABTest SDK性能统计，并上报的类
 */
public final class ABTestReporter {

    private static final Object lock = new Object();
    /**
     * Accepts keys of one or more ASCII letters, digits or underscores, e.g. vip_level passes
     * while vip-level or an empty key fails.
     */
    private static final Pattern keyPattern = Pattern.compile("^[0-9a-zA-Z_]+$");
    /**
     * One worker thread, so tasks queued by the record methods never run concurrently with each
     * other.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void recordInit(final Context context, final String appKey, final long start, final long end) {

        // The whole update runs on the executor, so the caller returns at once and sees none of
        // the stored values.
        BackgroundTask task = new BackgroundTask(true) {
            @Override
            public void runTask() {

                try {

                    // Running count of init samples since the last report, used as the divisor for
                    // the average.
                    long initTims =
                        ABTestSpUtil.getLong(context, appKey, "dc_initTimes", 0L);
                    initTims += 1;
                    ABTestSpUtil.put(context, appKey, "dc_initTimes", initTims);

                    // Duration of this init in the units of start and end, e.g. start 1000 and end
                    // 1250 give 250.
                    long oneInitTimes = end - start;

                    // Min defaults to Long.MAX_VALUE and max to 0, so the first sample after a
                    // reset becomes both.
                    long initTimeMin = ABTestSpUtil
                        .getLong(context, appKey, "dc_initTimeMin", Long.MAX_VALUE);
                    if (oneInitTimes < initTimeMin) {
                        ABTestSpUtil.put(context, appKey, "dc_initTimeMin", oneInitTimes);
                    }

                    long initTimeMax = ABTestSpUtil
                        .getLong(context, appKey, "dc_initTimeMax", 0L);
                    if (oneInitTimes > initTimeMax) {
                        ABTestSpUtil.put(context, appKey, "dc_initTimeMax", oneInitTimes);
                    }

                    long oldInitTimeSum =
                        ABTestSpUtil.getLong(context, appKey, "dc_initTimeSum", 0L);
                    oldInitTimeSum += oneInitTimes;
                    ABTestSpUtil.put(context, appKey, "dc_initTimeSum", oldInitTimeSum);

                    boolean firstInit =
                        ABTestSpUtil.getBoolean(context, appKey, "firstInit", true);
                    // On the very first init the check timestamp is seeded with the current time,
                    // so the first report waits a full day instead of firing at once against a
                    // stored value of 0.
                    if (firstInit) {

                        ABTestSpUtil.put(context, appKey, "dc_lastUploadCheckTs",
                            System.currentTimeMillis());
                        ABTestSpUtil.put(context, appKey, "firstInit", false);
                    }

                    long lastUploadCheckTs =
                        ABTestSpUtil.getLong(context, appKey, "dc_lastUploadCheckTs", 0L);
                    long currentTimes = System.currentTimeMillis();
                    // 86400 × 1000 ms is 24 hours; the day must have passed and Logger2.canReport
                    // must allow reporting, otherwise the counters keep accumulating.
                    long diffTimes = currentTimes - lastUploadCheckTs;

                    //判断是否需要上传
                    if (diffTimes > 86400L * 1000L && Logger2.canReport(context)) {

                        HashMap<String, String> report = new HashMap<String, String>();

                        long initTimes =
                            ABTestSpUtil.getLong(context, appKey, "dc_initTimes", 0L);
                        long initTimeSum =
                            ABTestSpUtil.getLong(context, appKey, "dc_initTimeSum", 0L);

                        //初始化完成平均耗时
                        if (initTimes > 0) {
                            // Integer division truncates, e.g. a sum of 905 over 3 inits gives an
                            // average of 301.
                            report.put("initTimeAvg", String.valueOf(initTimeSum / initTimes));
                        }

                        //初始化完成最短耗时
                        report.put("initTimeMin", String.valueOf(ABTestSpUtil
                            .getLong(context, appKey, "dc_initTimeMin", Long.MAX_VALUE)));
                        //初始化完成最长耗时
                        report.put("initTimeMax",
                            String.valueOf(ABTestSpUtil
                                .getLong(context, appKey, "dc_initTimeMax", 0L)));

                        report.put("updateTestCall",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_updateTestCall", 0L)));
                        report.put("updateTestHttpReq",
                            String.valueOf(ABTestSpUtil
                                .getLong(context, appKey, "dc_updateTestHttpReq", 0L)));
                        report.put("updateTestHttpResp",
                            String.valueOf(ABTestSpUtil
                                .getLong(context, appKey, "dc_updateTestHttpResp", 0L)));

                        report.put("trackCall",
                            String.valueOf(ABTestSpUtil.getLong(context, appKey, "dc_trackCall", 0L)));
                        report.put("trackHttpReq",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackHttpReq", 0L)));
                        report.put("trackHttpResp",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackHttpResp", 0L)));
                        report.put("trackSize",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackSize", 0L)));
                        report.put("trackZipedSize",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackZipedSize", 0L)));
                        report.put("trackTransfer",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackTransfer", 0L)));
                        report.put("trackCallNoTest",
                            String.valueOf(
                                ABTestSpUtil.getLong(context, appKey, "dc_trackCallNoTest", 0L)));
                        //上次上传检查的时间戳
                        report.put("daily", String
                            .valueOf(ABTestSpUtil
                                .getLong(context, appKey, "dc_lastUploadCheckTs", 0L)));

                        // daily carries the previous check timestamp, the start of the period
                        // these counters cover.
                        if (report.size() > 0) {
                            QHStatAgent.onEvent(context, "qdas_dc", report);
                        }

                        // Resetting after sending starts a new period; the int zeros are stored as
                        // longs by ABTestSpUtil.put, so the getLong reads above still work, and
                        // min goes back to Long.MAX_VALUE for the next first sample.
                        ABTestSpUtil
                            .put(context, appKey, "dc_lastUploadCheckTs", System.currentTimeMillis());
                        ABTestSpUtil.put(context, appKey, "dc_initTimes", 0);
                        ABTestSpUtil.put(context, appKey, "dc_initTimeSum", 0);
                        ABTestSpUtil.put(context, appKey, "dc_initTimeMin", Long.MAX_VALUE);
                        ABTestSpUtil.put(context, appKey, "dc_initTimeMax", 0);
                        ABTestSpUtil.put(context, appKey, "dc_updateTestCall", 0);
                        ABTestSpUtil.put(context, appKey, "dc_updateTestHttpReq", 0);
                        ABTestSpUtil.put(context, appKey, "dc_updateTestHttpResp", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackCall", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackHttpReq", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackHttpResp", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackSize", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackZipedSize", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackTransfer", 0);
                        ABTestSpUtil.put(context, appKey, "dc_trackCallNoTest", 0);

                    }
                } catch (Throwable throwable) {
                    // Failures are only logged; counters already written in this run stay as
                    // written.
                    ABTestLog.error(throwable.toString());
                }
            }
        };

        ABTestReporter.executor.execute(task);

    }

    public static void recordDailyEvent(final Context context, final String appKey, final String event_key) {

        BackgroundTask task = new BackgroundTask(true) {
            @Override
            public void runTask() {

                try {

                    // Adds one to the long stored under event_key; any dc_ counter read by
                    // recordInit, such as dc_trackCall, can be fed this way.
                    long oldCount = ABTestSpUtil.getLong(context, appKey, event_key, 0L);
                    ABTestSpUtil.put(context, appKey, event_key, oldCount + 1);

                } catch (Throwable throwable) {
                    ABTestLog.error("dailyEventBuriedCount", throwable);
                }
            }
        };

        ABTestReporter.executor.execute(task);

    }

    /**
     * Copies at most 20 accepted labels into a Bundle. Keys must match keyPattern, and each type
     * has its own limit: for a String, key plus value at most 40 characters; Double and Long keys
     * at most 32; Boolean keys at most 39. Example: key city with value Paris is 4 + 5 = 9, so it
     * is kept. A null map gives null, and a Throwable mid-loop is logged while the entries added
     * so far are returned.
     */
    static Bundle toBundle(Map<String, Object> params) {

        Bundle bundle = new Bundle();
        if (params == null) {
            return null;
        }

        try {
            int count = 0;
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                // The check runs before each entry, so once 20 entries have been counted the rest
                // are dropped with a single warning.
                if (count >= 20) {
                    ABTestLog.warn("setCustomLabels 数组长度超过最大限制，最大长度为20");
                    break;
                }

                String key = entry.getKey();
                Object value = entry.getValue();

                if (!isValidKey(key)) {
                    ABTestLog.warn("setCustomLabels 包含非字母数字和下划线的字符串");
                    continue;
                }

                if (value instanceof String) {

                    String valueString = String.valueOf(value);

                    if (!isValidKey(key)) {
                        ABTestLog.warn("setCustomLabels 包含非字母数字和下划线的字符串");
                        continue;
                    }
                    if ((key.length() + valueString.length()) > 40) {
                        continue;
                    }
                    bundle.putString(key, valueString);

                } else if (value instanceof Double) {

                    if (key.length() > 32) {
                        continue;
                    }
                    bundle.putDouble(key, (Double)value);

                } else if (value instanceof Boolean) {

                    if (key.length() > 39) {
                        continue;
                    }
                    bundle.putBoolean(key, (Boolean)value);

                } else if (value instanceof Long) {

                    if (key.length() > 32) {
                        continue;
                    }
                    bundle.putLong(key, (Long)value);
                }

                // Only entries that reach here count toward the 20: invalid keys and over-length
                // String, Double, Boolean or Long entries skip the increment via continue, while a
                // value of any other type is not stored but still counts.
                count++;

            }

        } catch (Throwable t) {

            ABTestLog.error("getBundleFromMap", t);

        }

        return bundle;
    }

    private static boolean isValidKey(String key) {
        if (key == null) {
            return false;
        }

        return keyPattern.matcher(key).matches();
    }

    /**
     * Casts each element to TestInfo, so any other Parcelable type throws ClassCastException; both
     * a null and an empty array give null.
     */
    static TestInfo[] toTestInfoArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }

        final TestInfo[] testInfo = new TestInfo[parcelables.length];
        if (parcelables.length > 0) {
            for (int i = 0; i < parcelables.length; ++i) {
                testInfo[i] = (TestInfo)parcelables[i];
            }
            return testInfo;
        }
        return null;
    }

    /**
     * Copies each Bundle entry into a JSONObject; putOpt skips entries whose value is null, and a
     * null Bundle gives null.
     */
    @SuppressWarnings("ConstantConditions")
    static JSONObject toJson(Bundle highLevelLabels) throws JSONException {
        if (highLevelLabels == null) {
            return null;
        }

        JSONObject ret = new JSONObject();
        for (String key : highLevelLabels.keySet()) {
            ret.putOpt(key, highLevelLabels.get(key));
        }
        return ret;
    }

    /**
     * Same copy for a Map: putOpt skips null values, and a null map gives null.
     */
    @SuppressWarnings("ConstantConditions")
    static JSONObject mapToJson(Map<String, Object> highLevelLabels) throws JSONException {
        if (highLevelLabels == null) {
            return null;
        }

        JSONObject ret = new JSONObject();
        for (String key : highLevelLabels.keySet()) {
            ret.putOpt(key, highLevelLabels.get(key));
        }
        return ret;
    }

}
