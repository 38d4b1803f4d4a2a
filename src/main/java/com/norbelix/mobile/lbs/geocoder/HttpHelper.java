/*
 * Wraps HttpURLConnection for a single request whose redirects are handled by hand.
 * openConnection2 normalizes the timeout and builds an HttpConnection, which creates the first
 * connection at once. followRedirects then connects, writes the status code into error[0] and the
 * headers into the caller's StringBuffer, and reopens on a 3xx that has a Location header. read
 * drains the chosen body stream, and release ends the request. Network waits run on a
 * per-connection executor, so ConnectionCloser, run by release on its own thread, can cancel a
 * pending fetch; after release the cancelled flag makes connect, fetch and redirect return early.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class HttpHelper {

    /**
     * Maps timeoutMs onto the connection timeout, and returns null instead of throwing when the
     * first connection cannot be set up. Example: -5 becomes 0, which HttpURLConnection treats as
     * no timeout; 0 becomes 30000; 10000 is kept.
     */
    public static final HttpConnection openConnection2(String url, boolean doOutput, byte[] postContent, String addtionalHeaders, int timeoutMs,
            int[] error, StringBuffer responseheader, int maxredirects, String method) {

        int timeout = timeoutMs;
        if (timeoutMs < 0) {
            timeout = 0;
        } else if (timeoutMs == 0) {
            timeout = 30000;
        }

        try {
            return new HttpConnection(url, false, null, addtionalHeaders, timeout, error, responseheader, 3, method);
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Holds one request at a time: connection is replaced on each redirect, and input is the body
     * stream chosen by the last connect. lock guards connection and input for connect, redirect,
     * read and release. monitor guards only the hand-off of pendingStream, so the closer can
     * cancel a fetch while connect still holds lock.
     */
    public static final class HttpConnection {
        // =========================================================================
        // Private members
        // =========================================================================

        private HttpURLConnection connection;
        /**
         * Body of the latest response, either the input stream or the error stream. It is null
         * until connect succeeds or when the fetch failed, and in that case read returns 0.
         */
        private InputStream input;
        /**
         * Running total of positive read lengths; only read updates it.
         */
        private long bytesRead;

        /**
         * Request settings are kept so that followRedirects can rebuild the same request for each
         * Location.
         */
        private boolean doOutput;
        private byte[] postContent;
        private String addtionalHeaders;
        private int timeout;
        /**
         * Caller's one-element array; connect writes each response's status code into error[0],
         * and followRedirects then tests it.
         */
        private int[] error;
        /**
         * Caller's buffer. connect appends one "name: values" line per header, and followRedirects
         * clears it before each new request, so only the latest response's headers remain.
         */
        private StringBuffer responseHeader;

        private int maxRedirects;
        private String method;

        /**
         * Used only as a synchronized monitor, never through lock() or unlock().
         */
        private final ReentrantLock lock = new ReentrantLock();
        private final Object monitor = new Object();

        /**
         * Set only by release and never cleared, so a released connection cannot be reused.
         */
        private AtomicBoolean cancelled = new AtomicBoolean();

        /**
         * Future of the stream fetch in flight, published under monitor so ConnectionCloser can
         * cancel it.
         */
        private Future<BufferedInputStream> pendingStream;

        /**
         * Runs the blocking getInputStream and getErrorStream calls, so the calling thread waits
         * on a Future that can be cancelled.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

        /**
         * Creates a request with automatic redirects off, so that followRedirects sees each 3xx
         * itself. The request method comes from the field method rather than from a parameter,
         * which is why the constructor assigns its fields before calling this. With doOutput and a
         * body, the body is written here, which starts the request. Any failure disconnects the
         * connection and is rethrown as a single IOException.
         */
        private final HttpURLConnection createConnection(String urlStr, boolean doOutput, byte[] postContent, String addtionalHeaders,
                int timeout) throws IOException {

            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            try {

                // Disable auto forwarding
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);

                // Headers are newline-separated "Name:value" lines. A line whose colon is missing
                // or comes first is skipped, and so is one with nothing after the colon. The value
                // keeps any space after the colon, e.g. "Accept: text/plain" sets Accept to "
                // text/plain".
                String headers[] = addtionalHeaders.split("\\n");
                for (int i = 0; i < headers.length; i++) {
                    int pos = headers[i].indexOf(":");
                    if (pos > 0 && pos < headers[i].length()) {
                        String key = headers[i].substring(0, pos);
                        String val = headers[i].substring(pos + 1);
                        if (val.length() > 0) {
                            conn.setRequestProperty(key, val);
                        }
                    }
                }

                conn.setRequestMethod(method);

                if (doOutput) {
                    conn.setDoOutput(true);
                    if (postContent != null) {
                        OutputStream out = conn.getOutputStream();
                        out.write(postContent);
                        out.flush();
                    }
                }
            } catch (Throwable ex) {
                conn.disconnect();
                throw new IOException("Connection error");
            }

            return conn;
        }

        /**
         * Submits the blocking stream fetch under monitor, then waits outside it, so
         * ConnectionCloser can take monitor and cancel the Future in the meantime. Returns null if
         * the object is already cancelled, and on interruption, cancellation or any failure of the
         * fetch.
         */
        private final InputStream fetchStream(final boolean allowReadFromInputStream) throws ExecutionException {
            synchronized (monitor) {
                if (cancelled.get()) {
                    return null;
                }

                pendingStream = executor.submit(new Callable<BufferedInputStream>() {

                    @Override
                    public BufferedInputStream call() throws Exception {
                        // getInputStream sends the request if needed and throws for error
                        // statuses; the error stream carries the body of a 4xx or 5xx response.
                        return new BufferedInputStream(allowReadFromInputStream ? connection.getInputStream() : connection
                                .getErrorStream());
                    }
                });
            }

            try {
                return pendingStream.get();
            } catch (InterruptedException e) {
                return null;
            } catch (CancellationException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Stores every setting before creating the first connection, because createConnection
         * reads method and followRedirects reuses the rest. Throws IOException when the URL is
         * malformed or setup fails.
         */
        public HttpConnection(String url, boolean doOutput, byte[] postContent, String addtionalHeaders, int timeout, int[] error,
                StringBuffer responseHeader, int maxRedirects, String method) throws IOException {
            this.doOutput = doOutput;
            this.postContent = postContent;
            this.addtionalHeaders = addtionalHeaders;
            this.timeout = timeout;
            this.error = error;
            this.responseHeader = responseHeader;
            this.maxRedirects = maxRedirects;
            this.method = method;
            this.connection = createConnection(url, this.doOutput, this.postContent, this.addtionalHeaders, this.timeout);
        }

        /**
         * Connects, and while the status is 301, 302, 303 or 307 and fewer than maxRedirects
         * redirects have been taken, reopens at the Location target. Returns true with the final
         * status in error[0] and its headers in responseHeader. It also returns true when a
         * redirect status remains because the limit was hit, the header is absent, or it points
         * back to the same URL. Returns false if connect fails, the object was released, or the
         * new request cannot be built. With maxRedirects 3 it connects at i = 0..3, so at most 3
         * redirects are followed.
         */
        public final boolean followRedirects() {

            for (int i = 0;; i++) {

                if (connect() == false) {
                    return false;
                }

                if (i >= maxRedirects || (error[0] != 301 && error[0] != 302 && error[0] != 303 && error[0] != 307)) {
                    return true;
                }

                // skip "Location: "
                int ofs0 = responseHeader.indexOf("Location:") + 10;
                if (ofs0 < 10) {
                    return true;
                }

                int ofs1 = responseHeader.indexOf("\n", ofs0);
                if (ofs1 <= ofs0) {
                    return true;
                }

                String redirectStr = connection.getURL().toString();
                String rdStr = responseHeader.substring(ofs0, ofs1);
                String newRedirectStr = null;
                try {
                    URL backUrl = new URL(redirectStr);
                    URL newUrl = new URL(backUrl, rdStr);
                    newRedirectStr = newUrl.toString();

                    if (newRedirectStr.equals(redirectStr)) {
                        return true;
                    }

                    // Cleared so that the headers appended by the next connect are the only ones
                    // searched.
                    responseHeader.delete(0, responseHeader.length());

                    // The connection is swapped under lock so the swap does not interleave with
                    // read or release. release may have run since connect, hence the cancelled
                    // check.
                    synchronized (lock) {
                        if (cancelled.get()) {
                            return false;
                        }
                        connection.disconnect();
                        try {
                            connection = createConnection(newRedirectStr, this.doOutput, this.postContent, this.addtionalHeaders,
                                    this.timeout);
                        } catch (Throwable ex) {
                            return false;
                        }
                    }
                } catch (Throwable ex) {
                    return false;
                }
            }
        }

        /**
         * Sends the request through a first fetch of the input stream and records the status code.
         * It then fetches the input or error stream according to that code and appends all headers
         * to responseHeader. The whole sequence holds lock, so release waits until it finishes.
         * Returns false when cancelled, or when reading the status or headers throws IOException.
         */
        private final boolean connect() {
            synchronized (lock) {
                if (cancelled.get()) {
                    return false;
                }

                try {
                    try {
                        input = fetchStream(true);
                    } catch (ExecutionException e) {
                        if (connection.getResponseCode() < 400) {
                            error[0] = connection.getResponseCode();
                            connection.disconnect();
                            return false;
                        }
                    } finally {
                        // finally records the status whether the fetch succeeded or not;
                        // getResponseCode can throw IOException, which ends connect with false.
                        error[0] = connection.getResponseCode();
                    }

                    try {
                        // A status of 400 or more reads the error stream, because the input stream
                        // is unavailable for such a response; otherwise the input stream is
                        // fetched again.
                        if (error[0] >= 400) {
                            input = fetchStream(false);
                        } else {
                            input = fetchStream(true);
                        }
                    } catch (ExecutionException e) {
                    }

                    Map<String, List<String>> headers = connection.getHeaderFields();
                    Set<String> keys = headers.keySet();
                    Iterator<String> it = keys.iterator();
                    int x = 0;
                    while (it.hasNext()) {
                        String key = it.next();
                        List<String> values = headers.get(key);

                        // HttpURLConnection reports the status line under a null key, and this
                        // check skips it.
                        if (key != null && values != null) {
                            // Multiple values are joined with commas, e.g. two Set-Cookie values
                            // become one "Set-Cookie: a,b" line.
                            responseHeader.append(key + ": " + TextUtils.join(",", values) + "\n");

                            if (key.compareTo("Content-Length") == 0) {
                                x = Integer.decode(values.get(0));
                            }
                        }
                    }
                } catch (IOException ex) {
                    return false;
                }

                return true;
            }
        }

        /**
         * Snapshots connection, input and the pending fetch under lock, marks the object
         * cancelled, and hands the blocking teardown to a new thread, so the caller does not wait
         * on disconnect or stream close.
         */
        public final void release() {
            ConnectionCloser closer;
            synchronized (lock) {
                closer = new ConnectionCloser(connection, input, lock, monitor, pendingStream);
                cancelled.set(true);
                connection = null;
            }

            Thread t = new Thread(closer);
            t.start();
        }

        /**
         * Fills buffer from offset 0 with up to bufSize bytes of the current body. Returns -1 at
         * end of stream, as InputStream.read does, and 0 when there is no body or the read throws,
         * so callers loop only while the result is positive.
         */
        public final int read(byte[] buffer, int bufSize) {
            int len = 0;
            synchronized (lock) {
                try {
                    if (input != null) {
                        len = input.read(buffer, 0, bufSize);
                    }
                } catch (IOException e) {
                }
            }

            if (len > 0) {
                bytesRead += len;
            }

            return len;
        }

        /**
         * Tears down the snapshot taken by release on its own thread; it does not touch the
         * owner's fields.
         */
        static final class ConnectionCloser implements Runnable {

            private HttpURLConnection connection;
            private InputStream stream;
            private ReentrantLock lock;
            private Object monitor;
            private Future<BufferedInputStream> pending;

            public ConnectionCloser(HttpURLConnection connection, InputStream stream, ReentrantLock lock, Object monitor,
                    Future<BufferedInputStream> pending) {
                this.connection = connection;
                this.stream = stream;
                this.lock = lock;
                this.monitor = monitor;
                this.pending = pending;
            }

            @Override
            public final void run() {
                // Cancel a pending stream fetch before blocking on the lock. A finished fetch is
                // not affected.
                synchronized (monitor) {
                    if (pending != null) {
                        pending.cancel(true);
                    }
                }

                // The same monitor connect, the redirects and read hold while they use the
                // connection.
                synchronized (lock) {
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }

                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException ignored) {

                    }
                }
            }
        }
    }
}
