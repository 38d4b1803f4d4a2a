package com.norbelix.mobile.lbs.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串、数字与时间的常用转换
 */
public class StringUtils {

	/** getDiffTime 的单位：秒、分、时、天 */
	private static final int DIFF_SECOND = 1;
	private static final int DIFF_MINUTE = 2;
	private static final int DIFF_HOUR = 3;
	private static final int DIFF_DAY = 4;

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static int toInt(String str) {
		if (isEmpty(str))
			return 0;
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(str.trim());
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	public static long toLong(String str) {
		if (isEmpty(str))
			return 0;
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(str.trim());
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	public static double toDouble(String str) {
		if (isEmpty(str))
			return 0;
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 当前时间，单位秒 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** 当前时间，单位毫秒 */
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 两个秒级时间戳之差（end - begin），按 type 换算为秒、分、时或天
	 */
	public static int getDiffTime(long begin, long end, int type) {
		long diff = end - begin;
		switch (type) {
		case DIFF_MINUTE:
			return (int) (diff / 60);
		case DIFF_HOUR:
			return (int) (diff / 3600);
		case DIFF_DAY:
			return (int) (diff / 86400);
		default:
			return (int) diff;
		}
	}

	/** 按格式输出当前时间 */
	public static String getDataTime(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/** 按格式输出毫秒时间戳 */
	public static String getDataTimeMillis(long millis, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 当前时刻是否在 begin 与 end（"H:mm"）之间
	 */
	public static boolean isBelong(String begin, String end) {
		Calendar now = Calendar.getInstance();
		int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = toMinutes(begin);
		int to = toMinutes(end);
		if (from < 0 || to < 0)
			return false;
		if (from <= to)
			return cur >= from && cur <= to;
		return cur >= from || cur <= to;
	}

	private static int toMinutes(String hm) {
		if (isEmpty(hm))
			return -1;
		String[] parts = hm.trim().split(":");
		if (parts.length != 2)
			return -1;
		try {
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String getException(Throwable e) {
		if (e == null)
			return "";
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String decodeURL(String str) {
		if (str == null)
			return null;
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return str;
		}
	}

	public static String encodeURI(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static List<String> SplitArrayToList(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str))
			return list;
		for (String item : str.split(separator)) {
			if (!isEmpty(item.trim()))
				list.add(item.trim());
		}
		return list;
	}

	/** 保留 scale 位小数（四舍五入） */
	public static String Decimal2Str(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
