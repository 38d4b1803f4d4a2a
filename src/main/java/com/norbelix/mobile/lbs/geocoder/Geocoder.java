package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码（坐标 -> 地址），由服务端 Provider 完成。同步调用，请在工作线程中使用
 */
public class Geocoder {

	/** 编码服务 */
	interface Provider {
		String regeocode(RegeocodeQuery query, Config config, RegeocodeResult result);

		String geocode(String address, Config config, int[] error, List<QHAddress> addresses);
	}

	/** 请求的设置 */
	static final class Config {
		Locale locale;

		Config(Locale locale) {
			this.locale = locale;
		}
	}

	private final Provider provider = new RemoteGeocoder();
	private final Config config;

	/**
	 * @param context 可以为 null，此时使用已初始化的签名与默认语言
	 */
	public Geocoder(Context context) {
		Locale locale = Locale.getDefault();
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
			GeocodeSigner.instance.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		config = new Config(locale);
	}

	public RegeocodeResult getResultFromLocation(double latitude, double longitude) {
		RegeocodeResult result = new RegeocodeResult();
		provider.regeocode(new RegeocodeQuery().location(latitude, longitude), config, result);
		return result;
	}

	RegeocodeResult regeocode(RegeocodeQuery query) {
		RegeocodeResult result = new RegeocodeResult();
		provider.regeocode(query, config, result);
		return result;
	}
}
