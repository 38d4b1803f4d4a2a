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
 *   over data/voice/speech.json (a music, news or story request gives an audio item named in the
 *   query, else the next one; weather and plate restrictions give an audio item read out from the
 *   data/traffic weather and restriction of the city the device is in);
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
        String sign = request.header("Auth-Sign");
        String device = request.header("Device-Id");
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
        Map<String, byte[]> parts = request.multipart();
        byte[] metadataBytes = parts.get("metadata");
        if (metadataBytes == null) {
            return new StandInServer.Response(400, "text/plain", "no metadata".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject metadata = new JSONObject(new String(metadataBytes, StandardCharsets.UTF_8));
        JSONObject speech = data("speech.json");
        String dialogId = metadata.optString("dialogId");
        String device = request.header("Device-Id");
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
                             List<JSONObject> answer) throws IOException, JSONException {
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
        speak(dialogId, "chat", String.format(speech.getString("unknown"), query), answer);
    }

    private void answerSkill(JSONObject speech, JSONObject skill, String device, String dialogId, String query,
                             JSONObject config, List<JSONObject> answer) throws IOException, JSONException {
        String botName = skill.getString("botName");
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
        }
        // The weather and the plate restriction of the city asked about (where the device is),
        // over the traffic screens' data, read out as an audio item.
        String city = city(config, speech.getString("defaultCity"));
        String name = city.replaceAll("市$", "");
        String text = null;
        if ("weather".equals(botName)) {
            JSONObject cities = new JSONObject(StandInServer.dataText("traffic/weather.json")).getJSONObject("cities");
            for (java.util.Iterator<String> it = cities.keys(); it.hasNext(); ) {
                JSONObject c = cities.getJSONObject(it.next());
                JSONArray area = c.getJSONArray("area");
                if (area.getJSONArray(area.length() - 1).getString(0).equals(name)) {
                    JSONArray today = c.getJSONArray("days").getJSONArray(0);
                    text = String.format(skill.getString("reply"), city, today.getJSONObject(0).getString("weather_name"),
                            today.getJSONObject(1).getInt("temperature"), today.getJSONObject(0).getInt("temperature"));
                }
            }
        } else {
            JSONObject rules = new JSONObject(StandInServer.dataText("traffic/limits.json")).getJSONObject("cities").optJSONObject(name);
            String tails = rules == null ? "不限" : rules.getJSONArray("weekday").getString(LocalDate.now().getDayOfWeek().getValue() % 7);
            text = tails.equals("不限") ? String.format(skill.getString("none"), city)
                    : String.format(skill.getString("reply"), city, tails.replace(",", "和"));
        }
        if (text == null) {
            speak(dialogId, botName, String.format(speech.getString("unknown"), query), answer);
            return;
        }
        playing.remove(device);
        // read out at the prompts' rate, 250 ms a character
        play(speech, botName, dialogId, new JSONObject().put("itemId", botName + "-" + name).put("title", text)
                .put("artist", skill.getString("artist")).put("album", city).put("duration", 250L * text.length()), text, answer);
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
        JSONObject item = skill.getJSONArray("items").getJSONObject(index);
        playing.put(device, new String[]{skill.getString("botName"), String.valueOf(index)});
        play(speech, skill.getString("botName"), dialogId, item,
                String.format(skill.getString("reply"), item.getString("artist"), item.getString("title")), answer);
    }

    /** The chat text and an AudioPlayer.Play directive with the item, as the media player reads it. */
    private static void play(JSONObject speech, String botName, String dialogId, JSONObject item, String text,
                             List<JSONObject> answer) throws JSONException {
        String base = speech.getString("mediaBase") + botName + "/" + item.getString("itemId");
        JSONObject audioItem = new JSONObject()
                .put("itemId", item.getString("itemId"))
                .put("title", item.getString("title"))
                .put("artist", item.getString("artist"))
                .put("album", item.getString("album"))
                .put("duration", item.getLong("duration"))
                .put("cover", base + ".png")
                .put("stream", new JSONObject().put("url", base + ".mp3"));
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

    private static void speak(String dialogId, String botName, String text, List<JSONObject> answer) throws JSONException {
        answer.add(chat(dialogId, 1, text));
        answer.add(directive(dialogId, "Chat", "Speak", new JSONObject().put("botName", botName).put("text", text)));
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

    private static byte[] unzipped(StandInServer.Request request) throws IOException {
        if (!"gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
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
