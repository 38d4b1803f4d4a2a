package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步的逆地理编码：请求在工作线程中执行，结果在主线程回调
 */
public class GeocodeSearch {

	public interface GeocoderListener {
		void onGeocodeResult(GeocodeResult result);

		void onRegeoCodeResult(RegeocodeResult result, String requestId);
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final AtomicInteger REQUEST_ID = new AtomicInteger();

	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GeocoderListener mListener;

	public GeocodeSearch(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public void setOnGetGeoCodeResultListener(GeocoderListener listener) {
		mListener = listener;
	}

	/**
	 * @return 请求编号，随结果一起回调
	 */
	public String regeocode(final RegeocodeQuery query) {
		final String requestId = String.valueOf(REQUEST_ID.incrementAndGet());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final RegeocodeResult result = mGeocoder.regeocode(query);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null)
							mListener.onRegeoCodeResult(result, requestId);
					}
				});
			}
		});
		return requestId;
	}
}
