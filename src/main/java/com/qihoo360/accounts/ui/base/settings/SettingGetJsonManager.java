/*
 * Downloads region data with a plain HTTP GET on an AsyncTask and hands the listener the
 * response's "data" array as a JSON string. JsonFetchTask holds the Activity through a
 * WeakReference, and onStart, the network call and the final callback are each skipped once the
 * Activity has been collected. The background step returns null on any I/O, HTTP or JSON failure
 * or on a non-zero errno. The main-thread step turns a null or empty result into onError and
 * anything else into onSuccess.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGetJsonManager {

    /**
     * 获取地区数据，成功时回调返回的是响应中"data"数组的JSON字符串
     */
    public void getAreaJson(Activity activity, final IGetJsonListener listener) {
        new JsonFetchTask(activity, listener).execute("http://passport.example/index.php?o=data&m=area");
    }

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public void getNationJson(Activity activity, final IGetJsonListener listener) {
    }

    /**
     * A static nested class, so the task keeps no implicit reference to the manager; it holds only
     * the weak Activity reference and the listener.
     */
    static class JsonFetchTask extends AsyncTask<String, Void, String> {

        IGetJsonListener listener;

        final WeakReference<Activity> activityRef;

        public JsonFetchTask(Activity activity, IGetJsonListener listener) {
            activityRef = new WeakReference<Activity>(activity);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread; once the Activity is gone, no onStart is sent.
            if (activityRef.get() != null) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestJson(params);
        }

        protected String requestJson(String... params) {
            Activity activity = activityRef.get();
            // If the Activity was collected before the background step starts, no request is made.
            // The null result is then dropped too, because deliverResult checks the Activity
            // again.
            if (activity == null) {
                return null;
            }

            HttpGetRequest httpRequest = new HttpGetRequest();
            httpRequest.setUri(URI.create(params[0]));
            StringHttpRequest getTask = new StringHttpRequest(httpRequest);
            String result = null;
            try {
                String response = getTask.requestString();
                JSONObject json = new JSONObject(response);
                // Only errno 0 yields a result. For example, {"errno":1} leaves result null, and a
                // response lacking errno or data throws JSONException, which also leaves null.
                if (json.getInt("errno") == 0) {
                    result = json.getJSONArray("data").toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpRequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // null stands for every failure case alike, so the listener cannot tell them apart.
            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            deliverResult(json);
        }

        /**
         * Runs on the main thread. With the Activity gone, neither callback fires; otherwise a
         * null or empty json goes to onError with codes 10000 and 20001.
         */
        protected void deliverResult(String json) {
            Activity activity = activityRef.get();
            if (activity != null) {
                if (TextUtils.isEmpty(json)) {
                    if (listener != null) {
                        listener.onError(10000, 20001, "server response json error");
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccess(json);
                    }
                }
            }
        }
    }

    public interface IGetJsonListener {
        void onStart();

        void onError(int reqid, int rspid, String msgFromServer);

        void onSuccess(String json);
    }
}
