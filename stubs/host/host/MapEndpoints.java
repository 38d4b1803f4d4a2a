package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * The map part's servers, answering from the request over stubs/host/data/map:
 * - search (lookup.example/route): keyword (sid 1000), nearby (1002), suggestion (1014), POI by id
 *   (1006) and bus line (38100) over places.json;
 * - reverse geocoding (api.map.example/rgeo) over places.json:
 *   the nearest district and street, the POIs around; a point more
 *   than COVERAGE_M from every district has no address (status 0);
 * - network location (api.map.so.com/local): a position from the Wi-Fi hotspots and cells of the
 *   posted scan over hotspots.json, with the address of that position;
 * - traffic videos (api.map.example and api.maps.example /offline/map/jam_video): the cameras of
 *   videos.json within the asked range of the position, nearest first, their thumbnails
 *   (m.map.example/video/) and the video feature switch (m.map.example/cms/map/app/nav/video.json).
 */
final class MapEndpoints implements StandInServer.Endpoints {

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        try {
            switch (request.host) {
                case "lookup.example":
                    return request.path.equals("/route") ? search(request) : null;
                case "api.map.example":
                case "api.maps.example":
                    if (request.path.equals("/rgeo")) {
                        return regeocode(request);
                    }
                    return request.path.equals("/offline/map/jam_video") ? videos(request) : null;
                case "api.map.so.com":
                    return request.path.equals("/local") ? locate(request) : null;
                case "m.map.example":
                    if (request.path.equals("/cms/map/app/nav/video.json")) {
                        return StandInServer.Response.json(StandInServer.dataText("map/video_config.json"));
                    }
                    if (request.path.startsWith("/video/") && request.path.endsWith(".png")) {
                        return StandInServer.Response.bytes("image/png", StandInServer.data("map/thumb.png"));
                    }
                    return null;
                default:
                    return null;
            }
        } catch (JSONException e) {
            return new StandInServer.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- search

    private StandInServer.Response search(StandInServer.Request request) throws IOException, JSONException {
        JSONObject places = places();
        String sid = request.param("sid");
        String keyword = nz(request.param("keyword")).trim();
        JSONObject out = new JSONObject();
        if ("1006".equals(sid)) {
            JSONArray poi = new JSONArray();
            JSONObject p = poiById(places, request.param("pguid"));
            if (p != null) {
                poi.put(poiJson(places, p, null));
            }
            return StandInServer.Response.json(out.put("totalcount", poi.length()).put("poi", poi).toString());
        }
        if ("38100".equals(sid)) {
            JSONArray lines = new JSONArray();
            JSONArray all = places.getJSONArray("buslines");
            for (int i = 0; i < all.length(); i++) {
                JSONObject line = all.getJSONObject(i);
                if (line.getString("id").equals(request.param("lineid"))) {
                    lines.put(buslineJson(places, line, true));
                }
            }
            // totalcount counts POIs (the app reads it so), and a bus line answer has none
            return StandInServer.Response.json(out.put("busline", lines).toString());
        }
        double[] center = null;
        int range = Integer.MAX_VALUE;
        if ("1002".equals(sid)) {
            center = new double[]{Double.parseDouble(b64(request.param("e_cenX"))), Double.parseDouble(b64(request.param("e_cenY")))};
            if (request.param("range") != null) {
                range = Integer.parseInt(request.param("range"));
            }
        } else if (request.param("e_mp") != null) {
            // the app sends the reference point as "lat,lng"; a latitude is never above 90
            String[] mp = b64(request.param("e_mp")).split(",");
            double a = Double.parseDouble(mp[0]), b = Double.parseDouble(mp[1]);
            center = Math.abs(a) > 90 ? new double[]{a, b} : new double[]{b, a};
        }
        // keyword search, nearby search and suggestions: matching POIs, nearest first
        List<JSONObject> found = new ArrayList<>();
        JSONArray pois = places.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            if (!matches(p, keyword, "1014".equals(sid))) {
                continue;
            }
            if (center != null && distance(center, p) > range) {
                continue;
            }
            found.add(p);
        }
        if (center != null) {
            final double[] c = center;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance(c, a), distance(c, b));
                }
            });
        }
        // POIs named exactly as asked come first and the list folds to them (fold: their count);
        // with none, fold is the whole count, so nothing folds
        List<JSONObject> exact = new ArrayList<>();
        for (JSONObject p : found) {
            if (p.optString("name").equals(keyword)) {
                exact.add(p);
            }
        }
        found.removeAll(exact);
        found.addAll(0, exact);
        int number = request.param("number") != null ? Integer.parseInt(request.param("number")) : 10;
        int batch = request.param("batch") != null ? Integer.parseInt(request.param("batch")) : 1;
        JSONArray poi = new JSONArray();
        for (int i = (batch - 1) * number; i < found.size() && i < batch * number; i++) {
            poi.put(poiJson(places, found.get(i), center));
        }
        out.put("status", "E0").put("totalcount", found.size()).put("pagesize", poi.length()).put("poi", poi)
                .put("fold", exact.isEmpty() ? found.size() : exact.size());
        if ("1000".equals(sid)) {
            JSONArray lines = new JSONArray();
            JSONArray all = places.getJSONArray("buslines");
            for (int i = 0; i < all.length(); i++) {
                JSONObject line = all.getJSONObject(i);
                String name = line.getString("name");
                if (!keyword.isEmpty() && (name.startsWith(keyword) || name.startsWith(keyword.replace("路", "") + "路"))) {
                    lines.put(buslineJson(places, line, true));
                }
            }
            if (lines.length() > 0) {
                out.put("busline", lines);
            }
        }
        return StandInServer.Response.json(out.toString());
    }

    /** A POI matches by its name, type or category; a suggestion by the start of its name too. */
    private static boolean matches(JSONObject p, String keyword, boolean suggestion) {
        if (keyword.isEmpty()) {
            return false;
        }
        String name = p.optString("name");
        return name.contains(keyword) || p.optString("type").contains(keyword) || p.optString("cat").equals(keyword)
                || (suggestion && keyword.length() > 1 && name.startsWith(keyword.substring(0, keyword.length() - 1)));
    }

    private static JSONObject poiJson(JSONObject places, JSONObject p, double[] center) throws JSONException {
        JSONObject district = nearest(places.getJSONArray("districts"), p.getDouble("lng"), p.getDouble("lat"));
        JSONObject o = new JSONObject()
                .put("pguid", p.getString("pguid")).put("name", p.getString("name"))
                .put("x", p.getDouble("lng")).put("y", p.getDouble("lat"))
                .put("address", p.optString("address")).put("tel", p.optString("tel"))
                .put("type", p.optString("type")).put("cat_new_name", p.optString("cat"))
                .put("adcode", Integer.parseInt(district.getString("adcode"))).put("citycode", district.getInt("citycode"))
                .put("province", district.getString("province")).put("city", district.getString("city"))
                .put("district", district.getString("name")).put("cityid", district.getString("cityid"));
        if (center != null) {
            o.put("distance", Math.round(distance(center, p)));
        }
        return o;
    }

    private static JSONObject buslineJson(JSONObject places, JSONObject line, boolean withStations) throws JSONException {
        JSONArray stations = line.getJSONArray("stations");
        String city = "";
        JSONArray districts = places.getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            if (districts.getJSONObject(i).getString("cityid").equals(line.getString("cityid"))) {
                city = districts.getJSONObject(i).getString("city");
            }
        }
        JSONObject o = new JSONObject().put("id", line.getString("id")).put("name", line.getString("name"))
                .put("starttime", line.getString("starttime")).put("endtime", line.getString("endtime"))
                .put("startname", stations.getJSONObject(0).getString("name"))
                .put("endname", stations.getJSONObject(stations.length() - 1).getString("name"))
                .put("totalprice", line.getString("totalprice")).put("loop", line.getString("loop"))
                .put("cityname", city);
        if (withStations) {
            JSONArray list = new JSONArray(), xs = new JSONArray(), ys = new JSONArray();
            for (int i = 0; i < stations.length(); i++) {
                JSONObject s = stations.getJSONObject(i);
                list.put(new JSONObject().put("station_no", String.valueOf(i + 1)).put("name", s.getString("name"))
                        .put("x", s.getDouble("lng")).put("y", s.getDouble("lat")).put("pguid", line.getString("id") + "-" + (i + 1)));
                xs.put(s.getDouble("lng"));
                ys.put(s.getDouble("lat"));
            }
            o.put("stations", list).put("xs", xs).put("ys", ys);
        }
        return o;
    }

    private static JSONObject poiById(JSONObject places, String pguid) throws JSONException {
        JSONArray pois = places.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            if (pois.getJSONObject(i).getString("pguid").equals(pguid)) {
                return pois.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- geocoding

    /** How far from the nearest district the data still names an address. */
    static final double COVERAGE_M = 50000;

    private StandInServer.Response regeocode(StandInServer.Request request) throws IOException, JSONException {
        double lng = Double.parseDouble(b64(request.param("e_x")));
        double lat = Double.parseDouble(b64(request.param("e_y")));
        int poiNum = request.param("poi_num") != null ? Integer.parseInt(request.param("poi_num")) : 10;
        JSONObject places = places();
        if (distance(new double[]{lng, lat}, nearest(places.getJSONArray("districts"), lng, lat)) > COVERAGE_M) {
            return StandInServer.Response.json(new JSONObject().put("status", 0).put("info", "no address here").toString());
        }
        JSONObject regeocode = address(places, lng, lat);
        // the POIs within 1 km, nearest first
        final double[] at = {lng, lat};
        List<JSONObject> near = new ArrayList<>();
        JSONArray pois = places.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            if (distance(at, pois.getJSONObject(i)) <= 1000) {
                near.add(pois.getJSONObject(i));
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(at, a), distance(at, b));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < near.size() && i < poiNum; i++) {
            JSONObject p = near.get(i);
            list.put(new JSONObject().put("id", p.getString("pguid")).put("name", p.getString("name"))
                    .put("address", p.optString("address")).put("adcode", regeocode.getJSONObject("addressComponent").getString("adcode"))
                    .put("x", p.getDouble("lng")).put("y", p.getDouble("lat")).put("distance", Math.round(distance(at, p))));
        }
        regeocode.put("pois", list);
        return StandInServer.Response.json(new JSONObject().put("status", 1).put("regeocode", regeocode).toString());
    }

    /** formatted_address and addressComponent of the nearest district and street. */
    private static JSONObject address(JSONObject places, double lng, double lat) throws JSONException {
        JSONObject district = nearest(places.getJSONArray("districts"), lng, lat);
        JSONObject street = nearest(places.getJSONArray("streets"), lng, lat);
        JSONObject poi = nearest(places.getJSONArray("pois"), lng, lat);
        int number = 1 + (int) (Math.abs(distance(new double[]{lng, lat}, street)) / 50);
        String formatted = district.getString("city") + district.getString("name") + street.getString("name") + number + "号";
        JSONObject component = new JSONObject()
                .put("nation", places.getString("nation")).put("nationcode", places.getString("nationcode"))
                .put("province", district.getString("province")).put("city", district.getString("city"))
                .put("city_name", district.getString("city")).put("district", district.getString("name"))
                .put("adcode", district.getString("adcode")).put("township", district.getString("township"))
                .put("village", "")
                .put("streetNumber", new JSONObject().put("street", street.getString("name")).put("number", number + "号"))
                .put("businessAreas", new JSONArray().put(new JSONObject().put("name", poi.getString("name"))));
        // the place itself, as a map names it: a POI within 200 m, else the street and number
        boolean atPoi = distance(new double[]{lng, lat}, poi) <= 200;
        return new JSONObject().put("formatted_address", formatted)
                .put("formatted_location", atPoi ? poi.getString("name") : street.getString("name") + number + "号")
                .put("addressComponent", component);
    }

    // ---- network location

    private StandInServer.Response locate(StandInServer.Request request) throws IOException, JSONException {
        java.util.Map<String, String> form = StandInServer.parseQuery(new String(body(request), StandardCharsets.UTF_8));
        JSONObject hotspots = new JSONObject(StandInServer.dataText("map/hotspots.json"));
        List<double[]> found = new ArrayList<>();
        double radius = 0;
        boolean byWifi = false;
        // Wi-Fi: "bssid,signal" entries; the mark (connected hotspot) counts as one more
        List<String> wifi = new ArrayList<>(split(form.get("wf")));
        wifi.addAll(split(form.get("wm")));
        JSONArray knownWifi = hotspots.getJSONArray("wifi");
        for (String entry : wifi) {
            String[] f = entry.split(",");
            for (int i = 0; i < knownWifi.length(); i++) {
                JSONObject w = knownWifi.getJSONObject(i);
                if (w.getString("bssid").equalsIgnoreCase(f[0])) {
                    double signal = f.length > 1 ? Math.abs(Double.parseDouble(f[1])) : 70;
                    found.add(new double[]{w.getDouble("lng"), w.getDouble("lat"), Math.max(1, 100 - signal)});
                }
            }
        }
        if (!found.isEmpty()) {
            byWifi = true;
            radius = 40;
        } else {
            String cells = form.containsKey("e_bt") ? b64(form.get("e_bt")) : form.get("bt");
            JSONArray knownCells = hotspots.getJSONArray("cells");
            for (String entry : split(cells)) {
                String id = entry.split(",")[0];
                for (int i = 0; i < knownCells.length(); i++) {
                    JSONObject c = knownCells.getJSONObject(i);
                    if (c.getString("id").equals(id)) {
                        found.add(new double[]{c.getDouble("lng"), c.getDouble("lat"), 1});
                        radius = Math.max(radius, c.getDouble("radius"));
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return StandInServer.Response.json(new JSONObject().put("code", 10000).put("status", 0).toString());
        }
        double lng = 0, lat = 0, weight = 0;
        for (double[] p : found) {
            lng += p[0] * p[2];
            lat += p[1] * p[2];
            weight += p[2];
        }
        lng /= weight;
        lat /= weight;
        for (double[] p : found) {
            radius = Math.max(radius, Geo.distance(new double[]{lng, lat}, p));
        }
        JSONObject result = new JSONObject().put("type", byWifi ? 1 : 0)
                .put("location", new JSONArray().put(lat).put(lng))
                .put("radius", Math.round(radius)).put("coor_type", "GCJ02");
        if ("1".equals(form.get("ad"))) {
            JSONObject component = address(places(), lng, lat).getJSONObject("addressComponent");
            result.put("country", component.getString("nation")).put("province", component.getString("province"))
                    .put("city", component.getString("city")).put("district", component.getString("district"))
                    .put("township", component.getString("township"))
                    .put("street", component.getJSONObject("streetNumber").getString("street"))
                    .put("street_number", component.getJSONObject("streetNumber").getString("number"))
                    .put("adcode", component.getString("adcode"));
        }
        return StandInServer.Response.json(new JSONObject().put("code", 10000).put("status", 1).put("result", result).toString());
    }

    // ---- traffic videos

    private StandInServer.Response videos(StandInServer.Request request) throws IOException, JSONException {
        String[] pos = b64(request.param("epos")).split(",");
        double a = Double.parseDouble(pos[0]), b = Double.parseDouble(pos[1]);
        // both "lng,lat" and "lat,lng" come here; a latitude is never above 90
        final double[] at = Math.abs(a) > 90 ? new double[]{a, b} : new double[]{b, a};
        double range = request.param("range") != null ? Double.parseDouble(request.param("range")) : 5000;
        int count = request.param("count") != null ? Integer.parseInt(request.param("count")) : 20;
        int dtype = request.param("dtype") != null ? Integer.parseInt(request.param("dtype")) : 0;
        String angle = request.param("angle");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = new JSONObject(StandInServer.dataText("map/videos.json")).getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            // dtype is a set of camera kinds, one bit each
            if (dtype > 0 && (v.getInt("dtype") & dtype) == 0) {
                continue;
            }
            if (distance(at, v) > range) {
                continue;
            }
            if (angle != null && distance(at, v) > 50) {
                // only the cameras ahead of a moving car
                double bearing = Geo.bearing(at, new double[]{v.getDouble("lng"), v.getDouble("lat")});
                double diff = Math.abs(((bearing - Double.parseDouble(angle)) % 360 + 540) % 360 - 180);
                if (diff > 90) {
                    continue;
                }
            }
            found.add(v);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Double.compare(distance(at, x), distance(at, y));
            }
        });
        JSONArray results = new JSONArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            JSONObject v = found.get(i);
            String oid = v.getString("oid");
            results.put(new JSONObject(v.toString()).put("sn", oid)
                    .put("v_url", "https://m.map.example/video/" + oid + ".mp4")
                    .put("t_url", "https://m.map.example/video/" + oid + ".png").put("w", 640).put("h", 360));
        }
        return StandInServer.Response.json(new JSONObject().put("results", results).toString());
    }

    // ---- helpers

    private static JSONObject places() throws IOException, JSONException {
        return new JSONObject(StandInServer.dataText("map/places.json"));
    }

    private static JSONObject nearest(JSONArray list, double lng, double lat) throws JSONException {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            double d = distance(new double[]{lng, lat}, o);
            if (d < bestDistance) {
                bestDistance = d;
                best = o;
            }
        }
        return best;
    }

    private static double distance(double[] at, JSONObject o) {
        return Geo.distance(at, new double[]{o.optDouble("lng"), o.optDouble("lat")});
    }

    private static String b64(String value) {
        return new String(Base64.getDecoder().decode(nz(value).trim()), StandardCharsets.UTF_8);
    }

    /** Entries joined by "+" (sent as %2b). */
    private static List<String> split(String joined) {
        List<String> out = new ArrayList<>();
        if (joined == null || joined.isEmpty()) {
            return out;
        }
        for (String part : joined.replace("%2b", "+").replace("%2B", "+").split("\\+")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static byte[] body(StandInServer.Request request) throws IOException {
        List<String> encoding = request.headers.get("Content-encoding");
        if (encoding == null || !encoding.contains("gzip")) {
            return request.body;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
