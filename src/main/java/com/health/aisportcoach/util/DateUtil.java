/*
 * Static helpers that parse, format, shift and compare dates held as strings (mostly yyyy-MM-dd,
 * yyyy/MM/dd or yyyy-MM-dd HH:mm:ss), as Date objects or as millisecond and second counts, and
 * that build Chinese-labelled relative times and durations. Most formatting goes through
 * getFormatDateTime, which builds a new SimpleDateFormat for each call in the default locale. Day
 * arithmetic goes through getDateAdd, and getDateObj splits slash- or dash-separated strings into
 * year, month and day. Four static formatters are shared by getV3Date, isToday and isCurrentYear.
 * Bad input is handled differently per method: some return the input, null, zero or an empty
 * string, and others let the exception escape.
 */
package com.health.aisportcoach.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Desc: 日期工具类
 *
 */
public class DateUtil {
	/**
	 * Shared formatters read only by getV3Date, isToday and isCurrentYear; getDateString declares
	 * its own local named mDateFormat and does not touch these.
	 */
	private static SimpleDateFormat mYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static SimpleDateFormat mMothFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
	private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/**
	 * 根据生日和现时间计算年龄
	 *
	 * @param birthday
	 * @param now
	 * @return
	 */
	public static int getAge(String birthday, String now) {
		// Stays 0 when either string is null or empty, so a missing birthday reads as age 0 rather
		// than an error.
		int age = 0;
		if (!TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(now)) {
			// Both strings must start with a four-digit year; a shorter or non-numeric prefix
			// throws NumberFormatException.
			int born = Integer.parseInt(birthday.substring(0, 4));//出生年
			int nows = Integer.parseInt(now.substring(0, 4));//当前年
			// Removing the dashes and dropping the year leaves month and day as one number, so a
			// month-day of 05-20 becomes 520 and can be compared numerically with the current
			// month-day.
			int bt = Integer.parseInt(birthday.replace("-",
					"").substring(4));//出生月日
			int nt = Integer.parseInt(now.replace("-", "").substring(4));//当前月日
			//比较当前月日和生日月日，如果当前月日小于生日月日，则当前年龄=当前年-生日年-1，如果大于生日月日则当前年龄=当前年-生日年
			if (nt >= bt) {
				age = nows - born;
			} else {
				// Current month-day 519 against birthday 520 means the birthday is still ahead
				// this year, so one year is taken off.
				age = nows - born - 1;
			}
		}
		return age;
	}

	/**
	 * 获取两个日期之间的间隔天数
	 *
	 * @return
	 */
	public static long getIntervalDays(String startTime, String endTime) {
		// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException
		// otherwise; the millisecond difference is divided by one day's milliseconds and
		// truncated, and an end before the start gives a negative count.
		return ((java.sql.Date.valueOf(endTime)).getTime() - (java.sql.Date
				.valueOf(startTime)).getTime()) / (long) (1000 * 60 * 60 * 24);

	}

	/**
	 * 获取M-d HH:mm格式时间
	 *
	 * @param time 时间字符串
	 * @return 时间字符串
	 */
	public static String getShortTime(String time) {
		return dateFormat2(time, "M-d HH:mm");
	}

	/**
	 * Reinterprets a yyyy-MM-dd HH:mm:ss string in the given pattern; when parsing fails, the
	 * exception is swallowed and the original string comes back unchanged.
	 */
	public static String dateFormat2(String time, String format) {
		try {
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date date = fromFormat.parse(time);
			SimpleDateFormat toFormat = new SimpleDateFormat(format, Locale.getDefault());
			time = toFormat.format(date);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Same as dateFormat2 but expects compact yyyyMMdd input; unparseable input is returned as
	 * given.
	 */
	public static String canlendarDateFormat(String time, String format) {
		try {
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Date date = fromFormat.parse(time);
			SimpleDateFormat toFormat = new SimpleDateFormat(format, Locale.getDefault());
			time = toFormat.format(date);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Unlike dateFormat2, nothing is caught here: a string not in yyyy-[m]m-[d]d form makes
	 * java.sql.Date.valueOf throw to the caller.
	 */
	public static String dateFormat(String time, String format) {
		SimpleDateFormat fromFormat = new SimpleDateFormat(format, Locale.CHINESE);
		return fromFormat.format(java.sql.Date.valueOf(time));
	}

	/**
	 * Cuts fixed character positions out of a yyyy-MM-dd HH:mm:ss string: 5-7 month, 8-10 day,
	 * 11-16 hour and minute; input shorter than 16 characters yields an empty string through the
	 * swallowed exception.
	 */
	public static String getFormatChatTime(String time) {
		String result = "";
		try {
			String month = time.substring(5, 7);
			String day = time.substring(8, 10);
			String hourMin = time.substring(11, 16);
			result = month + "-" + day + " " + hourMin;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取两个年月之间的间隔月数
	 *
	 * @return
	 */
	public static int getInterval(String begin, String end) {
		//计算月份数
		int beginYear = Integer.parseInt(begin.substring(0, 4));
		// Month is taken from everything after the first dash, so both strings must be yyyy-M or
		// yyyy-MM with nothing after the month.
		int beginMonth = Integer.parseInt(begin.substring(begin
				.indexOf("-") + 1));
		int endYear = Integer.parseInt(end.substring(0, 4));
		int endMonth = Integer
				.parseInt(end.substring(end.indexOf("-") + 1));
		// Both end months are counted: month 3 to month 5 of the same year gives 0*12 + 2 + 1 = 3;
		// the same month twice gives 1.
		return (endYear - beginYear) * 12 + (endMonth - beginMonth) + 1;
	}

	public static Date getDate(String str, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format,
                Locale.getDefault());
		// The ParsePosition overload returns null instead of throwing when the text does not
		// match, so callers must handle a null Date.
		Date date = formatter.parse(str, new ParsePosition(0));
		return date;
	}

	public static String getCurrentYear() {
		return getFormatCurrentTime("yyyy");
	}

	public static String getBeforeYear() {
		// The current year is read back as text and parsed, so the result is the previous year as
		// a plain decimal string.
		int current = Integer.parseInt(getFormatCurrentTime("yyyy")) - 1;
		return current + "";
	}

	public static String getBeforeYear(int year) {
		// Subtracts the given count of years from the current year; a negative count moves
		// forward.
		int current = Integer.parseInt(getFormatCurrentTime("yyyy")) - year;
		return current + "";
	}

	public static String getCurrentMonth() {
		return getFormatCurrentTime("MM");
	}

	public static String getCurrentDay() {
		return getFormatCurrentTime("dd");
	}

	/**
	 * 获取当前时间
	 *
	 * @return 当前时间
	 */
	public static String getCurrentDate() {
		return getFormatDateTime(new Date(), "yyyy-MM-dd");
	}

	/**
	 * 获取当前时间
	 *
	 * @return 当前时间
	 */
	public static String getCurrentDateTime() {
		return getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 用yyyy-MM-dd格式获取时间
	 *
	 * @param date 时间对象
	 * @return 格式化时间
	 */
	public static String getFormatDate(Date date) {
		return getFormatDateTime(date, "yyyy-MM-dd");
	}

	public static String getFormatDate(String format) {
		return getFormatDateTime(new Date(), format);
	}

	/**
	 * 获取当前时间
	 *
	 * @return 当前时间
	 */
	public static String getCurrentTime() {
		return getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 用yyyy-MM-dd HH:mm:ss格式获取时间
	 *
	 * @param date 时间对象
	 * @return 格式化时间
	 */
	public static String getFormatTime(Date date) {
		return getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 用yyyy-MM-dd格式获取时间
	 *
	 * @param date 时间对象
	 * @return 格式化时间
	 */
	public static String getFormatShortTime(Date date) {
		return getFormatDateTime(date, "yyyy-MM-dd");
	}

	/**
	 * 用指定的时间格式获取当前时间
	 *
	 * @param format 时间格式
	 * @return 当前时间
	 */
	public static String getFormatCurrentTime(String format) {
		return getFormatDateTime(new Date(), format);
	}

	/**
	 * 获取格式化时间
	 *
	 * @param d          Date 等显示的时间对象
	 * @param timeFormat 时间格式
	 * @return 格式化时间
	 */
	public static String getFormatDateTime(Date d, String timeFormat) {
		// A new formatter per call keeps callers independent of one another; d must not be null.
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
		return sdf.format(d);
	}

	/**
	 * 返回当前时间，以传入的参数为准
	 *
	 * @param year  当前时间的年
	 * @param month 当前时间的月
	 * @param day   当前时间的日
	 * @return 当前时间
	 */
	public static Date getDateObj(int year, int month, int day) {
		// Starts from the current moment and overwrites only year, month and day, so the hour,
		// minute, second and millisecond of now are kept.
		GregorianCalendar d = new GregorianCalendar();
		// Callers pass a 1-based month; GregorianCalendar counts months from 0, hence the
		// subtraction.
		d.set(year, month - 1, day);

		return d.getTime();
	}

	/** 各种日期返回格式处理 */

	/** 返回第二天的字符串 */
	public static String getDateTomorrow(String format) {
		Date dt = null;
		// indexOf > 0 requires the separator after the first character; input with neither
		// separator leaves dt null and cannot be shifted.
		if (format.indexOf("/") > 0) {
			dt = getDateObj(format, "[/]");
		}
		if (format.indexOf("-") > 0) {
			dt = getDateObj(format, "[-]");
		}
		Date d = getDateAdd(dt, 1);

		// Output is always slash-separated, whatever separator the input used.
		return getFormatDateTime(d, "yyyy/MM/dd");
	}

	/** 返回偏移的字符串 */
	public static String getDateOffset(String format, int value) {
		Date dt = null;
		if (format.indexOf("/") > 0) {
			dt = getDateObj(format, "[/]");
		}
		if (format.indexOf("-") > 0) {
			dt = getDateObj(format, "[-]");
		}
		Date d = getDateAdd(dt, value);

		// Shifts by value days, negative going back, and always returns a dash-separated date.
		return getFormatDateTime(d, "yyyy-MM-dd");
	}

	/** 返回时间的日期的年月日 */
	public static Date getDateObj(String s, String split) {
		// split takes a regular expression, which is why callers pass "[/]" or "[-]" as well as a
		// plain "/" or "-"; the parts must be in year, month, day order.
		String[] d = s.split(split);
		return getDateObj(Integer.valueOf(d[0]).intValue(), Integer.valueOf(d[1]).intValue(), Integer.valueOf(d[2]).intValue());
	}

	/**
	 * 返回指定格式的时间对象
	 *
	 * @param strDate    String
	 * @param timeFormat 时间格式
	 * @return Date
	 */
	public static Date getDateFromString(String strDate, String timeFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
		Date tempDate = null;
		try {
			// Parse failures are printed and return null, which callers such as getYestoday pass
			// straight on.
			tempDate = formatter.parse(strDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tempDate;
	}


	/***
	 * 将表示时间的字符串按原来的样式向后+年
	 *
	 * @param dtStr 表示时间的字符串
	 * @param year
	 * @return  返回的值还等于形如dtStr的字符串
	 */
	public static String getDateFromAddYear(String dtStr, int year) {
		// dtStr must be yyyy-[m]m-[d]d because dateFormat parses it with java.sql.Date.valueOf;
		// the year is then shifted and the zero-padded month and day are reattached with a dash.
		String date = dateFormat(dtStr, "yyyy");// 获取年
		String time = dateFormat(dtStr, "MM-dd");// 获取月和日

		return (Integer.parseInt(date) + year) + "-" + time;
	}

	/** 获得当前时间对象。 */
	public static Date getDateObj() {
		GregorianCalendar d = new GregorianCalendar();
		return d.getTime();
	}

	/** 获得当前月的天数。 */
	public static int getDaysOfCurMonth() {
		int year = Integer.valueOf(getCurrentYear()).intValue();
		int month = Integer.valueOf(getCurrentMonth()).intValue();
		// Table of days per month, January first; index 1 is raised to 29 in leap years.
		int[] _month = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		// Gregorian leap rule: every fourth year, except century years, unless divisible by 400.
		if ((0 == year % 400) || (0 != (year % 100) && 0 == year % 4)) {
			_month[1] = 29;
		}

		return _month[month - 1];
	}

	/**
	 * 获得指定月份的天数。
	 *
	 * @param param 格式必须是yyyy-MM，且月份必须小等于12.
	 * @return
	 */
	public static int getDaysOfCurMonth(String param) {
		// Expects yyyy-MM; a month above 12 throws NullPointerException with the format message,
		// and a missing dash throws ArrayIndexOutOfBoundsException.
		String yms[] = param.split("-");
		int year = Integer.valueOf(yms[0]).intValue();
		int month = Integer.valueOf(yms[1]).intValue();
		if (month > 12) {
			throw new NullPointerException("参数的格式必须是yyyy-MM，而且月份必须小于等于12。");
		}

		int[] _month = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		if (0 == year % 400 || 0 != year % 100 && 0 == year % 4) {
			_month[1] = 29;
		}
		// December reads index 0, January's entry, which holds the same 31.
		if (month == 12) {
			return _month[0];
		}

		return _month[month - 1];
	}

	/** 指定年月日和某月中第几周星期几，求解是该月中的哪一天。 */

	public static int getDayofWeekInMonth(String year, String month, String weekofMonth, String dayofWeek) {
		Calendar c = new GregorianCalendar();

		// clear() resets every field, including the time of day, before the year, month and first
		// day are set.
		c.clear();
		c.set(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, 1);
		// The calendar fields are passed as raw Calendar field numbers; the values set last decide
		// which day of the month get() resolves to.
		c.set(8, Integer.valueOf(weekofMonth).intValue());
		c.set(7, Integer.valueOf(dayofWeek).intValue());

		return c.get(5);
	}

	/** 按指定的时间返回时间对象。 */
	public static Date getDate(int year, int month, int date, int hrs, int min, int sec) {
		Calendar c = new GregorianCalendar();
		// month is passed through unchanged, so it must be 0-based here, unlike getDateObj and
		// getTimeMillis, which take 1-based months.
		c.set(year, month, date, hrs, min, sec);

		return c.getTime();
	}

	/** 根据年月日求星期。 */
	public static int getDayOfWeek(String year, String month, String date) {
		GregorianCalendar d = new GregorianCalendar(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, Integer.valueOf(date).intValue());
		// The result lies in 1 to 7, which getChinaDayOfWeek relies on when it subtracts one to
		// index its seven names.
		return d.get(7);
	}

	public static int getDayOfWeek(String tar) {
		String[] aim = null;
		// Accepts slash- or dash-separated year, month, day; without either separator aim stays
		// null and indexing it fails.
		if (tar.indexOf("/") > 0) {
			aim = tar.split("/");
		}
		if (tar.indexOf("-") > 0) {
			aim = tar.split("-");
		}
		return getDayOfWeek(aim[0], aim[1], aim[2]);
	}

	public static String getChinaDayOfWeek(String tar) {
		String[] chinaWeek = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// Maps the 1-to-7 result from getDayOfWeek onto the table, so a result of 1 yields the
		// first entry.
		return chinaWeek[getDayOfWeek(tar) - 1];
	}

	/** 根据日期求星期。 */
	public static int getDayOfWeek(Date date) {
		GregorianCalendar d = new GregorianCalendar();
		d.setTime(date);

		return d.get(7);
	}

	/** 根据年月日求解是该年那一周。 */
	public static int getWeekOfYear(String year, String month, String date) {
		Calendar c = new GregorianCalendar();
		// Clearing first leaves the time of day at zero, so only year, month and day affect the
		// result.
		c.clear();
		c.set(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, Integer.valueOf(date).intValue());
		return c.get(3);
	}

	/** 返回某一天往后推iNumber天的Date对象。 */
	public static Date getDateAdd(Date date, int iNumber) {
		Calendar c = new GregorianCalendar();
		Date tmpdate = null;
		c.setTime(date);
		// A negative iNumber moves back; the calendar rolls over month and year ends.
		c.add(5, iNumber);
		tmpdate = c.getTime();

		return tmpdate;
	}

	/** 返回一个String格式的某一天往后推iNumber天的字符串。 */
	public static String getFormatDateAdd(Date date, int iNumber, String format) {

		Calendar c = new GregorianCalendar();
		Date tmpdate = null;
		c.setTime(date);
		c.add(5, iNumber);
		tmpdate = c.getTime();

		return getFormatDateTime(tmpdate, format);
	}

	public static String getFormatCurrentAdd(int iNumber, String format) {
		return getFormatDateTime(getDateAdd(new Date(), iNumber), format);
	}

	public static String getFormatYestoday(String format) {
		return getFormatCurrentAdd(-1, format);
	}

	public static String getYestoday(String str, String format) {
		// The string is parsed and re-formatted with the same pattern, so the output keeps the
		// input's shape; an unparseable string gives a null Date.
		return getFormatDateAdd(getDateFromString(str, format), -1, format);
	}

	public static String getFormatTomorrow(String format) {
		return getFormatCurrentAdd(1, format);
	}

	public static String getFormatDateTommorrow(String str, String format) {
		return getFormatDateAdd(getDateFromString(str, format), 1, format);
	}

	/**
	 * 获取当前系统时间
	 *
	 * @param timeFormat
	 * @return
	 */
	public static String getCurrentDateString(String timeFormat) {
		Calendar now = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
		// The formatter gets the default zone explicitly, so it uses the same zone as the calendar
		// whose time it formats.
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(now.getTime());

	}

	/**
	 * @param formatType 日期格式 指定的日期格式
	 * @return String 按指定格式格式化的当前时间
	 */

	public static String getCurTimeByFormat(String formatType) {
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatType, Locale.getDefault());
		return simpleDateFormat.format(date);
	}

	/***
	 * 获取两时间之间的差值
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	public static long getDiff(String start, String end) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long value = 0;
		try {
			Date startDate = df.parse(start);
			Date endDate = df.parse(end);
			// Positive when start is later than end; 0 is returned both for equal times and after
			// a parse failure.
			value = startDate.getTime() - endDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getHour(long time) {
		// time is in seconds and hours are not wrapped at 24: 90061 seconds gives 25 hours, 1
		// minute, 1 second, shown as 25:01:01.
		long hourlong = time / 60 / 60;
		long minute = (time - hourlong * 60 * 60) / 60;
		long second = (time - hourlong * 60 * 60 - minute * 60);
		String hourtemp = String.format(Locale.getDefault(), "%02d:%02d:%02d", hourlong, minute, second);
		return hourtemp;
	}

	public static String getDateTime(long timeStamp) {
		return getFormatDateTime(new Date(timeStamp), "yyyy-MM-dd HH:mm:ss");
	}

	/***
	 * float 类型的小时跟 当前时间相加
	 *
	 * @param mHour
	 * @return
	 */
	public static String getDateByAddFltHour(float mHour) {
		Calendar c = new GregorianCalendar();
		c.setTime(new Date());
		// Fractional hours become whole minutes, truncated toward zero: 1.5 becomes 90 minutes and
		// 0.01 becomes 0.
		c.add(Calendar.MINUTE, (int) (mHour * 60));
		return getFormatDateTime(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/***
	 * 小时跟 指定时间相加
	 *
	 * @param time
	 * @param hour
	 * @return
	 */
	public static String getDateByAddHour(String time, int hour) {
		Calendar c = new GregorianCalendar();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		try {
			// Input must be yyyy-MM-dd HH:mm:ss; otherwise the stack trace is printed and the
			// method returns null.
			c.setTime(sf.parse(time));
			// The hour value is added as hours.
			c.add(Calendar.HOUR_OF_DAY, hour);
			return getFormatDateTime(c.getTime(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取时间的小时差
	 *
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	public static int getDiffHour(String starttime, String endtime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long value = 0;
		try {
			Date startDate = df.parse(starttime);
			Date endDate = df.parse(endtime);
			value = startDate.getTime() - endDate.getTime();
			// Integer division truncates toward zero: start 90 minutes after end gives 1, and 90
			// minutes before gives -1.
			value /= (60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Long.valueOf(value).intValue();
	}

	/***
	 * 计算开始日期和结束日期之间的周末天数.
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	public static int countWeekend(String start, String end) {
		Date sd = null;
		Date ed = null;
		// Both strings must use the same separator; sd is the start date that every day of the
		// loop is counted from.
		if (start.indexOf("/") > 0 && end.indexOf("/") > 0) {
			sd = getDateObj(start, "/");
			ed = getDateObj(end, "/");
		}
		if (start.indexOf("-") > 0 && end.indexOf("-") > 0) {
			sd = getDateObj(start, "-");
			ed = getDateObj(end, "-");
		}
		//计算开始日期和结束日期之间的天数
		int days = Math.abs(getDiffDays(start, end));
		//计算从开始到结束之间的周末天数
		int wds = 0;//统计器
		// Runs days + 1 times so that both end dates are checked; values 1 and 7 are the two ends
		// of getDayOfWeek's 1-to-7 range and are counted as weekend days.
		for (int i = 0; i <= days; i++) {
			int day = getDayOfWeek(getDateAdd(sd, i));
			if (day == 1 || day == 7) {
				wds++;
			}
		}

		return wds;
	}

	/**
	 * 获取时间的天数差
	 *
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	public static int getDiffDays(String starttime, String endtime) {
		SimpleDateFormat df = null;
		// When the two strings use different separators or none, df stays null; the resulting
		// exception is caught, and the method returns 0.
		if (starttime.indexOf("/") > 0 && endtime.indexOf("/") > 0) {
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		}
		if (starttime.indexOf("-") > 0 && endtime.indexOf("-") > 0) {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		}
		long value = 0;
		try {
			// A midnight time is appended so that date-only strings fit the full date-time
			// pattern, making the result a count of whole days.
			Date startDate = df.parse(starttime + " 00:00:00");
			Date endDate = df.parse(endtime + " 00:00:00");
			value = endDate.getTime() - startDate.getTime();
			value /= (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (int) value;
	}

	/**
	 * 获取时间的天数差列表
	 *
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	public static String[] getArrayDiffDays(String starttime, String endtime) {
		// Identical strings give a one-element array without any parsing.
		if (starttime.equals(endtime)) {
			return new String[] { starttime };
		}

		Date sd = null;
		if (starttime.indexOf("/") > 0 && endtime.indexOf("/") > 0) {
			sd = getDateObj(starttime, "/");
		}
		if (starttime.indexOf("-") > 0 && endtime.indexOf("-") > 0) {
			sd = getDateObj(starttime, "-");
		}

		// Both ends are included, so start and end three days apart give four entries.
		int value = getDiffDays(starttime, endtime) + 1;
		String[] day = new String[value];
		// The first entry is the caller's string exactly as given; the rest are re-formatted with
		// zero-padded month and day.
		day[0] = starttime;
		for (int i = 1; i < value; i++) {
			if (starttime.indexOf("/") > 0 && endtime.indexOf("/") > 0) {
				day[i] = getFormatDateTime(getDateAdd(sd, i), "yyyy/MM/dd");
			}
			if (starttime.indexOf("-") > 0 && endtime.indexOf("-") > 0) {
				day[i] = getFormatDateTime(getDateAdd(sd, i), "yyyy-MM-dd");
			}
		}

		return day;
	}

	/**
	 * 判断某一天是否在指定的两个日期之间。
	 *
	 * @param tar 判断日期
	 * @param sd  开始日期
	 * @param ed  结束日期
	 * @return
	 */
	public static boolean isInStartEnd(String tar, String sd, String ed) {
		// Plain string comparison, inclusive at both ends; it orders dates correctly only when all
		// three use the same zero-padded pattern.
		if (sd.compareTo(tar) <= 0) {
			return ed.compareTo(tar) >= 0;
		}
		return false;
	}

	/***
	 * 把用点格式表示的时间转 成以斜线的格式 如 2008.1.15
	 *
	 * @param StrDate
	 * @return
	 */
	public static String changeDate(String StrDate) {
		String[] aimDate;
		String ReturnDate = "";
		int aimNum;
		// null or blank input returns an empty string.
		if (StrDate != null && !StrDate.trim().equals("")) {
			// A 10-character string containing a slash is taken as already converted and returned
			// as is.
			if (StrDate.length() == 10 && StrDate.indexOf("/") > 0) {
				return StrDate;
			}
			aimDate = StrDate.split("[.]");
			aimNum = aimDate.length;
			for (int i = 0; i < aimNum; i++) {
				// Single-digit parts are zero-padded, and a lone "0" becomes "01", so a month or
				// day of 0 turns into 1.
				if (aimDate[i].length() == 1) {
					if (aimDate[i].equals("0")) {
						aimDate[i] = "01";
					} else {
						aimDate[i] = "0" + aimDate[i];
					}
				}
			}
			if (aimNum == 1) {
				// With no dot the original string is used unpadded, and January 1st is appended.
				ReturnDate = StrDate + "/01/01";
			}
			if (aimNum == 2) {
				ReturnDate = aimDate[0] + "/" + aimDate[1] + "/01";
			}
			if (aimNum == 3) {
				ReturnDate = aimDate[0] + "/" + aimDate[1] + "/" + aimDate[2];
			}
		}
		return ReturnDate;
	}

	/***
	 * 将2012.01.02的字符串 ，转成2012-01-02
	 *
	 * @param source    源字符串
	 * @param separator 分隔符
	 * @return
	 */
	public static String changeDateWithSplit(String source, String separator) {
		String[] aimDate;
		String date = "";
		int aimNum = 0;
		// null or blank source gives an empty string; a null or blank separator defaults to a
		// dash.
		if (source == null || source.trim().equals("")) {
			return date;
		}
		if (separator == null || separator.trim().equals("")) {
			separator = "-";
		}
		// Ten-character inputs that already contain a slash or dash are returned unchanged, even
		// when they differ from the requested separator.
		if (source.length() == 10 && source.indexOf("/") > 0) {
			return source;
		}
		if (source.length() == 10 && source.indexOf("-") > 0) {
			return source;
		}
		aimDate = source.split("[.]");
		aimNum = aimDate.length;
		for (int i = 0; i < aimNum; i++) {
			if (aimDate[i].length() == 1) {
				if (aimDate[i].equals("0")) {
					aimDate[i] = "01";
				} else {
					aimDate[i] = "0" + aimDate[i];
				}
			}
		}
		// Only one, two or three dot-separated parts produce output; four or more leave the result
		// empty.
		if (aimNum == 1) {
			date = source + separator + "01" + separator + "01";
		}
		if (aimNum == 2) {
			date = aimDate[0] + separator + aimDate[1] + separator + "01";
		}
		if (aimNum == 3) {
			date = aimDate[0] + separator + aimDate[1] + separator + aimDate[2];
		}
		return date;
	}

	/** 获取某一天的下一个月的天数 */
	public static int getNextMonthDays(String tar) {
		String[] aim = null;
		if (tar.indexOf("/") > 0) {
			aim = tar.split("/");
		}
		if (tar.indexOf("-") > 0) {
			aim = tar.split("-");
		}
		GregorianCalendar d = new GregorianCalendar(Integer.valueOf(aim[0]).intValue(), Integer.valueOf(aim[1]).intValue() - 1, Integer.valueOf(aim[2]).intValue());
		// Moving one month ahead also moves into the next year from December, so the leap check
		// below uses the rolled year.
		d.add(Calendar.MONTH, 1);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int[] _month = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		if ((0 == year % 400) || (0 != (year % 100) && 0 == year % 4)) {
			_month[1] = 29;
		}
		// The calendar's month is 0-based and indexes the table directly; a date in December
		// yields January's 31.
		return _month[month];
	}

	/**
	 * 获取提醒时间<br/>
	 * 当天：时间范围（00:00-06:00)显示 ‘凌晨’ (06:00-09:00)显示 ‘早上’ (09:00-12:00)显示 上午
	 * (12:00-14:00)显示 ‘中午’ (14:00-18:00)显示 ‘下午’ (18:00-24:00)显示 ‘晚上’<br/>
	 * 昨日：‘昨天’<br/>
	 * 本年度（排除昨日）：月 + 日 + HH:mm<br/>
	 * 其他：年+月+日+HH:mm
	 *
	 * @param timeMillis 时间戳，ms
	 * @return 提醒时间
	 */
	public static String getFriendlyTime(long timeMillis) {
		// 被比较的时间
		Date date = new Date(timeMillis);

		// Both the given time and now are read in the default time zone, so "today" and
		// "yesterday" follow the device's calendar.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int mi = calendar.get(Calendar.MINUTE);
		// 当前系统时间
		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
		int nowDate = nowCalendar.get(Calendar.DAY_OF_MONTH);
		// 昨天的日期（可跨月、跨年）
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day from now handles the first of a month or year, which a plain
		// day-minus-one comparison would not.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (y == nowYear && m == nowMonth && d == nowDate) {// 比较时间为当天
			// The hour bands are half-open: 6:00 falls in the second band and 12:00 in the fourth.
			if (h >= 0 && h < 6) {
				return String.format(Locale.getDefault(), "凌晨 %02d:%02d", h, mi);
			}
			if (h >= 6 && h < 9) {
				return String.format(Locale.getDefault(), "早上 %02d:%02d", h, mi);
			}
			if (h >= 9 && h < 12) {
				return String.format(Locale.getDefault(), "上午 %02d:%02d", h, mi);
			}
			if (h >= 12 && h < 14) {
				return String.format(Locale.getDefault(), "中午 %02d:%02d", h, mi);
			}
			if (h >= 14 && h < 18) {
				return String.format(Locale.getDefault(), "下午 %02d:%02d", h, mi);
			}
			if (h >= 18 && h < 24) {
				return String.format(Locale.getDefault(), "晚上 %02d:%02d", h, mi);
			}
		} else if (y == yesterday.get(Calendar.YEAR) && m == yesterday.get(Calendar.MONTH) + 1
				&& d == yesterday.get(Calendar.DAY_OF_MONTH)) {// 比较时间为昨天
			return String.format(Locale.getDefault(), "昨天 %02d:%02d", h, mi);
		} else if (y == nowYear) {// 比较时间为今年
			return String.format(Locale.getDefault(), "%d月%d日 %02d:%02d", m, d, h, mi);
		} else {
			return String.format(Locale.getDefault(), "%d年%d月%d日 %02d:%02d", y, m, d, h, mi);
		}
		return "";
	}

	public static String formatTimeed(long timestamp) {
		// Takes a timestamp in seconds, since it is compared with the current milliseconds divided
		// by 1000.
		String standardTime = "刚刚";
		// 获取当前时间对应的秒数
		long currentSeconds = System.currentTimeMillis() / 1000;
		long timeGap = currentSeconds - timestamp;// 与现在时间相差秒数
		// A timestamp in the future gives the same "just now" text as the default.
		if (timeGap < 0) {
			standardTime = "刚刚";
		} else if (timeGap >= 0 && timeGap < 60) {
			standardTime = timeGap + "秒前";
		} else if (timeGap >= 60 && timeGap < 3600) {
			standardTime = timeGap / 60 + "分钟前";
		} else if (timeGap >= 3600 && timeGap < 3600 * 24) {
			// A gap of 7200 seconds falls in this band and shows 2 hours ago.
			standardTime = timeGap / 3600 + "小时前";
		} else if (timeGap >= 3600 * 24 && timeGap < 3600 * 24 * 30) {
			standardTime = timeGap / 3600 / 24 + "天前";
		} else if (timeGap >= 3600 * 24 * 30 && timeGap < 3600 * 24 * 365 * 30) {
			// Months are counted as 30 days each and this band runs up to 30 years of seconds, so
			// a 90-day gap shows 3 months ago.
			standardTime = timeGap / 3600 / 24 / 30 + "月前";
		} else if (timeGap >= 3600 * 24 * 365 * 30) {
			standardTime = timeGap / 3600 / 24 / 30 / 365 + "年前";
		}
		return standardTime;
	}

	/**
	 * 从时间戳中获取时间差的 时:分:秒
	 *
	 * @param timeStamp --- 单位ms
	 * @return ##:##:## 或 ###天
	 */
	public static String getFormatTime(String timeStamp) {
		// Takes a millisecond count as text; a non-numeric string throws NumberFormatException.
		long lms = Long.parseLong(timeStamp);// 毫秒
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;
		long day = lms / dd;
		long hour = (lms - day * dd) / hh;
		long minute = (lms - day * dd - hour * hh) / mi;
		long second = (lms - day * dd - hour * hh - minute * mi) / ss;
		System.out.println(day + "天" + hour + "小时" + minute + "分" + second + "秒");
		// More than one whole day shows only the day count.
		if (day > 1) {
			return day + "天";
		} else {
			// Exactly one whole day is folded into the hours: 93,784,000 ms is 1 day 2 h 3 min 4 s
			// and prints as 26:03:04.
			long sumHour = day == 1 ? hour + 24 : hour;
			return Convert(sumHour) + ":" + Convert(minute) + ":" + Convert(second);
		}

	}

	private static String Convert(long param) {
		// Pads values below 10 to two digits, so 5 becomes "05" while 123 stays "123".
		return param >= 10 ? String.valueOf(param) : "0" + param;
	}

	/**
	 * 小时为0时 隐藏小时 显示 xx:xx
	 *
	 * @param secondNum
	 *            秒数
	 * @return 格式化的 时:分:秒
	 */
	public static String getFormatMinAndSec(int secondNum) {
		int hour = secondNum / 3600;// 60*60
		int minute = (secondNum % 3600) / 60;
		int second = secondNum % 60;

		// 3725 seconds gives 01:02:05; 125 seconds has no hours and gives 02:05.
		if (hour == 0)
			return Convert(minute) + ":" + Convert(second);
		else
			return Convert(hour) + ":" + Convert(minute) + ":" + Convert(second);

	}

	/**
	 * 格式化为 x小时x分钟x秒，小时为0时隐藏小时，单位文字使用小号字体
	 *
	 * @param secondNum
	 *            秒数
	 * @return 格式化的 时:分:秒
	 */
	public static SpannableStringBuilder getFormatMinAndSecLengh(int secondNum) {
		int hour = secondNum / 3600;// 60*60
		int minute = (secondNum % 3600) / 60;
		int second = secondNum % 60;
		SpannableStringBuilder msg = new SpannableStringBuilder();
		String hourAll = String.valueOf(hour);
		String minuteAll = String.valueOf(minute);
		String secondAll = String.valueOf(second);
		int hourLength = hourAll.length();
		int minuteLength = minuteAll.length();
		if (hour == 0) {
			if (minute == 0) {
				msg.append(secondAll).append("秒");
				// Each span sets its unit characters to 10 density-independent pixels, leaving the
				// digits at the view's own size.
				msg.setSpan(new AbsoluteSizeSpan(10, true), msg.length() - 1, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				if (second == 0) {
					msg.append(minuteAll).append("分钟");
					msg.setSpan(new AbsoluteSizeSpan(10, true), msg.length() - 2, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					msg.append(minuteAll).append("分钟").append(secondAll).append("秒");
					msg.setSpan(new AbsoluteSizeSpan(10, true), msg.length() - 1, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					// In the minutes-and-seconds case the minute digits come first, so the two
					// minute-unit characters start at minuteLength.
					msg.setSpan(new AbsoluteSizeSpan(10, true), minuteLength, minuteLength + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}

			}
		} else {
			// With any hours present, all three parts are shown, even when minutes or seconds are
			// 0.
			msg.append(hourAll).append("小时").append(minuteAll).append("分钟").append(secondAll).append("秒");
			msg.setSpan(new AbsoluteSizeSpan(10, true), msg.length() - 1, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			// For 3725 seconds the text is 1小时2分钟5秒: the hour unit spans 1 to 3, the minute unit 4
			// to 6, and the second unit is the last character.
			msg.setSpan(new AbsoluteSizeSpan(10, true), hourLength, hourLength + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			msg.setSpan(new AbsoluteSizeSpan(10, true), hourLength + 2 + minuteLength, hourLength + 2 + minuteLength + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return msg;
	}

	/**
	 * 今天返回时分，今年返回月日，否则返回年月日
	 *
	 * @param time 时间格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getV3Date(String time) {
		// time must match yyyy-MM-dd HH:mm:ss, because getDate returns null for anything else and
		// formatting that null fails.
		Date date = getDate(time, "yyyy-MM-dd HH:mm:ss");
		String date1 = mDateFormat.format(date);
		String year = mYearFormat.format(date);
		// The day and year comparisons are done as formatted strings against the current date and
		// year, all in the default locale and zone.
		if (date1.equals(getCurrentDate())) {
			return mTimeFormat.format(date);
		} else if (year.equals(getCurrentYear())) {
			return mMothFormat.format(date);
		}
		return date1;
	}

	public static String getDateString(Date date, String format) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return mDateFormat.format(date);
	}

	/**
	 * 根据当前时间是否是当前天
	 *
	 * @param time 时间格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static boolean isToday(String time) {
		Date date = getDate(time, "yyyy-MM-dd HH:mm:ss");
		String date1 = mDateFormat.format(date);
		return date1.equals(getCurrentDate());
	}

	public static boolean isCurrentYear(String time) {
		Date date = getDate(time, "yyyy-MM-dd HH:mm:ss");
		String year = mYearFormat.format(date);
		return year.equals(getCurrentYear());
	}

	/**
	 * 用yyyy年MM月格式获时间
	 *
	 * @param date 时间对象
	 * @return 当前时间
	 */
	public static String getFormatYearMounth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The month is zero-padded through Convert, while the year is printed as is.
		return String.format(Locale.getDefault(), "%s年%s月", String.valueOf(year), Convert(month));
	}

	/**
	 * 本地化时间
	 *
	 * @param format     时间格式化样式
	 * @param timeMillis 时间戳
	 * @return 格式化时间字符串
	 */
	public static String getFormatTime(String format, Locale local, long timeMillis) {
		// The caller's locale controls localized parts of the pattern, such as month and weekday
		// names.
		SimpleDateFormat sdf = new SimpleDateFormat(format, local);
		return sdf.format(new Date(timeMillis));
	}

	public static long getTimeMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// Takes a 1-based month and converts it for the 0-based Calendar.
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Deprecated
	public static long getTimeMillis(String dateString) {
		return getTimeMillis(dateString, "yyyy-MM-dd HH:mm:ss");
	}

	@Deprecated
	public static long getTimeMillis(String dateString, String format) {
		Calendar c = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		Date date = null;
		try {
			// A parse failure is printed and leaves date null, which the following setTime cannot
			// accept.
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		return c.getTimeInMillis();
	}
}
