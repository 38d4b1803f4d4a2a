/*
 * Builds the request and deep-link URLs that the app sends to its map, nearby-service and update
 * backends, and adds a few device helpers for memory and screen size. Most builders are static and
 * keep no state: they fill the class's URL templates with String.format or append query
 * parameters, URL-encoding names and keywords as UTF-8. Requests that carry a location go through
 * getEncryptLocation, which reads the shared AgreedPosition singleton or the coordinates it is
 * given, AES-encrypts the network type and coordinates, and appends the city, the plaintext length
 * and the Base64 ciphertext. GetWidCookie applies the same encryption to build cookie values. Many
 * public template fields are not final, so other code can replace them at run time.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.aitraffic.bean.AgreedPosition;
import com.norbelix.mobile.lbs.aitraffic.bean.RealPosition;
import com.norbelix.mobile.lbs.utils.NetworkUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UrlConfig implements PreferenceKeys {

    /**
     * The private templates take their placeholders in order; LIST_DETAIL_URL_ID needs an id and
     * then a city, and TAKE_OUT_LIST_URL needs only the page number.
     */
    private static final String LIST_DETAIL_URL = "https://m.maps.example/onebox/?type=detail&id=%s&d=mobile&src=360map";
    private static final String LIST_DETAIL_URL_ID = "https://m.maps.example/onebox/?act=moviedetail&id=%s&type=super-map-cinema&city=%s";
    private static final String TAKE_OUT_LIST_URL = "https://www.maps.example/app/open/takeout?mobile=1&pagesize=10&page=%s&sid=1000&ext=1&qii=true&src=360map&simplify=1&thumb=1";

    /**
     * Takes keyword, batch and number as %s, so callers pass strings or values that String.format
     * turns into text.
     */
    public static final String DEFAULT_LIST_RESTAPI_URL = "https://restapi.maps.example/api/simple?mobile=1&keyword=%s&batch=%s&number=%s&sid=1000&ext=1&qii=true&src=360map&simplify=1";
    /**
     * These residence and suggestion strings already hold literal percent-encoded bytes, so
     * passing them to String.format would read those escapes as conversions; most of them end in &
     * so further parameters can be appended straight on.
     */
    public static final String RESIDENCE_AROUND__URL_XIAOQU = "https://restapi.maps.example/api/simple?mobile=1&keyword=%E5%B0%8F%E5%8C%BA&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";
    public static final String RESIDENCE_AROUND__URL_SHANGCHANG = "https://restapi.maps.example/api/simple?mobile=1&keyword=%E5%95%86%E5%9C%BA&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";
    public static final String RESIDENCE_AROUND__URL_XIEZILOU = "https://restapi.maps.example/api/simple?mobile=1&keyword=%E5%86%99%E5%AD%97%E6%A5%BC&batch=1&number=10&sid=1000&sort=distance&order=asc&ext=-1&src=360map&";
    public static final String RESIDENCE_SUGGEST__URL = "https://restapi.maps.example/api/simple?&batch=1&number=10&sid=1000&qii=false&qp=urlencod(%7b%26quot%3btype%26quot%3b%3a%26quot%3b%e5%b0%8f%e5%8c%ba%26quot%3b%7d)&ext=-1&";
    public static final String STORE_SUGGEST__URL = "https://restapi.maps.example/api/simple?resType=json&mobile=1&flag=callback&encode=UTF-8&sid=1014&";
    public static final String STORE_RESULT_URL = "https://m.maps.example/#search/list/";
    public static final String OPPOSITE_GEOGRAPHY__URL = "https://restapi.maps.example/api/simple?sid=7001&number=0&show_addr=true&addr_desc=true&formatted=false&";

    /**
     * These public fields are not final, so any code can replace a template before the getters
     * below read it.
     */
    public static String API_ALL_SHOPS = "https://m.maps.example/#search/list/keyword=%s&mp=%s&city=%s&src=oneboxwap";
    public static String API_FEATURE_DATA_URL = "https://m.maps.example/app/shenbian/?city=";
    public static String API_CRECARD_DATA_URL = "https://www.maps.example/app/shenbian/creditcard/?filter=creditcard&mobile=1&sid=1000&qii=false";
    public static String API_PROMOTION_DATA_URL = "https://restapi.maps.example/api/simple?mobile=1&sid=1000&ext=0&qii=false&filter=groupon&simplify=1";
    /**
     * Batch is a %d conversion, so it must be given an integer; a String there makes String.format
     * throw IllegalFormatConversionException.
     */
    public static String API_AROUND_MOVIE_URL = "https://restapi.maps.example/api/simple?qii=true&sid=1000&src=oneboxwap&mobile=1&keyword=%s&city=%s&batch=%d&number=10&simplify=1";
    public static String API_ACTIVITIES_DATA_URL = "https://m.maps.example/app/activity/list/?outputType=json&ext=-1";
    public static String API_SHOW_DATA_URL = "https://m.maps.example/app/tickets/list?outputType=json&src=360map&city=";
    public static String API_RECOMMEND_PLACE = "https://restapi.maps.example/api/simple?&keyword=%s&cityname=%s&batch=1&number=10&sid=1000&qii=true&mobile=1";
    public static String API_ORDER_URL = "https://nearby.example/order/newAll?q=%s&t=%s";
    public static String API_SHOP_FEED = "https://m.maps.example/app/feedback/poicorrect/?pguid=";
    public static String API_HOME_BANNER_DATA_URL = "https://nearby.example/ad/list?c_from=app&type=index_banner,index_cates&amap_code=";
    public static String API_LIFESERVICE_BANNER_DATA_URL = "https://nearby.example/ad/list?c_from=app&type=a_shangmen_banner&amap_code=";
    public static String API_DETAIL = "https://restapi.maps.example/api/simple?sid=1006&mobile=1&pguid=";
    public static String API_CITY_AREAS = "https://api.maps.example/api/simple?sid=40001&cityid=";


    /**
     * The native list deep links share one argument order, keyword, city name, longitude,
     * latitude, which getDetailAroundUrl fills when given one of them as urlFormat.
     */
    public static String API_SCENE_NATIVE = "360map://com.qihoo.shenbian.list/?cate=spot&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_BUSINESS_NATIVE = "360map://com.qihoo.shenbian.list/?cate=business&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_FOOD_NATIVE = "360map://com.qihoo.shenbian.list/?cate=catering&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_HOTEL_NATIVE = "360map://com.qihoo.shenbian.list/?cate=hotel&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_LIFE_NATIVE = "360map://com.qihoo.shenbian.list/?cate=life&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    public static String API_RELAX_NATIVE = "360map://com.qihoo.shenbian.list/?cate=leisure&keyword=%s&cityname=%s&mso_x=%s&mso_y=%s";
    /**
     * Needs nine arguments in order: start name, start longitude and latitude, end name, end
     * longitude and latitude, action, from and app version; tramode is left empty in the template.
     */
    public static String API_ITEM_TOTHERE_URL = "openapp://com.qihoo.msearch.qmap/route?scn=%s&sclon=%s&sclat=%s&ecn=%s&eclon=%s&eclat=%s&tramode=&action=%s&from=%s&msoAppVersion=%s";

    public static String API_DETAIL_ENTRY = "360map://com.qihoo.shenbian.poidetail/?pguid=%s&nm=%s";
    public static String API_DETAIL_ENTRY_1 = "360map://com.qihoo.shenbian.poidetail/?map_id=%s&map_data_src=%s&default_json=%s&nm=%s";
    public static String API_DETAIL_ADDR = "https://m.maps.example/#search/map/ids=%s&_keyword=%s&mp=%s&_=803677";
    public static String API_SEARCH_NATIVE = "360map://com.qihoo.shenbian.search/?keyword=%s";
    /**
     * The first %s is an existing jump URL that already has a query string, so the coordinates are
     * joined with & rather than ?.
     */
    public static String API_MOVIE_TICKET = "%s&mso_x=%s&mso_y=%s";
    public static String API_NOWAIT = "https://m.maps.example/orders/#scene=meiwei_order&id=%s&pguid=%s&mso_x=%s&mso_y=%s";
    public static String API_MOVIE_NATIVE = "360map://com.qihoo.shenbian.movie/?keyword=%s&city=%s&mso_x=%s&mso_y=%s";
    public static String API_SHARE_POI = "https://m.maps.example/onebox/?type=detail&id=%s&d=mobile";
    public static String API_FAVORITE_ADD = "https://nearby.example/favorites/add?ufrom=c";
    public static String API_FAVORITE_DEL = "https://nearby.example/favorites/delete?ufrom=c";
    public static String API_FAVORITE_CHECK = "https://nearby.example/favorites/isFavorites?ufrom=c";
    public static String API_FAVORITE_CANCEL = "https://nearby.example/favorites/cancel?ufrom=c";
    public static String API_FAVORITE_GETLIST = "https://nearby.example/favorites/getlist?ufrom=c";

    public static String API_MARKET_BUS = "https://m.maps.example/#search/market_bus/pguid=%s";
    public static String API_BUS_LINE = "https://m.maps.example/#busline/detail/id=%s";
    public static String API_HOT_MOVIE_URL = "https://m.maps.example/app/open/hotmovie?city=%s&thumb=1";



    public static final String FEED_BACK_URL = "https://info.example/feedback.html?product=360around";

    /**
     * Six %s slots in order: type, channel, version, user id, phone type and network type.
     */
    public static String APP_VERSION_JSON = "https://update.example/shenbian/update.ini?type=%s&channel=%s&version=%s&userid=%s&phone_type=%s&network_type=%s";

    public static final String HTTP_LONG_2_SHORT_URL = "http://s.search.example/url/register";

    /**
     * Values compared against the from argument of getLocationRelateUrlSuffix to choose its suffix
     * format.
     */
    private static final String ONEBOX = "onebox_waimai";
    private static final String Around_activity = "around_activity";
    private static final String SUBWAY = "subway";

    private static String API_PROMOTION_TITLE_URL = "https://m.maps.example/app/detail/?id=%s&d=mobile";

    public static String API_SUGGEST_HOT = "https://api.maps.example/api/simple?sid=1000&mobile=1&qp=";

    /**
     * Matches text with no whitespace that ends in one of the listed top-level domains, optionally
     * followed by a path starting with a slash.
     */
    public static String netWorkPatternString = "\\S+\\.(com|cn|edu|org|net|gov)(/\\S*)?";
    /**
     * Compiled once when the class loads, so assigning a new netWorkPatternString later does not
     * change this Pattern.
     */
    public static Pattern netWorkPattern = Pattern.compile(netWorkPatternString);


    static String secret = "YOUR_SECRET_HERE";
    /**
     * The bytes of PASSWORD and IV serve as the AES key and the CBC IV in both getEncryptLocation
     * and GetWidCookie, so changing either one changes every poi and w value the server receives.
     */
    private static final String PASSWORD = "REPLACE_WITH_KEY";
    private static final String IV = "3dc84e75d3f795a6";

    /**
     * Synchronized on the class, so concurrent callers read /proc/meminfo one at a time; returns
     * total RAM in GiB rounded to one decimal, or -1 when reading fails.
     */
    public static synchronized float readTotalRam() {
        String path = "/proc/meminfo";
        String firstLine = null;
        float totalRam = -1f;
        RandomAccessFile rd = null;
        try
        {
            rd = new RandomAccessFile(path, "r");
            firstLine = rd.readLine();
            // The first meminfo line has the form "MemTotal:        3922340 kB"; cutting at " kB"
            // and then taking the last space-separated token leaves "3922340".
            String[] parts = firstLine.split(" kB");
            if (parts.length == 0) {
                return -1f;
            }
            String totalRamString = parts[0];
            String[] values = totalRamString.split(" ");
            if (values.length == 0) {
                return -1f;
            }
            // Only IOException is caught, so a last token that is not an integer makes parseInt
            // throw out of the method once finally has closed the file.
            totalRam = Integer.parseInt(values[values.length -1] );
            // Converts kB to GiB: 3922340 / 1048576 = 3.7406…, which the half-up rounding at scale
            // 1 below turns into 3.7.
            totalRam = totalRam / (1024*1024);
            BigDecimal b = new BigDecimal(totalRam);
            totalRam =  b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1f;
        }
        finally
        {
            // Closes the file on every path, including the early -1 returns, and a failing close
            // is only logged.
            if(rd != null)
            {
                try {
                    rd.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return totalRam;
    }

    @SuppressLint("NewApi")
    public static String getScreenSize(Context ctx) {
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);

            return String.format("%d*%d", point.x, point.y);

        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            return "";
        }
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Uses the agreed position only when the singleton exists and has a non-empty city name;
     * otherwise the result is "", so callers append nothing.
     */
    public static String getEncryptLocation() {

        String lonlat = "";

        if (AgreedPosition.getInstance() != null && !TextUtils.isEmpty(AgreedPosition.getInstance().getCityname())) {

            LogUtils.d("AgreedPosition ssssssssssssss  : " + "cityname：" + AgreedPosition.getInstance().getCityname() + " x："
                    + AgreedPosition.getInstance().getX() + " y："
                    + AgreedPosition.getInstance().getY());

            LogUtils.d("RealPosition ssssssssssssss  : " + "cityname：" + RealPosition.getInstance().getCityname() + " x："
                    + RealPosition.getInstance().getX() + " y："
                    + RealPosition.getInstance().getY());

            // Passes x and y as the agreed longitude and latitude and asks for the default poi_len
            // and poi keys.
            lonlat = getEncryptLocation(AgreedPosition.getInstance().getCityname(),
                    AgreedPosition.getInstance().getX(),
                    AgreedPosition.getInstance().getY(), "&poi_len=",
                    "&poi=");
        }
        return lonlat;

    }

    public static String getEncryptLocation(String cityname, String x, String y) {
        return getEncryptLocation(cityname, x, y, "&poi_len=", "&poi=");
    }

    /**
     * Builds the plaintext "n=<network type>" and adds "&x=..&y=.." with six decimals only when
     * both coordinates are non-empty, for example x "116.4" becomes "116.400000"; Locale.US keeps
     * the decimal point a dot. Double.valueOf runs outside the try block, so a non-numeric
     * coordinate throws to the caller. The result is "&cityname=<encoded>" plus poiLenKey followed
     * by the plaintext length, plus poiKey followed by the ciphertext; each part is dropped when
     * its input is empty, and "" comes back if encryption throws.
     */
    public static String getEncryptLocation(String cityname, String x, String y, String poiLenKey, String poiKey) {
        String prex = String.format("n=%s", NetworkUtils.getNetWorkType(AppGlobal.getBaseApplication()));
        String postString = "";
        if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
            prex += String.format(Locale.US, "&x=%f&y=%f", Double.valueOf(x), Double.valueOf(y));
        }
        try {
            byte[] input = prex.getBytes();
            SecretKeySpec key1 = new SecretKeySpec(PASSWORD.getBytes(), "AES");
            IvParameterSpec iv1 = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key1, iv1);
            // PKCS5 padding rounds the plaintext up to whole 16-byte blocks, for example 30 bytes
            // become 32 bytes of ciphertext and 44 Base64 characters.
            byte[] result = cipher.doFinal(input, 0, input.length);

            StringBuffer buffer = new StringBuffer();
            // 地址需要重新进行UTF-8编码
            String decode = null;
            if (!TextUtils.isEmpty(cityname)) {
                try {
                    decode = URLEncoder.encode(cityname, "UTF-8");
                    buffer.append("&cityname=").append(decode);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
            }
            if (!TextUtils.isEmpty(poiLenKey)) {
                // The length sent is that of the plaintext, not the ciphertext, so in the 30-byte
                // example poi_len=30.
                buffer.append(poiLenKey).append(input.length);
            }
            if (!TextUtils.isEmpty(poiKey)) {
                buffer.append(poiKey);
                // Without the NO_WRAP flag Android's Base64 ends the output with a newline, which
                // the trim below removes; URL_SAFE uses - and _ so the value can sit in a query
                // string.
                postString = Base64.encodeToString(result, 8); // 8 = Base64.URL_SAFE
                if (postString != null) {
                    buffer.append(postString.trim());
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }

    /**
     * Encrypts prex exactly as getEncryptLocation does and returns a two-entry map, w_len set to
     * the plaintext byte length and w set to the trimmed URL-safe Base64 ciphertext, or null when
     * any step throws.
     */
    public static Map<String, String> GetWidCookie(String prex) {
        try {
            byte[] input = prex.getBytes();
            SecretKeySpec key1;
            key1 = new SecretKeySpec(PASSWORD.getBytes(), "AES");

            IvParameterSpec iv1 = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key1, iv1);
            byte[] result = cipher.doFinal(input, 0, input.length);

            String postString = "";
            postString = Base64.encodeToString(result, 8); // 8 = Base64.URL_SAFE
            if (postString != null) {
                postString = postString.trim();
                Map<String, String> cookies = new HashMap<String, String>();
                cookies.put("w_len", "" + input.length);
                cookies.put("w", postString);
                return cookies;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Null or empty input counts as not blank; otherwise the URL must equal "about:blank",
     * ignoring case.
     */
    public static boolean IsBlankUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.equalsIgnoreCase("about:blank");
    }

    /**
     * True only for URLs that start with one of the two jump prefixes; the comparison is
     * case-sensitive.
     */
    public static boolean IsJumpWeb(String url) {
        if (url.startsWith("https://m.search.example/jump")) {
            return true;
        }
        if (url.startsWith("https://j.search.example/")) {
            return true;
        }
        return false;
    }

    /**
     * Joins the pieces with no separators of its own, so rd and page must already carry their
     * leading & where needed; the encrypted location with poi_len and poi comes last.
     */
    public static String getTabListUrl(String urlPre, String page, String rd, String cityName, String lon, String lat) {
        return urlPre + rd + "&number=10" + page + getEncryptLocation(cityName, lon, lat);
    }

    public static String getLifeServiceBannerUrl() {
        // Appends the agreed position's city code straight after amap_code=, then the user-info
        // parameters from UrlCount.
        return API_LIFESERVICE_BANNER_DATA_URL + AgreedPosition.getInstance().getCitycode() + UrlCount.getUserInfoParam(AppGlobal.getBaseApplication());
    }

    public static String getDetailUrl(String pguid) {
        StringBuffer buffer = new StringBuffer();
        return buffer.append(API_DETAIL).append(pguid).toString();
    }

    /**
     * mp receives "lon,lat" URL-encoded, so the comma arrives as %2C; if either encoding throws,
     * both values stay empty and the URL is still built.
     */
    public static String getDetailAddrUrl(String mapid, String name, String lat, String lon) {
        String decodeUrl = "";
        String decodeName = "";
        try {
            decodeName = URLEncoder.encode(name, "UTF-8");
            decodeUrl = URLEncoder.encode(lon + "," + lat, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return String.format(API_DETAIL_ADDR, mapid, decodeName, decodeUrl);
    }

    /**
     * urlFormat must take four %s in the order keyword, city, longitude, latitude; only keyword
     * and city are URL-encoded and the coordinates are inserted as given.
     */
    public static String getDetailAroundUrl(String urlFormat, String keyword, String cityName, String lon, String lat) {
        String decodeKeyword = "";
        String decodeCityName = "";
        try {
            decodeKeyword = URLEncoder.encode(keyword, "UTF-8");
            decodeCityName = URLEncoder.encode(cityName, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return String.format(urlFormat, decodeKeyword, decodeCityName, lon, lat);
    }

    public static String getDtailShopsUrl(String name) {
        String decodeName = "";
        try {
            decodeName = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return String.format(API_SEARCH_NATIVE, decodeName);
    }

    public static String getShopFeedBackUrl(String pguid) {
        StringBuffer buffer = new StringBuffer();
        return buffer.append(API_SHOP_FEED).append(pguid).toString();
    }

    public static String getNowaitUrl(String nowaitid, String pguid, String lon, String lat) {
        return String.format(API_NOWAIT, nowaitid, pguid, lon, lat);
    }

    public static String getMovieTicketUrl(String movieJumpStr, String lon, String lat) {
        return String.format(API_MOVIE_TICKET, movieJumpStr, lon, lat);
    }

    /**
     * Fills the pguid and leaves nm empty.
     */
    public static String getDetailEntryUrl(String id) {
        StringBuffer detailEntryUrl = new StringBuffer();
        return detailEntryUrl.append(String.format(API_DETAIL_ENTRY, id, "")).toString();
    }

    /**
     * Fills map_id and map_data_src and leaves default_json and nm empty.
     */
    public static String getDetailEntryUrl(String map_id, String map_data_src) {
        StringBuffer detailEntryUrl = new StringBuffer();
        return detailEntryUrl.append(String.format(API_DETAIL_ENTRY_1, map_id, map_data_src, "", "")).toString();
    }

    /**
     * Only default_json is filled, and it is inserted without URL-encoding, so the caller must
     * encode it first if it holds reserved characters.
     */
    public static String getDetailEntryUrlWithLittleInfos(String default_json) {
        StringBuffer detailEntryUrl = new StringBuffer();
        return detailEntryUrl.append(String.format(API_DETAIL_ENTRY_1, "", "", default_json, "")).toString();
    }

    public static String getSharePoiUrl(String id) {
        StringBuffer sharePoiUrl = new StringBuffer();
        return sharePoiUrl.append(String.format(API_SHARE_POI, id)).toString();
    }

    /**
     * The keyword is always the fixed phrase 热点地名, encoded, and the city name goes into cityname.
     */
    public static String getRecommendPlaceUrl(String cityname) {
        String decodeName = "";
        String decodeHotName = "";
        try {
            decodeName = URLEncoder.encode(cityname, "UTF-8");
            decodeHotName = URLEncoder.encode("热点地名", "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        return String.format(API_RECOMMEND_PLACE, decodeHotName, decodeName);

    }

    public static String getCityAreasUrl(String cityId) {
        return API_CITY_AREAS + cityId;
    }

    public static String getMarketBusUrl(String pguid) {
        return String.format(API_MARKET_BUS, pguid);
    }

    public static String getBusLineUrl(String id) {
        return String.format(API_BUS_LINE, id);
    }

    /**
     * A zero markerType or isDefaultMarker means "omit", and paging is sent only when
     * isDefaultMarker is set; for example (2, 1, 3, 20) gives
     * "...getlist?ufrom=c&type=2&need_page=1&page_no=3&page_rows=20".
     */
    public static String getApiFavoriteListUrl(int markerType, int isDefaultMarker, int curPageNo, int curPageRows) {
        StringBuffer favoriteListUrl = new StringBuffer();
        favoriteListUrl.append(API_FAVORITE_GETLIST);
        if (markerType == 0 && isDefaultMarker == 0) {
            return favoriteListUrl.toString();
        }
        if (markerType != 0) {
            favoriteListUrl.append("&type=").append(markerType);
        }
        if (isDefaultMarker != 0) {
            favoriteListUrl.append("&need_page=").append(isDefaultMarker).append("&page_no=").append(curPageNo).append("&page_rows=").append(curPageRows);
        }

        return favoriteListUrl.toString();
    }

    /**
     * Parameters follow the order type, pguid, optional coupon_id, then sn; pguid and sn are
     * appended without encoding.
     */
    public static String getApiFavoriteAdd(int type, String pguid, String sn, String coupon_id) {
        StringBuffer PoiStarAddUrl = new StringBuffer();
        PoiStarAddUrl.append(API_FAVORITE_ADD);
        PoiStarAddUrl.append("&type=").append(type);
        PoiStarAddUrl.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            PoiStarAddUrl.append("&coupon_id=").append(coupon_id);
        }
        PoiStarAddUrl.append("&sn=").append(sn);
        return PoiStarAddUrl.toString();
    }

    /**
     * ids is passed as the param value unchanged, so any list format or encoding is up to the
     * caller.
     */
    public static String getApiFavoriteDel(String ids) {
        StringBuffer PoiStarDelUrl = new StringBuffer();
        PoiStarDelUrl.append(API_FAVORITE_DEL);
        PoiStarDelUrl.append("&param=").append(ids);
        return PoiStarDelUrl.toString();
    }

    /**
     * Same parameters as the add URL but without sn; coupon_id is sent only when non-empty.
     */
    public static String getApiFavoriteCheck(int type, String pguid, String coupon_id) {
        StringBuffer PoiStarCheckUrl = new StringBuffer();
        PoiStarCheckUrl.append(API_FAVORITE_CHECK);
        PoiStarCheckUrl.append("&type=").append(type);
        PoiStarCheckUrl.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            PoiStarCheckUrl.append("&coupon_id=").append(coupon_id);
        }
        return PoiStarCheckUrl.toString();
    }

    public static String getApiFavoriteCancel(int type, String pguid, String coupon_id) {
        StringBuffer PoiStarCancelUrl = new StringBuffer();
        PoiStarCancelUrl.append(API_FAVORITE_CANCEL);
        PoiStarCancelUrl.append("&type=").append(type);
        PoiStarCancelUrl.append("&pguid=").append(pguid);
        if (!TextUtils.isEmpty(coupon_id)) {
            PoiStarCancelUrl.append("&coupon_id=").append(coupon_id);
        }
        return PoiStarCancelUrl.toString();
    }

    public static String getPromotionDetailUrl(String id) {
        return String.format(API_PROMOTION_TITLE_URL, id);
    }

    /**
     * The city name is encoded first whichever branch runs. ONEBOX and any unknown source both
     * give "&city=<encoded city>", the activity source gives "", and the subway source gives a
     * fully URL-encoded "?city=<pinyin>&x={{lon}}&y={{lat}}" followed by the unencoded encrypted
     * location.
     */
    public static String getLocationRelateUrlSuffix(String from) {
        String city = "";
        try {
            city = URLEncoder.encode(AgreedPosition.getInstance().getCityname(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.d(e.toString());
        }
        StringBuffer buffer = new StringBuffer();
        if (from.equals(ONEBOX)) {
            return buffer.append("&city=").append(city).toString();
        } else if (from.equals(Around_activity)) {
            return "";
        } else if (from.equals(SUBWAY)) {
            buffer.append("?city=").append(PinYin.getPinYin(AgreedPosition.getInstance().getCityname()))
                    .append("&x={{lon}}").append("&y={{lat}}");
            // The one-argument encode escapes ?, &, = and the braces, so the whole suffix reaches
            // the server as a single encoded value.
            String tmp = URLEncoder.encode(buffer.toString());
            tmp += getEncryptLocation();
            return tmp;
        } else {
            return buffer.append("&city=").append(city).toString();
        }
    }

    /**
     * Returns only the host part, for example "m.maps.example" for a URL on that host, or "" when
     * the URL cannot be parsed.
     */
    public static String getDomain(String url) {
        String domain = "";
        try {
            URL realUrl = new URL(url);
            domain = realUrl.getHost();
        } catch (MalformedURLException e) {
        }
        return domain;
    }

}
