/*
 * Queries an update server for the app on a background thread. Callers set the update type and
 * then call start, which runs checkRunnable on a new thread. The runnable calls queryUpdate unless
 * cancel has already set the volatile canceled flag. For the app type, queryUpdate sends a GET
 * with the installed version, a device id and a seconds timestamp, then logs the response body.
 * Whatever the outcome, it returns an UpdateResult preset to Update_Result_Error, and the runnable
 * discards it. The device type sends nothing and returns that preset result at once.
 */
package com.syvodor.aitraffic.update;

import android.content.Context;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.util.Log;
import com.syvodor.aitraffic.util.SysUtil;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class CheckUpdate {

    public enum Update_Type {
        Update_Type_App,
        Update_Type_Device
    }

    public enum Update_Result {
        Update_Result_Has_New,
        Update_Result_No_New,
        Update_Result_Error
    }

    /**
     * Carries one check's outcome. queryUpdate sets only updateTye and result; the other fields
     * stay null.
     */
    public static class UpdateResult {
        public Update_Type updateTye;
        public Update_Result result;
        public String product_id;
        public String version;
        public String software_id;
        public String model;
        public String new_version;
        public String mtime;
        public String md5;
        public String size;
        public String downloadUrl;
        public String package_desc;
        public String version_code;
        public String bin_size;
    }

    public void setUpdateType(Update_Type type) {
        updateType = type;
    }

    public void setVersion(String ver) {
        version = ver;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * A previous thread is only dereferenced, not stopped, so an earlier query keeps running.
     * canceled is reset so that an earlier cancel cannot block this run.
     */
    public void start() {
        if (thread != null) {
            thread = null;
        }
        canceled = false;
        thread = new Thread(checkRunnable);
        thread.start();
    }

    /**
     * Cancelling only takes effect if the runnable has not yet checked the flag. A request that is
     * already sent runs to completion.
     */
    public void cancel() {
        canceled = true;
        if (thread != null) {
            thread = null;
        }
    }

    private UpdateResult queryUpdate(Update_Type updateTye) {
        UpdateResult result = new UpdateResult();
        result.updateTye = updateTye;
        result.result = Update_Result.Update_Result_Error;

        switch (result.updateTye) {
            case Update_Type_App: {
                // This overwrites any value given through setVersion with the installed APK's
                // version name.
                version = AppDevUtils.getApkVersionName(context);
                HttpClient hc = getHttpClient();
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    // software_id and get_develop are always sent as "0"; only version, mid and ts
                    // vary between calls.
                    param.put("software_id", String.valueOf(0));
                    param.put("version", version);
                    param.put("mid", SysUtil.getIMEI2(AtApplication.getApp()));
                    // Milliseconds are turned into whole seconds by integer division, e.g.
                    // 12345678 ms becomes 12345.
                    long time = new Date().getTime() / 1000;
                    param.put("ts", String.valueOf(time));
                    param.put("get_develop", "0");
                    String url = "?" + UpdateUtil.makeUrlParams(param);
                    HttpGet hg = new HttpGet(url);
                    HttpResponse response = hc.execute(hg);
                    // Turns &amp; back into & so encoded ampersands in the body read as plain
                    // ones.
                    String updateXMLStr = EntityUtils.toString(response.getEntity()).replace("&amp;", "&");
                    Log.d("CheckUpdate", updateXMLStr);
                } catch (UnsupportedEncodingException e) {
                    Log.d("CheckUpdate", "UnsupportedEncodingException:"+e.getMessage());
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    Log.d("CheckUpdate", "ClientProtocolException:"+e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("CheckUpdate", "IOException:"+e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Each query builds its own client in getHttpClient, so this shuts down that
                    // client's connections after every attempt, failed ones included.
                    hc.getConnectionManager().shutdown();
                }
            }
            break;
        }

        return result;
    }

    private Update_Type updateType;
    private String version;
    private String model;
    private Thread thread;
    /**
     * Volatile, so a cancel made on the caller's thread is seen by the worker thread.
     */
    private volatile boolean canceled;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!canceled) {
                queryUpdate(updateType);
            }
        }
    };

    /**
     * Taken from the application object when the instance is built, so the context does not change
     * between queries.
     */
    private Context context = AtApplication.getApp();

    /**
     * Both the connect and read timeouts are 5000 ms. A silent server therefore fails after about
     * 5 seconds in either phase, with an IOException that queryUpdate logs.
     */
    public HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        @SuppressWarnings("deprecation")
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }
}
