/*
 * Authenticates by signing requests instead of logging in. handle installs a SignInterceptor on
 * the HttpClient and reports success to the callback at once with an empty string. For each
 * request, the interceptor hashes appKey&deviceId&seconds&iotSecret with MD5 and sends the result
 * as lowercase hex in an Auth-Sign header, along with Device-Id.
 */
package com.almefen.q360.netlib.core.login;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.MessageListener;
import com.almefen.q360.netlib.core.net.HeaderInterceptor;
import com.almefen.q360.netlib.core.net.HttpClient;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * auth sign方式登录鉴权
 */
public class SignedAuthHandler implements LoginHandler {
    @Override
    public void handle(MessageListener callback) {
        // 设置签名拦截器
        HttpClient.getInstance().changeApiHeader(new SignInterceptor());

        if (callback != null)
            callback.onMessage("");
    }

    /**
     * MD5摘要，返回十六进制字符串，失败时返回空字符串
     */
    public static String md5Hex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            // 此 byte[]是16字节长,也就是128位
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // 转为无符号值
                int a = bytes[i];
                // Java bytes are signed, and adding 256 maps them to 0 to 255. For example, -6
                // becomes 250 and prints as fa, while 10 is padded to 0a, so the 16 digest bytes
                // give 32 hex characters.
                if (a < 0)
                    a += 256;
                if (a < 16)
                    // 小于16前面补零
                    sb.append("0");
                sb.append(Integer.toHexString(a));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null str, returns an empty string instead of throwing.
            return "";
        }
    }

    private class SignInterceptor extends HeaderInterceptor {


        public SignInterceptor() {
            super(new HashMap<String, String>());
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            String deviceId = SdkContext.config.getDeviceId();
            String iotSecret = SdkContext.config.getIotSecret();
            String appKey = SdkContext.config.getAppKey();
            long curMillis = System.currentTimeMillis();
            // Seconds, truncated, go into both the hashed text and ts; for example, 12345 ms gives
            // 12.
            long curSeconds = curMillis / 1000L;

            String source = String.format("%s&%s&%d&%s", appKey, deviceId, curSeconds, iotSecret);

            String md5Str = md5Hex(source);

            LogPrinter.d("AuthTag", String.format("md5 %s", md5Str));

            String sign = String.format("appId=%s;ts=%d;s=%s", appKey, curSeconds, md5Str);

            // headers is inherited from HeaderInterceptor and overwritten on every request, so
            // each call carries a fresh timestamp and signature.
            headers.put("Auth-Sign", sign);
            headers.put("Device-Id", deviceId);

            return super.intercept(chain);
        }
    }
}
