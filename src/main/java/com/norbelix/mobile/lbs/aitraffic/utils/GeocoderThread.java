/*
 * Runs reverse geocoding off the UI thread: a HandlerThread whose handleMessage takes a request
 * with what 1 and a LatLng in obj, asks Geocoder for the address, and posts an AddressInfo reply
 * to uiHandler. The reply keeps the request's arg1 so the receiver can match it to its request,
 * and AddressInfo.code says SUCCESS, DATA_FAILURE or NETWORK_FAILURE. The class builds no Handler
 * itself; requests reach handleMessage only through a Handler on this thread's looper, available
 * once start() has run, that uses this object as its callback.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class GeocoderThread extends HandlerThread implements Handler.Callback {

    private Handler uiHandler;

    private Geocoder geocoder;

    public static final int SUCCESS = 0;

    public static final int DATA_FAILURE = 1;

    public static final int NETWORK_FAILURE = 2;

    private Context context;

    /**
     * Instantiate new background thread for processing all events.
     *
     * @param name the thread name
     */
    public GeocoderThread(String name, Handler uiHandler, Context context) {
        super(name);
        this.uiHandler = uiHandler;
        this.context = context;
        this.geocoder = new Geocoder(this.context);
    }

    @Override
    public boolean quit() {
        // The geocoder is dropped before the looper stops; a request still handled afterwards
        // fails inside the try block and gets no reply.
        if (geocoder != null) geocoder = null;
        return super.quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int msgID = msg.what;

        // Only what 1 is handled and returns true, even when a null context drops the request
        // without a reply; any other what returns false.
        switch (msgID) {
            case 1: {
                if (this.context == null) {
                    return true;
                }
                LatLng point2 = (LatLng) msg.obj;
                try {
                    RegeocodeResult pAddress = this.geocoder.getResultFromLocation(
                            point2.latitude,
                            point2.longitude);
                    // Result codes map as follows: 0 with an address detail gives SUCCESS, 0
                    // without one and 2 give NETWORK_FAILURE, and 1 gives DATA_FAILURE; any other
                    // code sends no reply.
                    if (pAddress.code == 0) {
                        // success
                        QHAddress address = pAddress.getAddressDetail();
                        if (address != null) {
                            String formatedAddress = address.getFormatedAddress();
                            String formatedLocation = address.getFormatedLocation();
                            {
                                // Message.obtain leaves what at 0, so the receiver tells outcomes
                                // apart by AddressInfo.code, not by what.
                                Message realMsg = Message.obtain();
                                AddressInfo poi = new AddressInfo();
                                poi.poi_address = formatedAddress;
                                poi.poi_location = formatedLocation;
                                poi.latLng = point2;
                                // Only the first POI is kept, and only when the list is non-empty;
                                // otherwise poi_neibour keeps its default.
                                if (pAddress.getPois() != null && !pAddress.getPois().isEmpty()) {
                                    poi.poi_neibour = pAddress.getPois().get(0);
                                }
                                poi.adminCode = address.getAdcode();
                                poi.code = SUCCESS;
                                realMsg.obj = poi;
                                realMsg.arg1 = msg.arg1;
                                if (this.uiHandler != null) {
                                    this.uiHandler.sendMessage(realMsg);
                                }
                            }
                        } else {
                            Message realMsg = Message.obtain();
                            AddressInfo poi = new AddressInfo();
                            poi.latLng = point2;
                            poi.code = NETWORK_FAILURE;
                            realMsg.obj = poi;
                            realMsg.arg1 = msg.arg1;
                            if (this.uiHandler != null) {
                                this.uiHandler.sendMessage(realMsg);
                            }
                        }
                    }
                    else if (pAddress.code == 2) {
                        Message realMsg = Message.obtain();
                        AddressInfo poi = new AddressInfo();
                        poi.latLng = point2;
                        poi.code = NETWORK_FAILURE;
                        realMsg.obj = poi;
                        realMsg.arg1 = msg.arg1;
                        if (this.uiHandler != null) {
                            this.uiHandler.sendMessage(realMsg);
                        }
                    }
                    else if (pAddress.code == 1) {
                        // 错误
                        Message realMsg = Message.obtain();
                        AddressInfo poi = new AddressInfo();
                        poi.latLng = point2;
                        poi.code = DATA_FAILURE;
                        realMsg.obj = poi;
                        realMsg.arg1 = msg.arg1;
                        if (this.uiHandler != null) {
                            this.uiHandler.sendMessage(realMsg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a null obj or a geocoder failure, is printed and no
                    // reply is sent for that request.
                    e.printStackTrace();
                }

                return true;
            }
        }
        return false;
    }

}
