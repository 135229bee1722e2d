/*
 * Converts between epoch milliseconds, Date objects and text in a few fixed patterns, and does
 * calendar arithmetic and comparisons on Dates. The shared formatters use the default locale and
 * time zone, so parsing and formatting follow the device settings. Parsers return null when the
 * text does not fit their pattern, while methods taking milliseconds as a String throw
 * NumberFormatException for non-numeric text. calendar() supplies the Calendar behind the
 * current-date getters and the month-boundary methods; the add methods and daysBetween build their
 * own default Calendar instead.
 */
package com.dornera.soilparamsdetection.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 时间日期工具类
 */
public class DateUtil {
	/**
	 * These formatters are shared by every caller; the public ones can also be passed to
	 * formatDate(long, SimpleDateFormat).
	 */
	public static final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat datetimeFormatMM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat datetimeFormatHH = new SimpleDateFormat("yyyy-MM-dd HH");
	/**
	 * Has no year, so text made with it cannot be parsed back into a full date.
	 */
	public static final SimpleDateFormat datetimeFormatMMMM = new SimpleDateFormat("MM-dd HH:mm");
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final static SimpleDateFormat dateMonthFormat = new SimpleDateFormat("yyyy-MM");

	/**
	 * timeFormat keeps seconds for formatTime; timeFormatmm drops them and serves both StringTime
	 * and formatTimeforMM.
	 */
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private final static SimpleDateFormat timeFormatmm = new SimpleDateFormat("HH:mm");

	/**
	 * Gives local midnight of the parsed day; on a ParseException the trace is printed and null
	 * returned, so callers must check for null.
	 */
	public static Date StringDate(String s) {
		Date dt = null;
		try {
			dt = dateFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}
	/**
	 * Same null-on-failure rule; minutes and seconds of the result come out as zero.
	 */
	public static Date StringDateTimeHH(String s) {
		Date dt = null;
		try {
			dt = datetimeFormatHH.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}
	/**
	 * Reads year and month only, so the result is midnight on the first day of that month.
	 */
	public static Date StringDateTimeMonth(String s) {
		Date dt = null;
		try {
			dt = dateMonthFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}

	public static Date StringDateTime(String s) {
		Date dt = null;
		try {
			dt = datetimeFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}

	/**
	 * Uses the HH:mm pattern, so only hour and minute are set and the day is the epoch's first day
	 * in the local zone.
	 */
	public static Date StringTime(String s) {
		Date dt = null;
		try {
			dt = timeFormatmm.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}


	public static long currentTimeMillisLong() {
		return System.currentTimeMillis();
	}

	public static String currentTimeMillisString() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static Date timeMillisToDate(long timeMillis) {
		return new Date(timeMillis);
	}

	/**
	 * Throws NumberFormatException unless the text is a plain decimal count of milliseconds.
	 */
	public static Date timeMillisToDate(String timeMillis) {
		long time = Long.parseLong(timeMillis);
		return new Date(time);
	}

	public static String formatDate(long date, SimpleDateFormat sdf) {
		return sdf.format(new Date(date));
	}

	public static String formatDate(String date, SimpleDateFormat sdf) {
		long longDate = Long.parseLong(date);
		return sdf.format(new Date(longDate));
	}

	public static String formatDatetime(String date) {
		long longDate = Long.parseLong(date);
		return datetimeFormat.format(new Date(longDate));
	}

	/**
	 * The Long is auto-unboxed, so a null argument throws NullPointerException; the other Long
	 * overloads behave the same.
	 */
	public static String formatDatetime(Long date) {
		return datetimeFormat.format(new Date(date));
	}

	public static String formatDatetimeMM(Long date) {
		return datetimeFormatMM.format(new Date(date));
	}
	public static String formatDatetimeHH(Long date) {
		return datetimeFormatHH.format(new Date(date));
	}
	public static String formatDatetimeMMMM(Long date) {
		return datetimeFormatMMMM.format(new Date(date));
	}

	public static String formatDate(String date) {
		long longDate = Long.parseLong(date);
		return dateFormat.format(new Date(longDate));
	}

	public static String formatDate(Long date) {
		return dateFormat.format(new Date(date));
	}
	public static String formatMonthDate(Long date) {
		return dateMonthFormat.format(new Date(date));
	}

	public static String formatTime(String date) {
		long longDate = Long.parseLong(date);
		return timeFormat.format(new Date(longDate));
	}

	public static String formatTime(Long date) {
		return timeFormat.format(new Date(date));
	}

	public static String formatTimeforMM(Long date) {
		return timeFormatmm.format(new Date(date));
	}

	/**
	 * Each call builds a fresh Calendar at the current instant; the Monday setting only affects
	 * week-based fields.
	 */
	public static Calendar calendar() {
		Calendar cal = GregorianCalendar.getInstance(Locale.CHINESE);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		return cal;
	}

	public static int month() {
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		return calendar().get(Calendar.MONTH) + 1;
	}

	public static int dayOfMonth() {
		return calendar().get(Calendar.DAY_OF_MONTH);
	}

	public static int dayOfWeek() {
		// Uses Calendar numbering, Sunday = 1 through Saturday = 7, whatever the first day of the
		// week is set to.
		return calendar().get(Calendar.DAY_OF_WEEK);
	}

	public static int dayOfYear() {
		return calendar().get(Calendar.DAY_OF_YEAR);
	}

	// date compare
	public static boolean isBefore(Date d1, Date d2) {
		// Compares millisecond values; a null argument throws NullPointerException.
		if (d1.getTime() < d2.getTime()) return true;
		return false;
	}

	// date compare
	public static boolean isAfter(Date d1, Date d2) {
		if (d1.getTime() > d2.getTime()) {
			return true;
		}

		return false;
	}

	// date compare
	public static boolean isEqual(Date d1, Date d2) {
		// True only when both hold the same millisecond instant.
		if (d1.compareTo(d2) == 0) return true;
		else return false;
	}

	public static boolean between(Date d, Date d1, Date d2) {
		// Both ends are exclusive: d equal to d1 or to d2 returns false.
		if (d.before(d2) && d.after(d1)) {
			return true;
		}
		return false;
	}

	// return end of month date
	public static java.util.Date lastDayOfMonth() {
		Calendar cal = calendar();
		// Normalise to the 1st of this month at midnight, step to the next month's 1st, then set
		// milliseconds to -1; the lenient Calendar rolls back one millisecond, so in a 30-day
		// month the result is day 30 at 23:59:59.999.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// In December MONTH becomes 12, which the lenient Calendar carries into January of the
		// next year.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		cal.set(Calendar.MILLISECOND, -1);
		return cal.getTime();
	}

	// return first day of month
	public static java.util.Date firstDayOfMonth() {
		Calendar cal = calendar();
		// Result is midnight at the start of the 1st of the current month, local time.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * 返回两个日期之间的天数
	 * startdate - 起始时间
	 * enddate - 结束时间
	 */
	public static int daysBetween(String startdate, String enddate) {
		long day = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date fromDate;
		Date toDate;
		Calendar c1 = Calendar.getInstance();
		try {
			fromDate = format.parse(startdate);
			c1.setTime(fromDate);
			long from = c1.getTimeInMillis();
			toDate = format.parse(enddate);
			c1.setTime(toDate);
			long to = c1.getTimeInMillis();
			// Integer division truncates toward zero: start on the 1st and end on the 10th of one
			// month gives 9, and an earlier end gives a negative count.
			day = (to - from) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			// If either string fails to parse, day is still 0, so the method returns 0.
			e.printStackTrace();
		}
		// Narrows the long to int through a String; a count outside int range would throw
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(day));
	}

	/**
	 * Counts local calendar-day boundaries crossed, not elapsed 24-hour spans: 23:00 on one day to
	 * 01:00 the next gives 1. Returns -1 when either argument is null.
	 */
	public static int daysBetween(Date d1, Date d2) {
		int betweenDate = -1;

		if (d1 != null && d2 != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d1);
			int dd1 = localDays(calendar);
			calendar.setTime(d2);
			int dd2 = localDays(calendar);
			betweenDate = dd2 - dd1;
		}

		return betweenDate;
	}

	/** Whole local days since 1970-01-01, so that dates in different years compare too. */
	private static int localDays(Calendar calendar) {
		// Adding ZONE_OFFSET and DST_OFFSET turns UTC millis into local wall-clock millis;
		// floorDiv puts instants before 1970 on the earlier day instead of rounding toward zero.
		return (int) Math.floorDiv(calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), 24 * 60 * 60 * 1000L);
	}

	public static int checkAMPM(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		// Returns Calendar.AM (0) or Calendar.PM (1) in the default zone; 12:00 noon counts as PM.
		return gc.get(Calendar.AM_PM);
	}

	// add time
	public static Date DateAdd(Date d, long ms) {
		// A null date gives null; a negative ms moves the date backwards.
		if (d != null) {
			long l = d.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(l + ms);
			return cal.getTime();
		}
		return null;
	}

	// add year
	public static Date DateAddYear(Date d, int amount) {
		// As with every add method here, a null date gives null instead of throwing.
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.YEAR, amount);
			return cal.getTime();
		}
		return null;
	}

	// add month
	public static Date DateAddMonth(Date d, int amount) {
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// Calendar.add clamps the day when the target month is shorter, so the 31st plus one
			// month lands on that month's last day.
			cal.add(Calendar.MONTH, amount);
			return cal.getTime();
		}
		return null;
	}

	// add day
	public static Date DateAddDay(Date d, int amount) {
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// Carries across month and year ends.
			cal.add(Calendar.DAY_OF_MONTH, amount);
			return cal.getTime();
		}
		return null;
	}

	// add hour
	public static Date DateAddHour(Date d, int amount) {
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.HOUR_OF_DAY, amount);
			return cal.getTime();
		}
		return null;
	}

	// add minute
	public static Date DateAddMinute(Date d, int amount) {
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.MINUTE, amount);
			return cal.getTime();
		}
		return null;
	}

	// add second
	public static Date DateAddSecond(Date d, int amount) {
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.SECOND, amount);
			return cal.getTime();
		}
		return null;
	}


	/**
	 * True when the current local time of day lies between start and end, both ends included. When
	 * start is not before end the window spans midnight: with start 22:00 and end 06:00, 05:00
	 * matches the first check and 23:00 the second. Equal start and end therefore match every
	 * moment.
	 */
	public static boolean atTheCurrentTime(int startTimehour, int startTimeminute, int endTimehour, int endTimeminute) {
		long current = System.currentTimeMillis();
		// All three Time values start from the same instant, so only the hour and minute set below
		// differ between them.
		Time nowTime = new Time();
		nowTime.set(current);
		Time startTime = new Time();
		startTime.set(current);
		startTime.hour = startTimehour;
		startTime.minute = startTimeminute;
		Time endTime = new Time();
		endTime.set(current);
		endTime.hour = endTimehour;
		endTime.minute = endTimeminute;
		if (startTime.before(endTime)) {
			if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
				return true;
			}
		} else {
			// range spans midnight: check from yesterday's start, then from today's start
			startTime.set(startTime.toMillis(true) - 86400000L);
			if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
				return true;
			}
			// endTime becomes today's start again; any time at or after it falls in the evening
			// part of the window.
			endTime.set(startTime.toMillis(true) + 86400000L);
			if (!nowTime.before(endTime)) {
				return true;
			}
		}
		return false;
	}


}
