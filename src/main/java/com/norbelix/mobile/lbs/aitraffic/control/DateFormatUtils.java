/*
 * Formats Unix timestamps, in seconds or milliseconds, into display strings using a fixed set of
 * patterns picked through DateFormatType. getTimeString and getMillTimeString check that the input
 * is 10 or 13 characters long, scale it to the unit they expect, and format it with the single
 * SimpleDateFormat that getDateFormat keeps and re-patterns on each call. Both return "0" for
 * rejected or unparsable input. getHistoryShowTime picks the pattern from whether the timestamp
 * falls on the current calendar day.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>说明： DateFormatUtils </p>
 * 生成日期和时间的格式化方法
 */
public class DateFormatUtils {
    public static final String TAG = "DateFormatUtils";

    /**
     * 时间格式 “yyyy年MM月dd日 HH:mm:ss” 缩写 FORMAT_1
     */
    public final static String TIME_FORMAT_1 = "yyyy年MM月dd日 HH:mm:ss";
    /**
     * 时间格式 "yyyy-MM-dd   HH:mm:ss" 缩写 FORMAT_2
     */
    public final static String TIME_FORMAT_2 = "yyyy-MM-dd   HH:mm:ss";
    /**
     * 时间格式 "yyyy-MM-dd" 缩写 FORMAT_3
     */
    public final static String TIME_FORMAT_3 = "yyyy-MM-dd";
    /**
     * 时间格式 "yyyy.MM.dd" 缩写 FORMAT_4
     */
    public final static String TIME_FORMAT_4 = "yyyy.MM.dd";
    /**
     * 时间格式 "yyyyMMdd" 缩写 FORMAT_5
     */
    public final static String TIME_FORMAT_5 = "yyyyMMdd";

    public final static String TIME_FORMAT_6 = "yyyyMMddHHmmss";

    public final static String TIME_FORMAT_7 = "yyyy-MM-dd HH:mm:ss";

    public final static String TIME_FORMAT_8 = "yyyy年MM月dd日 HH:mm";

    public final static String TIME_FORMAT_9 = "yyyy-MM-dd HH:mm";

    public final static String TIME_FORMAT_10 = "yyyy-MM-dd HH:mm:ss.SSS";

    public final static String TIME_FORMAT_11 = "HH:mm";

    public final static String TIME_FORMAT_12 = "MM月dd日 HH:mm";

    public final static String TIME_FORMAT_13 = "MM月dd日";

    public final static String TIME_FORMAT_14 = "HH:mm:ss";

    public final static String TIME_FORMAT_15 = "yyyyMMdd.HH";

    public final static String TIME_FORMAT_16 = "yyyy年MM月dd日HH点mm分";


    /**
     * 获取当前的系统时间，并根据传入的格式化类型，返回时间字符串
     */
    public static String getCurrentTimeString(DateFormatType iFormat) {
        //获取当前系统时间，并格式化返回
        Long currentTime = getSystemTime();
        // The seconds value is turned into a string so that it goes through the same length check
        // as caller input; a present-day seconds count has 10 digits.
        String currentString = getTimeString(String.valueOf(currentTime), iFormat);
        return currentString;
    }

    /**
     * 获取系统时间，精度为秒，返回值比毫秒的时间少3位
     */
    public static Long getSystemTime() {
        // Integer division drops the milliseconds, so values within the same second give the same
        // result.
        Long currentTime = System.currentTimeMillis() / 1000;
        return currentTime;
    }

    /**
     * 根据传入的秒级时间戳产生格式化时间字符串，精确到秒
     */
    public synchronized static String getTimeString(String iTimeString, DateFormatType iFormat) {
        //验证时间序列
        if (TextUtils.isEmpty(iTimeString) || "0".equals(iTimeString) || !(iTimeString.length() == 10 || iTimeString.length() == 13)) {
            // Only 10-character seconds or 13-character milliseconds strings pass; an empty
            // string, "0" or any other length returns the string "0" rather than null.
            return "0";
        }
        //如果传入的是毫秒，截取前10位
        if (iTimeString.length() == 13) {
            // Truncating keeps whole seconds, so "1234567890123" becomes "1234567890" and is
            // multiplied back by 1000 below, losing the 123 ms.
            iTimeString = iTimeString.substring(0, 10);
        }
        SimpleDateFormat dateFormat = getDateFormat(iFormat);
        String showTime;
        //创建格式化对象，输出时间字符串
        try {
            // A string of the right length that contains non-digits fails here; the exception is
            // logged and "0" is returned.
            long iTime = Long.valueOf(iTimeString);
            showTime = dateFormat.format(new Date(iTime * 1000));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            showTime = "0";
        }
        return showTime;
    }

    /**
     * 毫秒时间转格式化时间
     */
    public synchronized static String getMillTimeString(String iTimeString, DateFormatType iFormat) {
        //验证时间序列
        if (TextUtils.isEmpty(iTimeString) || "0".equals(iTimeString) || !(iTimeString.length() == 10 || iTimeString.length() == 13)) {
            return "0";
        }
        //如果传入的是秒，补齐13位
        if (iTimeString.length() == 10) {
            // Appending three zeros turns seconds into milliseconds, so "1234567890" becomes
            // "1234567890000".
            iTimeString += "000";
        }
        SimpleDateFormat dateFormat = getDateFormat(iFormat);
        String showTime;
        //创建格式化对象，输出时间字符串
        try {
            long iTime = Long.valueOf(iTimeString);
            showTime = dateFormat.format(new Date(iTime));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            showTime = "0";
        }
        return showTime;
    }

    /**
     * A single formatter is shared by every pattern, so the class lock held by the synchronized
     * methods also covers applying the pattern and formatting with it.
     */
    private static SimpleDateFormat sSimpleDateFormat;

    /**
     * 获取SimpleDateFormat
     */
    public synchronized static SimpleDateFormat getDateFormat(DateFormatType iFormat) {
        if (null == sSimpleDateFormat) {
            // Created lazily on first use; later calls reuse it and only switch its pattern, so
            // the previous pattern is lost.
            sSimpleDateFormat = new SimpleDateFormat(iFormat.getTypeStr());
        } else {
            sSimpleDateFormat.applyPattern(iFormat.getTypeStr());
        }
        return sSimpleDateFormat;
    }

    /**
     * 历史记录日期展示
     * 当天显示00:00 否则显示00月00日
     */
    public static String getHistoryShowTime(String timestamp) {
        // Seconds are widened to milliseconds here as well, because the day comparison below and
        // getMillTimeString both work in milliseconds.
        if (timestamp.length() == 10) {
            timestamp += "000";
        }

        // The current year and day of year are read before the same Calendar is moved to the
        // item's time, so one instance serves both readings.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Unlike the formatting methods, this parse is not caught, so a non-numeric timestamp
        // throws instead of returning "0".
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        int itemYear = calendar.get(Calendar.YEAR);
        int itemDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Both year and day of year must match; the same day number in a different year counts as
        // an earlier date and is shown as month and day.
        if (curYear == itemYear && curDay == itemDay) {
            return getMillTimeString(String.valueOf(timestamp), DateFormatUtils.DateFormatType.FORMAT_11);
        }
        return getMillTimeString(String.valueOf(timestamp), DateFormatUtils.DateFormatType.FORMAT_13);
    }


    /**
     * 生成时间的格式枚举类
     */
    public enum DateFormatType {
        FORMAT_1(TIME_FORMAT_1),
        FORMAT_2(TIME_FORMAT_2),
        FORMAT_3(TIME_FORMAT_3),
        FORMAT_4(TIME_FORMAT_4),
        FORMAT_5(TIME_FORMAT_5),
        FORMAT_6(TIME_FORMAT_6),
        FORMAT_7(TIME_FORMAT_7),
        FORMAT_8(TIME_FORMAT_8),
        FORMAT_9(TIME_FORMAT_9),
        FORMAT_10(TIME_FORMAT_10),
        FORMAT_11(TIME_FORMAT_11),
        FORMAT_12(TIME_FORMAT_12),
        FORMAT_13(TIME_FORMAT_13),
        FORMAT_14(TIME_FORMAT_14),
        FORMAT_15(TIME_FORMAT_15),
        FORMAT_16(TIME_FORMAT_16);

        private String type;

        DateFormatType(String iType) {
            type = iType;
        }

        public String getTypeStr() {
            return type;
        }
    }

}
