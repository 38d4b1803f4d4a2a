package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The POI detail service (restapi.maps.example/api/simple, sid 1006): answers {"poi": ...} with
 * the POI whose pguid the request names, from the POIs of data/traffic-detail/pois.json, and an
 * answer without a poi for a pguid it does not know.
 */
final class DetailEndpoints implements StandInServer.Endpoints {

    static final String HOST = "restapi.maps.example";
    static final String PATH = "/api/simple";
    static final String SID_DETAIL = "1006";

    @Override
    public StandInServer.Response serve(StandInServer.Request request) throws IOException {
        if (!HOST.equals(request.host) || !PATH.equals(request.path)
                || !SID_DETAIL.equals(request.param("sid"))) {
            return null;
        }
        JsonObject answer = new JsonObject();
        JsonObject poi = find(request.param("pguid"));
        if (poi != null) {
            answer.add("poi", poi);
        }
        return StandInServer.Response.json(answer.toString());
    }

    private static JsonObject find(String pguid) throws IOException {
        if (pguid == null || pguid.isEmpty()) {
            return null;
        }
        JsonArray pois = JsonParser.parseString(StandInServer.dataText("traffic-detail/pois.json"))
                .getAsJsonObject().getAsJsonArray("pois");
        for (JsonElement element : pois) {
            JsonObject poi = element.getAsJsonObject();
            if (poi.has("pguid") && pguid.equals(poi.get("pguid").getAsString())) {
                return poi;
            }
        }
        return null;
    }
}
