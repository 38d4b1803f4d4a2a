/*
 * Asks ConnectivityManager and WifiManager for reachability, network details and the Wi-Fi name,
 * and checks host strings against a domain-name pattern. Each call queries the system service
 * afresh, and the compiled pattern is the only state kept. getNetworkType, isWiFi and getSSID
 * swallow exceptions and return "" or false, while networkAvailable and networkIsConnected catch
 * nothing.
 */
package com.qihoo.mqtt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

/**
 * 网络及WIFI工具类
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * 检测当前网络是否可用
     */
    public static boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as unavailable, before isAvailable is
        // asked.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isAvailable();
    }


    /**
     * 检测网络数据传输是否可用
     */
    public static boolean networkIsConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            // Returns true only when the active network is both available and connected. Either
            // check failing falls through to false.
            if (netinfo != null && netinfo.isAvailable()) {
                //当前网络是连接的
                if (netinfo.isConnected()) {
                    //当前所连接的网络可用
                    return netinfo.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * get the network type
     *
     * @return the extra info of the active network, empty if no network is available
     */
    public static String getNetworkType(Context context) {
        String nettype = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null && active.isAvailable()) {
                // getExtraInfo may return null, and then null rather than "" reaches the caller;
                // CommonUtils then leaves the "net" key out.
                nettype = active.getExtraInfo();
            }
        } catch (Exception e) {
        }
        return nettype;
    }

    /**
     * 判断当前网络是否为wifi
     */
    public static boolean isWiFi(Context ctx) {
        boolean bWiFi = false;
        if (null != ctx) {
            try {
                ConnectivityManager connMgr =
                        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
                    // The match on "WIFI" ignores case, so mobile, ethernet or no active network
                    // all give false.
                    if (nwInfo != null && "WIFI".equalsIgnoreCase(nwInfo.getTypeName())) {
                        bWiFi = true;
                    }

                }
            } catch (Throwable t) {
            }
        }

        return bWiFi;
    }

    /**
     * 获取wifi名
     */

    public static String getSSID(Context ctx) {
        try {
            WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            // The SSID is returned exactly as the system reports it, often wrapped in double
            // quotes.
            String wifiId = info != null ? info.getSSID() : null;
            if (wifiId != null) {
                return wifiId;
            }
        } catch (Exception e) {
        }

        return "";
    }

    //用于识别域名正则
    private static final Pattern PATTERN = Pattern.compile(
            "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$");

    /**
     * 校验host是否符合域名格式
     */
    public static boolean validate(final String host) {
        // A null host makes matcher throw a NullPointerException.
        return PATTERN.matcher(host).matches();
    }
}
