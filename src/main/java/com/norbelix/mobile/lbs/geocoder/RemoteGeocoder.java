/*
 * Implements Geocoder.Provider against a JSON web service: regeocode turns a coordinate into an
 * address with nearby POIs, and geocode turns an address string into candidate coordinates. Each
 * builds a request URL from the static scheme and host, using REST paths or sid parameters
 * according to useRestPaths. It fetches the body through requestText, retrying once on an empty
 * result, and maps the JSON fields onto QHAddress objects. Both always return null and report
 * through result.code or error[0]: 0 success, 1 no usable data, 3 unparseable JSON, a service code
 * above 10000, 20000 plus a status other than 1, or the last HTTP status when no body came back; 2
 * stays when no later step set a code.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class RemoteGeocoder implements Geocoder.Provider {

    /**
     * Static, so all instances share them; buildBaseUrl reads them on every call.
     */
    static String scheme = "https";
    static String host = "api.map.example";
    /**
     * Passed to HttpHelper.openConnection2 and used as both the connect timeout and the read
     * timeout.
     */
    private static int timeoutMs = 10000;
    /**
     * Reused across calls. buildBaseUrl resets its query and sets scheme and authority each time,
     * and nothing sets a path.
     */
    private Uri.Builder uriBuilder = new Uri.Builder();
    /**
     * Selects the /rgeo and /geo path forms and also makes requestText sign the URL; false uses
     * the sid query form, unsigned.
     */
    private static boolean useRestPaths = true;
    /**
     * When set, requestText logs each request URL and response body.
     */
    static boolean debug;

    private String buildBaseUrl() {
        uriBuilder.clearQuery();
        uriBuilder.scheme(scheme);
        uriBuilder.authority(host);
        return uriBuilder.build().toString();
    }

    /**
     * Returns null when pois is missing or empty; otherwise returns one PoiInfo per element.
     * Absent fields get opt defaults: "" for strings, 0 for adcode, and NaN for coordinates and
     * distance. An element that is not an object throws inside the loop, and the catch then
     * returns null for the whole list.
     */
    private static List<PoiInfo> parsePois(JSONObject result) {
        try {
            JSONArray pois = result.optJSONArray("pois");
            if (pois == null || pois.length() <= 0) {
                return null;
            }

            List<PoiInfo> list = new ArrayList<PoiInfo>();

            for (int i = 0; i < pois.length(); i++) {
                JSONObject pio = pois.optJSONObject(i);

                String poiId = pio.optString("id");
                String poiName = pio.optString("name");
                String poiAddr = pio.optString("address");
                int poiAdcode = pio.optInt("adcode");
                double x = pio.optDouble("x");
                double y = pio.optDouble("y");
                double dis = pio.optDouble("distance");

                PoiInfo info = new PoiInfo();
                info.pid = poiId;
                info.name = poiName;
                info.address = poiAddr;
                info.adminCode = poiAdcode;
                info.x = x;
                info.y = y;
                info.distance = dis;

                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String regeocode(RegeocodeQuery query, Geocoder.Config config, RegeocodeResult result) {
        try {
            String requestUrl;

            result.code = 2;

            // US symbols keep '.' as the decimal separator whatever the device locale; e.g. 116.4
            // formats as "116.400000" before Base64 encoding.
            DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

            if (useRestPaths) {
                StringBuilder writer = new StringBuilder(buildBaseUrl());
                writer.append("/rgeo?");
                writer.append("e_x=");

                // NO_WRAP keeps the encoded value on one line, so no newline ends up in the URL.
                writer.append(Base64.encodeToString(df.format(query.longitude).getBytes(), Base64.NO_WRAP));
                writer.append("&e_y=");
                writer.append(Base64.encodeToString(df.format(query.latitude).getBytes(), Base64.NO_WRAP));

                writer.append("&show_addr=true");
                writer.append("&formatted=true");
                writer.append("&addr_desc=true");
                writer.append("&poi_num=");
                writer.append(query.poiNumber);

                // cs is sent only when a coordinate type is given; the sid form sends neither cs
                // nor bglobal.
                if (query.coordType != null) {
                    writer.append("&cs=");
                    writer.append(query.coordType);
                }

                writer.append("&bglobal=").append(query.global ? "true" : "false");
                writer.append("&language=").append(query.language);

                requestUrl = writer.toString();
            } else {
                StringBuilder writer = new StringBuilder(buildBaseUrl());
                writer.append("?sid=7001");
                writer.append("&e_x=");
                writer.append(Base64.encodeToString(df.format(query.longitude).getBytes(), Base64.NO_WRAP));
                writer.append("&e_y=");
                writer.append(Base64.encodeToString(df.format(query.latitude).getBytes(), Base64.NO_WRAP));
                writer.append("&show_addr=true");
                writer.append("&formatted=true");
                writer.append("&addr_desc=true");
                writer.append("&src=map_app");
                writer.append("&number=");
                writer.append(query.poiNumber);
                writer.append("&language=").append(query.language);

                requestUrl = writer.toString();
            }

            // errorCode[0] stays 0 unless a connection recorded an HTTP status, so a request that
            // never connected leaves result.code at 2.
            int errorCode[] = new int[1];
            String response = requestText(requestUrl, useRestPaths, errorCode);
            // TextUtils.isEmpty covers both null (no connection, or failed redirects) and an empty
            // body. A non-empty 4xx or 5xx body goes on to the JSON checks.
            if (TextUtils.isEmpty(response)) {
                // retry once
                response = requestText(requestUrl, useRestPaths, errorCode);
                if (TextUtils.isEmpty(response)) {
                    if (errorCode[0] != 0) {
                        result.code = errorCode[0];
                    }
                    return null;
                }
            }

            JSONObject resultJson = null;
            try {
                JSONTokener tokner = new JSONTokener(response);
                // A top-level array or scalar fails the cast and is reported like a parse error,
                // with code 3.
                resultJson = (JSONObject) tokner.nextValue();
            } catch (Exception e) {
                result.code = 3;
                return null;
            }

            // optInt yields 0 for a missing code, which passes; only values above 10000 are
            // treated as service errors.
            int code = resultJson.optInt("code");
            if (code > 10000) {
                result.code = code;
                return null;
            }

            int status = resultJson.optInt("status");
            // A missing status reads as 0 and becomes 20000; e.g. status 3 becomes 20003, which
            // keeps these apart from HTTP and service codes.
            if (status != 1) {
                status += 20000;
                result.code = status;
                return null;
            }

            JSONObject regeocode = resultJson.optJSONObject("regeocode");
            if (regeocode == null) {
                result.code = 1;
                return null;
            }
            QHAddress addr = new QHAddress(config.locale);
            addr.setLongitude(query.longitude);
            addr.setLatitude(query.latitude);

            String formatedAddress = regeocode.optString("formatted_address");
            addr.setFormatedAddress(formatedAddress);
            addr.setFeatureName(formatedAddress);

            String locationStr = regeocode.optString("formatted_location");
            addr.setFormatedLocation(locationStr);

            JSONObject addrComponents = regeocode.optJSONObject("addressComponent");
            if (addrComponents != null) {
                String countryName = addrComponents.optString("nation");
                String countryCode = addrComponents.optString("nationcode");

                String province = addrComponents.optString("province");
                String city = addrComponents.optString("city");
                String area = addrComponents.optString("district");

                String adcode = addrComponents.optString("adcode");
                String cityName = addrComponents.optString("city_name");

                String town = addrComponents.optString("township");
                String village = addrComponents.optString("village");

                String thoroughfare = "";
                String subThoroughfare = "";

                JSONObject streetNumber = addrComponents.optJSONObject("streetNumber");
                if (streetNumber != null) {
                    thoroughfare = streetNumber.optString("street");
                    subThoroughfare = streetNumber.optString("number");

                    addr.setThoroughfare(thoroughfare);
                    addr.setSubThoroughfare(subThoroughfare);

                    addr.setStreet(thoroughfare);
                    addr.setNumber(subThoroughfare);
                }

                JSONArray businessAreas = addrComponents.optJSONArray("businessAreas");

                addr.setCountryName(countryName);
                addr.setCountryCode(countryCode);
                addr.setProvince(province);
                addr.setCity(city);
                addr.setDistrict(area);
                addr.setAdcode(adcode);
                addr.setCityName(cityName);
                addr.setTownship(town);
                addr.setVillage(village);

                // Here locality is city_name and sub-locality is the district; geocode maps
                // township and village to these instead.
                addr.setAdminArea(province);
                addr.setSubAdminArea(city);
                addr.setLocality(cityName);
                addr.setSubLocality(area);

                if (businessAreas != null && businessAreas.length() > 0) {
                    String ho = businessAreas.getJSONObject(0).optString("name");
                    addr.setBusinessAreas(ho);
                }

                addr.setAddressLine(0, formatedAddress);
                addr.setAddressLine(1, town + village);
                addr.setAddressLine(2, thoroughfare + subThoroughfare);

                // The address is stored and code 0 is set before the emptiness test. A response
                // with no administrative names therefore still carries its address and POIs but
                // reports code 1.
                result.setAddressDetail(addr);
                result.code = 0;

                result.setPois(parsePois(regeocode));
                // optString returns "" for missing keys, so the length tests decide here. Street
                // and number are not part of this test.
                if ((countryName == null || countryName.length() == 0) && (city == null || city.length() == 0)
                        && (cityName == null || cityName.length() == 0) && (province == null || province.length() == 0)
                        && (area == null || area.length() == 0) && (town == null || town.length() == 0)
                        && (village == null || village.length() == 0)) {
                    result.code = 1;
                }
            } else {
                // With addressComponent missing, no address is stored and the code is 1.
                result.code = 1;
            }

            // Logs the request URL and raw response only when no address detail is present.
            if (result.getAddressDetail() == null) {
                Log.w("Geocoder", requestUrl + "=>" + response);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public final String geocode(String addr, Geocoder.Config config, int[] error, List<QHAddress> addresses) {
        try {
            String requestUrl;

            error[0] = 2;

            if (useRestPaths) {
                // URLEncoder.encode without a charset uses the platform default encoding, and
                // spaces become '+'.
                requestUrl = new StringBuilder(buildBaseUrl()).append("/geo?").append("address=")
                        .append(URLEncoder.encode(addr)).append("&formatted=true").toString();
            } else {
                requestUrl = new StringBuilder(buildBaseUrl()).append("?sid=7000").append("&address=")
                        .append(URLEncoder.encode(addr)).append("&src=map_app").append("&formatted=true").toString();
            }

            int errorCode[] = new int[1];
            String response = requestText(requestUrl, useRestPaths, errorCode);

            if (TextUtils.isEmpty(response)) {
                // retry once
                response = requestText(requestUrl, useRestPaths, errorCode);
                if (TextUtils.isEmpty(response)) {
                    if (errorCode[0] != 0) {
                        error[0] = errorCode[0];
                    }
                    return null;
                }
            }

            JSONObject resultJson = null;
            try {
                JSONTokener tokner = new JSONTokener(response);
                resultJson = (JSONObject) tokner.nextValue();
            } catch (Exception e) {
                error[0] = 3;
                return null;
            }

            int code = resultJson.optInt("code");
            if (code > 10000) {
                error[0] = code;
                return null;
            }

            int status = resultJson.optInt("status");
            if (status != 1) {
                status += 20000;
                error[0] = status;
                return null;
            }

            // An empty array passes this test, and the loop then adds nothing.
            JSONArray geocodes = resultJson.optJSONArray("geocodes");
            if (geocodes == null) {
                error[0] = 1;
                return null;
            }

            int size = geocodes.length();
            for (int i = 0; i < size; i++) {
                JSONObject geo = geocodes.getJSONObject(i);

                String formatedAddress = geo.optString("formatted_address");
                // "location" holds "lng,lat", e.g. "116.4,39.9" gives lng 116.4 and lat 39.9. A
                // value that does not split into exactly two parts leaves both at 0. A non-numeric
                // part throws, leaving error[0] at 2 with any earlier entries already added.
                String locationStr = geo.optString("location");

                double lng = 0, lat = 0;
                if (locationStr != null) {
                    String[] l = locationStr.split(",");
                    if (l.length == 2) {
                        lng = Double.parseDouble(l[0]);
                        lat = Double.parseDouble(l[1]);
                    }
                }

                QHAddress address = new QHAddress(config.locale);
                address.setLongitude(lng);
                address.setLatitude(lat);
                address.setAddressLine(0, formatedAddress);
                address.setFormatedAddress(formatedAddress);

                // Only the level text is stored on the address.
                JSONObject level = geo.optJSONObject("level");
                if (level != null) {
                    String levelCode = level.optString("code");
                    String levelText = level.optString("text");
                    address.setLevel(levelText);
                }

                JSONObject addrComponents = geo.optJSONObject("addressComponent");
                // Entries without addressComponent are dropped, even though their coordinates and
                // formatted address were parsed.
                if (addrComponents != null) {

                    String countryName = addrComponents.optString("nation");
                    String countryCode = addrComponents.optString("nationcode");

                    String province = addrComponents.optString("province");
                    String city = addrComponents.optString("city");
                    String area = addrComponents.optString("district");

                    String adcode = addrComponents.optString("adcode");
                    String cityName = addrComponents.optString("city_name");

                    String town = addrComponents.optString("township");
                    String village = addrComponents.optString("village");

                    JSONObject streetNumber = addrComponents.optJSONObject("streetNumber");
                    if (streetNumber != null) {
                        String thoroughfare = streetNumber.optString("street");
                        String subThoroughfare = streetNumber.optString("number");

                        address.setThoroughfare(thoroughfare);
                        address.setSubThoroughfare(subThoroughfare);

                        address.setStreet(thoroughfare);
                        address.setNumber(subThoroughfare);
                    }

                    JSONArray businessAreas = addrComponents.optJSONArray("businessAreas");

                    address.setCountryName(countryName);
                    address.setCountryCode(countryCode);
                    address.setProvince(province);
                    address.setCity(city);
                    address.setDistrict(area);

                    address.setAdcode(adcode);
                    address.setCityName(cityName);

                    address.setTownship(town);
                    address.setVillage(village);

                    address.setAdminArea(province);
                    address.setSubAdminArea(city);
                    // Unlike regeocode, locality is the township and sub-locality is the village.
                    address.setLocality(town);
                    address.setSubLocality(village);

                    if (businessAreas != null && businessAreas.length() > 0) {
                        String ho = businessAreas.getJSONObject(0).optString("name");
                        address.setBusinessAreas(ho);
                    }

                    addresses.add(address);
                }
            }

            // Checks the size of the whole list, so entries the caller passed in count too.
            if (addresses.size() == 0) {
                Log.w("Geocoder", requestUrl + "=>" + response);
                error[0] = 1;
            } else {
                error[0] = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Signs the URL when signNeeded, performs a GET with redirects followed, and returns the body
     * decoded as UTF-8. Returns null when the connection cannot be opened, the redirects fail or
     * anything throws; the connection leaves the HTTP status in errorCode[0]. Whenever a
     * connection was opened, finally releases it, and the teardown runs on a background thread.
     */
    private static String requestText(String url, boolean signNeeded, int errorCode[]) throws IOException {

        String newUrl;

        if (signNeeded) {
            newUrl = GeocodeSigner.instance.buildSignedUrl(url);
        } else {
            newUrl = url;
        }

        if (debug) {
            Log.d("geocoder", "req:" + newUrl);
        }

        HttpHelper.HttpConnection connection = null;
        String response = null;
        try {
            StringBuffer respHeaders = new StringBuffer();
            // The empty header string adds no request headers, and at most 3 redirects are
            // followed.
            connection = HttpHelper.openConnection2(newUrl, false, null, "", timeoutMs, errorCode, respHeaders, 3, "GET");
            if (connection == null) {
                return null;
            }

            // followRedirects also returns true for 4xx or 5xx statuses, and then the error body
            // is read.
            if (connection.followRedirects()) {

                // Read response.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int numRead = 0;
                final int bufSize = 1024;
                byte[] buffer = new byte[bufSize];
                // a read of 0 means the stream is missing or failed
                while ((numRead = connection.read(buffer, bufSize)) > 0) {
                    os.write(buffer, 0, numRead);
                }

                // The body is decoded only after all of it is collected, so multi-byte characters
                // split across 1024-byte chunks stay intact.
                response = os.toString("UTF-8");

                if (debug) {
                    Log.d("geocoder", "res:" + response);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("Geocoder", newUrl);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        return response;
    }

}
