/*
 * Sends requests built by a ValueProvider from RequestParams2 over the shared HttpClient, in three
 * modes. execute and login enqueue asynchronous calls and report to a ResultCallback. execute
 * hands a 200 body over as a stream inside ApiResult and turns 204 into an empty
 * ReservedFragmentF, while login reads a 200 body as a string. directive runs synchronously on the
 * caller's thread: it passes a RequestHandle to a ConnectionListener before the call, then pushes
 * the response body to it chunk by chunk until the server closes it.
 */
package com.almefen.q360.netlib.core.net;

import com.almefen.q360.netlib.core.H2ConnectManager.RequestHandle;
import com.almefen.q360.netlib.core.request.ApiResult;
import com.almefen.q360.netlib.core.request.ReservedFragmentF;
import com.almefen.q360.netlib.core.request.RequestParams2;
import com.almefen.q360.netlib.core.ifaces.ConnectionListener;
import com.almefen.q360.netlib.core.ifaces.RequestHandler;
import com.almefen.q360.netlib.core.ifaces.ResultCallback;
import com.almefen.q360.netlib.core.ifaces.ValueProvider;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpCall implements RequestHandler {

    /**
     * Builds the OkHttp Request for each call from the params; all three methods use it.
     */
    private ValueProvider<Request> requestFactory;

    public OkHttpCall(ValueProvider<Request> requestProvider) {
        this.requestFactory = requestProvider;
    }

    @Override
    public void execute(final RequestParams2 requestParams, final ResultCallback callback) {
        LogPrinter.d("RequestTime", "[Req]开始发送语音识别请求");
        Request request = requestFactory.provide(requestParams);
        HttpClient.getInstance().getOkHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    	LogPrinter.e(String.format("Response Fail action:%s, data:%s",
                        		requestParams.path, e.getMessage()));
                        if (callback != null) {
                            // Only the exception message is passed on, and that message may be
                            // null.
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream inputStream = null;
                        try {
                            if (callback!= null) {
                                int ret = response.code();
                                // A 204 carries no content, so the callback gets an empty fragment
                                // object instead of a stream.
                                if (ret == 204) {
                                    ReservedFragmentF fragment = new ReservedFragmentF();
                                    callback.onResult(fragment);
                                } else if (ret == 200) {
                                    LogPrinter.d("RequestTime", "[Rsp]语音识别请求成功，准备解析");
                                    // The stream is closed in the finally block as soon as
                                    // onResult returns, so the callback must read it before
                                    // returning; a stream kept for later is already closed.
                                    inputStream = response.body().byteStream();
                                    String type = response.body().contentType().toString();
                                    ApiResult apiResult = new ApiResult();
                                    // In this result, data holds the body stream and error holds
                                    // the content-type text.
                                    apiResult.data = inputStream;
                                    apiResult.error = type;
                                    callback.onResult(apiResult);
                                    LogPrinter.d(
                                        String.format("Response Success action:%s, req json:%s",
                                            requestParams.path, requestParams.metadata));
                                } else {
                                    // Other status codes are reported with the network response's
                                    // toString text, which describes the protocol, code, message
                                    // and URL rather than the body.
                                    String json = response.networkResponse().toString();
                                    LogPrinter.e(String.format("Response Fail action:%s, data:%s",
                                            requestParams.path, json));
                                    callback.onFailure(json);
                                }
                            }
                        } finally {
                            // The stream and then the response are closed even if the callback
                            // throws, which lets the connection return to the pool.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                });
    }

    @Override
    public Call directive(RequestParams2 params, final ConnectionListener connectionListener) {
        Response response = null;
        InputStream inputStream = null;
        byte[] buffer = null;
        Request request = requestFactory.provide(params);
        Call call = HttpClient.getInstance().getOkHttpClient().newCall(request);
        //对http的请求进行封装
        RequestHandle requestHandle = new RequestHandle();
        requestHandle.setCall(call);
        // The listener receives the handle, already holding the Call, before this thread blocks in
        // execute.
        connectionListener.onOpen(requestHandle);
        // Blocks until the server ends the body or the call fails; the method returns only after
        // that.
        try {
            //同步调用，阻塞服务器连接
            response = call.execute();
            // Status 200 is reported through onStatus before any data arrives. Every other outcome
            // is reported as status 201: the normal end of the stream, a non-200 code or an
            // IOException.
            if (response.code() == 200) {
                if (connectionListener != null) {
                    connectionListener.onStatus(requestHandle, 200);
                }
                String type = response.body().contentType().toString();
                inputStream = response.body().byteStream();
                //构造result
                ApiResult result = new ApiResult();
                // In this result, data holds the content-type text and error holds the body
                // stream.
                result.data = type;
                result.error = inputStream;
                // The handle keeps this one ApiResult, which is refilled for every chunk.
                requestHandle.setResponse(result);
                int code;
                // A fresh 8 KiB buffer is allocated on each pass, so a listener may keep the bytes
                // it was given without a later read overwriting them.
                while (true) {
                    //这里构造每次读取的缓冲区
                    buffer = new byte[8 * 1024];
                    // read returns how many bytes it filled, which can be fewer than 8192. For
                    // example, a 300-byte chunk gives code 300, and only buffer[0..299] is valid.
                    code = inputStream.read(buffer); //这里一直在读取buffer---阻塞直到有数据或者断开
                    if (code == -1) {
                        break;
                    }
                    //将接收到的数据放到result中，然后通知外层消费数据
                    result.bytes = buffer;
                    // httpCode here carries this chunk's byte count, not an HTTP status, so
                    // consumers should read only that many bytes from bytes.
                    result.httpCode = code;
                    if (connectionListener != null) {
                        connectionListener.onResponse(requestHandle, result);
                    }
                }
                // The loop exits only on -1, so the logged length is always -1.
                LogPrinter.e(String.format("Response body action:%s, data:%s len %d",
                                params.path, "Disconnected", code));
                LogPrinter.e("Connection", "Http directive action exit while Disconnected");
                if (connectionListener != null) {
                    connectionListener.onStatus(requestHandle, 201);
                }
            } else {
                String json = response.networkResponse().toString();
                LogPrinter.e(String.format("Response Fail action:%s, data:%s", params.path, json));
                if (connectionListener != null) {
                    connectionListener.onStatus(requestHandle, 201);
                }
            }
        } catch (IOException e) {
            // An IOException, including the one OkHttp raises when a call is cancelled, produces
            // status 201 followed by failure code 3001 with the exception message.
            LogPrinter.e(String.format("Response Fail action:%s, data:%s", params.path, e.getMessage()));
            if (connectionListener != null) {
                connectionListener.onStatus(requestHandle, 201);
                connectionListener.onFailure(requestHandle, 3001, e.getMessage());
            }
        } finally {
            // The stream and the response are closed on every path. The Call is returned only
            // after the stream has ended or failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }
        return call;
    }

    /**
     * Enqueues the request. A 200 body is read whole into a string for the callback, and any other
     * code passes the network response's text to onFailure.
     */
    @Override
    public void login(RequestParams2 requestParams, final ResultCallback callback) {
        Request request = requestFactory.provide(requestParams);
        HttpClient.getInstance().getOkHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFailure(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            // string() buffers the entire body in memory and closes it, so it
                            // suits short replies only.
                            String json = response.body().string();
                            LogPrinter.d(String.format("Response body action:%s, data:%s",
                                    requestParams.path, json));
                            if (callback != null) {
                                callback.onResult(json);
                            }
                        } else {
                            String json = response.networkResponse().toString();
                            LogPrinter.e("AI360-Java", String.format("Response Fail action:%s, data:%s",
                                    requestParams.path, json));
                            if (callback != null) {
                                callback.onFailure(json);
                            }
                        }
                        // Closing after either branch releases the connection for reuse.
                        if (response != null) {
                            response.close();
                        }
                    }
                });
    }
}
