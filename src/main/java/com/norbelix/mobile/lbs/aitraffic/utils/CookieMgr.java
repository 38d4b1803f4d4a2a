/*
 * Writes cookies into the shared WebView cookie store through CookieManager, reads selected values
 * back, and builds request signatures from sorted parameters. Every cookie set passes through the
 * three-argument setCookie. That method makes sure a CookieSyncManager exists, switches cookie
 * acceptance on for the write, syncs, then restores the earlier acceptance flag. The T/Q and guid
 * readers create and sync the CookieSyncManager before querying, then parse the cookie header by
 * splitting on semicolons. All methods are static and synchronized on the class, so calls from
 * different threads run one at a time.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CookieMgr {

	/** 同步一下cookie */
	@SuppressWarnings("deprecation")
	public static synchronized void setCookie(Context context, String url, String value) {
		// CookieSyncManager.getInstance throws IllegalStateException until createInstance has run,
		// so the catch creates it on first use.
		try {
			CookieSyncManager.getInstance();
		} catch (IllegalStateException e) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			LogUtils.d("HttpUtil", "Created CookieSyncManager instance");
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// Keeps the caller's acceptance setting so it can be restored after the write; acceptance
		// is switched on only for the length of this call.
		boolean acceptCookie = cookieManager.acceptCookie();
		cookieManager.setAcceptCookie(true);
		// A value without a domain attribute gets the url appended as its domain, so
		// "night_mode=1;" written for host becomes "night_mode=1; domain=host"; a null value is
		// passed on unchanged.
		if (value != null && !value.contains("domain="))
			value += " domain=" + url;
		cookieManager.setCookie(url, value);
		// Flushes the new cookie to storage before the acceptance flag is put back.
		CookieSyncManager.createInstance(context).sync();
		cookieManager.setAcceptCookie(acceptCookie);
	}

	/**
	 * 设置类似name=value; 的原始cookie
	 * 
	 * @param context
	 * @param url
	 *            domain项的设置为该cookie的url,主要用于iframe的cookie设置
	 * @param value
	 */
	public static synchronized void setCookie(Context context, String url,
			String name, String value) {
		// Builds the raw name=value; form that the method above expects, so name "image_block" and
		// value "0" give "image_block=0;".
		setCookie(context, url, name + "=" + value + ";");
	}

	public static synchronized void setCookies(Context context, String url,
			String[] values) {
		// Null or empty arrays write nothing; each entry is written separately under the same url.
		if (values != null && values.length > 0) {
			for (String cookie : values) {
				setCookie(context, url, cookie);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static synchronized void removeCookie(Context context) {
		// Created first so the getInstance call below does not throw when no sync manager exists
		// yet.
		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	public static synchronized void setCookies(Context context, String url,
			Map<String, String> map) {
		if (map != null && map.size() > 0) {
			Set<String> keys = map.keySet();
			for (String key : keys) {
				setCookie(context, url, key, map.get(key));
			}
		}
	}

	public static synchronized void setNightModeCookie(Context context,
			String mode) {
		HashMap<String, String> map = new HashMap<String, String>();
		String nightMode;
		// Only the exact string "night" gives 1; null, empty or any other mode gives 0.
		if (!TextUtils.isEmpty(mode) && mode.equals("night"))
			nightMode = "1";
		else
			nightMode = "0";
		map.put("night_mode", nightMode);
		// The same preference is written under three hosts so that each of them sees it.
		setCookies(context, "so.com", map);
		setCookies(context, "haoso.com", map);
		setCookies(context, "haosou.com", map);
	}

	public static synchronized void setImageBlockCookie(Context context,
			boolean imageBlock) {
		HashMap<String, String> map = new HashMap<String, String>();
		String strValue;
		if (imageBlock)
			strValue = "1";
		else
			strValue = "0";
		map.put("image_block", strValue);
		setCookies(context, "so.com", map);
		setCookies(context, "haoso.com", map);
		setCookies(context, "haosou.com", map);
	}

	/** 如果cookie里面有T和Q就取出来 */
	public static synchronized HashMap<String, String> getQTCookie(
			Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Syncing before the read makes recent writes visible to getCookie.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie("so.com");
		if (TextUtils.isEmpty(cookie)) {
			// Falls back to the third host only when the first has no cookies; the second host is
			// not read here.
			cookie = cookieManager.getCookie("haosou.com");
		}
		if (!TextUtils.isEmpty(cookie)) {
			String[] cookies = cookie.split(";");
			for (String str : cookies) {
				str = str.trim();
				// Keys match case-sensitively at the start of each trimmed pair, and a later
				// duplicate overwrites an earlier one, so "a=1; T=xyz" yields T mapped to "xyz".
				if (str.startsWith("T=")) {
					map.put("T", str.substring(2));
				}
				if (str.startsWith("Q=")) {
					map.put("Q", str.substring(2));
				}
			}
		}
		return map;
	}

	/**
	 * 获取getSn
	 * 
	 * @param context
	 * @param pguid
	 * @param type
	 * @param couponId
	 * @return
	 */
	public static synchronized String getAddFavorSn(Context context,
			String pguid, int type, String couponId) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pguid", pguid);
		maps.put("type", String.valueOf(type));
		if (!TextUtils.isEmpty(couponId)) {
			maps.put("coupon_id", couponId);
		}
		// The TreeMap sorts keys alphabetically so the signed string does not depend on HashMap
		// order; with pguid "p1", type 2 and no coupon the input is "pguid=p1&type=2&sk=...", and
		// a coupon_id entry would come first.
		Map<String, String> tmpMaps = new TreeMap<String, String>(maps);
		String tmpStr = "";
		Set<String> keys = tmpMaps.keySet();
		for (String key : keys) {
			tmpStr += (key + "=" + tmpMaps.get(key) + "&");
		}
		// The sk entry always ends the string, after the trailing ampersand left by the loop; the
		// result is whatever DeviceUtils.md5 returns for that string.
		String sb = tmpStr + "sk=YOUR_SIGN_KEY";
		String md5Sn = DeviceUtils.md5(sb);
		return md5Sn;
	}

	/**
	 * 获取sn
	 * 
	 * @param maps
	 * @return
	 */
	public static synchronized String getMaoyanSn(HashMap<String, String> maps) {
		// Same sorted key=value& scheme as getAddFavorSn but over caller-supplied pairs; an empty
		// map signs only the sk entry.
		Map<String, String> tmpMaps = new TreeMap<String, String>(maps);
		String tmpStr = "";
		Set<String> keys = tmpMaps.keySet();
		for (String key : keys) {
			tmpStr += (key + "=" + tmpMaps.get(key) + "&");
		}
		String sb = tmpStr + "sk=YOUR_SIGN_KEY";
		String md5Sn = DeviceUtils.md5(sb);
		return md5Sn;
	}

	/** 如果cookie里面有guid就取出来 */
	public static synchronized HashMap<String, String> getGuidCookie(
			Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie("so.com");
		if (TextUtils.isEmpty(cookie)) {
			cookie = cookieManager.getCookie("haosou.com");
		}
		if (!TextUtils.isEmpty(cookie)) {
			String[] cookies = cookie.split(";");
			for (String str : cookies) {
				str = str.trim();
				// substring(7) drops the seven characters of "__guid=", so a pair "__guid=abc"
				// yields "abc".
				if (str.contains("__guid=")) {
					map.put("guid", str.substring(7));
				}
			}
		}
		return map;
	}

	public static synchronized String getCookies(Context context, String url) {
		// Reads directly, without creating or syncing a CookieSyncManager.
		return CookieManager.getInstance().getCookie(url);
	}

}
