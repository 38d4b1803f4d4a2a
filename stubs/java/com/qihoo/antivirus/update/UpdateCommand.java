package com.qihoo.antivirus.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the update service library, which no registry serves: a check asks the update
 * server (update.example) with the app's query and the server tells from the installed version
 * whether a newer one is out; a download fetches the package into the app's files. The results
 * come back to the app as broadcasts (the ACTION_* below, the values in the extras), which the app
 * hands to its update manager. A check that finds nothing newer ends with ACTION_ERROR and
 * ERROR_NO_UPDATE. A patch can't be applied here, so a patch download ends with
 * ACTION_PATCH_ERROR and the app takes the whole package.
 */
public class UpdateCommand {

    public static final String ACTION_APP_UPDATE_NOTICE = "com.qihoo.antivirus.update.APP_UPDATE_NOTICE";
    public static final String ACTION_APP_INSTALL_NOTICE = "com.qihoo.antivirus.update.APP_INSTALL_NOTICE";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.qihoo.antivirus.update.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.qihoo.antivirus.update.DOWNLOAD_COMPLETED";
    public static final String ACTION_ERROR = "com.qihoo.antivirus.update.ERROR";
    public static final String ACTION_PATCH_ERROR = "com.qihoo.antivirus.update.PATCH_ERROR";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_ERROR = "error";
    public static final String ERROR_NO_UPDATE = "no_update";
    public static final String ERROR_NETWORK = "network";

    static String server = "https://update.example";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger session = new AtomicInteger();
    private static volatile JSONObject latest;

    public static void startUpdate(final Context context, int flag, String versionName, final Map<String, String> query) {
        final Context app = context.getApplicationContext();
        final int id = session.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(server).append("/update/check?");
                    for (Map.Entry<String, String> e : query.entrySet()) {
                        url.append(e.getKey()).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
                    }
                    JSONObject answer = new JSONObject(new String(get(url.toString()), "UTF-8"));
                    if (id != session.get()) {
                        return;
                    }
                    if (!answer.optBoolean("has_new")) {
                        send(app, ACTION_ERROR, error(ERROR_NO_UPDATE));
                        return;
                    }
                    latest = answer;
                    Bundle values = new Bundle();
                    values.putString("app_version", answer.optString("app_version"));
                    values.putString("app_size", answer.optString("app_size"));
                    values.putString("app_patch_size", answer.optString("app_patch_size"));
                    values.putString("app_desc", answer.optString("app_desc"));
                    values.putString("force", answer.optString("force"));
                    File apk = apkFile(app, answer.optString("app_version"));
                    if (apk.isFile() && apk.length() == answer.optLong("app_size", -1)) {
                        values.putString("app_path", apk.getPath());
                        send(app, ACTION_APP_INSTALL_NOTICE, values);
                    } else {
                        send(app, ACTION_APP_UPDATE_NOTICE, values);
                    }
                } catch (Exception e) {
                    if (id == session.get()) {
                        send(app, ACTION_ERROR, error(ERROR_NETWORK));
                    }
                }
            }
        });
    }

    public static void startDownLoadApk(final Context context, final boolean merge) {
        final Context app = context.getApplicationContext();
        final int id = session.get();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject info = latest;
                if (info == null || id != session.get()) {
                    return;
                }
                if (merge) {
                    send(app, ACTION_PATCH_ERROR, new Bundle());
                    return;
                }
                try {
                    String version = info.optString("app_version");
                    File apk = apkFile(app, version);
                    download(info.getString("url"), apk, app, id);
                    if (id != session.get()) {
                        return;
                    }
                    Bundle values = new Bundle();
                    values.putString("app_version", version);
                    values.putString("app_desc", info.optString("app_desc"));
                    values.putString("force", info.optString("force"));
                    values.putString("app_path", apk.getPath());
                    send(app, ACTION_DOWNLOAD_COMPLETED, values);
                } catch (Exception e) {
                    if (id == session.get()) {
                        send(app, ACTION_ERROR, error(ERROR_NETWORK));
                    }
                }
            }
        });
    }

    /** Ends the current check or download; what it would still report is dropped. */
    public static void stopUpdate(Context context, String product, int delaySecond) {
        session.incrementAndGet();
    }

    private static File apkFile(Context context, String version) {
        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();
        return new File(dir, "app_" + version + ".apk");
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("status " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void download(String url, File target, Context context, int id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("status " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (id != session.get()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        Bundle progress = new Bundle();
                        progress.putInt(EXTRA_PROGRESS, percent);
                        send(context, ACTION_DOWNLOAD_PROGRESS, progress);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Bundle error(String code) {
        Bundle b = new Bundle();
        b.putString(EXTRA_ERROR, code);
        return b;
    }

    private static void send(Context context, String action, Bundle values) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(values);
        context.sendBroadcast(intent);
    }
}
