package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;

import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchSigner;

/**
 * 逆地理/地理编码请求的签名：与检索请求同一套 key、包名与签名（SearchSigner）
 */
final class GeocodeSigner {
	static final GeocodeSigner instance = new GeocodeSigner();

	private GeocodeSigner() {
	}

	boolean init(Context context) {
		return context != null && Search.init(context);
	}

	String buildSignedUrl(String url) {
		return SearchSigner.instance.signUrl(url);
	}
}
