package com.norbelix.mobile.lbs.report.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.sdk.report.internal.FileLocker;
import android.util.Log;

import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.upload.Uploader;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * The statistics' toolbox: its log (to logcat while QHStatAgent logging is on; warnings and errors
 * always), what the device and app are, the network state, HTTP and stream helpers, the encoding
 * of stored packages (gzip of the JSON text) and the start of uploads.
 */
public final class Logger2 {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** Network class of a Wi-Fi connection, as the survival report tells it apart. */
    public static final int NETWORK_WIFI = -101;
    public static final int NETWORK_NONE = -1;

    private static final ExecutorService UPLOADS = newExecutor();
    private static final ExecutorService SHARED = Executors.newCachedThreadPool(daemon("qhstat-shared"));
    private static final AtomicBoolean uploadQueued = new AtomicBoolean();

    private Logger2() {
    }

    // ---- log

    public static void debug(String tag, String message) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message, Throwable t) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, String.valueOf(message), t);
        }
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void logError(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    /** Whether the statistics log, which also makes debug builds send each record at once. */
    public static boolean isEnabled(Context context) {
        return QHStatAgent.isLoggingEnabled();
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        pw.flush();
        return writer.toString();
    }

    public static String getStackTrace(Throwable t) {
        return getStackTraceString(t);
    }

    public static String stackTraceOf(Throwable t) {
        return getStackTraceString(t);
    }

    /** Whether a frame of the trace is the given method of the given class. */
    public static boolean isCalledFrom(StackTraceElement[] trace, String className, String method) {
        if (trace == null) {
            return false;
        }
        for (StackTraceElement frame : trace) {
            if (className.equals(frame.getClassName()) && method.equals(frame.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFlag(long flags, int bit) {
        return ((flags >> bit) & 1L) == 1L;
    }

    public static boolean isBitSet(long flags, int bit) {
        return hasFlag(flags, bit);
    }

    // ---- the app and the device

    public static String getAppKey(Context context) {
        return QHConfig.getAppkey();
    }

    public static String currentAppKey() {
        return QHConfig.getAppkey();
    }

    /** The key of the header's app: the configured app key. */
    public static String getHeaderBase(Context context) {
        return getAppKey(context);
    }

    public static String getChannel(Context context) {
        return QHStatAgent.getChannel(context);
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The device id the reports carry: the MD5 of the Android id. */
    public static String getM2(Context context) {
        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(androidId.getBytes(UTF8)));
        } catch (Throwable t) {
            return null;
        }
    }

    /** The activity's local class name, else the context's class name. */
    public static String getActivityName(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getLocalClassName();
        }
        return context == null ? "" : context.getClass().getName();
    }

    public static String getProcessName(int pid) {
        Context context = AppContext.getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            return readStream(in, "UTF-8").trim().replace("\u0000", "");
        } catch (Throwable t) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** NETWORK_WIFI, NETWORK_NONE, or the mobile class: 1 2G, 2 3G, 3 4G, 0 unknown. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }

    public static int getNetworkEnv(Context context) {
        return getNetworkType(context);
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext(context)
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    // ---- uploads

    /** Whether stored data may be sent now: a network, and neither manual nor safe mode. */
    public static boolean canUpload(Context context) {
        return isNetworkAvailable(context) && !QHConfig.isManualMode(context) && !QHConfig.isSafeModel(context);
    }

    /**
     * Sends the stored packages on the upload thread, unless manual mode keeps them for
     * QHStatAgent.upload. Without force, a call while an upload is already queued adds none: that
     * one sends everything stored by then.
     */
    public static void sendData(Context context, boolean force) {
        if (context != null && QHConfig.isManualMode(context)) {
            return;
        }
        uploadNow(context, force);
    }

    public static void triggerUpload(Context context, boolean force) {
        sendData(context, force);
    }

    public static void triggerReport(Context context, boolean force) {
        sendData(context, force);
    }

    /** Sends the stored packages, in manual mode too; never in safe mode or without a network. */
    public static void uploadNow(Context context, boolean force) {
        final Context app = AppContext.getAppContext(context);
        if (app == null || QHConfig.isSafeModel(app) || !isNetworkAvailable(app)) {
            return;
        }
        if (!uploadQueued.compareAndSet(false, true) && !force) {
            return;
        }
        UPLOADS.execute(new BackgroundTask(true) {
            @Override
            public void runTask() {
                uploadQueued.set(false);
                if (!ReportFacade.isInitialized()) {
                    ReportFacade.init(app);
                }
                if (!Uploader.hasSenders()) {
                    Uploader.init(app);
                }
                Uploader.uploadStoredPackages();
            }
        });
    }

    /** 1: each record is followed by an upload; 0: records wait for the next session or network. */
    public static long getReportPolicy(Context context) {
        return ReportState.getLong(AppContext.getStore(context), "local_report_policy", 1L);
    }

    public static int getReportPolicyMode(Context context) {
        return (int) getReportPolicy(context);
    }

    public static void clearReportPolicy(Context context) {
        ReportState.remove(AppContext.getStore(context), "local_report_policy");
    }

    /** Properties added to every header, kept in the QH_SDK_superProperties file; once keeps those set. */
    public static void saveSuperProperties(Context context, JSONObject properties, boolean once) {
        FileLocker store = FileLocker.forContext(context, "superProperties");
        try {
            store.lock();
            String path = FileUtils2.getDirPath(context) + "QH_SDK_superProperties";
            String old = FileUtils2.readFile(path);
            JSONObject merged = TextUtils.isEmpty(old) ? new JSONObject() : new JSONObject(old);
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!once || !merged.has(key)) {
                    merged.put(key, properties.get(key));
                }
            }
            FileUtils2.writeFile(path, merged.toString());
        } catch (Throwable t) {
            error("Logger2", "saveSuperProperties", t);
        } finally {
            store.unlock();
            store.close();
        }
    }

    /** The saved super properties, empty when none. */
    public static JSONObject readSuperProperties(Context context) {
        try {
            String text = FileUtils2.readFile(FileUtils2.getDirPath(context) + "QH_SDK_superProperties");
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (Throwable t) {
            return new JSONObject();
        }
    }

    // ---- HTTP and streams

    /**
     * Opens the connection and, for a body, sends it as a form (the body is form-encoded
     * already); the caller reads the answer.
     */
    public static HttpURLConnection openConnection(String url, String method, String body, String charset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        if (body != null) {
            byte[] data = body.getBytes(charset);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            connection.setFixedLengthStreamingMode(data.length);
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // The caller gets no connection to disconnect.
                connection.disconnect();
                throw e;
            }
        }
        return connection;
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    public static void closeStream(InputStream in) {
        closeQuietly(in);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /** A record as the upload form's content value. */
    public static String encodeContent(String content) {
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON text of a stored package (gzip of UTF-8 text). */
    public static String decodePackage(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return readStream(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The bytes as hex, for the log. */
    public static String dumpBytes(byte[] data) {
        return data == null ? "null" : toHex(data);
    }

    // ---- threads

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(daemon("qhstat"));
    }

    public static ExecutorService getExecutor() {
        return SHARED;
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
