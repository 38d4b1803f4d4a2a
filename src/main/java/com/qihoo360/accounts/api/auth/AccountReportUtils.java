/*
 * Sends account statistics reports to the server in the background. The public entry points wrap a
 * report in a ReportTask and queue it on one shared single-thread executor, so reports go out one
 * at a time in the order they were submitted. Each task builds a UserCenterRpc for REPORT_LOG
 * carrying log_type, log_key and the report's JSON, then posts the encrypted parameters with the
 * RPC cookie. The response and any failure are dropped. Network errors from REPORT_LOG itself are
 * filtered out, so a failed report call is not reported again.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.api.http.m.Result;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号体系的统计上报工具类
 */
public class AccountReportUtils {

    public static final String REPORT_URL = "report.passport.example";

    public static final String REPORT_LOG = "UserIntf.reportLog";

    /**
     * Shared by every caller; because it has only one thread, a slow report delays every report
     * queued after it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static void dispatchReport(Context context, String type, String key, AccountReport accountReport) {
        ReportTask task = new ReportTask(context, type, key, accountReport);
        executor.execute(task);
    }

    /**
     * Account reports are sent with log type "sso", and the caller's key becomes log_key.
     */
    public static void report(Context context, String key, AccountReport accountReport) {
        dispatchReport(context, "sso", key, accountReport);
    }

    /**
     * The uri becomes log_key under log type "net", and cryptedParams become extra fields of the
     * JSON. The uri must not be null, since equals is called on it.
     */
    public static void reportNetException(Context context, String uri,Map<String, String> cryptedParams, Throwable error) {
        // 对上报接口的异常过滤
        if (uri.equals(REPORT_LOG)) {
            return;
        }

        dispatchReport(context, "net", uri, new NetExceptionReport(cryptedParams, error));
    }

    private static class ReportTask implements Runnable {
        private Context context;
        private String logType;
        private String logKey;
        private AccountReport report;

        public ReportTask(Context context, String type, String key, AccountReport report) {
            this.context = context;
            this.logType = type;
            this.logKey = key;
            this.report = report;
        }

        @Override
        public void run() {
            // A new RPC and ClientAuthKey are built on every run, so no state is kept between
            // reports.
            UserCenterRpc userCenterRpc = new UserCenterRpc(context, new ClientAuthKey(REPORT_URL, ClientAuthKey
                .getInstance()), REPORT_LOG);
            userCenterRpc.params("log_type", logType).params("log_key", logKey).params("log_msg", report.toJson());

            HttpPostRequest request = new HttpPostRequest();
            request.setUri(userCenterRpc.getUri());
            request.addHttpHeader("Cookie", userCenterRpc.getCookie());
            // The encrypted parameters include the three params set above, so those must be added
            // before this call.
            request.setPostParameters(userCenterRpc.getCryptedParams());
            Result<String> result = new Result<>();
            StringHttpRequest reportHttp = new StringHttpRequest(request);
            // The decrypted reply is stored but never read. Catching Throwable keeps every failure
            // silent on the executor thread.
            try {
                result.data = reportHttp.requestString();
                result.data = userCenterRpc.deCryptResult(result.data);
            } catch (Throwable exception) {
                // ignore
            }
        }
    }

    static class NetExceptionReport implements AccountReport {
        private Throwable error;
        private Map<String, String> extras;

        public NetExceptionReport(Map<String, String> extras, Throwable error) {
            this.extras = extras;
            this.error = error;
        }

        @Override
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                // Example: IOException("timeout") caused by SocketException("reset") gives
                // "timeout|reset". A missing message is written as "null", the same as for a
                // cause.
                StringBuffer sb = new StringBuffer(String.valueOf(error.getMessage()));
                Throwable cause = error.getCause();
                while (cause != null) {
                    sb.append("|");
                    sb.append(cause.getMessage());
                    cause = cause.getCause();
                }

                json.put("errorMsg", sb.toString());
                // Extras are written after errorMsg, so an extra whose key is "errorMsg" replaces
                // the error text.
                if (extras != null && !extras.isEmpty()) {
                    Set<Map.Entry<String, String>> entrys = extras.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException ex) {
                // On a JSON error, whatever was put before the failure is still returned.
                ex.printStackTrace();
            } catch (Exception ex) {
                // ignore exception
            }
            return json.toString();
        }
    }
}
