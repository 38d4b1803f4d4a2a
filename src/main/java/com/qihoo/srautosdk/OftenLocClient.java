/*
 * Client for the often-location service that holds the base URL, the application context and a
 * cached device id hash. fetch computes the hash on the calling thread and starts a FetchThread,
 * which calls requestOftenLoc from that thread. requestOftenLoc signs the URL when signing is on,
 * sends a GET with a 10000 ms timeout and up to 3 redirects, and reads the whole body as a string.
 * Both constructors initialise the shared QSRAutoService.instanceSign, so one of them must run
 * before requestOftenLoc.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norbelix.mobile.lbs.location.InitSigner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

final class OftenLocClient {
    String baseUrl = "https://api.geo.example/oftenloc?key=";
    private String deviceIdHash;
    Context context;
    private static int timeoutMillis = 10000;
    private static boolean signEnabled = true;

    public interface Callback2 {
        void onResult(List places, String str);
    }

    public OftenLocClient(Context ctx) {
        this.context = ctx.getApplicationContext();
        QSRAutoService.instanceSign.init(ctx);
    }

    public OftenLocClient(Context ctx, String appKey, String appSecret) {
        this.context = ctx.getApplicationContext();
        QSRAutoService.instanceSign.init(ctx, appKey, appSecret);
    }

    /**
     * Computed once from TelephonyManager's device id and cached. On API 28 or later a null id
     * caches the empty string. On older versions, or after an exception, the field stays null and
     * the lookup is retried on the next call.
     */
    private String getDeviceIdHash() {
        if (this.deviceIdHash == null)
            try {
                String tmp = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (tmp != null) {
                    tmp = InitSigner.hash(tmp);
                    this.deviceIdHash = tmp;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    tmp = "";
                    this.deviceIdHash = tmp;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return this.deviceIdHash;
    }

    private static String readStream(InputStream is)
            throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer result = new StringBuffer();
        String oneline;
        // readLine drops line breaks, so a multi-line body is joined into one line; JSON with
        // breaks only between tokens parses the same.
        while ((oneline = in.readLine()) != null) {
            result.append(oneline);
        }
        return result.toString();
    }


    final String requestOftenLoc(String url) {
        HttpUtil2.HttpResponse2 response = null;
        String result = null;
        String completeUrl = url;
        if (signEnabled) {
            completeUrl = QSRAutoService.instanceSign.signUrl(completeUrl);
        }
        if (QSRAutoService.instanceSign.isDebugEnabled()) {
            System.out.println("oftenloc req:" + completeUrl);
        }
        try {
            StringBuffer headers = new StringBuffer();
            int[] statusCode = new int[1];
            response = HttpUtil2.httpRequest(completeUrl, false, null,"", timeoutMillis, statusCode, headers, 3, "GET");
            // A null response covers connection and setup failures; a read failure is caught below
            // and also returns null, and the finally always closes the response.
            if (response == null) {
                return null;
            }

            InputStream is = response.stream;
            result = readStream(is);
            if (QSRAutoService.instanceSign.isDebugEnabled()) {
                System.out.println("oftenloc res:" + result);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Log.d("req", completeUrl);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    public final void fetch(Handler handler, Callback2 callback) {
        String tmp = getDeviceIdHash();
        new FetchThread(this, tmp, handler, callback).start();
    }
}
