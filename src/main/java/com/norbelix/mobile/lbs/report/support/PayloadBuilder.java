/*
 * Static builders for the JSON objects the reporter sends: error records, a header wrapper with
 * type 2, event records and session records. The error, header and session builders log any
 * failure and return whatever fields were already set, while buildEventPayload lets a
 * JSONException from its required fields reach the caller. Event records also carry network
 * environment, session ID, a random sample value and a process/thread tag. When QHStatAgent has an
 * A/B test API, they also get test and plan IDs for the event key.
 */
package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.AbTestTag;
import com.norbelix.mobile.lbs.report.QHStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder {
    public static JSONObject buildErrorPayload(String stacktrace, String level, String activity, long time, String versionName) {
        JSONObject payload = new JSONObject();

        try {
            // The stack trace is URL-encoded. A null trace throws inside encode and is caught by
            // the generic handler, which leaves an empty object.
            payload.put("stacktrace", URLEncoder.encode(stacktrace, "utf-8"));
            payload.put("time", time);
            payload.put("level", level);
            payload.put("activity", activity);
            JsonUtils2.putSafely(payload, "vn", (Object) versionName);
        } catch (JSONException e) {
            Logger2.error("JSON", "JSON", e);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("JSON", "Unsupported", e);
        } catch (Throwable e) {
            Logger2.error("JSON", "", e);
        }

        return payload;
    }

    public static JSONObject buildHeaderPayload(Context context, long fs) {
        JSONObject header = HeaderBuilder.build(context, Logger2.getHeaderBase(context));
        JSONObject payload = new JSONObject();
        try {
            // fs is added to the header object before it is nested, so it ends up inside "header".
            JsonUtils2.putSafely(header, "fs", Long.valueOf(fs));
            payload.put("header", header);
            payload.put("type", 2);
        } catch (Throwable e) {
            Logger2.error("JSON", "", e);
        }
        return payload;
    }

    public static JSONObject buildEventPayload(Context context, String key, String label, Map<String, ?> segments, int acc, String abTestId, AbTestTag tag, long time) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("time", time);
        event.put("key", key);
        event.put("label", label);
        event.put("acc", acc);
        // The seg object is left out entirely for null or empty segments rather than sent as {}.
        if ((segments != null) && (segments.size() > 0)) {
            JSONObject seg = new JSONObject();
            for (String segKey : segments.keySet()) {
                seg.put(segKey, segments.get(segKey));
            }
            event.put("seg", seg);
        }
        JsonUtils2.putSafely(event, "ne", Integer.valueOf(Logger2.getNetworkEnv(context)));
        JsonUtils2.putSafely(event, "session", (Object) SessionManager.getSessionId(context));
        // $r is a uniform value from 0 to 99, drawn per event.
        JsonUtils2.putSafely(event, "$r", Integer.valueOf(new Random().nextInt(100)));
        // Example: process name "app", pid 1234 and tid 5678 give "app_1234_5678".
        JsonUtils2.putSafely(event, "pti", (Object) (Logger2.getProcessName(Process.myPid()) + "_" + Process.myPid() + "_" + Process.myTid()));
        if (!TextUtils.isEmpty(abTestId)) {
            JsonUtils2.putSafely(event, "abt", (Object) abTestId);
            // The tag object is stored as is here, while buildSessionPayload stores tag.name().
            JsonUtils2.putSafely(event, "ab", tag);
        }
        // Runs after all event fields are set. Its errors are logged and never fail the event.
        addAbTestInfo(context, event, key);
        return event;
    }

    private static void addAbTestInfo(Context context, JSONObject event, String key) {
        try {
            if (QHStatAgent.qhABTestAPI == null) {
                Logger2.warn("JSON", "qhABTestAPI is null return ");
                return;
            }
            String testInfo = QHStatAgent.qhABTestAPI.getTestByEventName(context, key);
            if (TextUtils.isEmpty(testInfo)) {
                return;
            }
            // The test info is a JSON string. testId and planId must both be non-empty for
            // anything to be added, and isTest is written as 1 only when it is true.
            JSONObject testJson = new JSONObject(testInfo);
            String testId = testJson.optString("testId");
            String planId = testJson.optString("planId");
            boolean isTest = testJson.optBoolean("isTest", false);
            if ((!TextUtils.isEmpty(testId)) && (!TextUtils.isEmpty(planId))) {
                JsonUtils2.putSafely(event, "testId", (Object) testId);
                JsonUtils2.putSafely(event, "planId", (Object) planId);
                if (isTest) {
                    JsonUtils2.putSafely(event, "isTest", Integer.valueOf(1));
                }
            }
        } catch (Throwable e) {
            Logger2.error("JSON", "", e);
        }
    }

    public static JSONObject buildSessionPayload(String activities, long start, long end, long duration, String label, String abTestId, AbTestTag tag) {
        JSONObject sessionPayload = new JSONObject();
        try {
            sessionPayload.put("start_millis", start);
            sessionPayload.put("end_millis", end);
            sessionPayload.put("duration", duration);
            sessionPayload.put("activities", activities);
            sessionPayload.put("label", label);
            if (!TextUtils.isEmpty(abTestId)) {
                JsonUtils2.putSafely(sessionPayload, "abt", (Object) abTestId);
                // tag.name() throws when abTestId is set but tag is null. The handler keeps the
                // fields already written.
                JsonUtils2.putSafely(sessionPayload, "ab", (Object) tag.name());
            }
        } catch (Throwable t) {
            Logger2.error("JSON", "", t);
        }
        return sessionPayload;
    }
}
