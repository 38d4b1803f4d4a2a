package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The servers of the app shell: the update server behind the update service (update.example: a
 * check answers from the installed version code in the query against the latest version in
 * data/shell/update.json, and the package itself), the crash feedback server (feedback.example:
 * keeps each upload, answers errno 0 when the verify field matches the signed content) and the
 * statistics servers (stat.example and stat-backup.example: keeps the records of each upload and
 * answers the cloud control from data/shell/stat_control.json).
 */
public final class ShellEndpoints implements StandInServer.Endpoints {

    private static final List<JSONObject> STAT_RECORDS = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static final List<Map<String, byte[]>> CRASH_UPLOADS = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());

    /** Every statistics record received so far, each with its kind under "kind". */
    public static List<JSONObject> statRecords() {
        synchronized (STAT_RECORDS) {
            return new ArrayList<JSONObject>(STAT_RECORDS);
        }
    }

    /** The parts (name to bytes) of each crash upload received so far. */
    public static List<Map<String, byte[]>> crashUploads() {
        synchronized (CRASH_UPLOADS) {
            return new ArrayList<Map<String, byte[]>>(CRASH_UPLOADS);
        }
    }

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        try {
            return answer(request);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private StandInServer.Response answer(StandInServer.Request request) throws Exception {
        switch (request.host) {
            case "update.example":
                return update(request);
            case "feedback.example":
                return request.path.equals("/care/upload") ? feedback(request) : null;
            case "stat.example":
            case "stat-backup.example":
                return stat(request);
            default:
                return null;
        }
    }

    private StandInServer.Response update(StandInServer.Request request) throws Exception {
        JSONObject latest = new JSONObject(StandInServer.dataText("shell/update.json"));
        byte[] apk = StandInServer.data("shell/" + latest.getString("package"));
        if (request.path.equals("/update/check")) {
            int installed = Integer.parseInt(request.query.getOrDefault("verCode", "0"));
            JSONObject answer = new JSONObject();
            boolean newer = latest.getString("product").equals(request.query.get("product"))
                    && installed < latest.getInt("version_code");
            answer.put("has_new", newer);
            if (newer) {
                answer.put("app_version", latest.getString("version_name"));
                answer.put("app_size", String.valueOf(apk.length));
                answer.put("app_patch_size", "0");
                answer.put("app_desc", latest.getString("desc"));
                answer.put("force", latest.getString("force"));
                answer.put("mtime", latest.getString("mtime"));
                answer.put("url", "https://update.example/update/download/" + latest.getString("package"));
            }
            return StandInServer.Response.json(answer.toString());
        }
        if (request.path.equals("/update/download/" + latest.getString("package"))) {
            return StandInServer.Response.bytes("application/vnd.android.package-archive", apk);
        }
        return null;
    }

    private StandInServer.Response feedback(StandInServer.Request request) {
        Map<String, byte[]> parts = request.multipart();
        CRASH_UPLOADS.add(parts);
        String project = text(parts.get("project"));
        String content = text(parts.get("content"));
        boolean signed = md5(project + content + "YOUR_FEEDBACK_SALT").equals(text(parts.get("verify")));
        return StandInServer.Response.json("{\"errno\":" + (signed ? 0 : 1) + "}");
    }

    private StandInServer.Response stat(StandInServer.Request request) throws Exception {
        if (request.path.equals("/su/index.php")) {
            try {
                return StandInServer.Response.json(StandInServer.dataText("shell/stat_control.json"));
            } catch (IOException e) {
                return StandInServer.Response.notFound();
            }
        }
        if (!"POST".equals(request.method) || !request.path.equals("/upload")) {
            return null;
        }
        Map<String, String> form = request.form();
        String content = form.get("content");
        if (content == null) {
            return new StandInServer.Response(400, "text/plain", "no content".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject packet;
        try {
            packet = new JSONObject(content);
        } catch (org.json.JSONException e) {
            return new StandInServer.Response(400, "text/plain", "bad content".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject header = packet.optJSONObject("header");
        for (java.util.Iterator<String> kinds = packet.keys(); kinds.hasNext(); ) {
            String kind = kinds.next();
            JSONArray list = packet.optJSONArray(kind);
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject record = list.getJSONObject(i);
                record.put("kind", kind);
                record.put("appkey", header == null ? form.get("k") : header.optString("k"));
                STAT_RECORDS.add(record);
            }
        }
        if (packet.has("type") && header != null) {
            JSONObject record = new JSONObject(header.toString());
            record.put("kind", "header");
            record.put("type", packet.get("type"));
            STAT_RECORDS.add(record);
        }
        return StandInServer.Response.json("{\"errno\":0}");
    }

    private static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
