/*
 * Collects app usage statistics and tags outgoing URLs with user, build and channel parameters.
 * Feature counters live in one SharedPreferences file and network diagnostic strings in another.
 * functionCount, netDiagnoseSave and netDiagnoseLenSave write them; sendFunctionCount and
 * sendUrlConsumeCount later read every entry, upload it through HttpManager's Volley queue, and
 * clear the file only after a successful response. The URL helpers build a parameter string once,
 * cache it in a static field, and attach it with mergeParams while keeping any '#' fragment at the
 * end. Push arrival reports go out once, after a random delay, as a GET built by
 * getPushArrivedUrl.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 链接计数器
 * 
 */
public class UrlCount implements PreferenceKeys{

	/**
	 * Each constant carries the action string that functionCount uses as its SharedPreferences
	 * key, so that string is also the name under which the count is uploaded by sendFunctionCount.
	 */
	public enum FunctionCount {
		ExitApp("exit_app"), TabHomePage("clk_index_homepage"), TabSort(
				"clk_index_sort"), TabDoor("clk_index_door"), TabMe(
				"clk_index_me"), HomeBanner("clk_homebanner"), DoorBanner(
				"clk_doorbanner"), V5ApkUpdate("clk_apk_dl"), V5ApkInstall(
				"clk_apk_inst"), V5ApkInstallDialog("apk_inst_dialog"), V5ApkUpdateDialog(
				"apk_dl_dialog"), TabPromotion("clk_promotion"), TabFeature(
				"clk_feature"), TabCreCard("clk_crecard"), TabActivities(
				"clk_activities"), TabShow("clk_show"), OrderAuto("order_msg"), OrderRemind(
				"order_remind"), OrderAutoClk("order_msg_clk"), OrderRemindClk(
				"order_remind_clk"), MenuOrder("clk_order"), MeTabOrder(
				"clk_index_order"), WifiDownloadApkDone("dl_apk_wifi_ok"), DownloadApkDone(
				"dl_apk_ok"), TitleLocationHome("title_location_home"), TitleLocationSort(
				"title_location_sort"), TitleSearchHome("title_search_home"), TitleSearchSort(
				"title_search_sort"), TitleLocationDoor("title_location_door"), HotType(
				"hot_type"), PromotionItem("promotion_item"), MyAssistant(
				"my_assistant"), MyOrder("my_order"), MyBank("my_bank"), MyMerchant(
				"my_merchant"), PushOn("click_set_push_on"), LocSearch(
				"Location_search"), MovieSearch("movie_search"), MovieListHot(
				"movie_list_hot"), MovieListAround("movie_list_around"), MovieListGroup(
				"movie_list_group"), GrouponListSearch("groupon_list_search"), ShowListSearch(
				"show_list_search"),FeatureListSearch("feature_list_search"),CreditListSearch(
				"credit_list_search"),ActivityListSearch("activity_list_search"),GrouponItem(
				"groupon_item"), FoodListSearch("food_list_search"), 
				DefaultListSearch("default_list_search"), RelaxListSearch(
				"relax_list_search"), LifeListSearch("life_list_search"), SceneListSearch(
				"scene_list_search"), CultureListSearch("default_list_search"),
				HotelListSearch("hotel_list_search"), TakeOutListSearch(
				"take_out_list_search"), TakeOutListItem("take_out_item"),
				BusinessListSearch("business_list_search"),
				BeautyListSearch("beauty_list_search"),	CouponActivity("coupon_activity"),
				DetailSceneTicket("detail_scene_ticket"), DetailMovieTicket(
				"detail_movie_ticket"),SORT_FOOD("sort_food"), SORT_MOVIE("sort_movie"), SORT_COUPON(
				"sort_coupon"), SORT_SCENE("sort_scene"), SORT_HOTEL("sort_hotel"), SORT_SHOW(
				"sort_show"), SORT_TAKEOUT("sort_takeout"), SORT_BUS("sort_bus"), HAOSOU_LIFESERVICE(
				"haosou_lifeservice"), HAOSOU_SORT("haosou_sort"), SHENBIAN_WEBVIEW(
				"shenbian_webview");
		/**
		 * Set once by the constructor and returned as is by getAction, so renaming a string here
		 * starts a new counter under the new key.
		 */
		private String mAction;

		FunctionCount(String action) {
			mAction = action;
		}

		public String getAction() {
			return mAction;
		}
	}
	

	/**
	 * The base URLs end with '?', so the first tag appended after them (HTTP_TAG_VERSION_NAME) has
	 * no leading '&'; every other tag starts with '&'.
	 */
	public static final String PUSH_ARRIVED_COUNT_URL = "http://stats.example/shenbian/push.htm?";
	public static final String FUNCTION_COUNT_URL = "http://res.update.example/shenbian/update.ini?";
	public static final String URL_CONSUME_COUNT = "http://stats.example/shenbian/network.htm?";
	public static final String HTTP_TAG_VERSION_NAME = "version=";
	public static final String HTTP_TAG_VERSION_CODE = "&code_version=";
	public static final String HTTP_TAG_PUSHID = "&pushid=";
	public static final String HTTP_TAG_USER_ID = "&userid=";
	public static final String HTTP_TAG_STATE = "&state=";
	public static final String HTTP_TAG_CHANNEL = "&channel=";
	public static final String HTTP_TAG_QUERY = "&q=";
	public static final String HTTP_TAG_TYPE = "&type=";
	public static final String HTTP_TAG_MODULE = "&module=";
	public static final String HTTP_TAG_ACTION = "&action=";
	public static final String HTTP_TAG_PHONE_TYPE = "&phone_type=";
	/**
	 * This is a value, not a tag: getFunctionCountBaseUrl places it right after HTTP_TAG_TYPE,
	 * giving "&type=function".
	 */
	public static final String HTTP_TAG_TYPE_NAME = "function";
	
	// 消费卡点击带地图上的位置处理
	public static final String CARD_B = "&area-b=";
	/**
	 * getCardClickParam places both area tags after the card id.
	 */
	public static final String CARD_P = "&area-p=";

	public static final String QMAP_FROM_LIST = "360map_list";
	public static final String QMAP_FROM_DETAIL = "360map_detail";
	
	public static final String GROUPON_ITEM_TILTLE = "item_title";
	// item点击和列表展现的统计相关变量  start
	public static final String PROMOTION_TYPE = "promotion";
	public static final String FEATURE_TYPE = "feature";
	public static final String CRECARD_TYPE = "creCard";
	public static final String ACTIVITIES_TYPE = "activities";
	public static final String GROUPON_TYPE = "groupon";
	public static final String SHOW_TYPE = "show";
	
	public static final String SECTION_HOME_TAB = "home_tab";
	public static final String SECTION_SORT_HOT = "sort_hot";
	public static final String SECTION_HOME_NAVI = "home_navi";
	public static final String SECTION_MOVIE_LIST = "movie_list";
	public static final String SECTION_GROUPON_LIST = "groupon_list";
	public static final String SECTION_FEATURE_LIST = "feature_list";
	public static final String SECTION_CREDIT_LIST = "credit_list";
	public static final String SECTION_ACTIVITY_LIST = "activity_list";
	public static final String SECTION_SHOW_LIST = "show_list";
	public static final String SECTION_HOTEL_LIST = "hotel_list";
	public static final String SECTION_HOTEL_BOOK = "hotel_book";
	public static final String SECTION_BUS_LIST = "bus_list";
	public static final String SECTION_HOME_TAB_REQ = "home_tab_req";
	public static final String SECTION_LOC_SEARCH = "loc_search";
	public static final String SECTION_POI_DETAIL = "poi_detail";
	
	// 猜你喜欢的精选界面
	public static final String SECTION_FOOD_LIST = "food_list";
	public static final String SECTION_BUSINESS_LIST = "business_list";
	public static final String SECTION_BEAUTY_LIST = "beauty_list";
	public static final String SECTION_CULTURE_LIST = "culture_list";
	public static final String SECTION_TAKE_OUT_LIST = "take_out_list";
	public static final String SECTION_DEFAULT_LIST = "default_list";
	public static final String SECTION_LIFE_LIST = "life_list";
	public static final String SECTION_SCENE_LIST = "scene_list";
	public static final String SECTION_RELAX_LIST = "relax_list";
	
	//精选item的统计类型
	public static final String DEFAULT_LIST_ITEM_TYPE = "default_list_item";
	public static final String SCENE_LIST_ITEM_TYPE = "scene_list_item";
	public static final String RELAX_LIST_ITEM_TYPE = "relax_list_item";
	public static final String FOOD_LIST_ITEM_TYPE = "food_list_item";
	public static final String CULTURE_LIST_ITEM_TYPE = "culture_list_item";
	public static final String BEAUTY_LIST_ITEM_TYPE = "beauty_list_item";
	public static final String HOTEL_LIST_ITEM_TYPE = "hotel_list_item";
	public static final String TAKE_LIST_OUT_ITEM_TYPE = "take_out_list_item";
	public static final String BUSINESS_OUT_ITEM_TYPE = "business_list_item";
	
	/** 缓存的埋点数据类型 **/
	public static final String DEFAULT_LIST_DATA_TYPE = "default_list_data";
	public static final String SCENE_LIST_DATA_TYPE = "scene_list_data";
	public static final String RELAX_LIST_DATA_TYPE = "relax_list_data";
	public static final String FOOD_LIST_DATA_TYPE = "food_list_data";
	public static final String CULTURE_LIST_DATA_TYPE = "culture_list_data";
	public static final String BEAUTY_LIST_DATA_TYPE = "beauty_list_data";
	public static final String HOTEL_LIST_DATA_TYPE = "hotel_list_data";
	public static final String TAKE_OUT_LIST_DATA_TYPE = "take_out_list_data";
	public static final String BUSINESS_LIST_DATA_TYPE = "business_list_data";
	
	// item点击和列表展现的统计相关变量  end
	private static String USER_INFO_PARAM;

	/**构建user统计参数**/
	public static String getUserInfoParam(Context context) {
		// The string is built on the first call and cached in USER_INFO_PARAM, which
		// getUserInfoUrl also fills and reads. Whichever of the two runs first fixes the cached
		// form: this method stores it with a leading '&', and getUserInfoUrl stores it without
		// one.
		if (TextUtils.isEmpty(USER_INFO_PARAM)) {
			USER_INFO_PARAM = String.format("&src=360map&version=%s&category=internal&userid=%s&channel=%s&ls=%s", AppDevUtils.getApkVersionName(context),
					AppDevUtils.getVerifyId(context), AppDevUtils.getInstallChannel(context), AppDevUtils.getApkChannel(context));
		}
		// Adds the '&' when getUserInfoUrl built the cache first, so callers of this method always
		// get a string that starts with '&'.
		return USER_INFO_PARAM.startsWith("&") ? USER_INFO_PARAM : "&" + USER_INFO_PARAM;
	}

	public static String getUserInfoUrl(Context context, String url) {
		if (TextUtils.isEmpty(url))
			return url;

		if (TextUtils.isEmpty(USER_INFO_PARAM)) {
			USER_INFO_PARAM = String.format("src=360map&version=%s&category=internal&userid=%s&channel=%s&ls=%s", AppDevUtils.getApkVersionName(context),
					AppDevUtils.getVerifyId(context), AppDevUtils.getInstallChannel(context), AppDevUtils.getApkChannel(context));
		}

		if (UrlUtils.isUrl(url)) {
			if (url.contains("#")) {
				String[] temps = url.split("[#]");
				if (temps.length > 1) {
					url = mergeParams(temps[0], USER_INFO_PARAM);
					for (int i = 1; i < temps.length; i++) {
						url += "#" + temps[i];
					}
				} else {
					url = mergeParams(url.replace("#", ""), USER_INFO_PARAM);
				}
			} else {
				url = mergeParams(url, USER_INFO_PARAM);
			}
		}

		return url;
	}

	/**构建user统计URL***/
	public static String getUserInfoURLCount(Context context, String url,String section,String tag) {
		// Works like getUserInfoUrl, but it uses its own cache with tongji_ prefixed keys and
		// appends "&section=" and "&tag=". Only tag is URL-encoded; section is appended raw, and a
		// null section or tag is appended as the text "null".
		if (TextUtils.isEmpty(url))
			return url;
		if (!TextUtils.isEmpty(tag)) {
			try {
				tag = URLEncoder.encode(tag, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this path leaves tag unencoded only in theory.
				LogUtils.d(e.toString());
			}
		}

		if (TextUtils.isEmpty(USER_INFO_PARAM_COUNT)) {
			USER_INFO_PARAM_COUNT = String.format("src=360map&tongji_version=%s&tongji_userid=%s&tongji_channel=%s&tongji_ls=%s", AppDevUtils.getApkVersionName(context),
					AppDevUtils.getVerifyId(context), AppDevUtils.getInstallChannel(context), AppDevUtils.getApkChannel(context));
		}

		if (UrlUtils.isUrl(url)) {
			if (url.contains("#")) {
				String[] temps = url.split("[#]");
				if (temps.length > 1) {
					url = mergeParams(temps[0], USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
					for (int i = 1; i < temps.length; i++) {
						url += "#" + temps[i];
					}
				} else {
					url = mergeParams(url.replace("#", ""), USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
				}
			} else {
				url = mergeParams(url, USER_INFO_PARAM_COUNT + "&section=" + section + "&tag=" + tag);
			}
		}
		return url;
	}

	/**
	 * The presence of a '?' anywhere decides the separator. "a?" becomes "a?p", "a?x=1" becomes
	 * "a?x=1&p", and "a" becomes "a?p". A null url throws NullPointerException.
	 */
	public static String mergeParams(String url, String param) {
		String newUrl = "";
		if (url.contains("?")) {
			if (url.endsWith("?")) {
				newUrl = url + param;
			} else {
				newUrl = url + "&" + param;
			}
		} else {
			newUrl = url + "?" + param;
		}
		return newUrl;
	}

	private static String USER_INFO_PARAM_COUNT;

	/**构建推送统计参数（点击率和拉详情）***/
	public static String getPushUserInfoParamCount(Context context) {
		// Unlike the other parameter builders, this one is not cached. Each call reads the version
		// name, version code, device model, id and channels again.
		return String.format(
				"&src=360map&tongji_version=%s&tongji_code_version=%s&tongji_phone_type=%s&tongji_userid=%s&tongji_channel=%s&tongji_ls=%s",
				AppDevUtils.getApkVersionName(context), AppDevUtils.getApkVersionCode(context), AppDevUtils.getModel(), AppDevUtils.getVerifyId(context), AppDevUtils.getInstallChannel(context),
				AppDevUtils.getApkChannel(context));
	}

	/**
	 * Returns null when there is no application context, and every caller then returns without
	 * counting or sending. The file holds integer counters keyed by action strings.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static SharedPreferences GetSharedPreference() {
		Context appContext = AppGlobal.getBaseApplication();
		if (appContext == null) {
			return null;
		}
		// MODE_MULTI_PROCESS is only available from version 3.0
		return appContext.getSharedPreferences("useless_func", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Same as GetSharedPreference but for the diagnostic file. Its values must stay strings,
	 * because sendUrlConsumeCount reads every key with getString.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static SharedPreferences GetNetDiagnoseSharedPreference() {
		Context appContext = AppGlobal.getBaseApplication();
		if (appContext == null) {
			return null;
		}
		// MODE_MULTI_PROCESS is only available from version 3.0
		return appContext.getSharedPreferences("netDiagnose", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reads, adds one and writes back; a key seen for the first time reads 0 and is stored as 1.
	 * apply writes to disk asynchronously.
	 */
	public static void functionCount(FunctionCount action) {
		if (action == null) {
			return;
		}

		LogUtils.d(action.getAction());
		SharedPreferences sp = GetSharedPreference();
		if (sp == null) {
			return;
		}

		int count = sp.getInt(action.getAction(), 0);
		sp.edit().putInt(action.getAction(), count + 1).apply();
	}

	/**
	 * Shares its keys with the enum overload, so passing FunctionCount.X.getAction() here
	 * increments the same counter.
	 */
	public static void functionCount(String action) {
		LogUtils.d(action);
		SharedPreferences sp = GetSharedPreference();
		if (sp == null) {
			return;
		}

		int count = sp.getInt(action, 0);
		sp.edit().putInt(action, count + 1).apply();
	}

	/**
	 * Overwrites the entry with a 1/0 flag instead of incrementing it. sendFunctionCount still
	 * uploads it as a count, and clearFunctionCount clears it.
	 */
	public static void functionCount(FunctionCount action, boolean like) {
		if (action == null) {
			return;
		}
		LogUtils.d(action.getAction());
		SharedPreferences sp = GetSharedPreference();
		if (sp == null) {
			return;
		}
		sp.edit().putInt(action.getAction(), like ? 1 : 0).apply();
	}
	
	/**
	 * A single key that each call overwrites; only the latest value is kept until the next upload.
	 */
	public static void netDiagnoseSave(String value) {
		SharedPreferences sp = GetNetDiagnoseSharedPreference();
		if (sp == null) {
			return;
		}

		sp.edit().putString("netDiagnose", value).apply();
	}
	
	/**
	 * Stored as a string rather than a long, because getString on a non-string entry throws
	 * ClassCastException inside sendUrlConsumeCount's loop.
	 */
	public static void netDiagnoseLenSave(long len) {
		SharedPreferences sp = GetNetDiagnoseSharedPreference();
		if (sp == null) {
			return;
		}

		sp.edit().putString("netDiagnoseLen", String.valueOf(len)).apply();
	}

	/**
	 * 推送到了统计
	 * 
	 * @param query
	 */
	public static void sendPushArrived(final String query,
			final String module, final String pushId) {
		Random rand = new Random();
		// nextInt(59999) returns 0 to 59998, so the delay is 1 to 59999 ms. This spreads reports
		// from many devices over roughly a minute.
		int delay = rand.nextInt(59999) + 1;

		LogUtils.d("===========send push arrived delay[" + delay + "]");
		final Timer timer = new Timer();
		// Runs once on the Timer's own thread, which builds the URL, queues the request and then ends.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The URL is built when the task fires, so version, id and channel are read at
				// send time, not at schedule time.
				String url = getPushArrivedUrl(query, module, pushId);
				LogUtils.d("===========send push arrived request url="
						+ url);

				StringRequest request = new StringRequest(Method.GET, url,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {

								LogUtils.d("===========send push arrived done.");
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								LogUtils.d("===========send push arrived error:"
										+ error.getMessage());
							}
						});
				HttpManager.getInstance().addToRequestQueue(request);
				// new Timer() starts a non-daemon thread; cancelling it lets that thread end after
				// this single run. The request is already queued, so cancelling does not affect
				// it.
				timer.cancel();
			}
		}, delay);
	}
	
	/**
	 * 监听用网络情况
	 */
	public static void sendUrlConsumeCount() {
		// Nothing is sent when there is no context or when no entry has a non-empty value.
		SharedPreferences sp = GetNetDiagnoseSharedPreference();
		if (sp == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		try {
			// Builds "&key=value" for each non-empty entry, e.g.
			// "&netDiagnose=x&netDiagnoseLen=120"; the key order follows getAll and is not fixed.
			// If a non-string entry throws, the text built so far is still sent.
			for (String key : sp.getAll().keySet()) {
				String value = sp.getString(key,"");
				if (!TextUtils.isEmpty(value)){
					sb.append('&');
					sb.append(key);
					sb.append('=');
					sb.append(value);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
		if (TextUtils.isEmpty(sb.toString())) {
			return;
		}
		
		// Entries are cleared only on success. On error they stay and go out with the next call,
		// merged with anything saved in between.
		HttpManager.getInstance().addToRequestQueue(new StringRequest(Method.POST, "http://log.stats.example/pstat/plog.php", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.d("==========function count clear");
				clearNetDiagnoseCount();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.d(error.getMessage());
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the POST body. The base string and collected
				// pairs are URL-encoded, then Base64 encoded with URL_SAFE. Because of the URL
				// encoding the text is ASCII, so getBytes gives the same bytes under any default
				// charset.
				String encodemsg = null;
				final String msg;
				try {
					msg = URLEncoder.encode(geturlConsumeCountBaseUrl()+sb,"utf-8");
					encodemsg = Base64.encodeToString(msg.getBytes(), Base64.URL_SAFE);
					if (TextUtils.isEmpty(encodemsg)) {
						return super.getParams();
					}
					// Android Base64 without NO_WRAP breaks lines every 76 characters and ends
					// with a newline; removing them keeps msg a single token.
					String newmsg = encodemsg.replaceAll("\n", "").trim();
					HashMap<String, String> map = new HashMap<String, String>();
					// "p" is a fixed value, and "msg" carries the encoded payload. If encoding
					// fails or produces nothing, the request falls back to the parameters of the
					// Request superclass.
					map.put("p", "360map_app_net");
					map.put("msg", newmsg);
					return map;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					super.getParams();
				}
				return super.getParams();
			}

		});
	}

	/**
	 * function计数
	 */
	public static void sendFunctionCount() {
		// Unlike sendUrlConsumeCount, this sends the request even when no counts are stored; the
		// action value is then empty.
		SharedPreferences sp = GetSharedPreference();
		if (sp == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		try {
			// Joins "key_count" pairs with '-', e.g. clk_index_me=3 and exit_app=1 give
			// "clk_index_me_3-exit_app_1" in getAll order. A non-int entry throws
			// ClassCastException, which is caught below, so only the pairs built before it are
			// sent.
			for (String key : sp.getAll().keySet()) {
				int count = sp.getInt(key, -1);
				if (count >= 0) {
					if (!TextUtils.isEmpty(sb)) {
						sb.append('-');
					}
					sb.append(key);
					sb.append('_');
					sb.append(count);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
		// The base URL ends with "&action=", so the joined list becomes the action value.
		String url = getFunctionCountBaseUrl()+sb;
		LogUtils.d("=========function count url="+url);
		HttpManager.getInstance().addToRequestQueue(new StringRequest(Method.GET, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.d("==========function count clear");
						// Clears every counter, including the flags written by
						// functionCount(action, like). On error nothing is cleared, so the counts
						// carry over to the next send.
						clearFunctionCount();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	/**
	 * 清除function计数
	 */
	private static void clearFunctionCount() {
		// Removes all keys in the counter file rather than only the uploaded ones.
		SharedPreferences sp = GetSharedPreference();
		if (sp == null) {
			return;
		}

		sp.edit().clear().apply();
	}
	
	/**
	 * 清除netDiagnose
	 */
	private static void clearNetDiagnoseCount() {
		// Removes both netDiagnose and netDiagnoseLen together with any other key in the file.
		SharedPreferences sp = GetNetDiagnoseSharedPreference();
		if (sp == null) {
			return;
		}

		sp.edit().clear().apply();
	}

	/**
	 * Looks only at the top task. The result is its application label, or the package name when
	 * the label is empty or the package is not found, URL-encoded as UTF-8. It returns "" when
	 * there is no task or system service.
	 */
	public static String getTopAppName(Context context) {
		String appName = "";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		if (activityManager != null && pm != null) {
			List<ActivityManager.RunningTaskInfo> list = activityManager
					.getRunningTasks(1);
			ComponentName componentName;
			if (list != null && list.size() > 0) {
				componentName = list.get(0).topActivity;
				String packageName = componentName.getPackageName();
				appName = packageName;
				try {
					ApplicationInfo applicationInfo = pm.getApplicationInfo(
							packageName, 0);
					String _name = (String) applicationInfo.loadLabel(pm);
					if (!TextUtils.isEmpty(_name)) {
						appName = _name;
					}
				} catch (PackageManager.NameNotFoundException e) {
					LogUtils.e(e);
				}
				LogUtils.d("app name = " + appName);
			}
		}
		if (!TextUtils.isEmpty(appName)) {
			try {
				appName = URLEncoder.encode(appName, "utf-8");
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		return appName;
	}

	/**
	 * 获取推送到达统计的url
	 * 
	 * @param query
	 */
	public static String getPushArrivedUrl(String query, String module,
			String pushid) {
		// Example result:
		// "...push.htm?version=1.0&code_version=5&phone_type=M&userid=U&q=Q&channel=C&state=arrived&module=home&pushid=9".
		// query, module and pushid are appended raw, and module and pushid are left out when they
		// are empty.
		StringBuilder sb = new StringBuilder(PUSH_ARRIVED_COUNT_URL);
		sb.append(HTTP_TAG_VERSION_NAME);
		sb.append(AppDevUtils.getApkVersionName(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_VERSION_CODE);
		sb.append(AppDevUtils.getApkVersionCode(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_PHONE_TYPE);
		sb.append(AppDevUtils.getModel());
		sb.append(HTTP_TAG_USER_ID);
		sb.append(AppDevUtils.getVerifyId(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_QUERY);
		sb.append(query);
		sb.append(HTTP_TAG_CHANNEL);
		sb.append(AppDevUtils.getInstallChannel(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_STATE);
		sb.append("arrived");
		if (!TextUtils.isEmpty(module)) {
			sb.append(HTTP_TAG_MODULE);
			sb.append(module);
		}
		if (!TextUtils.isEmpty(pushid)) {
			sb.append(HTTP_TAG_PUSHID);
			sb.append(pushid);
		}
		return sb.toString();
	}

	public static String getFunctionCountBaseUrl() {
		// The version, code_version and channel tags are appended with no value, giving
		// "...update.ini?version=&type=function&code_version=&phone_type=M&userid=U&channel=&action=".
		StringBuilder sb = new StringBuilder(FUNCTION_COUNT_URL);
		sb.append(HTTP_TAG_VERSION_NAME);
		sb.append(HTTP_TAG_TYPE);
		sb.append(HTTP_TAG_TYPE_NAME);
		sb.append(HTTP_TAG_VERSION_CODE);
		sb.append(HTTP_TAG_PHONE_TYPE);
		sb.append(AppDevUtils.getModel());
		sb.append(HTTP_TAG_USER_ID);
		sb.append(AppDevUtils.getVerifyId(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_CHANNEL);
		sb.append(HTTP_TAG_ACTION);
		return sb.toString();
	}
	
	public static String geturlConsumeCountBaseUrl(){
		// Has no host or '?', since it is sent inside the encoded msg field. For example
		// "version=&code_version=&phone_type=M&userid=U&channel=", which the collected
		// "&key=value" pairs then extend.
		StringBuilder sb = new StringBuilder();
		sb.append(HTTP_TAG_VERSION_NAME);
		sb.append(HTTP_TAG_VERSION_CODE);
		sb.append(HTTP_TAG_PHONE_TYPE);
		sb.append(AppDevUtils.getModel());
		sb.append(HTTP_TAG_USER_ID);
		sb.append(AppDevUtils.getVerifyId(AppGlobal.getBaseApplication()));
		sb.append(HTTP_TAG_CHANNEL);
		return sb.toString();
	}
	
	/** 消费卡的埋点数据 **/
	public static String getCardClickParam(String cardId, String b, String p) {
		// Values are not encoded: cardId "7", b "3" and p "5" give "&cardid=7&area-b=3&area-p=5".
		return "&cardid=" + cardId + UrlCount.CARD_B + b + UrlCount.CARD_P + p;
	}


}
