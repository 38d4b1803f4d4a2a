/*
 * Shared string constants used as keys for stored settings and cached JSON, grouped by the
 * comments beside them. Fields in an interface are implicitly public, static and final. Any class
 * can read them as PreferenceKeys.X, and an implementing class can use them unqualified. Only the
 * string values matter at run time, and several differ from their constant names. Renaming a
 * constant is harmless, but changing a value stops lookups from finding entries written under the
 * old string.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

public interface PreferenceKeys {

    /**
     * Every value in this interface is distinct. Keep new values distinct too, since two constants
     * with one value would read and write the same entry.
     */
    public static final String HOTS_JSON = "HOTS_JSON";
    public static final String NEWS_JSON = "NEWS_JSON";
    /**
     * The value ends in _NEW although the constant name does not; lookups depend only on the
     * value.
     */
    public static final String WEATHER_JSON = "WEATHER_JSON_NEW";
    public static final String WEATHER_JSON_TIME = "WEATHER_JSON_TIME";
	public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";
	//Cache
	public static final String PREF_CACHE_NAME = "pref_cache_name";
	public static final String PREF_CACHE_OPENINAPP_MAP_LIST = "pref_cache_open_in_app_map_list";
	
	
	//push
    public static final String PREF_PUSH_URL = "pref_push_url";
    //wantu key
    public static final String PREF_CONFIG_WANTU_HOT = "pref_config_wantu_hot";
    
    //Url config
    public static final String PREF_URLCONFIG_NAME = "urlconfig_name";
    //Config
    public static final String PREF_CONFIG_NAME = "config_pref_name";
    public static final String PREF_CONFIG_VERSION_CODE = "version_code";
    public static final String PREF_CONFIG_FIRST_SETUP_OPEN = "is_first_setup_oepn";
    public static final String PREF_CONFIG_FIRST_SETUP_GUIDE_FLAG = "is_first_setup_guide_flag";
    public static final String PREF_CONFIG_FIRST_SETUP_VERSION_NAME_FLAG = "is_first_setup_version_name_flag";
    public static final String PREF_CONFIG_PUSH_SWITCH = "push_switch";
    public static final String PREF_CONFIG_THEME = "theme_id";
    public static final String PREF_CONFIG_READ_MODE = "read_mode";
	public static final String PREF_CONFIG_SEARCH_LOCAL_CONTACT = "search_local_contact";
	public static final String PREF_CONFIG_SEARCH_LOCAL_APP = "search_local_app";
	public static final String PREF_CONFIG_SEARCH_LOCAL_SMS = "search_local_sms";
	public static final String PREF_CONFIG_SHARE_LOCATION = "share_location";
    public static final String PREF_CONFIG_IS_PRIVACY_MODE = "privacy_mode";
    public static final String PREF_CONFIG_FIRST_BOOT_COUNT_DATE = "first_boot_count_date";
    public static final String PREF_CONFIG_INSTALL_TIME = "install_time";
    public static final String PREF_CONFIG_CARD_SHOW = "card_show";
    public static final String PREF_CONFIG_MSGINFO_ICON = "msginfo_icon";
    /**
     * The stored string is "create_desktop_icon", which is spelled differently from the constant
     * name, so code that uses the raw string must match the value.
     */
    public static final String PREF_CONFIG_CREATE_DESLTOOP_ICON = "create_desktop_icon";
    public static final String PREF_CONFIG_IMAGE_BLOCK_MODE = "image_block_mode";
    public static final String PREF_CONFIG_CHONGZHI_TIP = "chongzhi_tip";
    public static final String PREF_CONFIG_USER_EXPERENCE = "user_experence";
    public static final String PREF_CONFIG_SUGGEST_CARD = "suggest_card";
    public static final String PREF_CONFIG_V5_UPDATE_DATE = "v5_update_date";
    public static final String PREF_CONFIG_BANNER_CARD = "banner_card";
    public static final String PREF_CONFIG_CARD_LIST = "card_list";
    /**
     * The value carries a card_ prefix even though the constant sits in the config group.
     */
    public static final String PREF_CONFIG_HUID_VALUE = "card_huid_value";
	public static final String PREF_CONFIG_STAR_VOTE_VALUE = "card_star_vote_value";
	/**
	 * The value orders its words differently from the constant name: "chanel_assets_star_value".
	 */
	public static final String PREF_CONFIG_ASSETS_CHANEL_VALUE = "chanel_assets_star_value";
	public static final String PREF_CONFIG_HOME_HEADER_MENU_BTN_HOT = "home_header_menu_btn_hot";
	public static final String PREF_CONFIG_MENUBAR_MORE_BTN_HOT = "menubar_more_btn_hot";
	public static final String PREF_CONFIG_MOBILE_NET_IMAGE_BLOCK_TIP = "mobile_net_image_block_tip";
	public static final String PREF_CONFIG_TIMEOUT_IMAGE_BLOCK_TIP = "timeout_image_block_tip";
    // Hot Words
    public static final String PREF_HOT_WORDS_PREFS_NAME = "WeatherAndNewsACard";
    
    // Load images
    public static final String PREF_LOAD_IMAGES = "load_images";
    public static final String PREF_LOAD_IMAGES_IN_MOBILE = "load_images_in_mobile";
    public static final String PREF_DEBUG_MENU = "debug_menu";
    
    
    //pref history
    public static final String PREF_HISTORY_PREF_NAME = "history_pref";
    /**
     * The three history item keys share the history_ prefix and stay distinct from the
     * "history_pref" value just above them.
     */
    public static final String PREF_HISTORY_ITEM_NAME = "history_item";
    public static final String PREF_HISTORY_APP_ITEM_NAME = "history_app_item";
    public static final String PREF_HISTORY_CONTACT_ITEM_NAME = "history_contact_item";
    

    //update service
    public static final String PREF_UPDATESERVICE_NAME = "pref_update_service";
    /**
     * The value "pref_hotwords_index" does not contain the update-service part of the constant
     * name.
     */
    public static final String PREF_UPDATESERVICE_HOTWORD_INDEX = "pref_hotwords_index";
    // News
    public static final String PREF_NEWS_CACHE_PREFS_NAME = "news_cache";
    public static final String PREF_NEWS_CACHE_KEY_JSON = "news_cache_key_json";

    // Topic
    public static final String PREF_TOPIC_CACHE_PREFS_NAME = "topic_cache";
    public static final String PREF_TOPIC_CACHE_KEY_JSON = "topic_cache_key_json";
    /**
     * The topic cache uses three keys side by side: one for the JSON itself, one for a length and
     * one for a start index.
     */
    public static final String PREF_TOPIC_CACHE_KEY_JSONLEN = "topic_cache_key_jsonlen";
    public static final String PREF_TOPIC_CACHE_KEY_STARTINDEX = "topic_cache_key_startindex";
    
}
