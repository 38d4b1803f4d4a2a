/*
 * Uploads a new avatar image for the user identified by the Q and T cookies, sending the stream as
 * a file upload to UserIntf.modifyUserHeadShot along with a head_type parameter. request validates
 * its arguments and connectivity. An anonymous AsyncUploadFileRequestWrapper then parses the reply
 * into a string-typed RpcResponseInfo under the head_shot key name. It reports the result,
 * together with the response's Q and T cookies, to the IUploadHeadShotListener.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IUploadHeadShotListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncUploadFileRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import java.io.DataInputStream;

public class ModifyUserHeadShot {
    private final Context context;
    private final ClientAuthKey authKey;
    /**
     * Key name handed to RpcResponseInfo.setReponseInfoKeyName before the reply is parsed.
     */
    private final String headShotKey = "head_shot";
    private final IUploadHeadShotListener listener;

    public ModifyUserHeadShot(Context context, ClientAuthKey authKey,
                              IUploadHeadShotListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    public final void request(String Q, String T, String headType, DataInputStream in, String filename) {


        // Null checks come before the network check, so missing arguments are reported even
        // offline; the stream and filename go to the upload wrapper rather than into the RPC
        // parameters.
        if (Q == null || T == null || headType == null || in == null || filename == null) {
            this.listener.onUploadError(10002, 20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            this.listener.onUploadError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserIntf.modifyUserHeadShot").cookie(Q, T)
                .params("head_type", headType);
        new AsyncUploadFileRequestWrapper(context, in, filename, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                info.setReponseInfoKeyName(headShotKey);
                // Cookies must be set before parsing, because the success branch reads Q and T
                // back through getCookies().
                info.setCookies(this.getCookie());
                if (!info.from(responseText) || info.errno != 0) {
                    listener.onUploadError(10000, info.errno, info.errmsg);
                } else {
                    // The first argument is the info's string result; the two casts pull the Q and
                    // T cookies of this response.
                    listener.onUploadSuccess(info.getString(),
                            (String) info.getCookies().get("Q"),
                            (String) info.getCookies().get("T"));
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Non-HTTP exceptions fall back to 20107; an HttpRequestException supplies its own
                // code.
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                listener.onUploadError(10001, localerr, e.getMessage());
            }

        }.execute();

    }

}
