package com.qihoo360.accounts.ui.base.tools;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the QR codes that sign a user in on another device: a URL whose "data" parameter names
 * the pending login.
 */
public class QrcodeScanUtil {

    public static boolean isValidateQrcode(String qrcode) {
        if (TextUtils.isEmpty(qrcode)) {
            return false;
        }
        Uri uri = Uri.parse(qrcode);
        return uri.getScheme() != null && uri.getScheme().startsWith("http")
                && !TextUtils.isEmpty(uri.getQueryParameter("data"));
    }

    /** The query parameters of the code's URL. */
    public static Map<String, String> parseParameters(String qrcode) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(qrcode);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
