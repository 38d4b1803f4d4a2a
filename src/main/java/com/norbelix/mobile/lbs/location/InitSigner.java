package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.search.SearchSigner;

/**
 * 定位与场景识别请求的签名：在请求上加 pkg、apikey、active_time 与 MD5 签名 sn（与检索请求同一方案）。
 * key 缺省取清单 meta-data com.qihoo.lbs.KEY，secret 缺省为 "应用签名 SHA1;包名"
 */
public class InitSigner {
	private static final String TAG = "InitSigner";

	/** 快应用的 appkey，不为空时随请求发送 */
	public String appKey;
	private String apiKey;
	private String apiSecret;
	private String packageName;
	private boolean debug = false;

	public boolean init(Context context) {
		return init(context, null, null, null);
	}

	public boolean init(Context context, String key, String secret) {
		setKeys(context, key, secret);
		return apiKey != null && apiKey.length() > 0;
	}

	/**
	 * 已有 key 时不再改变
	 * @param sha1 应用签名的 SHA1，缺省时从安装包读取
	 * @param pkg 包名，缺省为当前包名
	 */
	public boolean init(Context context, String key, String sha1, String pkg) {
		if (apiKey != null && apiKey.length() > 0)
			return true;
		try {
			if (key == null || key.length() == 0)
				key = readManifestKey(context);
			if (key == null || key.length() == 0)
				return false;
			if (sha1 == null || sha1.length() == 0)
				sha1 = getSignatureSha1(context);
			if (sha1 == null || sha1.length() == 0)
				return false;
			if (pkg == null || pkg.length() == 0)
				pkg = context.getPackageName();
			packageName = context.getPackageName();
			apiKey = key;
			apiSecret = sha1 + ";" + pkg;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 直接设置 key 与 secret（secret 为 null 时保留原来的或按签名生成）
	 */
	public void setKeys(Context context, String key, String secret) {
		if (context != null)
			packageName = context.getPackageName();
		if (key != null && key.length() > 0)
			apiKey = key;
		if (secret != null && secret.length() > 0) {
			apiSecret = secret;
		} else if (apiSecret == null && context != null) {
			String sha1 = getSignatureSha1(context);
			if (sha1 != null)
				apiSecret = sha1 + ";" + packageName;
		}
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isDebugEnabled() {
		return debug;
	}

	public String sign(String url) {
		return signUrl(url);
	}

	/**
	 * 在 url 上加 pkg（最前）、appkey、apikey、active_time 与 sn=md5(path?query#apikey#active_time#secret)
	 */
	public String signUrl(String url) {
		long activeTime = System.currentTimeMillis() / 1000L;
		String pkg = "pkg=" + (packageName == null ? "" : packageName);
		int q = url.indexOf('?');
		String base = q < 0 ? url : url.substring(0, q);
		String query = q < 0 ? pkg : pkg + "&" + url.substring(q + 1);
		if (appKey != null && appKey.length() > 0)
			query += "&appkey=" + appKey;
		int scheme = base.indexOf("//");
		int slash = base.indexOf('/', scheme < 0 ? 0 : scheme + 2);
		String path = slash < 0 ? "/" : base.substring(slash);
		String sn = hash(path + "?" + query + "#" + apiKey + "#" + activeTime + "#" + apiSecret);
		String signed = base + "?" + query + "&apikey=" + apiKey + "&active_time=" + activeTime + "&sn=" + sn;
		if (debug)
			Log.d(TAG, "signed: " + signed);
		return signed;
	}

	/**
	 * 小写十六进制的 MD5
	 */
	public static String hash(String text) {
		return DeviceUtils.md5(text);
	}

	private static String readManifestKey(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return ai.metaData == null ? null : ai.metaData.getString("com.qihoo.lbs.KEY");
	}

	/** 应用签名证书的 SHA1（SearchSigner 的读法）；读不到时为 null */
	private static String getSignatureSha1(Context context) {
		try {
			return SearchSigner.getSignatureSha1(context);
		} catch (Exception e) {
			return null;
		}
	}
}
