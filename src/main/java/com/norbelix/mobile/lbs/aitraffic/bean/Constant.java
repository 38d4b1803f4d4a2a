/*
 * Collects app-wide string keys, URLs, file paths, search radii and a few mutable static flags.
 * Several paths are computed once when the class initializes. Two come from the external storage
 * directory, one from AppGlobal.getBaseApplication().getCacheDir() and one from
 * QHAppFactory.getCacheDataPath(). Class initialization therefore depends on those objects being
 * ready. The non-final statics hold shared mutable state with no synchronization: location state,
 * error message, network status and the city map.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.os.Environment;

import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.io.File;
import java.util.HashMap;

public class Constant {
	/**
	 * Standard empty-page URL, usable to clear a web view.
	 */
	public static final String BLANK_URL = "about:blank";
	
    public static final String MSO_X = "mso_x";
    public static final String MSO_Y = "mso_y";
    public static final String DEFAULT_URL = "default_url";
	
    /**
     * Joined once at class load from the external storage root and fixed folder names with the
     * platform separator, so later storage changes are not picked up.
     */
    public static final String MAP_PLUGIN_N_SHARE_PREF_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "360search" + File.separator + "Plugin" + File.separator + "Map" + File.separator
            + "setting.xml";
    
    public static final String LIMITS_URL = "http://limits.example/download/360limits.xml";
    
    /**
     * Twenty times DEFAULT_AROUND_RADIUS (100000 / 5000), in the same unit.
     */
    public static final int EXPAND_AROUND_RADIUS = 100000;
    /**
     * the default radius used when search around,unit is meter
     */
    public static final int DEFAULT_AROUND_RADIUS = 5000;
    
    /**
     * At 2000 it is 40% of DEFAULT_AROUND_RADIUS.
     */
    public static final int NEAR_BY_BUS_AROUND_RADIUS = 2000;
    
    /**
     * Mutable flag that starts false and is written outside this class.
     */
    public static boolean IsInApp;
    
    /**
     * Shared location state kept in statics. LOCATION_INFO starts null, so readers must check it
     * before use.
     */
    public static boolean mHasLocated = false;
    public static boolean mIsHomeRelocate = false;
    public static QHLocation  LOCATION_INFO;
    /**
     * Starts as an empty string rather than null.
     */
    public static String mErrorMsg = "";
    
    /**
     * key_voice_mode is use to store voice role
     */
    public static final String KEY_PREF_VOICE_ROLE = "key_voice_mode";
    /**
     * key of the voice role stored in the old pattern
     */
    public static final String KEY_PREF_VOICE_OLD_ROLE = "key_voice_mode_old";
    
    
    /**
     * SharedPreferences key for the voice role config.
     */
    public static final String KEY_PREF_VOICE_CONFIG = "key_voice_config";
    
    public static final String VOICE_MODE = "voice_mode";
    
    /**
     * voice pack urls
     */
    public static final String VOICE_XIAOMEI_URL = "http://cdn.example/appfile/unisound/backend_tiantian_lpc2wav_22k_pf_mixed_v1.0.0";
    public static final String VOICE_XIAOFENG_URL = "http://cdn.example/appfile/unisound/backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0";
    
    public static final String VOICE_XIAOYAN_URL = "http://cdn.example/appfile/unisound/backend_xuanxuan_lpc2wav_22k_pf_mixed_v1.1.0";
    
    public static final String VOICE_GIRL_URL = "http://cdn.example/appfile/unisound/backend_tangtang_lpc2wav_22k_pf_mixed_v1.3.0";
    
    /**
     * external storage path for voice packs
     */
    public static final String VOICE_PATH_MSEARCH = Environment.getExternalStorageDirectory() + File.separator + "360search" + File.separator + "tts" + File.separator + "xunfei"
            + File.separator; 
    
    /**
     * cache path for voice packs
     */
    public static final String VOICE_PATH_MSEARCH_MAP = AppGlobal.getBaseApplication().getCacheDir() + File.separator + "tts" + File.separator ; 
    
    /**
     * "orate" folder under the cache data path for voice packs.
     */
    public static final String VOICE_PATH_DEBUG = QHAppFactory.getCacheDataPath() + File.separator + "orate" + File.separator; 
    
    public static final String ENCODING_UTF_8 = "UTF-8";
    
    /**
     * Two distinct int codes, 0 and 1.
     */
    public static final int GET_CITY = 0;
    public static final int RETURN_CITY = 1;
    
    public static final String DETAIL_ACTION = "detail_action";
    public static final String POILIST_ACTION = "poilist";
    public static final String H5_ACTION = "html5";
    /**
     * Ends with a colon, so it matches the standard geo URI scheme prefix, as in geo:lat,lng.
     */
    public static final String GEO_ACTION = "geo:";
    /**
     * Deep-link URI with a custom scheme, carrying a from value in its path.
     */
    public static final String APP_URL = "qatlas://home/from=360map";
    public static final String APP_CHANNEL_OFFICIAL = "official";
    public static final String PONDING_URL = "https://h5.example/cms/map/subject/water_icon.json";
    public static final String PARK_ACTION = "park_action";
    public static final String PUSH_TAG = "frompush";
    public static final String SEARCH_TAG = "search_tag";
    public static final String INTENT_CATEGORY = "cate";
    public static final String SHOUZHU_PHONE = "shouzhu_phone";
    
    public static final String SEARCH_ACTION = "search";
    public static final String FILTER_TYPE = "filter";
    public static final String INTENT_FROM = "intent_from_where";
    public static final String INTENT_FROM_SELF = "intent_from_self";

    public static final String INTENT_LOCATION_QUERY = "intent_location_query";
    
    public static final String SETTING_CREDITCARD_ADDED = "setting_creditcard_added";
    
    public static final String SETTING_IS_RECIEVE_PUSH = "setting_is_recieve_push";
    public static final String SETTING_CREDITCARD_LIST = "setting_creditcard_list";
    
    public static final String URL_FEED_BACK = "https://h5.example/placeAndOpinion.html#opinion";

    /** WEATHER_URL */
    public static final String WEATHER_URL = "https://web.example/weather?adcode=";
    
    /**
     * Ends with adcode=, so callers append the area code straight after it.
     */
    public static final String WEATHER_H5 = "https://h5.example/weather.html?adcode=";

    /**
     * Already has a query string, so any further parameters must be joined with &.
     */
    public static final String WEATHER_AUTO = "https://forecast.example/api/weather_info.php?app=360map";

    /** QSR_UPLOAD_URL */
    public static final String QSR_UPLOAD_URL = "https://report.example/app/mapapp/report?";

    public static final String SPLASH_SCREEN_CONF = "https://h5.example/cms/map/app/tmap/splash_screen.json";

    public static final String PARKING_TIPS = "https://h5.example/cms/map/subject/parktips.html";
    /** WORK_DAY */
    public static final String WORK_DAY = "https://h5.example/cms/map/app/nav/workday.json";
    
    /** COOKIE */
    public static final String COOKIE_HAOSOU = "search.example";
    public static final String COOKIE_SO = "portal.example";
    public static final String CITYNAME = "cityname";

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_URL = "url";
    public static final String TAG = "tag";
    public static final String KEYWORD = "keyword";
    
    /** url add new poi*/
    public static final String URL_ADD_NEW_POI = "https://h5.example/placeAndOpinion.html";

    
    /** GAS */
    public static final String GAS = "gas";
    /** WALK_TYPE */
    public static final String WALK_TYPE = "walk";
    /** CAR_TYPE */
    public static final String CAR_TYPE = "car";
    /** BIKE_TYPE */
    public static final String BIKE_TYPE = "bike";
    /** BUS_TYPE */
    public static final String BUS_TYPE = "bus";
    /** FOOD */
    public static final String CATERING = "catering";
    /** CULTURE */
    public static final String CULTURE = "culture";
    /** BANK */
    public static final String BANK = "bank";
    /** MARKET */
    public static final String MARKET = "market";
    /** HOTEL */
    public static final String HOTEL = "hotel";
    /** TEMP Stay */
    public static final String CLOCK_HOTEL = "clock";
    /** HOUSE */
    public static final String HOUSE = "house";
    /**CINEMA */
    public static final String CINEMA = "cinema";
    /**LEISURE */
    public static final String LEISURE = "leisure";
    /**LIFE */
    public static final String LIFE = "life";
    /**CAR_PARK */
    public static final String CAR_PARK = "car_park";
    /**HOSPITAL */
    public static final String HOSPITAL = "hospital";
    /**SPOT */
    public static final String SPOT = "spot";
    /**TOILET */
    public static final String TOILET = "toilet";
    /**BUSINESS */
    public static final String BUSINESS = "business";
    /**MALL */
    public static final String MALL = "mall";
    /**SECTION */
    public static final String SECTION = "section";
    
    /**INDEX_CATES */
    public static final String INDEX_CATES = "index_cates";
    /**
     * Mutable static string that starts empty rather than null.
     */
    public static String praseLocation = "";
    
    
    /**
     * Plain file names with no directory part.
     */
    public static final String LIFESERVICE_BANNER_CONFIG_FILE = "lifeservice_banner.json";
    public static final String V5_LIFESERVICE_JSON = "lifeservice.json";
    public static final String V5_SORT_JSON = "sort.json";
    

    public static final String HOTEL_STYLE="hotel_style";

    /**
     * Mutable status code starting at 0; this class defines no named values for it.
     */
    public static int NET_WORK_STATUE = 0; 
    
    
    /**
     * Starts true and stays so until changed elsewhere.
     */
    public static boolean mIsMobileSafeExist = true;
    
    /**
     * A plain static HashMap with no locking, so writes from more than one thread need outside
     * synchronization.
     */
    public static HashMap<String, String> cityMap = new HashMap<String, String>();

}
