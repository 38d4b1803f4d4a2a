package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.config.ControlFlag;

import java.util.Random;

/**
 * The statistics' context: the application context, the upload addresses, and the settings the
 * cloud control sends (kept in the statistics' preferences, the "store").
 */
public final class AppContext {

    /** Where the records go; the backup address is tried first after a start (see HttpPoster). */
    public static String uploadUrl = "https://stat.example/upload";
    public static String backupUrl = "https://stat-backup.example/upload";
    /** The cloud control's address. */
    public static String baseUrl = "https://stat.example";

    /** Errors of the statistics themselves reported so far in this process (capped at 3). */
    public static int sdkErrorCount;

    private static final String STORE = "qh_report_state";
    /** Hours between two cloud-control requests. */
    private static final long CONTROL_INTERVAL_HOURS = 24;

    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /** Work that reads files, done off the caller's thread: the sampling bucket and the state. */
    public static void initInBackground(Context ctx) {
        bucket(ctx);
        ReportState.load(ctx);
    }

    /** The application context of ctx, or the stored one for a null ctx. */
    public static Context getAppContext(Context ctx) {
        if (ctx == null) {
            return context;
        }
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** The application context of ctx, kept as the statistics' context when none is yet. */
    public static Context resolveContext(Context ctx) {
        if (context == null) {
            init(ctx);
        }
        return getAppContext(ctx);
    }

    public static SharedPreferences getStore(Context ctx) {
        return getAppContext(ctx).getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Drops the cached values so the next reads see the store again. */
    public static void refresh(Context ctx) {
        ReportPrefs.clear();
    }

    /** What the cloud control allows, one bit a kind of data (ControlFlag); all until it says. */
    public static Permissions getPermissions(Context ctx) {
        return new Permissions(getStore(ctx).getLong("control_flags", -1L));
    }

    public static void setControlFlags(Context ctx, long flags) {
        getStore(ctx).edit().putLong("control_flags", flags).apply();
    }

    /**
     * The switches of the statistics' own diagnostics: bit 0 adds the last upload address to the
     * header, bit 2 reports the statistics' own errors, bit 5 checks the network after a failed
     * upload. All off until set.
     */
    public static long getSwitches() {
        return context == null ? 0L : getStore(context).getLong("switches", 0L);
    }

    public static long getErrorReportFlags() {
        return getSwitches();
    }

    public static long getReportFlags() {
        return getSwitches();
    }

    /** Whether records of this kind ("activity", ...) are sent from this device. */
    public static boolean shouldReport(Context ctx, String type) {
        return isSampled(ctx, type);
    }

    /** Whether events of this sampling plan are sent from this device; plan NONE always is. */
    public static boolean shouldSample(Context ctx, String plan) {
        return QHStatAgent.SamplingPlan.NONE.name().equals(plan) || isSampled(ctx, plan);
    }

    /** This device's fixed bucket 0..99 against the rate in percent set for the name. */
    public static boolean isSampled(Context ctx, String name) {
        return bucket(ctx) < getStore(ctx).getLong("rate_" + name, 100L);
    }

    public static void setSamplingRate(Context ctx, String name, long rate) {
        getStore(ctx).edit().putLong("rate_" + name, rate).apply();
    }

    private static synchronized int bucket(Context ctx) {
        SharedPreferences store = getStore(ctx);
        int bucket = store.getInt("sample_bucket", -1);
        if (bucket < 0) {
            bucket = new Random().nextInt(100);
            store.edit().putInt("sample_bucket", bucket).apply();
        }
        return bucket;
    }

    /** Successful uploads so far for the app key. */
    public static long getSendTimes(Context ctx, String key) {
        return getStore(ctx).getLong("send_times_" + key, 0L);
    }

    public static void setSendTimes(Context ctx, long times, String key) {
        getStore(ctx).edit().putLong("send_times_" + key, times).apply();
    }

    /** One digit a way of sending, tried in order; 1 is HTTP. */
    public static String getUploadProtocols(Context ctx) {
        return getStore(ctx).getString("upload_protocols", "1");
    }

    /** The statistics' own version. */
    public static String getVersion() {
        return QHStatAgent.sdkVersion;
    }

    /** The version reported for the app: the configured one, else the installed one. */
    public static String getVersionName() {
        if (QHConfig.getVersionName() != null) {
            return QHConfig.getVersionName();
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    /** Seconds between two app-alive reports. */
    public static long getSurvivalInterval(Context ctx) {
        return getStore(ctx).getLong("background_interval", 8 * 60 * 60L);
    }

    public static long getControlInterval() {
        return CONTROL_INTERVAL_HOURS;
    }

    public static String getConfigVersion(Context ctx) {
        return getStore(ctx).getString("config_version", "0");
    }

    public static void setConfigVersion(Context ctx, String version) {
        getStore(ctx).edit().putString("config_version", version).apply();
    }

    /** Minutes after the last pause at which the next resume starts a new session. */
    public static long getSessionTimeout(Context ctx) {
        return getStore(ctx).getLong("session_timeout", 30L);
    }

    public static void setSessionTimeout(Context ctx, long minutes) {
        putLong(ctx, "session_timeout", minutes);
    }

    public static void setBackgroundInterval(Context ctx, long seconds) {
        putLong(ctx, "background_interval", seconds);
    }

    public static void setTrigger(Context ctx, long value) {
        putLong(ctx, "trigger", value);
    }

    public static void setRetryTimes(Context ctx, long value) {
        putLong(ctx, "retry_times", value);
    }

    public static void setSendTimeout(Context ctx, long value) {
        putLong(ctx, "send_timeout", value);
    }

    public static void setPacketSize(Context ctx, long value) {
        putLong(ctx, "packet_size", value);
    }

    public static void setBufferSize(Context ctx, long value) {
        putLong(ctx, "buffer_size", value);
    }

    public static void setMaxStorage(Context ctx, long value) {
        putLong(ctx, "max_storage", value);
    }

    public static void setRetryPolicy(Context ctx, long value) {
        putLong(ctx, "retry_policy", value);
    }

    public static void setFallback(Context ctx, long value) {
        putLong(ctx, "fallback", value);
    }

    public static void setMaxEvents(Context ctx, long value) {
        putLong(ctx, "max_events", value);
    }

    public static void setEventTiming(Context ctx, String eventId, long value) {
        putLong(ctx, "timing_" + eventId, value);
    }

    private static void putLong(Context ctx, String key, long value) {
        getStore(ctx).edit().putLong(key, value).apply();
    }

    /** The kinds of data the cloud control allows, tested by ControlFlag bit. */
    public static final class Permissions {
        private final ControlFlag flags;

        Permissions(long flags) {
            this.flags = new ControlFlag(flags);
        }

        public boolean isEnabled(int bit) {
            return flags.hasFlag(bit);
        }

        public boolean hasPermission(int bit) {
            return isEnabled(bit);
        }
    }
}
