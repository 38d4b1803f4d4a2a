/*
 * Caches the result of a location-based limits lookup for the current city and pushes each new
 * result to registered LimitInfoListener observers. It registers with LocationManager for location
 * updates in create and unregisters in release. A lookup through
 * LimitsNumberUtils.parseLimitsNumber runs when the city differs from the cached location's city
 * or an hour has passed since that location's time. The result arrives in a callback, which stores
 * it, updates mLatestLocation and notifies listeners. getLimitsResult runs the same check on the
 * newest location but returns the stored result at once, so that result may predate the lookup it
 * just started.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.os.Bundle;

import com.norbelix.mobile.lbs.aitraffic.utils.LimitsNumberUtils;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Map;

public class LimitNumberManager extends ObserverManager implements IQHLocationListener {

    String Tag = this.getClass().getSimpleName();

    LimitsNumberUtils.LimitsNumberInfo limitsResult;

    /**
     * Holds the location of the last successful lookup and is written only in onSuccess. After a
     * failure it stays unchanged, so the next location update triggers another lookup.
     */
    QHLocation mLatestLocation;

    private Context mContext;

    public interface LimitInfoListener {
        void onInfoUpdated(LimitsNumberUtils.LimitsNumberInfo info);
    }

    static volatile LimitNumberManager intance;

    public static LimitNumberManager getInstance() {
        if (intance == null) {
            intance = new LimitNumberManager();
        }
        return intance;
    }

    public LimitNumberManager() {
    }

    /**
     * Must run before any lookup, since mContext is handed to parseLimitsNumber.
     */
    public void create(Context context) {
        mContext = context;
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(),this);
    }

    public void release() {
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(),this);
    }

    public LimitsNumberUtils.LimitsNumberInfo getLimitsResult() {
        QHLocation loc = LocationManager.getInstance().getLatestLocation();
        if (loc != null) {
            onReceiveLocation(loc);
        }
        return limitsResult;
    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        if (location == null)return;
        // cacheCity falls back to an empty string so equals never runs on null. The condition
        // below still requires mLatestLocation to be non-null.
        String cacheCity = mLatestLocation != null && mLatestLocation.getCity() != null ? mLatestLocation .getCity(): "";
        String requestCity = location.getCity();
        // A lookup is skipped only if there is a cached location, the new city is non-null, the
        // cities match, and the cached location is under 3600000 ms (one hour) old. For example,
        // with city A cached at time T, city A at T+30min is skipped, city A at T+61min refetches,
        // and city B or a null city always refetches.
        if((mLatestLocation != null && requestCity != null && cacheCity.equals(requestCity))
                && System.currentTimeMillis() - mLatestLocation.getTime() <
                3600000L) {
            // 同一城市且未超过一小时，无需更新
        }else {
            updateLimitsData(location);
        }

    }

    private void updateLimitsData(final QHLocation loc) {
        if (loc == null) {
            return;
        }
        try {
            String city = loc.getCity();
            LatLng ll = new LatLng(loc.getLatitude(),loc.getLongitude());

            LimitsNumberUtils.parseLimitsNumber(mContext, city, ll, new LimitsNumberUtils.OnCallback() {
                @Override
                public void onSuccess(LimitsNumberUtils.LimitsNumberInfo result) {
                    if (result != null) {
                        IOUtils.log(Tag, "LimitsNumber onSucceess:" + result.toString());
                    }else{
                        IOUtils.log(Tag, "LimitsNumber onSucceess  but result=null");
                    }

                    // A null result is stored as well and then passed to listeners.
                    limitsResult = result;
                    // The first success builds a new QHLocation from loc. Later successes
                    // overwrite the same object with set.
                    if(mLatestLocation == null) {
                        mLatestLocation = new QHLocation(loc);
                    } else {
                        mLatestLocation.set(loc);
                    }
                    // mAttachedObservers comes from ObserverManager and is keyed by the listener
                    // interface's name. Values that are not LimitInfoListener instances are
                    // skipped.
                    Map<?, ?> obs = (Map<?, ?>) mAttachedObservers.get(LimitInfoListener.class.getName());
                    if (obs == null || obs.size() == 0) return;
                    for (Map.Entry<?, ?> entry : obs.entrySet()) {
                        if (LimitInfoListener.class.isInstance(entry.getValue())) {
                            LimitInfoListener listener = (LimitInfoListener) entry.getValue();
                            if(listener != null){
                                listener.onInfoUpdated(limitsResult);
                            }

                        }
                    }
                }

                @Override
                public void onFail(String reason) {
                    IOUtils.log(Tag, "LimitsNumber onFail:" + reason);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the lookup are caught here. They leave both
            // limitsResult and mLatestLocation unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationError(int errorCode) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
