/*
 * Thin static wrapper over the xUtils HTTP client for file downloads, multipart uploads, GET, form
 * POST and gzip-compressed POST. init must be called with the application before any request. Each
 * request method builds a RequestParams, adds headers, body and query pairs, then starts an
 * asynchronous call and returns its Cancelable, or null if building or starting it throws. Results
 * reach the caller only through OnProgress or OnCallback: success passes the file or the response
 * string, errors pass the exception's toString, and cancel and finish events are dropped.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.InputStreamBody;
import org.xutils.x;

/**
 * 网络工具类
 *
 */
public class HttpXUtils3 {

    /**
     * 全局初始化
     *
     * @param application 全局上下文
     */
    public static void init(Application application) {
        // Must run before x.http() is used by any other method here, since every request goes
        // through that shared client.
        x.Ext.init(application);
    }

    /**
     * 下载文件
     *
     * @param url        下载文件的url
     * @param filePath   文件保存路径
     * @param onProgress 下载回调
     */
    public static Callback.Cancelable download(String url, String filePath, final OnProgress onProgress) {
        // Progress is reported through UserCallback as a whole percentage, and on success the file
        // is at filePath. Any exception during setup is printed and null is returned, so callers
        // must handle a null Cancelable.
        try {
            RequestParams requestParams = new RequestParams(url);
            // 支持断点下载
            requestParams.setAutoResume(true);
            // 文件保存路径
            requestParams.setSaveFilePath(filePath);
            // 设置回调的时间间隔
            requestParams.setLoadingUpdateMaxTimeSpan(100);
            // 是否在任务被取消的时候, 也一起取消正在执行的网络请求.
            // 此设置会影响网络层回调: onCancelled(), 请在外层进行正确的回调判断.
            requestParams.setCancelFast(true);
            Callback.CommonCallback<File> downloadCallback = new UserCallback(onProgress);
            // Cancelling the returned handle also aborts the network request because of
            // setCancelFast. The OnProgress gets no call for the cancellation, since UserCallback
            // ignores onCancelled.
            return x.http().get(requestParams, downloadCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传文件
     *
     * @param url        上传文件的url
     * @param params     上传文件列表
     * @param onCallback 上传回调
     * @param headers    连接的拼接参数
     */
    public static Callback.Cancelable upload(String url, List<NameValuePair> params, final OnCallback onCallback, String... headers) {
        // Each pair's value is treated as a local file path and sent as a multipart file part
        // under the pair's name. A null list sends no body parts.
        try {
            RequestParams requestParams = new RequestParams(url);
            // 文件上传以multipart/form-data表单的形式上传
            if (params != null) {
                requestParams.setMultipart(true);
                for (int index = 0; index < params.size(); index++) {
                    NameValuePair param = params.get(index);
                    requestParams.addBodyParameter(param.getName(), new File(param.getValue()));
                }
            }
            // The headers varargs are read as alternating name and value and go into the query
            // string. For example, ("k", "1", "t", "2") adds k=1 and t=2. With an odd count,
            // headers[index + 1] throws ArrayIndexOutOfBoundsException, which the catch turns into
            // a null return.
            for (int index = 0; index < headers.length; index += 2) {
                requestParams.addQueryStringParameter(headers[index], headers[index + 1]);
            }
            Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (onCallback != null) {
                        onCallback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (onCallback != null) {
                        // Only ex.toString() reaches the caller, so the exception's type and
                        // message arrive as one string and the stack trace is not passed on.
                        onCallback.onFailure(ex.toString());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            return x.http().post(requestParams, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送get请求
     *
     * @param url       url地址
     * @param params    消息头
     * @param onCallback 回调
     * @param addParams 连接的拼接参数
     */

    public static Callback.Cancelable get(String url, List<NameValuePair> params, final OnCallback onCallback, String... addParams) {
        try {
            RequestParams requestParams = new RequestParams(url);
            // The connect timeout is 5 * 1000 ms, that is 5 seconds. Here the params pairs become
            // request headers, not query parameters.
            requestParams.setConnectTimeout(5 * 1000);
            // 添加消息头
            if (params != null) {
                for (int index = 0; index < params.size(); index++) {
                    NameValuePair nvp = params.get(index);
                    requestParams.addHeader(nvp.getName(), nvp.getValue());
                }
            }
            // 添加连接的拼接参数
            for (int index = 0; index < addParams.length; index += 2) {
                requestParams.addQueryStringParameter(addParams[index], addParams[index + 1]);
            }
            Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (onCallback != null) {
                        onCallback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (onCallback != null) {
                        onCallback.onFailure(ex.toString());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            return x.http().get(requestParams, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发送post请求
     *
     * @param url        url地址
     * @param headers    消息头
     * @param bodyParams 消息体
     * @param onCallback  回调
     * @param addParams  连接的拼接参数
     */

    public static Callback.Cancelable post(String url, List<NameValuePair> headers,
                                           List<NameValuePair> bodyParams, final OnCallback onCallback, String... addParams) {
        try {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setConnectTimeout(5 * 1000);
            // 添加消息头
            if (headers != null) {
                for (int index = 0; index < headers.size(); index++) {
                    NameValuePair nvp = headers.get(index);
                    requestParams.addHeader(nvp.getName(), nvp.getValue());
                }
            }
            // 添加消息体
            if (bodyParams != null) {
                // Each body pair becomes a multipart text part whose content type is set to
                // multipart/form-data. A null list leaves the request non-multipart with no body
                // parameters.
                requestParams.setMultipart(true);
                for (int index = 0; index < bodyParams.size(); index++) {
                    NameValuePair nvp = bodyParams.get(index);
                    requestParams.addBodyParameter(nvp.getName(), nvp.getValue(), "multipart/form-data");
                }
            }
            // 添加连接的拼接参数
            for (int index = 0; index < addParams.length; index += 2) {
                requestParams.addQueryStringParameter(addParams[index], addParams[index + 1]);
            }
            Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (onCallback != null) {
                        onCallback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (onCallback != null) {
                        onCallback.onFailure(ex.toString());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            return x.http().post(requestParams, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Body pairs are joined as name=value&name=value, with values URL-encoded in UTF-8 and names
     * appended as they are. For example, [(a, "x y"), (b, "1")] gives "a=x+y&b=1". That string is
     * passed to ZipUtils.compressGzip, and the returned bytes are sent as the raw request body.
     * Headers and query pairs follow the same rules as in post.
     */
    public static Callback.Cancelable postGzip(String url, List<NameValuePair> headers, List<NameValuePair> bodyParams,
                                               final OnCallback onCallback, String... addParams) {
        try {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setConnectTimeout(5 * 1000);
            // 添加消息头
            if (headers != null) {
                for (int index = 0; index < headers.size(); index++) {
                    NameValuePair nvp = headers.get(index);
                    requestParams.addHeader(nvp.getName(), nvp.getValue());
                }
            }
            // 添加消息体
            if (bodyParams != null) {
                StringBuffer postParams = new StringBuffer();
                for (int index = 0; index < bodyParams.size(); index++) {
                    NameValuePair nvp = bodyParams.get(index);
                    // Writing the first pair without a leading "&" keeps the string from starting
                    // with a separator; every later pair is prefixed with one.
                    if (index == 0) {
                        postParams.append(nvp.getName());
                        postParams.append("=");
                        postParams.append(URLEncoder.encode(nvp.getValue(), "utf-8"));
                    } else {
                        postParams.append("&");
                        postParams.append(nvp.getName());
                        postParams.append("=");
                        postParams.append(URLEncoder.encode(nvp.getValue(), "utf-8"));
                    }
                }
                byte[] gzipBytes = ZipUtils.compressGzip(postParams.toString());
                InputStream in = new ByteArrayInputStream(gzipBytes);
                InputStreamBody inputStreamBody = new InputStreamBody(in);
                requestParams.setRequestBody(inputStreamBody);
            }
            // 添加连接的拼接参数
            for (int index = 0; index < addParams.length; index += 2) {
                requestParams.addQueryStringParameter(addParams[index], addParams[index + 1]);
            }
            Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (onCallback != null) {
                        onCallback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (onCallback != null) {
                        onCallback.onFailure(ex.toString());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            return x.http().post(requestParams, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnProgress {
        void onSuccess();
        void onFailure(String reason);
        void onProgress(int progress);
    }

    public interface OnCallback {
        void onSuccess(String result);
        void onFailure(String reason);
    }

    /**
     * 用户实现的下载回调接口
     */
    public static class UserCallback implements Callback.Cancelable, Callback.CommonCallback<File>,
            Callback.ProgressCallback<File> {

        /**
         * May be null; every callback checks it before calling out.
         */
        private OnProgress onProgress;

        public UserCallback(OnProgress progress) {
            onProgress = progress;
        }

        /**
         * 下载中回调
         */
        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // The total > 0 guard skips reports when the length is unknown and avoids dividing by
            // zero. For example, current 512 and total 2048 give 512 * 100 / 2048 = 25. The
            // multiplication is done in long before the cast to int.
            if (onProgress != null && total > 0) {
                onProgress.onProgress((int) (current * 100 / total));
            }
        }

        /**
         * 下载成功后回调
         */
        @Override
        public void onSuccess(File result) {
            if (onProgress != null) {
                onProgress.onSuccess();
            }
        }

        /**
         * 下载异常后回调
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (onProgress != null) {
                onProgress.onFailure(ex.toString());
            }
        }

        /**
         * 取消下载后回调
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {

        }

        /**
         * isCancelled always returns false and cancel does nothing. The request is cancelled
         * through the handle returned by x.http().get instead.
         */
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void cancel() {

        }
    }

}
