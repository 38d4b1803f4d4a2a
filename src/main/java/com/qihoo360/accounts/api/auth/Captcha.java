/*
 * Fetches a captcha image through the "UserIntf.getCaptcha" RPC and gives the caller the raw
 * response bytes together with the "sc" response header, packed in a CaptchaData. The request runs
 * asynchronously, and the listener gets either onCaptchaSuccess or onCaptchaError. The listener
 * must not be null, because both callbacks call it without a check.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncBytesPostRequestWrapper;

import java.util.ArrayList;

public class Captcha {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICaptchaListener listener;

    public Captcha(Context context, ClientAuthKey clientAuthKey, ICaptchaListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    public final void getCaptcha(){
        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey,
                "UserIntf.getCaptcha");
        // Lists the response header that dataArrival later reads back through getResponseHeaders.
        ArrayList<String> headers = new ArrayList<String>();
        headers.add("sc");
        AsyncBytesPostRequestWrapper task = new AsyncBytesPostRequestWrapper(context, rpc, headers) {

            @Override
            protected void dataArrival(byte[] data) {
                CaptchaData cData = new CaptchaData();
                cData.bytes = data;
                cData.sc = getResponseHeaders().get("sc");
                listener.onCaptchaSuccess(cData);
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is the fallback code when the exception is not an HttpRequestException and
                // so carries no error code.
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onCaptchaError(errno);
            }
        };
        task.execute();
    }
}
