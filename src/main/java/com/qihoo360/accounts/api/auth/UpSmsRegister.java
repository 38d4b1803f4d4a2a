/*
 * Registers an account by making the device send an SMS to a fixed number, then polling the server
 * until it reports the result. register builds a random code, and sendRegisterSms sends an SMS
 * whose body holds the MD5 of the password, that code and the client's "from" value. It also
 * registers SentSmsReceiver to learn whether the send succeeded. On success the receiver records
 * lastSentTime and schedules retryRunnable after 5 s, which posts
 * "CommonAccount.checkMobileSmsReg" with the same code through RegResultRequest. Each response
 * yields success, another poll within 35 s of the send, or an error. destroy unregisters the
 * receiver, cancels pending polls and makes later responses be ignored.
 */
package com.qihoo360.accounts.api.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UpSmsRegResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.MultiSimUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 短信注册
 */
@Deprecated
public class UpSmsRegister {

    private final Context context;

    private final ClientAuthKey clientAuthKey;

    private String password;

    private final IUpSmsRegListener listener;

    /**
     * The value is fixed at false, and nothing in this class reads it.
     */
    private final boolean retryEnabled = false;

    private SentSmsReceiver sentSmsReceiver = null;

    private UserCenterRpc regRpc = null;

    /**
     * Links the outgoing SMS to the later polling requests, and register creates a new one on each
     * call.
     */
    private String randCode = null;

    /**
     * Stays 0 until a send succeeds, and scheduleRetry measures its 35-second window from this
     * value.
     */
    private long lastSentTime = 0;

    private boolean multiSimCard = false;

    /**
     * new Handler() binds to the looper of the constructing thread, so retryRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();

    private UserTokenInfo userInfo = null;

    /**
     * register clears this and destroy sets it, and RegResultRequest drops its results while it is
     * set.
     */
    private boolean destroyed = false;

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // The polling RPC is built once per register and reused for each poll, and it carries
            // the randCode current at build time.
            if (null == regRpc) {
                regRpc = new UserCenterRpc(context, clientAuthKey, "CommonAccount.checkMobileSmsReg");
                regRpc.params("randCode", randCode);
            }
            new RegResultRequest(context, regRpc).execute();
        }
    };

    public UpSmsRegister(Context context, ClientAuthKey clientAuthKey, IUpSmsRegListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
        // The helper must be initialised before the multi-SIM query and any later MultiSimUtil
        // calls.
        MultiSimUtil.init(context);
        multiSimCard = MultiSimUtil.isMultiSimCard(context);
    }

    public void register(String password) {
        if (password == null) {
            // Only null is checked here, while the two-argument overload also rejects an empty
            // password.
            throw new IllegalArgumentException("Parameter 'Password' not set before call register");
        }

        register(password, null);
    }

    public void register(String password, MultiSimUtil.SimNo simNo) {
        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is empty");
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            // 网络不可用
            if (null != listener) {
                listener.onRegError(10002, 20100, null, null);
            }
            return;
        }

        this.password = password;

        String deviceId = "";
        // Any Throwable from the device-id lookup is swallowed, which leaves deviceId as the empty
        // string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Throwable e) {
        }
        // The code is the MD5 of the current time in milliseconds, the device id and a 128-bit
        // SecureRandom value in hex.
        randCode = MD5Util.getMD5code(Long.toString(System.currentTimeMillis()) + deviceId
                + new BigInteger(128, new SecureRandom()).toString(16));
        // Resetting regRpc makes the next poll rebuild it with the new randCode, and clearing
        // destroyed re-enables result handling after an earlier destroy.
        regRpc = null;
        destroyed = false;
        sendRegisterSms("10690133603", buildSmsContent(this.password, randCode), simNo);
    }

    public void destroy() {
        // The receiver is unregistered only if it is still registered, since onReceive and the
        // send-failure path may already have removed it.
        if (null != sentSmsReceiver) {
            context.unregisterReceiver(sentSmsReceiver);
            sentSmsReceiver = null;
        }
        handler.removeCallbacks(retryRunnable);
        destroyed = true;
        userInfo = null;
    }

    public boolean isMultiSimCard() {
        return multiSimCard;
    }

    public boolean isSimCardExist(MultiSimUtil.SimNo simNo) {
        return MultiSimUtil.isSimCardExist(context, simNo);
    }

    public UserTokenInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Produces "<md5 of password or auto>##<randomCode>##<from>##no"; for example, an empty
     * password gives "auto##<randomCode>##<from>##no".
     */
    private String buildSmsContent(String password, String randomCode) {
        StringBuffer sb = new StringBuffer();

        if (null != password && !"".equals(password)) {
            String md5Password = MD5Util.getMD5code(password);
            sb.append(md5Password);
        } else {
            sb.append("auto");
        }

        sb.append("##");
        sb.append(randomCode);
        sb.append("##");
        sb.append(clientAuthKey.getFrom());
        sb.append("##");
        sb.append("no");

        return sb.toString();
    }

    private void sendRegisterSms(String mobile, String content, MultiSimUtil.SimNo simNo) {

        // The receiver is registered at most once, and the PendingIntent broadcasts the same
        // "SENT_SMS_ACTION" that its filter listens for.
        if (null == sentSmsReceiver) {
            sentSmsReceiver = new SentSmsReceiver();
            context.registerReceiver(sentSmsReceiver, sentSmsReceiver.createIntentFilter());
        }
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

        // A null simNo uses the default SmsManager, and an exception there unregisters the
        // receiver and reports 10002/20005, so polling never starts.
        if (null == simNo) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(mobile, null, content, sentPI, null);
            } catch (Exception e) {
                if (null != sentSmsReceiver) {
                    context.unregisterReceiver(sentSmsReceiver);
                    sentSmsReceiver = null;
                }
                if (null != listener) {
                    listener.onRegError(10002, 20005, null, null);
                }
            }
        } else {
            // A chosen SIM sends through MultiSimUtil, which is given the same sent PendingIntent.
            MultiSimUtil.sendSms(context, mobile, content, sentPI, simNo);
        }
    }

    private class RegResultRequest extends AsyncStringPostRequestWrapper {

        public RegResultRequest(Context context, IHttpPostHelper rpc) {
            super(context, rpc);
        }

        @Override
        protected void dataArrival(String data) {
            // A response that arrives after destroy is discarded, so no callback and no further
            // poll happen.
            if (destroyed) {
                return;
            }
            UpSmsRegResultInfo result = new UpSmsRegResultInfo();
            // Success requires a parsed body with non-null data, and any other outcome goes
            // through scheduleRetry as though the result were still pending.
            if (result.from(data) && null != result.data) {

                userInfo = new UserTokenInfo();
                if (null != result.data) {
                    userInfo.u = result.data.mobile;
                    userInfo.qid = result.data.qid;
                    userInfo.q = result.data.q;
                    userInfo.t = result.data.t;
                    userInfo.mSecPhoneNumber = result.data.mobile;
                }

                // Only the string "yes" in isregsucc counts as success, and userInfo has already
                // been filled so getUserInfo returns it.
                if ("yes".equals(result.data.isregsucc)) {
                    if (null != listener) {
                        listener.onRegSuccess(userInfo);
                    }
                } else {
                    // Only this errno keeps polling, and every other errno ends the attempt with a
                    // 10000 error carrying the server's message and mobile.
                    if (1020302 == result.data.errno) {
                        // 需要继续轮询服务器取得最新的验证结果
                        scheduleRetry();
                    } else {
                        // 该错误已经不需要重试了
                        int errorCode = result.data.errno;
                        listener.onRegError(10000,
                                errorCode,
                                result.data.errmsg,
                                result.data.mobile);
                    }
                }
            } else {
                scheduleRetry();
            }
        }


        @Override
        public void exceptionCaught(Exception exception) {
            if (destroyed) {
                return;
            }
            int errorCode;
            if (exception instanceof HttpRequestException) {
                errorCode = ((HttpRequestException) exception).getErrorCode();
            } else {
                errorCode = 20107;
            }
            // An HttpRequestException supplies its code and anything else becomes 20107; a failed
            // request reports this error and is not retried.
            listener.onRegError(10001, errorCode, exception.getMessage(), null);
        }

        private void scheduleRetry() {
            // With polls every 5 s after the send, a response at 33 s still schedules one at about
            // 38 s, while one at 36 s reports 10002/20006.
            if ((System.currentTimeMillis() - lastSentTime) < 35 * 1000) { // 距最后一次发短信还不到35秒
                // 5s后再次尝试结果请求
                handler.postDelayed(retryRunnable, 5 * 1000);
            } else {
                listener.onRegError(10002, 20006, null, null);
            }
        }
    }

    private class SentSmsReceiver extends BroadcastReceiver {

        public IntentFilter createIntentFilter() {
            return new IntentFilter("SENT_SMS_ACTION");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK starts the polling cycle, and any other result code reports 10002/20005.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    lastSentTime = System.currentTimeMillis();
                    handler.postDelayed(retryRunnable, 5 * 1000);// 成功后5s后再发请求
                    break;
                default:
                    if (null != listener) {
                        listener.onRegError(10002, 20005, null, null);
                    }
                    break;
            }
            // The receiver is removed after its first broadcast, so each register call handles
            // exactly one sent-status result.
            if (null != sentSmsReceiver) {
                context.unregisterReceiver(sentSmsReceiver);
                sentSmsReceiver = null;
            }
        }
    }
}
