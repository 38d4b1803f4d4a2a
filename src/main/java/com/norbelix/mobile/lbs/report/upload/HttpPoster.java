/*
 * A Transport that posts a message through Logger2.openConnection, to the backup URL while
 * Uploader.enabled is set and to the primary URL otherwise. A 2xx reply clears that flag, so the
 * next send goes to the primary URL, and stores the resolved upload host's address under "LastIP".
 * A failed reply or a thrown error starts at most one network check until the next success re-arms
 * it.
 */
package com.norbelix.mobile.lbs.report.upload;

import android.content.Context;
import android.os.Build;

import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.ReportPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public final class HttpPoster implements Transport {

    static HttpPoster instance;
    /**
     * getAttempts returns this static counter, which nothing in this class changes.
     */
    static int attempts;
    /**
     * Per-instance flag that limits network checks to one per run of failures.
     */
    private boolean checkPending = true;

    HttpPoster() {

        // Disable keep-alive on old platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public SendResult send(Context context, String message) throws IOException {

        SendResult result = new SendResult();

        HttpURLConnection uc = null;
        InputStream responseStream = null;

        Logger2.debug("QHHttpPost","send http request : data: " + message);

        String urlStr = null;

        if (Uploader.enabled) {
            urlStr = AppContext.backupUrl;
        } else {
            urlStr = AppContext.uploadUrl;
        }

        try {

            uc = Logger2.openConnection(urlStr, "POST", message, "UTF-8");

            int recode = uc.getResponseCode();

            Logger2.debug("Network", "post:" + recode);

            // For example, 204 counts as success and 301 as failure, and either way errorMessage
            // holds the code as text.
            result.success = recode >= 200 && recode < 300;
            result.errorMessage = String.valueOf(recode);

            if (result.success) {

                Uploader.enabled = false;

                URL url = new URL(urlStr);

                // Building the address resolves the host name on port 80 whatever port the URL
                // names, and an unresolved host leaves getAddress null so nothing is stored.
                InetSocketAddress socketAddress = new InetSocketAddress(url.getHost(), 80);

                if (socketAddress.getAddress() != null) {
                    ReportPrefs.putString(context, "LastIP", socketAddress.getAddress().getHostAddress());
                }

                checkPending = true;

            } else {

                // For example, after two failed sends in a row only the first starts a check,
                // until a success sets the flag again.
                if (checkPending) {
                    NetworkChecker.checkNetwork(context, urlStr);
                    checkPending = false;
                }
            }

        } catch (AssertionError t) {

            // Only an AssertionError that has a cause and a "getsockname failed" message becomes
            // an IOException; any other AssertionError is rethrown unchanged and skips the
            // Throwable branch below.
            boolean addressFailure = t.getCause() != null && t.getMessage() != null
                    && t.getMessage().contains("getsockname failed");
            if (addressFailure) {
                // Report socket name failures as I/O errors
                throw new IOException(t.getMessage());
            }

            throw t;

        } catch (Throwable tt) {

            // Any other error is not rethrown: its message replaces the status text and the result
            // is returned.
            result.errorMessage = tt.getMessage();
            Logger2.error("QHStatAgent", "上传数据出错: " + message, tt);

            if (checkPending) {

                NetworkChecker.checkNetwork(context, urlStr);
                checkPending = false;
            }

        } finally {

            if (uc != null) {
                try {
                    // The response stream is opened only to close it, and any error there, such as
                    // an error-status reply, is ignored before disconnecting.
                    responseStream = uc.getInputStream();
                    responseStream.close();
                } catch (Throwable tt) {
                }

                uc.disconnect();
            }
        }

        return result;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

}
