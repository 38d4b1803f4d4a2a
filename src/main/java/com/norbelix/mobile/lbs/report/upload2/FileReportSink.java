package com.norbelix.mobile.lbs.report.upload2;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.config.ControlFlag;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.FileUtils2;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The records waiting for upload, one JSON line each in records.jsonl. readPersisted takes the
 * oldest into a package: a header record alone ({"header", "type"}), or up to MAX_RECORDS others
 * grouped by kind ({"event": [...], "activity": [...], ...}); the package stays in package.gz
 * until isReady confirms it was sent, and is read again until then. Kinds the cloud control
 * turned off are not stored.
 */
final class FileReportSink implements ReportSink {

    private static final int MAX_RECORDS = 100;
    private static final String HEADER = "header";

    private final Context context;
    private final File records;
    private final File sending;

    FileReportSink(Context context) {
        this.context = context;
        File dir = new File(FileUtils2.getDataDir(context), "records");
        dir.mkdirs();
        records = new File(dir, "records.jsonl");
        sending = new File(dir, "package.gz");
    }

    @Override
    public void reportTypedData(Context context, String appkey, String tpName, String tpPp, JSONObject data,
                                QHStatAgent.DataUploadLevel level) {
        try {
            JSONObject record = new JSONObject(data.toString());
            record.put("session", tpPp);
            append(tpName, record);
        } catch (Throwable t) {
            Logger2.error("FileReportSink", tpName, t);
        }
    }

    @Override
    public void reportEventData(Context context, String appkey, String kind, JSONObject data,
                                QHStatAgent.DataUploadLevel level) {
        append(kind, data);
    }

    @Override
    public void reportTimedData(Context context, String appkey, JSONObject data, long type,
                                QHStatAgent.DataUploadLevel level) {
        try {
            JSONObject record = new JSONObject();
            record.put("header", data);
            record.put("type", type);
            append(HEADER, record);
        } catch (Throwable t) {
            Logger2.error("FileReportSink", HEADER, t);
        }
    }

    /** Turns the kinds on or off as the cloud control's flags say. */
    @Override
    public void applyControlFlag(Context context, String appkey, ControlFlag flags) {
        setEnabled("terminate", flags.hasFlag(ControlFlag.TERMINATE));
        setEnabled("activity", flags.hasFlag(ControlFlag.ACTIVITY));
        setEnabled("event", flags.hasFlag(ControlFlag.EVENT));
        setEnabled("social", flags.hasFlag(ControlFlag.SOCIAL));
    }

    /** Stops storing records of the kind given as data. */
    @Override
    public void trackEvent(Context context, String appkey, String kind) {
        setEnabled(kind, false);
    }

    /** Drops the package last read, now sent; false when it could not be removed. */
    @Override
    public synchronized boolean isReady() {
        return FileUtils2.deleteFile(sending);
    }

    @Override
    public synchronized byte[] readPersisted(Context context) {
        try {
            if (sending.isFile()) {
                byte[] pending = FileUtils2.readBytes(sending);
                return pending == null ? new byte[0] : pending;
            }
            String text = FileUtils2.readFile(records.getPath());
            if (text == null || text.trim().isEmpty()) {
                return new byte[0];
            }
            String[] lines = text.split("\n");
            JSONObject pack = new JSONObject();
            int used = 0;
            for (String line : lines) {
                used++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                String kind;
                JSONObject record;
                try {
                    JSONObject entry = new JSONObject(line);
                    kind = entry.getString("k");
                    record = entry.getJSONObject("d");
                } catch (Exception e) {
                    Logger2.error("FileReportSink", "readPersisted", e);
                    continue;
                }
                if (HEADER.equals(kind)) {
                    if (pack.length() > 0) {
                        used--;
                        break;
                    }
                    pack = record;
                    break;
                }
                JSONArray list = pack.optJSONArray(kind);
                if (list == null) {
                    list = new JSONArray();
                    pack.put(kind, list);
                }
                list.put(record);
                if (used >= MAX_RECORDS) {
                    break;
                }
            }
            StringBuilder rest = new StringBuilder();
            for (int i = used; i < lines.length; i++) {
                if (!lines[i].trim().isEmpty()) {
                    rest.append(lines[i]).append('\n');
                }
            }
            byte[] packed = gzip(pack.toString());
            FileUtils2.writeBytes(sending, packed, false);
            FileUtils2.writeFile(records.getPath(), rest.toString());
            return packed;
        } catch (Throwable t) {
            Logger2.error("FileReportSink", "readPersisted", t);
            return new byte[0];
        }
    }

    /** Records are written when they come; nothing waits in memory. */
    @Override
    public void flush() {
    }

    /** Whether records wait to be sent. */
    @Override
    public synchronized boolean isEnabled(Context context) {
        return sending.isFile() || records.length() > 0;
    }

    /** Drops everything stored. */
    @Override
    public synchronized void release() {
        FileUtils2.deleteFile(sending);
        FileUtils2.deleteFile(records);
    }

    private synchronized void append(String kind, JSONObject record) {
        if (!isKindEnabled(kind)) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("k", kind);
            entry.put("d", record);
            FileUtils2.writeBytes(records, (entry.toString() + "\n").getBytes(Logger2.UTF8), true);
        } catch (Throwable t) {
            Logger2.error("FileReportSink", kind, t);
        }
    }

    private boolean isKindEnabled(String kind) {
        return !store().getBoolean("off_" + kind, false);
    }

    private void setEnabled(String kind, boolean enabled) {
        store().edit().putBoolean("off_" + kind, !enabled).apply();
    }

    private SharedPreferences store() {
        return AppContext.getStore(context);
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(out);
        zip.write(text.getBytes(Logger2.UTF8));
        zip.close();
        return out.toByteArray();
    }
}
