/*
 * Asks the server which of the given packages may use the account service, using the
 * "CommonAccount.checkMobileApp" RPC, and reports the outcome through IAuthListener. authServer
 * only builds the request and starts AuthTask, so it returns at once and the result arrives later
 * in dataArrival or exceptionCaught. dataArrival turns the JSON reply into an AuthInfo and a list
 * of CsAuthResult items. The first failure code tells the source: 10000 carries the server's
 * errno, 10001 comes from a request exception, and 10002 means a missing or unparsable reply. The
 * listener may be null, and every path checks it before calling.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.AuthInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAuth {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final IAuthListener listener;

    protected static final boolean DEBUG = false;

    public CSAuth(Context context, ClientAuthKey clientAuthKey, IAuthListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    public interface IAuthListener {
        void onAuthSuccess(List<CsAuthResult> authResults);
        void onAuthFailed(int descErrno, int errno, String desc);
    }

    /**
     * authPkgs goes to the server as the single "authPkgs" parameter with no local check.
     */
    public void authServer(String authPkgs) {
        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey,
                "CommonAccount.checkMobileApp");
        rpc.params("authPkgs", authPkgs);
        AuthTask task = new AuthTask(context, rpc);
        task.execute();
    }

    private class AuthTask extends AsyncStringPostRequestWrapper {
        public AuthTask(Context context, IHttpPostHelper helper) {
            super(context, helper);
        }

        @Override
        protected void dataArrival(String data) {
            // A null reply is reported the same way as an unparsable one, 10002/20001, and no
            // parsing is tried.
            if (data == null) {
                if (listener != null) {
                    listener.onAuthFailed(10002, 20001, null);
                }

                return;
            }

            AuthInfo info = parseAuthInfo(data);

            if (info.errno != 0) {
                if (listener != null) {
                    // -1 is the value parseAuthInfo keeps when it could not read a numeric errno,
                    // so it is reported as a parse failure rather than as a server error.
                    if (info.errno == -1) {
                        listener.onAuthFailed(10002, 20001, null);
                    } else {
                        listener.onAuthFailed(10000, info.errno, info.errmsg);
                    }
                }
                return;
            }

            if (listener != null) {
                // The list is passed on as parseAuthInfo left it; when the reply has no "data"
                // key, mAppList is never assigned there.
                listener.onAuthSuccess(info.mAppList);
            }
        }

        @Override
        public void exceptionCaught(Exception e) {
            if (listener != null) {
                // 20107 is the fallback code for any exception that is not an
                // HttpRequestException.
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onAuthFailed(10001, errno, null);
            }
        }

        private AuthInfo parseAuthInfo(String respStr) {
            // errno starts at -1, so a reply without a readable errno counts as a failure. For
            // example {"errno":"0x1F"} decodes to 31, "abc" leaves -1, and a missing key also
            // leaves -1.
            AuthInfo info = new AuthInfo(-1);
            try {
                JSONObject respObj = new JSONObject(respStr);
                if (respObj.has("errno")) {
                    Object obj = respObj.get("errno");
                    if (obj instanceof String) {
                        try {
                            info.errno = Integer.decode((String) obj);
                        } catch (NumberFormatException e) {}
                    } else if (obj instanceof Integer) {
                        // A numeric errno that org.json does not hold as an Integer, such as a
                        // Long, matches neither branch and leaves -1.
                        info.errno = (Integer) obj;
                    }
                }

                if (respObj.has("errmsg")) {
                    info.errmsg = respObj.getString("errmsg");
                }

                if (respObj.has("data")) {
                    JSONObject dataObj = respObj.getJSONObject("data");
                    info.mAppList = parseAppList(dataObj);
                }
            } catch (JSONException e) {
                // If errno was already read as 0 but a later step throws, for example because
                // "data" is not an object, errno is reset to -1 so the malformed reply is not
                // reported as success; a nonzero errno already read is kept.
                if (info.errno == 0) {
                    info.errno = -1;
                }
            }
            return info;
        }

        private List<CsAuthResult> parseAppList(JSONObject datas) {
            if (datas == null)
                return null;

            List<CsAuthResult> datasResult = new ArrayList<>();
            // The keys of the data object are not kept. Each entry whose value is an object
            // becomes one CsAuthResult, in the order the iterator yields them, and entries of any
            // other type are skipped.
            Iterator<?> iterator = datas.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    JSONObject value = datas.optJSONObject(key);
                    if (value != null) {
                        CsAuthResult item = new CsAuthResult();
                        item.from(value);
                        datasResult.add(item);
                    }
                }
            }
            return datasResult;
        }
    }
}
