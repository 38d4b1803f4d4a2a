/*
 * Requests a token by sending the configured ak, iot, sn and pid through the SDK task scheduler,
 * then parses the JSON reply. If the reply's errno passes ApiResult.isBizOk, the token field goes
 * to the listener's onMessage. Any other errno, a parse failure or a transport failure goes to
 * onClose with a message. A null listener means the result is only logged or dropped.
 */
package com.almefen.q360.netlib.core.auth;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.MessageListener;
import com.almefen.q360.netlib.core.ifaces.NetworkClient;
import com.almefen.q360.netlib.core.ifaces.ResponseCallback;
import com.almefen.q360.netlib.core.request.ApiResult;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenFetcher  {


    private NetworkClient service;

    public TokenFetcher() {
        // The scheduler is fetched once here and reused for every request.
        this.service = SdkContext.getTaskScheduler();
    }

    public void requestToken(final MessageListener listener) {
        String ak = SdkContext.config.getAk();
        String ioT = SdkContext.config.getIot();
        String sn = SdkContext.config.getSn();
        String pid = SdkContext.config.getPid();
        service.sendRequest(ak, ioT, sn, pid, new ResponseCallback() {
            @Override
            public void success(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                String token;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Missing keys do not throw: optInt gives 0 and optString an empty string, so
                    // only a reply that is not valid JSON reaches the catch.
                    int errno = jsonObject.optInt("errno");
                    String msg = jsonObject.optString("msg");
                    token = jsonObject.optString("token");
                    if (ApiResult.isBizOk(errno)) {
                        if (listener != null)
                            listener.onMessage(token);
                    } else {
                        if (listener != null)
                            listener.onClose(msg);
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is reported through onClose with the exception
                    // text.
                    e.printStackTrace();
                    LogPrinter.e("AI360-Java", e.toString());
                    if (listener != null)
                        listener.onClose(e.toString());
                }
            }

            @Override
            public void failure(String message) {
                // Transport failures are logged at debug level and forwarded unchanged to onClose.
                LogPrinter.d(message);
                if (listener != null)
                    listener.onClose(message);
            }
        });


    }


}
