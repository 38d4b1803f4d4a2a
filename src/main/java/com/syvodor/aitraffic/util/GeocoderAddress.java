package com.syvodor.aitraffic.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * Looks up the address of a point on a GeocoderThread and answers on the main thread: onSuccess
 * with the address, or onFailed with the geocoder's code (1 no data, 2 network) when there is
 * none.
 */
public class GeocoderAddress {

    public interface OnGeocoderListener {
        void onSuccess(QHAddress address);

        void onFailed(int code);
    }

    public GeocoderAddress(Context context, final LatLng point, final OnGeocoderListener listener) {
        final Geocoder geocoder = new Geocoder(context.getApplicationContext());
        final Handler main = new Handler(Looper.getMainLooper());
        final GeocoderThread thread = new GeocoderThread("GeocoderAddress", main, context.getApplicationContext());
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // this lookup is the thread's only work
                thread.quit();
                RegeocodeResult result = null;
                try {
                    result = geocoder.getResultFromLocation(point.latitude, point.longitude);
                } catch (RuntimeException e) {
                    Log.e("GeocoderAddress", "reverse geocoding", e);
                }
                final QHAddress address = result != null && result.code == 0 ? result.getAddressDetail() : null;
                final int code = result == null ? 2 : (result.code == 0 ? 1 : result.code);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            listener.onSuccess(address);
                        } else {
                            listener.onFailed(code);
                        }
                    }
                });
            }
        });
    }
}
