/*
 * Builds and sends HTTP requests for the app: a multipart/form-data POST that writes text fields
 * and then file bodies to an HttpURLConnection and returns the UTF-8 body of a 200 response, plus
 * helpers that form a URL-encoded query string and append common parameters to a URL. post and the
 * URL overload of postMultipartFile both lead into the connection overload, which owns the
 * connection and disconnects it when done. Errors while the request runs are logged and turn into
 * an empty string rather than an exception. makeAppUserAgent joins device fields with "|^|", and
 * is360Page tests a URL's host against a fixed suffix list.
 */
package com.syvodor.aitraffic.util;

import android.content.Context;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

    public static final String APP_DEVICE_ID = "APPDEVICEID";

    public static final String APP_USER_AGENT = "APPUSERAGENT";

    /**
     * Joins a fixed app tag, "android " plus the OS release, the device model and the app version,
     * separated by "|^|"; e.g. release 9, model X and version 1.2 give "cars|^|android
     * 9|^|X|^|1.2".
     */
    public static String makeAppUserAgent(Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append("cars|^|");
        sb.append("android ");
        sb.append(Build.VERSION.RELEASE);
        sb.append("|^|");
        sb.append(SysUtil.getModel());
        sb.append("|^|");
        sb.append(SysUtil.GetCurAppVer(ctx));
        return sb.toString();
    }

    /**
     * Same as the multipart upload with no files, so the body holds only text parts.
     */
    public static String post(String strUrl, Map<String, String> headers, Map<String, String> postData) throws IOException {
        return postMultipartFile(strUrl, headers, postData, null);
    }

    /**
     * Opens a connection for strUrl and hands it to the overload below; a malformed URL or a
     * failure to open throws here, before any request is written.
     */
    public static String postMultipartFile(String strUrl, Map<String, String> headers, Map<String, String> postData, Map<String, PostFile> postFiles) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        return postMultipartFile(conn, headers, postData, postFiles);
    }

    /**
     * Writes one text part per postData entry, then one part per file streamed from disk in 1 MiB
     * chunks, then the closing boundary, and only then reads the response code. headers and
     * postData must be non-null because they are iterated directly; postFiles may be null. Any
     * Throwable during the exchange is logged and swallowed, so callers get "" both for non-200
     * responses and for errors, and the connection is disconnected in finally either way.
     */
    public static String postMultipartFile(HttpURLConnection conn, Map<String, String> headers, Map<String, String> postData, Map<String, PostFile> postFiles) throws IOException {

        String resultStr = "";
        DataOutputStream dos = null;
        InputStream is = null;
        FileInputStream fis = null;
        try {
            // A random UUID is the part boundary, so it is unlikely to appear inside field values
            // or file bytes.
            String BOUNDARY = UUID.randomUUID().toString();  // 边界标识

            conn.setConnectTimeout(120000);
            conn.setReadTimeout(120000);
            conn.setDoInput(true);  // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false);  // 不允许使用缓存
            conn.setRequestMethod("POST");  // 请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            // On API levels above HONEYCOMB_MR2 the request asks for the connection to be closed
            // after this exchange instead of kept alive.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                conn.setRequestProperty("Connection", "close");
            }
            // Caller headers are applied last, so they replace any header set above under the same
            // name.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Each text part is "--boundary", the disposition with the field name, content type
            // and transfer encoding lines, a blank line, the value and CRLF; e.g. entry a=1 ends
            // with "\r\n\r\n1\r\n".
            StringBuilder sb = new StringBuilder();
            // 遍历请求参数列表
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                sb.append("\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }

            dos = new DataOutputStream(conn.getOutputStream());
            // getBytes() uses the platform default charset, which on Android is UTF-8, matching
            // the charset declared in each part.
            dos.write(sb.toString().getBytes());

            //上传文件
            if (null != postFiles) {
                for (Map.Entry<String, PostFile> entry : postFiles.entrySet()) {

                    // The map key becomes the form field name and PostFile.fileName the file name
                    // sent to the server.
                    String filename = "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().fileName + "\"\r\n";
                    StringBuilder fileSb = new StringBuilder();
                    fileSb.append("--");
                    fileSb.append(BOUNDARY);
                    fileSb.append("\r\n");
                    fileSb.append(filename);
                    fileSb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                    fileSb.append("\r\n");
                    dos.write(fileSb.toString().getBytes());

                    // fis is declared outside the try so finally can close it if a read or write
                    // fails mid-file; it is nulled after a normal close so finally does not close
                    // it again.
                    fis = new FileInputStream(entry.getValue().file);

                    int bytesCount;
                    byte[] buffer = new byte[1024 * 1024];
                    while ((bytesCount = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, bytesCount);
                        Log.d("HttpUtil", "postMultipartFile write bytesCount=" + bytesCount);
                    }
                    dos.write("\r\n".getBytes());
                    fis.close();
                    fis = null;
                }
            }

            // The closing delimiter ends with an extra "--", which marks the end of the multipart
            // body.
            dos.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
            dos.flush();

            // getResponseCode sends the buffered request if needed and blocks until the status
            // line arrives.
            int code = conn.getResponseCode();
            is = conn.getInputStream();
            Log.d("HttpUtil", "postMultipartFile getResponseCode code=" + code);

            // Only a 200 reads the body, decoding UTF-8 one char at a time; other codes leave
            // resultStr empty.
            if (code == 200) {
                int ch;
                StringBuilder resultSb = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                while ((ch = reader.read()) != -1) {
                    resultSb.append((char) ch);
                }
                resultStr = resultSb.toString();
            }

        } catch (Throwable e) {
            Log.e("HttpUtil", "postMultipartFile ", e);
        } finally {
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        }
        return resultStr;
    }

    //通过正则表达式来判断是否为360域名
    public static boolean is360Page(String strUrl) {
        // Returns true only when the URL's host, or the raw string when it has no scheme, contains
        // a dotted alphanumeric run ending in one of the listed suffixes; null input, strings with
        // "-." or ".-", and any exception give false.
        if (strUrl == null) {
            return false;
        }
        try {
            if (strUrl.contains("-.") || strUrl.contains(".-")) {
                return false;
            }

            // The first run of alphanumeric labels joined by dots is taken as the domain and
            // hyphens break a run, e.g. host "a-b.example.com" matches only "b.example.com". Since
            // every suffix starts with a dot, a host equal to a suffix with no subdomain does not
            // match.
            String reg = "[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+";
            Pattern p = Pattern.compile(reg);
            String host = strUrl;
            // new URL fails without a known scheme, and then the whole string, path included, is
            // scanned.
            try {
                host = new URL(strUrl).getHost();
            } catch (MalformedURLException e) {
                // no scheme, match against the raw string
            }
            Matcher m = p.matcher(host);

            if (m.find()) {
                if (m.groupCount() > 1) {
                    return false;
                }

                String url = m.group(0); //拿到域名
                if (url == null) {
                    return false;
                }

                if ((url.endsWith(".360.cn")
                        || url.endsWith(".so.com")
                        || url.endsWith(".360.com")
                        || url.endsWith(".360pay.cn")
                        || url.endsWith(".renrira.net")
                        || url.endsWith(".mgamer.cn")
                )) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds ts (current time in whole seconds), av ("android_" plus the app version) and mid
     * (device id from SysUtil) to params, overwriting any values already under these keys.
     */
    public static void genCommonParams(Context context, Map<String, String> params) {
        params.put("ts", Long.toString(new Date().getTime() / 1000));
        params.put("av", "android_" + SysUtil.GetCurAppVer(context));
        String id = SysUtil.getIMEI2(context);
        params.put("mid", id);
    }

    /**
     * Builds key=value pairs joined by '&', URL-encoding only the values in UTF-8 (keys go in as
     * they are) and skipping null or empty values; e.g. {a:"x y", b:"", c:"1"} gives "a=x+y&c=1".
     * Returns null when every value was skipped.
     */
    public static String makeUrl(Map<String, String> params) {
        final StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            } else if (param.getValue().isEmpty()) {
                continue;
            }

            postData.append(param.getKey());
            postData.append('=');
            try {
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails the key is still written, with an empty value.
                Log.e("HttpUtil", "urlencode(" + param.getValue() + ") error:" + e);
            }
            postData.append('&');
        }

        // Drops the trailing '&' the loop leaves after the last pair.
        if (postData.length() > 1) {
            // 去掉末尾的'&'
            return postData.substring(0, postData.length() - 1);
        }
        return null;
    }

    //将处理好的参数加到url上
    public static String appendCommonUrlParams(Context context, String strUrl) {
        // LinkedHashMap keeps ts, av and mid in insertion order in the query.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        genCommonParams(context, params);

        // genCommonParams always supplies non-empty ts and av, so strParams is not null here.
        String strParams = makeUrl(params);
        final String strAdded;
        boolean endWithQuestionMark = strUrl.contains("?");
        if (endWithQuestionMark) {
            strAdded = strUrl + "&" + strParams;
        } else {
            strAdded = strUrl + "?" + strParams;
        }
        return strAdded;
    }

}
