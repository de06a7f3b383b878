package com.brinofen.sinldo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting for lists, requests and the notification time window.
 */
public class DateUtil {

	/** Format of request times and of message dates sent by the VoIP platform. */
	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDefaultFormat() {
		return new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * Milliseconds of a date given as "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss" or as digits of
	 * milliseconds; the current time when it is empty or unreadable.
	 */
	public static long getTimeMills(String date) {
		if (date == null || date.trim().length() == 0) {
			return System.currentTimeMillis();
		}
		String d = date.trim();
		try {
			if (d.matches("\\d{14}")) {
				return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(d).getTime();
			}
			if (d.matches("\\d+")) {
				return Long.parseLong(d);
			}
			return new SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(d).getTime();
		} catch (ParseException e) {
			LogUtil.e("[DateUtil] unreadable date: " + date);
			return System.currentTimeMillis();
		}
	}

	/**
	 * Text of a time for the lists.
	 * <ul>
	 * <li>0: today "HH:mm", yesterday "昨天 HH:mm", this year "M月d日", else "yyyy-M-d"</li>
	 * <li>1: "yyyy-MM-dd HH:mm:ss"</li>
	 * <li>2: "yyyy-MM-dd"</li>
	 * <li>3: like 0, with the time of day always added</li>
	 * </ul>
	 */
	public static String getDateString(long time, int type) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		String pattern;
		if (type == 1) {
			pattern = DEFAULT_FORMAT;
		} else if (type == 2) {
			pattern = "yyyy-MM-dd";
		} else {
			boolean sameYear = now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			String clock = type == 3 ? " HH:mm" : "";
			if (sameYear && days == 0) {
				pattern = "HH:mm";
			} else if (sameYear && days == 1) {
				pattern = "'昨天' HH:mm";
			} else if (sameYear) {
				pattern = "M'月'd'日'" + clock;
			} else {
				pattern = "yyyy-M-d" + clock;
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Whether the current time lies in the window from begin to end (both inclusive). A window
	 * whose end is before its begin crosses midnight, e.g. 22:00 to 7:00.
	 */
	public static boolean getActiveTimeFlag(int beginHour, int beginMin, int endHour, int endMin) {
		Calendar now = Calendar.getInstance();
		int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begin = beginHour * 60 + beginMin;
		int end = endHour * 60 + endMin;
		if (begin <= end) {
			return cur >= begin && cur <= end;
		}
		return cur >= begin || cur <= end;
	}
}
