/*
 * Turns a base URL, a path and a parameter map into a GET URL, then fetches it on a new thread,
 * signing it when encryption is on and retrying once on an empty body. The JSON body is parsed
 * into a SearchResult with a status code, and the result is posted to the caller's Handler.
 * Cancelling only sets a flag, which is checked after the fetch; a cancelled request still
 * delivers a result, with code 1005.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

final class SearchRequest {
    interface ResultCallback {
        void onResult(SearchResult results);
    }

    private static int timeoutMs = 10000;
    private static boolean encryptEnabled = true;

    private boolean canceled = false;
    private String url;
    /**
     * Stays 200 until a connection succeeds, so it stays 200 when the fetch fails early.
     */
    int statusCode = 200;
    private QHSDKHelper.HTTPStream stream = null;
  
    public SearchRequest(String baseUrl, String path, Map<String, String> params) {
        StringBuilder queryUrl = new StringBuilder(baseUrl);
        queryUrl.append(path);
        boolean first;
        // Adds "?" only when neither part has one yet; otherwise the first pair is joined with
        // "&".
        if(!path.contains("?") && !baseUrl.contains("?")) {
            queryUrl.append("?");
            first = true;
        } else {
            first = false;
        }

        // Pairs follow HashMap order, which is unspecified, and null values are skipped;
        // {"mobile":"1","sid":"1000"} gives "?mobile=1&sid=1000" in some order.
        for(Map.Entry<String, String> kv : params.entrySet()) {
            if(kv.getValue() != null) {
                if (!first) {
                    queryUrl.append("&");
                }
                queryUrl.append(kv.getKey()).append("=").append(URLEncoder.encode(kv.getValue()));
                first = false;
            }
        }

        url = queryUrl.toString();
    }

    public final void cancel() {
        canceled = true;
    }

    public final boolean isCanceled() {
        return canceled;
    }
  
    public final void execute(final Handler handler, final ResultCallback callback, final int type) {
        try {
			new Thread() {
			    @Override
			    public void run() {
			        try {
						String content = fetch();
						// An empty or null body gets one more fetch; the second answer is used
						// whatever it is.
						if (TextUtils.isEmpty(content)) {
							content = fetch();
						}
			    		final SearchResult result = new SearchResult();

			    		if (isCanceled()) {
			    			// 1005: request canceled
			    			result.parse(null, 1005, null, type);
			    		} else if (statusCode < 400 && content != null) {
			    			try {
			    				JSONTokener parser = new JSONTokener(content);
			    				// A top-level value that is not a JSON object throws here. It is
			    				// caught, and the result, which then has no json, is posted as a
			    				// network failure.
			    				JSONObject data = (JSONObject) parser.nextValue();
			    				result.parse(parser, 0, data, type);
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				if (result.json == null) {
			    					// 1: network failure, as for a body that never arrived
			    					result.parse(null, 1, null, type);
			    				}
			    			}
			    		} else {
			    			if (content == null) {
			    				// 1: network failure
			    				result.parse(null, 1, null, type);
			    			} else {
			    				result.parse(null, statusCode, null, type);
			    			}
			    		}
						// The callback runs on the Handler's thread, and anything it throws is
						// caught and printed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									callback.onResult(result);
								} catch (Throwable e) { e.printStackTrace(); }
							}
						});
			        } catch (Throwable e) { e.printStackTrace(); }
			    }
			}.start();
		} catch (Exception e) { e.printStackTrace(); }
    }

    public final String fetch() {
    	// sign request and execute
    	String to = url;
    	if (encryptEnabled) {
    		// The URL is signed on every fetch, so the retry gets its own signing call.
    		to = SearchSigner.instance.signUrl(url);
    	}

    	if (SearchSigner.debug) {
    		DebugLogger.log("req:" + to);
    	}

    	// 执行 HTTP
		String content = null;
		try{
			StringBuffer outBuffer = new StringBuffer();
			// One-element array that createHTTPStream fills with the HTTP status; it is copied
			// only after connect succeeds.
			int[] status = new int[1];
			stream = QHSDKHelper.createHTTPStream(to, false, null, "", timeoutMs, status, outBuffer, 3, "GET");
			if (stream == null) return null;
			if (!stream.connect()) return null;
			statusCode = status[0];
			
			 // 与服务器连接成功，可以开始读取数据。
            ByteArrayOutputStream buffers = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead = 0;
            // Reads in 1024-byte chunks until read returns -1, then decodes all the bytes together
            // as UTF-8.
            while (true) {
                numRead = stream.read(buffer, 1024);
                if (numRead != -1) {
                    buffers.write(buffer, 0, numRead);
                } else {
                    break;
                }
            }
			content = buffers.toString("UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			DebugLogger.log(e.getMessage() + ": " + to);
		} finally {
			if (stream != null) {
				stream.release();
			}
		}
		// A request cancelled while fetching discards its body, so execute reports code 1005
		// instead of parsing it.
		if (this.canceled) {
			content = null;
		}
		return content;
	}
}
