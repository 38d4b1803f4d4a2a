/*
 * Confirms a QR-code login on a device where the user is already signed in, by POSTing the scanned
 * QID and secret code to "CommonAccount.scanQrcodeOK" with the uid/Qtoken as login cookie.
 * request() checks the arguments and the network before any call is made, then hands the call to
 * an AsyncStringPostRequestWrapper. Its dataArrival maps four known server errno values onto
 * dedicated listener callbacks. Every other errno, an unparseable body and any exception go to
 * onOthersError.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IScanQRCodeOKListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 扫码登录：校验用户登录状态和二维码过期状态
 */
public class ScanQRCodeOK {

    private final Context context;
    private final ClientAuthKey authKey;
    private final IScanQRCodeOKListener scanListener;

    // 二维码不存在或已经过期
    private final int qrExpiredCode = 1020202;

    // 二维码已被使用
    private final int qrUsedCode = 1020203;

    // 用户未登录
    private final int notLoginCode = 1042;

    // 缺少用户信息
    private final int lackUserInfoCode = 1020205;

    /**
     * Form field names under which qid and code are posted to the RPC.
     */
    private final String qidKey = "qid";

    private final String codeKey = "code";

    public ScanQRCodeOK(Context context, ClientAuthKey authKey, IScanQRCodeOKListener scanListener) {
        this.context = context;
        this.authKey = authKey;
        this.scanListener = scanListener;
    }

    /**
     * 扫描登录.
     * <p>
     * 该接口要求 POST 方式访问
     *
     * @param uid  用户的 UID
     * @param t    用户的 Qtoken
     * @param qid  扫码登录时的 QID
     * @param code 二维码 secret code
     */
    @SuppressLint("StaticFieldLeak")
    public final void request(String uid, String t, String qid, String code) {
        // All four arguments are required; any null reports 20015 through onOthersError without
        // touching the network.
        if (uid == null || t == null || qid == null || code == null) {
            scanListener.onOthersError(10002, 20015, "无效的参数");

            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            scanListener.onOthersError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpcInfo = new UserCenterRpc(context, authKey, "CommonAccount.scanQrcodeOK").cookie(uid, t)
                .params(qidKey, qid)
                .params(codeKey, code);

        new AsyncStringPostRequestWrapper(context, rpcInfo) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo res = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);

                // With no listener there is nobody to notify, so the body is not parsed at all.
                if (scanListener == null) {
                    return;
                }

                // Each known errno is tested in turn. For example, 1020203 fails the 1020202 test
                // and reaches onErrorQRUsed, while an unlisted value such as 5 falls through to
                // onOthersError.
                if (res.from(data)) {
                    if (res.errno == 0) {
                        scanListener.onSuccess(res);
                    } else if (res.errno == qrExpiredCode) {
                        scanListener.onErrorQRExpire(10000, res.errno, res.errmsg);
                    } else if (res.errno == qrUsedCode) {
                        scanListener.onErrorQRUsed(10000, res.errno, res.errmsg);
                    } else if (res.errno == notLoginCode) {
                        scanListener.onErrorNotLogin(10000, res.errno, res.errmsg);
                    } else if (res.errno == lackUserInfoCode) {
                        scanListener.onErrorLackUserInfo(10000, res.errno, res.errmsg);
                    } else {
                        scanListener.onOthersError(10000, res.errno, res.errmsg);
                    }
                } else {
                    // When the body cannot be parsed, errno and errmsg are whatever res holds
                    // after the failed parse.
                    scanListener.onOthersError(10000, res.errno, res.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // An HttpRequestException keeps its own error code; other exception types become
                // 20107.
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e)
                        .getErrorCode() : 20107;

                scanListener.onOthersError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
