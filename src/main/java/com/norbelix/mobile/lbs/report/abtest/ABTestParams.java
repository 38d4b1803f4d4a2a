/*
 * Fills the two request parameter maps for the test service. buildCommonParams adds SDK, OS,
 * locale, screen, app version and device-type data. buildDeviceParams adds device identifiers when
 * safe mode is off, plus network, locale, channel and user data and the joined test list from this
 * appKey's preferences. Both maps are static and reused, so each call overwrites keys in place and
 * returns the same map instance, and keys written earlier stay unless overwritten or removed.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.qhdeviceid.QHDevice;
import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 构造ABTest接口需要的参数
 */
final class ABTestParams {

    private static Map<String, Object> secureParams = new HashMap<String, Object>();
    private static Map<String, Object> commonParams = new HashMap<String, Object>();

    /**
     * 构建common参数
     */
    public static Map<String, Object> buildCommonParams(Context context, String appKey) {

        commonParams.put("sv", "2.16.4_1aaf24f5");
        commonParams.put("os", "android");
        commonParams.put("ov", Logger2.getOsVersion());
        commonParams.put("la", Locale.getDefault().getLanguage());
        // Screen sizes are added only when known (non-zero); because the map is reused, a size
        // from an earlier call is kept if a later one is zero.
        if (DisplayInfo.height != 0) {
            commonParams.put("dh", DisplayInfo.height);
        }
        if (DisplayInfo.width != 0) {
            commonParams.put("dw", DisplayInfo.width);
        }
        commonParams.put("vn", AppContext.getVersionName());
        commonParams.put("vc", Logger2.getVersionCode(context));
        secureParams.put("br", android.os.Build.BRAND);
        commonParams.put("mo", android.os.Build.MODEL);

        // lnt is read from this appKey's preferences and sent only when a positive value is
        // stored.
        long lastTs = ABTestSpUtil.getLong(context, appKey, "lnt", 0);

        if (lastTs > 0) {
            commonParams.put("lnt", lastTs);
        }

        // The computed value is the diagonal in inches: the pixel diagonal divided by 160 times
        // the density scale. Example: 1080x1920 at scale 3 gives about 2203 / 480 ≈ 4.6, so
        // android-phone; below 2 is android-others and above 6 is android-pad.
        if (DisplayInfo.height != 0 && DisplayInfo.width != 0) {
            // 按屏幕对角线尺寸区分设备类型
            double density = Math.sqrt(Math.pow(DisplayInfo.width, 2) + Math.pow(DisplayInfo.height, 2))
                / (160 * DisplayInfo.density);

            String d = "android-others";
            if (density < 2) {
                d = "android-others";
            } else if (density >= 2 && density <= 6) {
                d = "android-phone";
            } else {
                d = "android-pad";
            }
            commonParams.put("dt", d);
        }

        return commonParams;
    }

    /**
     * 构建device参数
     */
    public static Map<String, Object> buildDeviceParams(Context context, ABTestConfig config, String appKey) {

        TelephonyManager telephonyManager =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String operator =
            telephonyManager == null ? null : telephonyManager.getSimOperator();

        //非安全模式才收集设备标识
        if (!QHConfig.isSafeModel(context)) {
            // Device identifiers m1, m2, aid and sid are collected only when QHConfig.isSafeModel
            // returns false.
            secureParams.put("m1",
                QHDevice.getDeviceId(context, QHDevice.DataType.IMEI));

            secureParams.put("m2",
                QHDevice.getDeviceId(context, QHDevice.DataType.M2));

            secureParams.put("aid",
                QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));

            secureParams.put("sid",
                QHDevice.getDeviceId(context, QHDevice.DataType.SerialNo));
        }
        secureParams.put("bo", android.os.Build.BOARD);
        secureParams.put("op", Logger2.getOperatorName(operator));
        secureParams.put("co", Locale.getDefault().getCountry());
        secureParams.put("ne", Logger2.getNetworkType(context));
        secureParams.put("mf", android.os.Build.MANUFACTURER);
        secureParams.put("pa", context.getPackageName());
        secureParams.put("tz", AppContext.getTimeZone());
        secureParams.put("ch", config.channel);
        secureParams.put("u", config.userId);

        String testList =
            ABTestSpUtil.getString(context, appKey, "join_abtest_testList", "");

        // The explicit remove is needed because the map is reused: without it, a test list from an
        // earlier call would still be sent after the preference was cleared.
        if (!TextUtils.isEmpty(testList)) {
            secureParams.put("testList", testList);
        } else {
            secureParams.remove("testList");
        }

        return secureParams;
    }

}
