/*
 * Logs in with a token. handle sets a Device-Id header, stores the caller's listener in the inner
 * LoginCallback, then asks the TokenFetcher for a token through that callback. On success the
 * callback sets a Bearer Authorization header once and tells the caller. On failure it tells the
 * caller and starts one RetryScheduler whose task requests the token again on each run until the
 * authenticated flag is set. The flag, the scheduler and the retry task are shared between the
 * callback and that task.
 */
package com.almefen.q360.netlib.core.login;

import com.almefen.q360.netlib.core.RetryScheduler;
import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.auth.TokenFetcher;
import com.almefen.q360.netlib.core.ifaces.MessageListener;
import com.almefen.q360.netlib.core.net.HttpClient;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * token方式登录
 */
public class LoginManager implements LoginHandler {
    // 获取token
    private TokenFetcher callbackRegistry;

    // 登录回调
    private LoginCallback loginCallback = new LoginCallback();

    /**
     * Non-null only while a retry run is going; cancelRetry stops it and clears it, so a later
     * failure can start a fresh run.
     */
    private RetryScheduler retryScheduler;

    /**
     * Only ever set to true, so after the first token every later onMessage returns early and the
     * caller is not told again; volatile so the retry task reads the latest value.
     */
    private volatile boolean authenticated;

    private RetryScheduler.RetryCallback retryCallback;


    public LoginManager() {
        callbackRegistry = new TokenFetcher();
    }

    private void applyDeviceHeader() {
        // 设置Device-Id请求头
        Map<String, String> params = new HashMap<>();
        params.put("Device-Id", SdkContext.config.getDeviceId());

        HttpClient.getInstance().changeApiHeader(params);
    }

    @Override
    public void handle(MessageListener callback) {
        // 设置设备请求头
        applyDeviceHeader();

        // 设置外部回调
        loginCallback.setDelegate(callback);
        // 请求token
        registerCallback();
    }

    private void registerCallback() {
        callbackRegistry.requestToken(loginCallback);
    }

    private void cancelRetry() {
        if (retryScheduler != null) {
            retryScheduler.stop();
            retryScheduler = null;
        }
    }

    // 登录结果回调
    class LoginCallback implements MessageListener {

        private MessageListener delegate;

        // 登录成功，获取token
        @Override
        public void onMessage(final String token) {

            if (authenticated) {
                return;
            }

            authenticated = true;

            // 成功，取消重试
            cancelRetry();

            // 置空
            retryCallback = null;

            // 设置Authorization请求头
            Map<String, String> params = new HashMap<>();
            // For example, the token abc gives the header Authorization: Bearer abc.
            params.put("Authorization", "Bearer " + token);

            HttpClient.getInstance().changeApiHeader(params);

            // 通知外部回调
            if (delegate != null)
                delegate.onMessage(token);

            LogPrinter.d("登录成功");
        }

        // 登录失败，获取错误信息
        @Override
        public void onClose(String e) {
            LogPrinter.e("AI360-Java", String.format("登录失败, e %s", e));
            if (delegate != null) {
                delegate.onClose(e);
            }

            // 创建重试任务
            if (retryCallback == null) {
                retryCallback = new RetryScheduler.RetryCallback() {
                    @Override
                    public void onFinished() {
                        LogPrinter.e("AI360-Java", "登录失败，重试结束");
                    }

                    @Override
                    public void run() {
                        if (authenticated) {
                            // 已登录，停止重试
                            cancelRetry();
                        } else {
                            registerCallback();
                            LogPrinter.e("AI360-Java", "登录失败，开始重试...");
                        }
                    }
                };
            }
            // 开始重试
            if (retryScheduler == null) {
                retryScheduler = new RetryScheduler();
                retryScheduler.start(retryCallback);
            }
        }

        public void setDelegate(MessageListener delegate) {
            this.delegate = delegate;
        }
    }
}
