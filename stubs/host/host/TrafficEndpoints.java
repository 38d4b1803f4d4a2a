package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The servers of the traffic screens, over the data files of data/traffic:
 * - weather (map.so.com/weather?adcode=): the forecast of the adcode's city (a district falls back
 *   to its city, then to its province), dated from today, with realtime values, air quality, sun
 *   times and the car-wash index;
 * - plate restrictions (limits.example/download/360limits.xml?city=&date=): the restricted tail
 *   numbers of the city for the seven days from date, from the city's weekday rules, as XML;
 * - media intents (media.example/cms/map/app/tmap/media_intent.json): the media buttons'
 *   configuration;
 * - favourites (api.maps.example/app/favorite/...): a signed-in user's favourites and search
 *   history, kept per user (the Q header) from the seed in favorites.json; requests without the
 *   user's Q and T headers, or without a signature, are refused.
 */
final class TrafficEndpoints implements StandInServer.Endpoints {

    static final String WEATHER_HOST = "map.so.com";
    static final String LIMITS_HOST = "limits.example";
    static final String MEDIA_HOST = "media.example";
    static final String FAVORITE_HOST = "api.maps.example";
    static final String FAVORITE_PATH = "/app/favorite/";

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Favourites and history per user, loaded from the seed on first use. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private int nextFarId = 1000;

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        if (WEATHER_HOST.equals(request.host) && "/weather".equals(request.path)) {
            return weather(request.param("adcode"));
        }
        if (LIMITS_HOST.equals(request.host) && "/download/360limits.xml".equals(request.path)) {
            return limits(request.param("city"), request.param("date"));
        }
        if (MEDIA_HOST.equals(request.host) && request.path.startsWith("/cms/map/app/tmap/media_intent")
                && request.path.endsWith(".json")) {
            return StandInServer.Response.json(StandInServer.dataText("traffic/media_intent.json"));
        }
        if (FAVORITE_HOST.equals(request.host) && request.path.startsWith(FAVORITE_PATH)) {
            return favorite(request, request.path.substring(FAVORITE_PATH.length()));
        }
        return null;
    }

    private static StandInServer.Response weather(String adcode) throws IOException {
        JsonObject cities = JsonParser.parseString(StandInServer.dataText("traffic/weather.json"))
                .getAsJsonObject().getAsJsonObject("cities");
        JsonObject city = null;
        if (adcode != null && adcode.matches("\\d{6}")) {
            for (String code : new String[]{adcode, adcode.substring(0, 4) + "00", adcode.substring(0, 2) + "0000"}) {
                if (cities.has(code)) {
                    city = cities.getAsJsonObject(code);
                    break;
                }
            }
        }
        if (city == null) {
            return new StandInServer.Response(404, "application/json", "{\"error\":\"unknown adcode\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonObject();
        answer.add("area", city.get("area"));
        answer.add("realtime", city.get("realtime"));
        answer.add("air", city.get("air"));
        answer.add("alarm", new JsonArray());
        JsonArray weather = new JsonArray();
        JsonArray life = new JsonArray();
        JsonArray rise = new JsonArray();
        LocalDate today = LocalDate.now();
        JsonArray days = city.getAsJsonArray("days");
        for (int i = 0; i < days.size(); i++) {
            String date = today.plusDays(i).toString();
            JsonArray day = days.get(i).getAsJsonArray();
            JsonObject info = new JsonObject();
            info.add("day", day.get(0));
            info.add("night", day.get(1));
            JsonObject w = new JsonObject();
            w.addProperty("date", date);
            w.add("info", info);
            weather.add(w);
            JsonObject lifeInfo = new JsonObject();
            JsonArray xiche = new JsonArray();
            xiche.add(day.get(2).getAsString());
            lifeInfo.add("xiche", xiche);
            JsonObject l = new JsonObject();
            l.addProperty("date", date);
            l.add("info", lifeInfo);
            life.add(l);
            JsonObject r = city.getAsJsonObject("rise").deepCopy();
            r.addProperty("date", date);
            rise.add(r);
        }
        answer.add("weather", weather);
        answer.add("life", life);
        answer.add("rise", rise);
        return StandInServer.Response.json(answer.toString());
    }

    private static StandInServer.Response limits(String city, String date) throws IOException {
        LocalDate from;
        try {
            from = LocalDate.parse(date);
        } catch (DateTimeParseException | NullPointerException e) {
            return new StandInServer.Response(400, "text/plain", "bad date".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject cities = JsonParser.parseString(StandInServer.dataText("traffic/limits.json"))
                .getAsJsonObject().getAsJsonObject("cities");
        String name = city == null ? "" : city.replaceAll("市$", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        JsonObject rules = cities.has(name) ? cities.getAsJsonObject(name) : null;
        if (rules == null) {
            xml.append("<limits city=\"").append(escape(name)).append("\"/>\n");
        } else {
            xml.append("<limits city=\"").append(escape(name)).append("\" url=\"")
                    .append(escape(rules.get("url").getAsString())).append("\">\n");
            JsonArray weekday = rules.getAsJsonArray("weekday");
            for (int i = 0; i < 7; i++) {
                LocalDate day = from.plusDays(i);
                int dow = day.getDayOfWeek().getValue() % 7;
                xml.append("  <day date=\"").append(day).append("\" week=\"").append(WEEK[dow]).append("\">")
                        .append(escape(weekday.get(dow).getAsString())).append("</day>\n");
            }
            xml.append("</limits>\n");
        }
        return StandInServer.Response.bytes("text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized StandInServer.Response favorite(StandInServer.Request request, String action) throws IOException {
        String q = header(request, "Q");
        String t = header(request, "T");
        if (q == null || t == null) {
            return error("1001", "not signed in");
        }
        if (request.param("sn") == null) {
            return error("1002", "no signature");
        }
        JsonObject user = user(q);
        JsonArray favorites = user.getAsJsonArray("favorites");
        JsonArray history = user.getAsJsonArray("history");
        switch (action) {
            case "add": {
                JsonObject item = new JsonObject();
                item.addProperty("far_id", String.valueOf(nextFarId++));
                for (String key : new String[]{"pguid", "poi_name", "alias", "poi_address", "poi_phone", "poi_location"}) {
                    item.addProperty(key, value(request, key));
                }
                item.addProperty("create_time", LocalDate.now().toString());
                favorites.add(item);
                return ok(item.get("far_id").getAsString());
            }
            case "delete":
                return ok(remove(favorites, "far_id", request.param("far_id")) ? "1" : "0");
            case "editAlias":
            case "editName": {
                JsonObject item = find(favorites, "far_id", request.param("far_id"));
                if (item == null) {
                    return error("2001", "no such favourite");
                }
                String key = "editAlias".equals(action) ? "alias" : "poi_name";
                item.addProperty(key, value(request, key));
                return ok("1");
            }
            case "isFavorites":
                return ok(find(favorites, "pguid", request.param("pguid")) != null ? "1" : "0");
            case "getlist":
                return page(favorites, request.param("page_no"), request.param("page_rows"));
            case "history": {
                String handle = request.param("handle");
                if ("list".equals(handle)) {
                    return page(history, request.param("page"), request.param("pagesize"));
                }
                if ("add".equals(handle)) {
                    JsonElement info;
                    try {
                        info = JsonParser.parseString(value(request, "info"));
                    } catch (com.google.gson.JsonSyntaxException e) {
                        return error("2003", "bad info");
                    }
                    if (info.isJsonObject() && info.getAsJsonObject().has("name")) {
                        remove(history, "name", info.getAsJsonObject().get("name").getAsString());
                        history.add(info);
                    }
                    return ok("1");
                }
                if ("clear".equals(handle)) {
                    user.add("history", new JsonArray());
                    return ok("1");
                }
                return error("2002", "unknown handle");
            }
            default:
                return error("404", "unknown action");
        }
    }

    private JsonObject user(String q) throws IOException {
        JsonObject user = users.get(q);
        if (user == null) {
            JsonObject seed = JsonParser.parseString(StandInServer.dataText("traffic/favorites.json"))
                    .getAsJsonObject().getAsJsonObject("users");
            if (seed.has(q)) {
                user = seed.getAsJsonObject(q);
            } else {
                user = new JsonObject();
                user.add("favorites", new JsonArray());
                user.add("history", new JsonArray());
            }
            users.put(q, user);
        }
        return user;
    }

    /** One page of a list, newest first: {"errno":"0","total":n,"data":[...]}. */
    private static StandInServer.Response page(JsonArray list, String pageNo, String rows) {
        int page = Math.max(1, toInt(pageNo, 1));
        int size = Math.max(1, toInt(rows, 20));
        JsonArray data = new JsonArray();
        for (int i = list.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            data.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", "0");
        answer.addProperty("errmsg", "");
        answer.addProperty("total", String.valueOf(list.size()));
        answer.add("data", data);
        return StandInServer.Response.json(answer.toString());
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean remove(JsonArray list, String key, String value) {
        JsonObject o = find(list, key, value);
        return o != null && list.remove(o);
    }

    private static String value(StandInServer.Request request, String key) {
        String v = request.param(key);
        return v == null ? "" : v;
    }

    private static String header(StandInServer.Request request, String name) {
        for (Map.Entry<String, List<String>> e : request.headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static StandInServer.Response ok(String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", "0");
        answer.addProperty("errmsg", "");
        answer.addProperty("data", data);
        return StandInServer.Response.json(answer.toString());
    }

    private static StandInServer.Response error(String errno, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", errno);
        answer.addProperty("errmsg", message);
        answer.addProperty("data", "");
        return StandInServer.Response.json(answer.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
