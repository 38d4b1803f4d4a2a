/*
 * Small HttpURLConnection wrapper with manual redirect handling. httpRequest opens a connection,
 * applies headers, timeouts and method, and wraps the connection in HttpResponse2. HttpResponse2
 * reports the status through the caller's one-element int array and appends every response header
 * to the caller's StringBuffer. Statuses 301, 302, 303 and 307 are followed up to maxRedirects
 * times, using the Location line read from that buffer. The caller owns the returned response and
 * must call close, which closes the stream and disconnects.
 */
package com.qihoo.srautosdk;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class HttpUtil2 {
    static final class HttpResponse2 {
        InputStream stream;
        private HttpURLConnection connection;

        /**
         * getInputStream throws for error statuses; that IOException is swallowed only when the
         * code is 400 or higher and rethrown otherwise. The finally block records the status in
         * either case. The stream is then chosen again: the error stream for 400 and above, the
         * input stream otherwise.
         */
        public HttpResponse2(HttpURLConnection conn, int[] statusCode, StringBuffer headers)
                throws IOException
        {
            this.connection = conn;
            try {
                this.stream = new BufferedInputStream(this.connection.getInputStream());
            } catch (IOException e) {
                if (this.connection.getResponseCode() < 400) {
                    throw e;
                }
            } finally {
                statusCode[0] = this.connection.getResponseCode();
            }

            if (statusCode[0] >= 400) {
                this.stream = this.connection.getErrorStream();
            } else {
                this.stream = this.connection.getInputStream();
            }
            Iterator e = this.connection.getHeaderFields().entrySet().iterator();
            while (e.hasNext()) {
                Map.Entry next = (Map.Entry) e.next();
                // Entries with a null key, such as the status line, are skipped. Every other
                // header becomes one "Name: v1,v2" line ending in a newline, which the redirect
                // parsing relies on.
                if (next.getKey() == null || next.getValue() == null) {
                    continue;
                }
                headers.append((String) next.getKey() + ": " + TextUtils.join(",", (Iterable) next.getValue()) + "\n");
            }
        }


        public final void close()
        {
            try {
                if (this.stream != null) {
                    this.stream.close();
                }
            } catch (IOException e) {
            }
            this.connection.disconnect();
        }
    }

    public static final HttpResponse2 httpRequest(String requestUrl, boolean useGzip, byte[] postData, String headersStr, int timeoutMs, int[] statusCode, StringBuffer headers, int maxRedirects, String method)
    {
        // A negative timeout becomes 0, which HttpURLConnection treats as no timeout; 0 selects
        // the 30000 ms default.
        if (timeoutMs < 0) {
            timeoutMs = 0;
        } else if (timeoutMs == 0) {
            timeoutMs = 30000;
        }
        String[] strHeaders = null;
        // headersStr must not be null. It is split on CRLF, and only lines with exactly one colon
        // are applied, so a value that itself contains a colon is skipped.
        strHeaders = headersStr.split("\r\n");
        try {
            while (true) {
                HttpURLConnection connection = null;
                URL url = null;
                url = new URL(requestUrl);
                connection = (HttpURLConnection)url.openConnection();

                if (connection == null) {
                    return null;
                }
                try {
                    if (strHeaders != null && strHeaders.length > 0) {
                        String[] arr$ = strHeaders;
                        int header = strHeaders.length;
                        for (int tmpHeader = 0; tmpHeader < header; ++tmpHeader) {
                            String str = arr$[tmpHeader];
                            if (str != null && str.length() > 0) {
                                String[] arr = str.split(":");
                                if (arr != null && arr.length == 2) {
                                    connection.setRequestProperty(arr[0], arr[1]);
                                }
                            }
                        }
                    }
                    // Connection: Close is sent only on API levels 14 through 18, the range
                    // strictly between HONEYCOMB_MR2 and KITKAT.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    } else {
                        connection.setRequestProperty("Connection", "Close");
                    }
                    // Redirects are followed by hand below, so each hop counts against
                    // maxRedirects and the header buffer can be reset between hops.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    connection.setRequestMethod(method);
                    HttpResponse2 response = new HttpResponse2(connection, statusCode, headers);
                    int responseCode = statusCode[0];
                    // 如果 maxRedirects > 0, 并且statusCode返回一个重定向值, 并获取Location字段的值
                    if (--maxRedirects >= 0 && ((responseCode == 301) || (responseCode == 302) || (responseCode == 303) || (responseCode == 307))) {
                        // The value starts 10 characters after the match, skipping "location:" and
                        // one space. For example, with "Location: /a\n" at offset 0, start is 10
                        // and end is the newline at 12, giving "/a". With no Location line, pos
                        // and end are -1 and no redirect is followed.
                        int pos = headers.toString().toLowerCase(Locale.ROOT).indexOf("location:");
                        int start = pos + 10;
                        int end = pos < 0 ? -1 : headers.indexOf("\n", start);
                        // 如果能找到Location的值--loc
                        if (end > start) {
                            String loc = headers.substring(start, end);
                            URL original = new URL(requestUrl);
                            // Location is resolved against the current URL, so relative targets
                            // work; a target equal to the current URL is returned as is instead of
                            // being requested again.
                            URL target = new URL(original, loc);
                            String newRequestUrl = target.toString();
                            if (!newRequestUrl.equals(requestUrl)) {
                                // 清空之前的headers内容, 进行一次新的请求
                                headers.delete(0, headers.length());
                                // The previous hop's response is closed, and with the buffer
                                // cleared the next HttpResponse2 appends into an empty buffer.
                                response.close();
                                requestUrl = newRequestUrl;
                                continue;
                            }
                        }
                    }
                    return response;

                } catch (Throwable t) {
                    // Any failure after the connection is opened disconnects it and returns null,
                    // so callers see the same null for network errors and bad URLs.
                    t.printStackTrace();
                    connection.disconnect();
                    return null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
