/*
 * Background thread that performs one often-location lookup and hands the result to a
 * caller-supplied Handler. run builds the query URL and fetches it synchronously through
 * OftenLocClient.requestOftenLoc. It parses the JSON reply into Place objects and a profile
 * string, then posts a DeliverTask so the callback runs on the handler's thread.
 */
package com.qihoo.srautosdk;

import android.os.Handler;

import com.norbelix.mobile.lbs.location.device.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FetchThread extends Thread {
    private OftenLocClient client;
    private Handler handler;
    final OftenLocClient.Callback2 callback;
    private String query;
    FetchThread(OftenLocClient cli, String deviceId, Handler h, OftenLocClient.Callback2 cb) {
        this.client = cli;
        this.query = deviceId;
        this.handler = h;
        this.callback = cb;
    }


    @Override
    public final void run() {
        try {
            String urlstr = this.client.baseUrl + this.query;
            urlstr = urlstr + "&m2=" + DeviceUtils2.getVerifyId(this.client.context);
            urlstr = urlstr + "&oaid=" + DeviceUtils2.getOaid(this.client.context);
            urlstr = urlstr + "&profile=1";
            String result = this.client.requestOftenLoc(urlstr);
            String tmpStr = "";
            List places = new ArrayList();
            // A null reply, a nonzero error or a parse exception still posts a DeliverTask. The
            // callback then gets an empty list, or the places parsed before the failure, and an
            // empty profile string.
            if (result != null) {
                try {
                    JSONTokener tokener = new JSONTokener(result);
                    // The reply must be a JSON object; any other top-level value makes this cast
                    // throw, and the handler below catches it.
                    JSONObject jsonObj = (JSONObject) tokener.nextValue();
                    int err = jsonObj.optInt("error");
                    if (err == 0) {
                        JSONArray jsonArr = jsonObj.optJSONArray("list");

                        for (int i = 0; i < jsonArr.length(); i++) {
                            OftenLocModel.Place tmpPlace = OftenLocModel.Place.fromJson(jsonArr.getJSONObject(i));
                            places.add(tmpPlace);
                        }
                        JSONObject jsonProfile = jsonObj.optJSONObject("profile");
                        if (jsonProfile != null) {
                            tmpStr = jsonProfile.toString();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            DeliverTask task = new DeliverTask(this, places, tmpStr);
            this.handler.post(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
