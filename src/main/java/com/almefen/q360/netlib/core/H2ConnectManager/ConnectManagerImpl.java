/*
 * Runs the long-lived connection's state machine: connect and disconnect drive a RequestTracker,
 * and the tracker reports status codes back through StatusListener. Status 200 marks the
 * connection up, stops retries and starts a fresh heartbeat. Status 201 stops the heartbeat and
 * then starts or releases a RetryScheduler, depending on whether disconnect was requested. Status,
 * retry objects and forceDisconnect are shared by caller threads, network callbacks and retry
 * runs, and the status paths guard them with one lock object.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.RetryScheduler;
import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.client.UserService;
import com.almefen.q360.netlib.core.request.ApiResult;
import com.almefen.q360.netlib.core.ifaces.ConnectionListener;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.core.ifaces.NetworkClient;
import com.almefen.q360.netlib.toolbox.LogPrinter;

public class ConnectManagerImpl implements ConnectManager {
    private static String TAG = "Connection";
    private volatile int status;
    private Object lock;

    // 服务
    private RequestTracker connectionPool;
    private UserService userService;

    // 连接控制
    private NetworkClient executor;
    private ConnectionListener listener;
    private HeartbeatScheduler heartbeat;
    /**
     * Set by disconnect and cleared by connect; while it is set, a 201 status releases retry
     * instead of starting it, and a pending retry run returns early.
     */
    private boolean forceDisconnect;

    // 重连
    private RetryScheduler retryScheduler;
    private RetryScheduler.RetryCallback retryCallback;


    public ConnectManagerImpl() {
        heartbeat = new HeartbeatTimer();
        lock = new Object();
        userService = new UserService();
        executor = SdkContext.getTaskScheduler();
        listener = new StatusListener();
        connectionPool = new RequestTracker(executor, listener);
    }

    /**
     * 长连接连接状态回调
     */
    public class StatusListener implements ConnectionListener {

        /**
         * 连接状态通知
         * @param handle 请求句柄
         * @param code   当前连接状态
         */
        @Override
        public void onStatus(RequestHandle handle, int code) {
            synchronized (lock) {
                LogPrinter.e(TAG, "onStatusChange status:" + code);
                // Code 201 is handled before the duplicate check, so each repeat stops the ping
                // again and re-evaluates retry; it is never passed to the dispatcher or
                // UserService.
                if (code == 201) {
                    removePing();
                    // 启动重连，或者释放重连
                    if (forceDisconnect) {
                        releaseRetry();
                    } else {
                        startRetry();
                    }
                    status = code;
                    return;
                }

                // Any other code equal to the stored one is dropped, so a repeated 200 neither
                // restarts the heartbeat nor notifies listeners twice.
                if (status == code) return;

                status = code;
                // 连接成功
                if (code == 200) {
                    releaseRetry();
                    // The pending ping is removed before a new one is posted, because
                    // HeartbeatTimer re-posts the same task after each ping and two posts would
                    // run two ping chains.
                    removePing();
                    startHeartbeat();
                }
                SdkContext.dispatcher.notify(2, code);
                userService.onStatusChange(code);
            }
        }

        /**
         * 数据响应
         * @param message 响应内容
         */
        @Override
        public void onResponse(RequestHandle handle, ApiResult message) {
            SdkContext.dispatcher.notify(1, message);
        }

        @Override
        public void onFailure(RequestHandle handle, int code, String e) {
            userService.onException(code, e);
        }

        @Override
        public void onOpen(RequestHandle handle) {

        }
    }

    /**
     * 连接长连接
     */
    @Override
    public void connect() {
        synchronized (lock) {
            forceDisconnect = false;
            // isConnected takes the same lock again, which Java allows because monitors are
            // reentrant; when status is already 200 the tracker is left alone.
            if (isConnected()) return;
            connectionPool.resetAndListen();
        }
    }

    /**
     * 断开长连接
     */
    @Override
    public void disconnect() {
        synchronized (lock) {
            forceDisconnect = true;
            // 首先结束当前尝试开启的重连
            releaseRetry();
            // 查询链接状态，否则仅处理退出请求即可
            if (!isConnected()) return;
            // RequestTracker closes the stream on its own thread, so this returns without waiting.
            connectionPool.closeLastStream();
        }
    }

    private void startHeartbeat(){
        heartbeat.startPing();
    }

    /**
     * 删除心跳
     */
    private void removePing() {
        LogPrinter.e("removePingMsg-------");
        heartbeat.stopPing();
    }

    private void schedulePing(long after){
        heartbeat.setPingInterval(after);
    }

    /**
     * 开始重连
     * 如果当前没有重连，就尝试进行重连
     */
    private void startRetry() {
        // The callback and scheduler are created only when absent, so repeated 201 codes during
        // one outage keep a single retry chain; releaseRetry nulls both, so the next outage starts
        // anew.
        if (retryCallback == null) {
            // 创建重连回调
            retryCallback = new RetryScheduler.RetryCallback() {
                @Override
                public void onFinished() {
                    // Retry Task finished!
                    LogPrinter.e("重连结束");
                }

                @Override
                public void run() {
                    LogPrinter.e("sendReConnectReq 准备重连...");
                    if (forceDisconnect) {
                        // 外部强制断开
                        LogPrinter.e("sendReConnectReq 退出重连 mForceDisconnect：" + forceDisconnect);
                        return;
                    }

                    if (isConnected()) {
                        LogPrinter.e("sendReConnectReq 长连成功 退出重连 releaseRetryManager");
                        releaseRetry();
                    } else {
                        LogPrinter.e("sendReConnectReq 开始重连...");
                        // 再次尝试连接即可
                        connect();
                    }
                }
            };
        }

        if (retryScheduler == null) {
            // 创建并启动重连任务
            retryScheduler = new RetryScheduler();
            retryScheduler.start(retryCallback);
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            return status == 200;
        }
    }

    @Override
    public void onStatusChange(int status) {
        synchronized (lock) {
            // 状态相同 不处理
            if (this.status == status) {
                return;
            }
            this.status = status;
            LogPrinter.e(TAG, "onStatusChange status:" + status);
            userService.onStatusChange(status);
        }
    }

    @Override
    public void onResultDirective(String json) {
        userService.onResultDirective(json);
    }

    @Override
    public void onChatText(ChatInfo info) {
        userService.onChatText(info);
    }

    @Override
    public void onException(int state, String error) {
        userService.onException(state,error);
    }

    @Override
    public void setDirectiveCallback(IDirectiveCallback callback) {
        userService.setDirectiveCallback(callback);
    }

    /**
     * Stops the scheduler, which resets its count and cancels its pending run, then drops both
     * references so startRetry builds new ones.
     */
    private void releaseRetry() {
        LogPrinter.e("releaseRetryManager...");
        if (retryScheduler != null) {
            retryScheduler.stop();
            retryScheduler= null;
        }
        if (retryCallback != null) {
            retryCallback = null;
        }
    }

}
