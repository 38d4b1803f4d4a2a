/*
 * Receives the result of a Volley image request and puts the loaded bitmap on a map marker. If the
 * response carries no bitmap, it can set a default icon resource instead and records whether that
 * empty response came immediately. Errors change nothing.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;

public class SearchPoiListMarkerImageListener implements ImageLoader.ImageListener {
    /**
     * 0 means no default image, so an empty response leaves the marker's icon unchanged.
     */
    public int defaultImgId = 0;
    public Marker mMarker;
    public Context mContext;
    public boolean mIsImmediate;

    public SearchPoiListMarkerImageListener(Context context, Marker marker) {
        this.mContext = context;
        this.mMarker = marker;
    }

    public SearchPoiListMarkerImageListener(Context context, Marker marker, int defaultImgId) {
        this(context, marker);
        this.defaultImgId = defaultImgId;
    }

    public void setDefaultImageResource(int defaultImgId) {
        this.defaultImgId = defaultImgId;
    }

    /**
     * Sets the loaded bitmap as the marker icon, or the default image when none was loaded.
     */
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Without a marker there is nothing to update, so the response is dropped.
        if(mMarker == null){
            return;
        }

        // Volley's ImageLoader may first deliver an immediate response without a bitmap on a cache
        // miss, then a later one with the bitmap; only the bitmap case calls update on the marker.
        if(response.getBitmap() != null){
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(response.getBitmap(), true));
            mMarker.update();
        }else{
            // Kept so callers can tell through isImmediate whether the empty response came
            // synchronously from the request call.
            mIsImmediate = isImmediate;
            if (defaultImgId != 0) {
                mMarker.setIcon(BitmapDescriptorFactory.fromResource(defaultImgId));
            }
        }
    }

    /**
     * Errors are ignored.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public boolean isImmediate(){
        return mIsImmediate;
    }
}
