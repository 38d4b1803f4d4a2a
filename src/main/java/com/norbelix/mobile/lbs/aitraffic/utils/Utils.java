package com.norbelix.mobile.lbs.aitraffic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers of the POI lists and details: dates of promotions, phone numbers and distances.
 */
public class Utils {

    /** Dates of promotions and posters, as getNowDate writes them. */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** A fixed-line number: an optional area code (0 and 2-3 digits), 7-8 digits, an optional extension. */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

    /** A mobile number: 11 digits starting with 1, with an optional +86 or 86 in front. */
    private static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

    public static String getNowDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * True when the end date lies before now. Both are read as yyyy-MM-dd (a time after the date is
     * ignored); an end that is empty or no date never runs out.
     */
    public static boolean outOfDate(String end, String now) {
        if (TextUtils.isEmpty(end) || TextUtils.isEmpty(now)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        try {
            return format.parse(end.trim()).before(format.parse(now.trim()));
        } catch (ParseException e) {
            return false;
        }
    }

    /** True when the hour of the day is at least startHour and before endHour. */
    public static boolean inRangeTime(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= startHour && hour < endHour;
    }

    public static boolean checkPhone(String tel) {
        return tel != null && PHONE.matcher(tel.trim()).matches();
    }

    public static boolean checkMobile(String tel) {
        return tel != null && MOBILE.matcher(tel.replace(" ", "").replace("-", "")).matches();
    }

    /** A distance in metres as text: whole metres below 1 km, else kilometres with one decimal. */
    public static String getDistance(float meters) {
        if (meters < 1000) {
            return String.format(Locale.CHINA, "%d米", (int) meters);
        }
        return String.format(Locale.CHINA, "%.1f公里", meters / 1000f);
    }
}
