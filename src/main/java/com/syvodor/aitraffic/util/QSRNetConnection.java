/*
 * Runs HTTP work off the main thread with AsyncTask. get and post fetch a response body as text
 * and hand it to an OnCallback. download streams a body into a file and posts percentage, success
 * or failure to an OnProgress on the activity's UI thread. Both private constructors build the
 * query string the same way from alternating key and value arguments, start their task at once,
 * and release streams and connections in finally blocks. Only the text request's task is stored in
 * the task field that cancel acts on.
 */
package com.syvodor.aitraffic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

public class QSRNetConnection {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Stays null when the URL is empty, and cancel then does nothing.
     */
    private AsyncTask<Void, Integer, String> task;

    public static QSRNetConnection get(String url, OnCallback callback, String... params) {
        return new QSRNetConnection(url, HttpMethod.GET, callback, params);
    }

    /**
     * For POST the pairs become the request body instead of being appended to the URL.
     */
    public static QSRNetConnection post(String url, OnCallback callback, String... params) {
        return new QSRNetConnection(url, HttpMethod.POST, callback, params);
    }

    /**
     * Starts the download at once; every OnProgress call is posted through activity.runOnUiThread.
     */
    public static QSRNetConnection download(Activity activity, String url, String savePath, String fileName, OnProgress progress, String... params) {
        return new QSRNetConnection(activity,url, savePath, fileName, progress, params);
    }

    /**
     * Only a task still in RUNNING state is cancelled, with interruption allowed. Once it is
     * cancelled, AsyncTask calls onCancelled instead of onPostExecute, and deliverResult also
     * returns early, so neither onSuccess nor onFailure fires.
     */
    public void cancel() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Form-encodes a value as UTF-8, so spaces become "+" and reserved characters become percent
     * escapes. Null stays null, and StringBuffer later appends it as the text "null". The raw
     * value is used only if UTF-8 is reported unsupported.
     */
    private static String encodeValue(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Ignores null and only prints a close failure, so a finally block can release several
     * resources without one failure skipping the rest.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    private QSRNetConnection(final Activity activity, final String url, final String savePath, final String fileName, final OnProgress progress, final String... params) {
        task = null;
        if (TextUtils.isEmpty(url))
            return;
        new AsyncTask<Void, Integer, File>() {

            @Override
            protected File doInBackground(Void... params1) {
                return downloadFile(params1);
            }

            @Override
            protected void onPostExecute(File result) {
                deliverResult(result);

            }

            @Override
            protected void onCancelled(File result) {
                deliverCancel(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                deliverProgress(values);
            }

            // Appends the pairs straight onto url, so url must already end with "?" or "&". Keys
            // are appended as given, without encoding.
            protected File downloadFile(Void... params1) {
                if (isCancelled())
                    return null;
                StringBuffer bur = new StringBuffer();
                for (int i = 0; i < params.length; i += 2) {
                    bur.append(params[i]).append("=").append(encodeValue(params[i + 1])).append("&");
                }
                HttpURLConnection conn = null;
                File file = null;
                FileOutputStream pos = null;
                InputStream is = null;
                try {
                    URL mURL = new URL(url + bur.toString());
                    conn = (HttpURLConnection) mURL.openConnection();
                    // Asking for the identity encoding keeps the body uncompressed, so
                    // getContentLength matches the bytes actually read and the percentage can
                    // reach 100.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.connect();
                    Log.e("QSRNetConnection", conn.getURL() + "");
                    // This is -1 when the server sends no length. Percentages are then
                    // meaningless, and the length > 0 guard below suppresses onProgress.
                    int length = conn.getContentLength();
                    if (length == -1)
                        Log.e("QSRNetConnection", "getContentLength:" + length);
                    is = conn.getInputStream();
                    File mFile = new File(savePath);
                    if (!mFile.exists())
                        mFile.mkdir();
                    // Bytes go to a ".downloading" name and are renamed to fileName only after the
                    // whole stream is read, so a partial file never carries the final name.
                    file = new File(savePath, fileName + ".downloading");
                    pos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int ch;
                    int count = 0;
                    int percent_temp = 0;
                    // Progress is reported for every read, including the final end-of-stream read
                    while (true) {
                        ch = is.read(buf);
                        if (ch > 0)
                            count += ch;
                        // Percentage of bytes read so far; e.g. 4096 of 8192 bytes gives 50. Float
                        // division avoids integer division truncating every value below the total
                        // to 0.
                        final int percent = (int) (((float) (count) / (float) length) * 100);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progress != null && length > 0)
                                    progress.onProgress(percent);
                            }
                        });
                        Log.d("QSRNetConnection", "count:" + count + "length:" + length);
                        // percent_temp only throttles this debug log to jumps of more than one
                        // point; it does not affect the callbacks.
                        if (percent - percent_temp > 1) {
                            Log.d("QSRNetConnection", "mHandler.sendEmptyMessage(DOWNLOADING)");
                            percent_temp = percent;
                        }
                        // A read of -1 marks the end of the stream, and the progress for that
                        // final read has already been posted above.
                        if (ch <= 0)
                            break;
                        pos.write(buf, 0, ch);
                    }
                    if (file.exists())
                        file.renameTo(new File(savePath, fileName));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progress != null)
                                progress.onSuccess();
                        }
                    });
                    pos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including the IOException that getInputStream throws for an
                    // HTTP error status, deletes the partial ".downloading" file and posts
                    // onFailure with a fixed message.
                    if(file != null)
                        file.delete();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progress != null)
                                progress.onFailure("请稍后重试");
                        }
                    });
                } finally {
                    closeQuietly(pos);
                    closeQuietly(is);
                    if (conn != null)
                        conn.disconnect();
                }
                return file;
            }

            // Returns early when cancelled, like the text task. No caller callback runs here,
            // because download callbacks are posted directly from downloadFile.
            protected void deliverResult(File result) {
                if (isCancelled()) {
                    return;
                }
                super.onPostExecute(result);
            }

            protected void deliverCancel(File result) {
                super.onCancelled(result);
            }

            protected void deliverProgress(Integer... values) {
                if (isCancelled()) {
                    return;
                }
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    private QSRNetConnection(final String url, final HttpMethod method, final OnCallback callback, final String... params) {
        task = null;
        if (TextUtils.isEmpty(url))
            return;
        task = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params1) {
                return requestText(params1);
            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);

            }

            @Override
            protected void onCancelled(String result) {
                deliverCancel(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                deliverProgress(values);
            }

            // A text request returns null if it was cancelled before starting or the request failed.
            protected String requestText(Void... params1) {
                if (isCancelled())
                    return null;
                StringBuffer bur = new StringBuffer();
                for (int i = 0; i < params.length; i += 2) {
                    bur.append(params[i]).append("=").append(encodeValue(params[i + 1])).append("&");
                }
                InputStream is = null;
                URLConnection conn = null;
                PrintWriter out = null;
                try {
                    // The default label falls through to GET, so any method other than POST sends
                    // the pairs as a query string.
                    switch (method) {
                        case POST:
                            conn = new URL(url).openConnection();
                            // Connecting and each read time out after 3 seconds.
                            conn.setConnectTimeout(3 * 1000);
                            conn.setReadTimeout(3 * 1000);
                            // Enabling output makes getOutputStream open a request body, and
                            // writing that body sends the request as a POST over HTTP.
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            // The body is the same "k=v&" string a GET query would carry, so
                            // values are form-encoded while keys go out as given.
                            out = new PrintWriter(conn.getOutputStream());
                            out.print(bur.toString());
                            out.flush();
                            break;
                        default:
                        case GET:
                            URL mURL = new URL(url + bur.toString());
                            conn = mURL.openConnection();
                            conn.setConnectTimeout(3 * 1000);
                            conn.setReadTimeout(3 * 1000);
                            break;
                    }
                    conn.getURL();
                    is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line = null;
                    StringBuffer buffer = new StringBuffer();
                    // readLine drops line breaks, so a multi-line response is joined into one
                    // string without separators.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    // The finally block still runs after this return, closing the streams and
                    // disconnecting.
                    return buffer.toString();
                } catch (ConnectTimeoutException e) {
                    Log.i("QSRNetConnection", "ConnectTimeoutException");
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(is);
                    closeQuietly(out);
                    if (conn instanceof HttpURLConnection)
                        ((HttpURLConnection) conn).disconnect();
                }
                // Every caught exception ends in null, so deliverResult passes it to onFailure.
                return null;
            }

            protected void deliverResult(String result) {
                if (isCancelled()) {
                    return;
                }
                // An empty response body is a non-null empty string and therefore counts as
                // success.
                if (result != null) {
                    if (callback != null)
                        callback.onSuccess(result);
                } else {
                    if (callback != null)
                        callback.onFailure("网络请求失败");
                }
                super.onPostExecute(result);
            }

            protected void deliverCancel(String result) {
                super.onCancelled(result);
            }

            protected void deliverProgress(Integer... values) {
                if (isCancelled()) {
                    return;
                }
                super.onProgressUpdate(values);
            }
        };
        task.execute();
    }

    public interface OnCallback {
        void onSuccess(String string);

        void onFailure(String msg);
    }

    public interface OnProgress {
        void onSuccess();

        void onFailure(String msg);

        void onProgress(int progress);
    }

}
