/*
 * Fetches weather for a place's administrative code and turns it into data objects and a spoken
 * summary. parseWeather stores the context, callback and place in static fields. If the code is 0,
 * it reverse-geocodes the coordinates on a background thread and passes the result through
 * mHandler; otherwise it goes straight to parseCityWeather. parseCityWeather returns a cached
 * result when the throttle in isRequestUrl refuses a request and the cache holds the day's key;
 * otherwise requestUrl fetches JSON and parseResult builds and caches a Weather1. Because this
 * state is static, each new parseWeather call sends all later results to its own callback.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//不支持并发

public class Weather1Utils {
	/**
	 * Time of the last request that isRequestUrl let through; it changes only when a request is
	 * allowed.
	 */
	private static long mLastTime;
	private static Context mContext;
	/**
	 * Receives every result and failure, and is replaced by each parseWeather call, so answers to
	 * requests started for an earlier caller reach the newest one.
	 */
	private static OnCallback mCallback;
	/**
	 * Place whose adcode builds the request URL and cache key; mHandler writes the geocoded adcode
	 * into it.
	 */
	private static SearchResult.PoiInfo mPoi;

	/**
	 * Uses the entry dated today, or the entry after it for tomorrow, and returns an empty string
	 * if there is no entry for today or none after it. Example: day 晴, night 多云, aqi "80", day
	 * temperature 12 and night 3 give 今天晴转多云,空气质量,良,最高温度 12,最低温度3.
	 */
	public static String parseVoice(boolean isToday,Weather1 weather){
		if(weather==null){
			return "";
		}
		int index=getCurWeatherIndex(weather);
		if(index==-1){
			return "";
		}
		String voice="";
		WeatherInfo info;
		
		if(isToday){
			voice+="今天";
			info=weather.weather.get(index).info;
		}else{
			voice+="明天";
			if(index+1>=weather.weather.size()){
				return "";
			}
			info=weather.weather.get(++index).info;
		}
		
		// One weather name is spoken when day and night match; otherwise both are joined by 转.
		if(TextUtils.equals(info.day.weather_name, info.night.weather_name)){
			voice+=info.day.weather_name;
		}else{
			voice+=info.day.weather_name;
			voice+="转";
			voice+=info.night.weather_name;
		}
		voice+=",空气质量,";
		voice+=parseAQI(weather.air.aqi);
		voice+=",最高温度 ";
		voice+=info.day.temperature;
		voice+=",最低温度";
		voice+=info.night.temperature;
		return voice;
	}
	
	/**
	 * Linear search for the first entry whose date equals today's yyyy-MM-dd string; returns -1
	 * when none matches, for example when the forecast list starts tomorrow.
	 */
	private static int getCurWeatherIndex(Weather1 weather){
		int index=-1;
		String curDate=StringUtils.getDataTime("yyyy-MM-dd");
		for (int i = 0; i < weather.weather.size(); i++) {
			if(TextUtils.equals(weather.weather.get(i).date, curDate)){
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * Maps an AQI value to a band by its upper bound: up to 50, 100, 150, 200, 300 and 500, then
	 * anything above. Example: "120" falls in the third band and returns 轻度, and any value at or
	 * below 50, including a negative one, returns 优.
	 */
	public static String parseAQI(String aqi){
		int value=StringUtils.toInt(aqi);
		if(value<=50){
			return "优";
		}else if(value>50&&value<=100){
			return "良";
		}else if(value>100&&value<=150){
			return "轻度";
		}else if(value>150&&value<=200){
			return "中度";
		}else if(value>200&&value<=300){
			return "重度";
		}else if(value>300&&value<=500){
			return "严重";
		}else{
			return "爆棚";
		}
	}


	/**
	 * --------------------------------------------------
	 * 天气数据类
	 * **/

	public static class Weather1{
		/**
		 * Each inner list holds the strings of one entry in the response's area array.
		 */
		public List<List<String>> area;
		public AirBase air;
		public List<AlarmBase> alarm;
		public RealtimeBase realtime;
		public List<WeatherBase> weather;
		public List<LifeBase> life;
		public List<RiseBase> rise;

		/**
		 * The lists start empty so parseResult can append to them; air and realtime stay null
		 * unless the response contains those objects.
		 */
		public Weather1(){
			area=new ArrayList<List<String>>();
			alarm=new ArrayList<AlarmBase>();
			weather=new ArrayList<WeatherBase>();
			life=new ArrayList<LifeBase>();
			rise=new ArrayList<RiseBase>();
		}
	}

	public static class WeatherBase{
		public String date;
		public WeatherInfo info;
	}

	public static class LifeBase{
		public String date;
		public LifeInfo info;
	}

	public static class RiseBase{
		public String date;
		public String rise;
		public String down;
	}

	public static class AlarmBase{
		public String name;
		public String content;
		public String level;
		public String level_name;
		public String url;
		public String type;
		public String pubtime;
	}

	public static class WeatherInfo{
		public WeatherParam day;
		public WeatherParam night;
	}

	public static class WeatherParam{
		public String weather;
		public String weather_name;
		public String temperature;
		public String wind_id;
		public String wind_name;
		public String wind_power;
		public String wind_power_name;
	}

	public static class LifeInfo{
		public List<String> kongtiao;
		public List<String> guomin;
		public List<String> shushidu;
		public List<String> chuanyi;
		public List<String> diaoyu;
		public List<String> ganmao;
		public List<String> wuran;
		public List<String> ziwaixian;
		public List<String> xiche;
		public List<String> yundong;
		public List<String> daisan;

		public LifeInfo(){
			kongtiao=new ArrayList<String>();
			guomin=new ArrayList<String>();
			shushidu=new ArrayList<String>();
			chuanyi=new ArrayList<String>();
			diaoyu=new ArrayList<String>();
			ganmao=new ArrayList<String>();
			wuran=new ArrayList<String>();
			ziwaixian=new ArrayList<String>();
			xiche=new ArrayList<String>();
			yundong=new ArrayList<String>();
			daisan=new ArrayList<String>();
		}
	}

	public static class RealtimeBase{
		public String humidity;
		public String hpa;
		public String rainfall;
		public String feeling;
		public String pubtime;
		public String wind_name;
		public String wind_speed;
		public String temperature;
		public String weather;
		public String wind_id;
		public String visibility;
		public String wind_power_name;
		public String weather_name;
	}

	public static class AirBase{
		public String pubtime;
		public String aqi;
		public String pm10;
		public String so2;
		public String no2;
		public String o3;
		public String co;
	}

	/**
	 *------------------------------------------------------------
	 *外部接口
	 */
	public interface OnCallback{
		public void onSuccess(Weather1 result);
		public void onFail(String error);
	}

	/**
	 * A null place returns without calling the callback. An adcode of 0 is treated as unknown, so
	 * the coordinates are geocoded first; any other code requests the weather directly.
	 */
	public static void parseWeather(Context context,SearchResult.PoiInfo mPoi,OnCallback mCallback) {
		if(mPoi==null){
			return;
		}
		Weather1Utils.mContext=context!=null?context.getApplicationContext():null;
		Weather1Utils.mCallback=mCallback;
		Weather1Utils.mPoi=mPoi;
		if(Weather1Utils.mPoi.adminCode==0){
			parseCityCode();
		}else{
			parseCityWeather();
		}
	}

	/**
	 * Acts only after some result has been cached. The same adcode does nothing, while a different
	 * one replaces the stored place and requests at once, skipping the throttle and the cache
	 * check; results go to the last registered callback.
	 */
	public static void updateWeather(SearchResult.PoiInfo poi){
		if(parseList.isEmpty()){
			return;
		}
		if(poi.adminCode==mPoi.adminCode){
			//TODO 缓存没过期前不刷新
		}else{
			mPoi=poi;
			requestUrl(getRequestKey());
		}
	}

	/**
	 * --------------------------------------------------
	 * 解析代码
	 * **/

	private static boolean isRequestUrl(){
		// 距上次请求满10个时间单位才重新请求
		long currentTime=StringUtils.getCurrentTime();
		// The third argument selects how getDiffTime measures the gap. A gap under 10 refuses the
		// request and leaves mLastTime unchanged, so the window counts from the last allowed
		// request.
		long difftime=StringUtils.getDiffTime(mLastTime, currentTime, 2);
		if(difftime<10){
			return false;
		}else{
			mLastTime=currentTime;
			return true;
		}
	}

	/**
	 * Cache keyed by getRequestKey; parseResult clears it before every parse, so it holds at most
	 * the latest result.
	 */
	private static HashMap<String,Weather1> parseList=new LinkedHashMap<String,Weather1>();
	private static String getRequestKey(){
		String equalId = StringUtils.getDataTime("yyyy-MM-dd");
		equalId += "" + mPoi.adminCode;
		// Hashes today's yyyy-MM-dd string followed by the adcode digits, so the key changes with
		// both the day and the place.
		return AppDevUtils.md5(equalId);
	}

	/**
	 * When the throttle allows a request, it always fetches. Inside the throttle window a cached
	 * result for the key is returned synchronously, and a cache miss fetches anyway.
	 */
	private static void parseCityWeather(){
		String key=getRequestKey();
		if(isRequestUrl()){
			requestUrl(key);
		}else{
			if(parseList.containsKey(key)){
				Weather1 result=parseList.get(key);
				if(result!=null){
					if(mCallback!=null){
						mCallback.onSuccess(result);
					}
					return;
				}
			}
			requestUrl(key);
		}
	}

	private static void requestUrl(final String key){
		try {
			String url="https://map.so.com/weather?adcode="+mPoi.adminCode;
			HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {
				@Override
				public void onSuccess(String content) {
					Weather1 result=parseResult(key,content);
					// A response that fails to parse calls onFail.
					if(result!=null){
						if(mCallback!=null){
							mCallback.onSuccess(result);
						}
					}else{
						if(mCallback!=null){
							mCallback.onFail("parse error");
						}
					}
				}

				@Override
				public void onFailure(String error) {
					if(mCallback!=null){
						mCallback.onFail(error);
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while starting the request are only printed, and the callback
			// hears nothing.
			e.printStackTrace();
		}
	}

	private static Weather1 parseResult(String key,String content){
		try {
			// Clearing first means a failed parse leaves the cache empty rather than holding a
			// stale entry.
			parseList.clear();
			Weather1 result=new Weather1();
			JSONObject jsonObj=new JSONObject (content);
			//area
			JSONArray areaArr=jsonObj.optJSONArray("area");
			if(areaArr!=null){
				List<List<String>> list=new ArrayList<List<String>>();
				for (int i = 0; i < areaArr.length(); i++) {
					JSONArray tmpArr=areaArr.optJSONArray(i);
					List<String> tmpList=new ArrayList<String>();
					// Every item of an inner area array is kept as a string, whatever its JSON
					// type.
					for (int n = 0; n < tmpArr.length(); n++) {
						tmpList.add(tmpArr.optString(n));
					}
					list.add(tmpList);
				}
				result.area=list;
			}
			//alarm
			areaArr=jsonObj.optJSONArray("alarm");
			if(areaArr!=null){
				for (int i = 0; i < areaArr.length(); i++) {
					// Entries that are not objects are skipped, and each object is mapped by Gson
					// onto the matching fields of AlarmBase; the weather, life and rise arrays
					// below follow the same pattern.
					JSONObject tmpObj=areaArr.optJSONObject(i);
					if(tmpObj!=null){
						AlarmBase tmpData=new Gson().fromJson(tmpObj.toString(), AlarmBase.class);
						result.alarm.add(tmpData);
					}
				}
			}
			//weather
			areaArr=jsonObj.optJSONArray("weather");
			if(areaArr!=null){
				for (int i = 0; i < areaArr.length(); i++) {
					JSONObject tmpObj=areaArr.optJSONObject(i);
					if(tmpObj!=null){
						WeatherBase tmpData=new Gson().fromJson(tmpObj.toString(), WeatherBase.class);
						result.weather.add(tmpData);
					}
				}
			}
			//life
			areaArr=jsonObj.optJSONArray("life");
			if(areaArr!=null){

				for (int i = 0; i < areaArr.length(); i++) {
					JSONObject tmpObj=areaArr.optJSONObject(i);
					if(tmpObj!=null){
						LifeBase tmpData=new Gson().fromJson(tmpObj.toString(), LifeBase.class);
						result.life.add(tmpData);
					}
				}
			}
			//rise
			areaArr=jsonObj.optJSONArray("rise");
			if(areaArr!=null){
				for (int i = 0; i < areaArr.length(); i++) {
					JSONObject tmpObj=areaArr.optJSONObject(i);
					if(tmpObj!=null){
						RiseBase tmpData=new Gson().fromJson(tmpObj.toString(), RiseBase.class);
						result.rise.add(tmpData);
					}
				}
			}
			//air
			JSONObject air=jsonObj.optJSONObject("air");
			if(air!=null){
				AirBase aqi=new Gson().fromJson(air.toString(), AirBase.class);
				result.air=aqi;
			}
			//realtime
			JSONObject realtime=jsonObj.optJSONObject("realtime");
			if(realtime!=null){
				RealtimeBase rt=new Gson().fromJson(realtime.toString(), RealtimeBase.class);
				result.realtime=rt;
			}
			// Only a response that parsed without exception is cached under the key.
			parseList.put(key, result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void parseCityCode(){
		// Without a network this returns and no callback is called.
		if(!NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())){
			return;
		}
		// Reverse geocoding runs on a new thread, and the result is handed to mHandler so the rest
		// of the flow continues on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LatLng tmpLocation = new LatLng(mPoi.y, mPoi.x);
					Geocoder mSearch = new Geocoder(mContext.getApplicationContext());
					MapUtil.initGeoSignature(mContext.getApplicationContext());
					RegeocodeResult result = mSearch.getResultFromLocation(tmpLocation.latitude, tmpLocation.longitude);
					Message msg=Message.obtain();
					msg.obj=result;
					mHandler.sendMessage(msg);
				} catch (final Exception e) {
					System.out.print(e.getMessage());
					// Failures are also posted to the handler, so onFail runs on the same thread
					// as successful results.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mCallback!=null){
								mCallback.onFail(e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			RegeocodeResult result = (RegeocodeResult) msg.obj;
			// Only a code of 0 with an address detail goes on. Any other outcome, or an adcode
			// that converts to 0, ends silently without a callback.
			if (result.code == 0) {
				QHAddress tmpAds = result.getAddressDetail();
				if(tmpAds!=null){
					mPoi.adminCode=StringUtils.toInt(tmpAds.getAdcode());
					if(mPoi.adminCode!=0){
						parseCityWeather();
					}
				}
			}
		};
	};

}
