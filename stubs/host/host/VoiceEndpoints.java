package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * The voice part's servers:
 * - the speech server (login.voice.example, api.voice.example): login, ping, the directive stream
 *   and events; an event's query is answered with chat text and a directive built from its words
 *   over data/voice/speech.json (a music request gives a music directive with an audio item);
 * - SRAuto (location-api.example/srauto): locates reported activities and places from the Wi-Fi
 *   hotspots they carry over data/voice/srauto.json, and confirms their action;
 * - often-visited places (api.geo.example/oftenloc): the device's favorite places and profile over
 *   data/voice/oftenloc.json.
 */
final class VoiceEndpoints implements StandInServer.Endpoints {
    private static final String NDJSON = "application/x-ndjson; charset=utf-8";

    /** Per device: the skill and item played last, for next, previous and the end of an item. */
    private final Map<String, String[]> playing = new HashMap<>();

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        try {
            switch (request.host) {
                case "login.voice.example":
                    return request.path.equals("/v1/login") ? login(request) : null;
                case "api.voice.example":
                    return speech(request);
                case "location-api.example":
                    return request.path.equals("/srauto") ? srauto(request) : null;
                case "api.geo.example":
                    return request.path.equals("/oftenloc") ? oftenloc(request) : null;
                default:
                    return null;
            }
        } catch (JSONException e) {
            return new StandInServer.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- speech server ----

    /** A token for a known app; the errno tells the rest. */
    private StandInServer.Response login(StandInServer.Request request) throws IOException, JSONException {
        JSONObject apps = data("speech.json").getJSONObject("apps");
        String sn = request.param("sn");
        String appKey = request.param("appKey");
        String secret = request.param("iotSecret");
        JSONObject answer = new JSONObject();
        if (sn == null || sn.isEmpty() || appKey == null || !apps.has(appKey)) {
            answer.put("errno", 1001).put("msg", "unknown device or app");
        } else if (!apps.getString(appKey).equals(secret)) {
            answer.put("errno", 1002).put("msg", "wrong secret");
        } else {
            answer.put("errno", 0).put("msg", "ok").put("token", md5(appKey + "&" + sn + "&" + secret));
        }
        return StandInServer.Response.json(answer.toString());
    }

    private StandInServer.Response speech(StandInServer.Request request) throws IOException, JSONException {
        if (!request.path.startsWith("/v1/")) {
            return null;
        }
        String step = request.path.substring(4);
        if (!signed(request)) {
            return new StandInServer.Response(401, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
        }
        switch (step) {
            case "ping":
                return StandInServer.Response.json("{}");
            case "directives":
                // Nothing is pushed by the stand-in: the stream opens and ends.
                return new StandInServer.Response(200, NDJSON, new byte[0]);
            case "events":
                return "POST".equals(request.method) ? event(request) : null;
            default:
                return null;
        }
    }

    /** Auth-Sign = appId=KEY;ts=SECONDS;s=md5(KEY&DEVICE&SECONDS&SECRET), Device-Id = DEVICE. */
    private boolean signed(StandInServer.Request request) throws IOException, JSONException {
        String sign = header(request, "Auth-Sign");
        String device = header(request, "Device-Id");
        if (sign == null || device == null) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : sign.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JSONObject apps = data("speech.json").getJSONObject("apps");
        String appKey = fields.get("appId");
        if (appKey == null || !apps.has(appKey)) {
            return false;
        }
        String expected = md5(appKey + "&" + device + "&" + fields.get("ts") + "&" + apps.getString(appKey));
        return expected.equals(fields.get("s"));
    }

    private StandInServer.Response event(StandInServer.Request request) throws IOException, JSONException {
        Map<String, byte[]> parts = multipart(request);
        byte[] metadataBytes = parts.get("metadata");
        if (metadataBytes == null) {
            return new StandInServer.Response(400, "text/plain", "no metadata".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject metadata = new JSONObject(new String(metadataBytes, StandardCharsets.UTF_8));
        JSONObject speech = data("speech.json");
        String dialogId = metadata.optString("dialogId");
        String device = header(request, "Device-Id");
        List<JSONObject> answer = new ArrayList<>();
        String type = metadata.optString("type");
        if ("text".equals(type)) {
            String query = metadata.optString("query");
            answer.add(chat(dialogId, 0, query));
            answerQuery(speech, device, dialogId, query, metadata.optJSONObject("config"), answer);
        } else if ("event".equals(type) && "AudioPlayer".equals(metadata.optString("namespace"))) {
            String name = metadata.optString("name");
            answerPlayer(speech, device, dialogId, "Previous".equals(name) ? -1 : 1, answer);
        } else {
            // Speech and other events: the stand-in does not transcribe audio.
            answer.add(chat(dialogId, 1, speech.getString("unheard")));
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject line : answer) {
            body.append(line).append('\n');
        }
        return new StandInServer.Response(200, NDJSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The first skill whose keyword is in the query answers it. */
    private void answerQuery(JSONObject speech, String device, String dialogId, String query, JSONObject config,
                             List<JSONObject> answer) throws JSONException {
        JSONArray skills = speech.getJSONArray("skills");
        for (int i = 0; i < skills.length(); i++) {
            JSONObject skill = skills.getJSONObject(i);
            JSONArray keywords = skill.getJSONArray("keywords");
            for (int k = 0; k < keywords.length(); k++) {
                if (query.contains(keywords.getString(k))) {
                    answerSkill(speech, skill, device, dialogId, query, config, answer);
                    return;
                }
            }
        }
        String text = String.format(speech.getString("unknown"), query);
        answer.add(chat(dialogId, 1, text));
        answer.add(directive(dialogId, "Chat", "Speak", new JSONObject().put("botName", "chat").put("text", text)));
    }

    private void answerSkill(JSONObject speech, JSONObject skill, String device, String dialogId, String query,
                             JSONObject config, List<JSONObject> answer) throws JSONException {
        String botName = skill.getString("botName");
        JSONObject payload = new JSONObject().put("botName", botName);
        String text;
        if (skill.has("items")) {
            JSONArray items = skill.getJSONArray("items");
            int index = -1;
            // An item named in the query (its title or its artist), else the next one.
            for (int i = 0; i < items.length() && index < 0; i++) {
                JSONObject item = items.getJSONObject(i);
                if (query.contains(item.getString("title")) || query.contains(item.getString("artist"))) {
                    index = i;
                }
            }
            if (index < 0) {
                String[] last = playing.get(device);
                index = last != null && last[0].equals(botName) ? (Integer.parseInt(last[1]) + 1) % items.length() : 0;
            }
            answerItem(speech, skill, device, dialogId, index, answer);
            return;
        } else if ("weather".equals(botName)) {
            String city = city(config, speech.getString("defaultCity"));
            JSONObject weather = speech.getJSONObject("weather").optJSONObject(city);
            if (weather == null) {
                text = String.format(speech.getString("unknown"), query);
            } else {
                text = String.format(skill.getString("reply"), city, weather.getString("sky"), weather.getInt("low"),
                        weather.getInt("high"));
                payload.put("type", skill.getString("template")).put("city", city);
            }
        } else {
            String tails = speech.getJSONObject("restriction").optString(LocalDate.now().getDayOfWeek().name(), "");
            text = tails.isEmpty() ? "今天不限行" : String.format(skill.getString("reply"), tails);
        }
        payload.put("text", text);
        answer.add(chat(dialogId, 1, text));
        answer.add(directive(dialogId, "Chat", "Speak", payload));
    }

    /** Next (+1), previous (-1) or the end of an item (+1) of what the device played last. */
    private void answerPlayer(JSONObject speech, String device, String dialogId, int step, List<JSONObject> answer)
            throws JSONException {
        String[] last = playing.get(device);
        JSONArray skills = speech.getJSONArray("skills");
        for (int i = 0; last != null && i < skills.length(); i++) {
            JSONObject skill = skills.getJSONObject(i);
            if (skill.getString("botName").equals(last[0])) {
                int count = skill.getJSONArray("items").length();
                answerItem(speech, skill, device, dialogId, ((Integer.parseInt(last[1]) + step) % count + count) % count, answer);
                return;
            }
        }
        answer.add(chat(dialogId, 1, speech.getString("nothingPlaying")));
    }

    private void answerItem(JSONObject speech, JSONObject skill, String device, String dialogId, int index,
                            List<JSONObject> answer) throws JSONException {
        String botName = skill.getString("botName");
        JSONObject item = skill.getJSONArray("items").getJSONObject(index);
        String text = String.format(skill.getString("reply"), item.getString("artist"), item.getString("title"));
        String base = speech.getString("mediaBase") + botName + "/" + item.getString("itemId");
        JSONObject audioItem = new JSONObject()
                .put("itemId", item.getString("itemId"))
                .put("title", item.getString("title"))
                .put("artist", item.getString("artist"))
                .put("album", item.getString("album"))
                .put("duration", item.getLong("duration"))
                .put("cover", base + ".png")
                .put("stream", new JSONObject().put("url", base + ".mp3"));
        playing.put(device, new String[]{botName, String.valueOf(index)});
        answer.add(chat(dialogId, 1, text));
        answer.add(directive(dialogId, "AudioPlayer", "Play",
                new JSONObject().put("botName", botName).put("text", text).put("audioItem", audioItem)));
    }

    private static String city(JSONObject config, String fallback) {
        JSONObject current = config == null || config.optJSONObject("addr") == null ? null
                : config.optJSONObject("addr").optJSONObject("current_addr");
        String area = current == null ? "" : current.optString("area");
        return area.isEmpty() ? fallback : area;
    }

    private static JSONObject chat(String dialogId, int itemType, String text) throws JSONException {
        return new JSONObject().put("type", "chat").put("dialogId", dialogId).put("itemType", itemType).put("text", text);
    }

    private static JSONObject directive(String dialogId, String namespace, String name, JSONObject payload)
            throws JSONException {
        JSONObject header = new JSONObject().put("namespace", namespace).put("name", name)
                .put("dialogId", dialogId).put("messageId", UUID.randomUUID().toString());
        return new JSONObject().put("type", "directive")
                .put("directive", new JSONObject().put("header", header).put("payload", payload));
    }

    // ---- SRAuto ----

    /**
     * {"rbdi", "list": [records]} (gzip when the client packs it) gives {"code": 1, "action": the
     * newest record's action, "loc": where a known hotspot of its Wi-Fi scan is}; no records give
     * code 0.
     */
    private StandInServer.Response srauto(StandInServer.Request request) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(unzipped(request), StandardCharsets.UTF_8));
        JSONArray list = body.optJSONArray("list");
        if (list == null || list.length() == 0 || decodeDeviceParam(body.optString("rbdi")) == null) {
            return StandInServer.Response.json("{\"code\":0}");
        }
        JSONObject record = list.getJSONObject(list.length() - 1);
        JSONObject answer = new JSONObject().put("code", 1).put("action", record.optInt("action"))
                .put("type", record.optInt("type"));
        JSONObject hotspots = data("srauto.json").getJSONObject("hotspots");
        String wifi = record.optString("wifi").toLowerCase();
        for (java.util.Iterator<String> it = hotspots.keys(); it.hasNext(); ) {
            String bssid = it.next();
            if (!wifi.isEmpty() && (wifi.contains(bssid.toLowerCase()) || wifi.contains(bssid.replace(":", "").toLowerCase()))) {
                JSONObject loc = new JSONObject(hotspots.getJSONObject(bssid).toString());
                // located by Wi-Fi
                loc.put("type", 2);
                answer.put("loc", loc);
                break;
            }
        }
        return StandInServer.Response.json(answer.toString());
    }

    /** Undoes the client's encoding of rbdi: swap back the first five characters, reverse, Base64. */
    static String decodeDeviceParam(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder s = new StringBuilder(value);
        for (int i = 0; i < 5 && i + 5 < s.length(); i++) {
            char a = s.charAt(i);
            s.setCharAt(i, s.charAt(i + 5));
            s.setCharAt(i + 5, a);
        }
        try {
            return new String(Base64.getDecoder().decode(s.reverse().toString()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- often-visited places ----

    /** The places and profile of the device named by key, m2 or oaid; none for an unknown device. */
    private StandInServer.Response oftenloc(StandInServer.Request request) throws IOException, JSONException {
        JSONObject devices = data("oftenloc.json").getJSONObject("devices");
        JSONObject device = null;
        for (String id : new String[]{request.param("key"), request.param("m2"), request.param("oaid")}) {
            if (device == null && id != null && !id.isEmpty()) {
                device = devices.optJSONObject(id);
            }
        }
        JSONObject answer = new JSONObject().put("error", 0);
        answer.put("list", device == null ? new JSONArray() : device.getJSONArray("list"));
        if (device != null && "1".equals(request.param("profile")) && device.has("profile")) {
            answer.put("profile", device.getJSONObject("profile"));
        }
        return StandInServer.Response.json(answer.toString());
    }

    // ---- helpers ----

    private static JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(StandInServer.dataText("voice/" + name));
    }

    private static String header(StandInServer.Request request, String name) {
        for (Map.Entry<String, List<String>> entry : request.headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    private static byte[] unzipped(StandInServer.Request request) throws IOException {
        if (!"gzip".equalsIgnoreCase(header(request, "Content-Encoding"))) {
            return request.body;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = header(request, "Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    int contentStart = headersEnd + 4;
                    int contentEnd = next - 2;
                    byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    parts.put(name, content);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
