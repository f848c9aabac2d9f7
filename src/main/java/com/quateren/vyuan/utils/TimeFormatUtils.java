/*
 * Turns millisecond timestamps into chat-style Chinese display strings, using the default time
 * zone and locale. formatShowTime compares the timestamp's date with now and picks a coarser
 * format the older it is: period plus time for today, 昨天 or 前天 for the two days before, month and
 * day within the year, and full date or year only beyond that. The showTime flag adds or drops the
 * clock part in those older cases. formatTime supplies the HH:mm text and the optional period
 * word, and each call builds its own SimpleDateFormat.
 */
package com.quateren.vyuan.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Suppresses lint's warning about constructing SimpleDateFormat without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class TimeFormatUtils {
    // 2013-12-12 12:22
    public static final String FULL_DATE_TIEM_FORMAT = "yyyy-MM-dd HH:mm";

    // 13:22
    public static final String TIEM_FORMAT = "HH:mm";

    // 12月12日
    public static final String DATE_FORMAT = "MM月dd日";

    // 上午
    public static final String DAY_AM = "上午";
    // 中午
    public static final String DAY_NOON = "中午";
    // 下午
    public static final String DAY_PM = "下午";
    // 晚上
    public static final String DAY_NIGHT = "晚上";
    // 凌晨
    public static final String DAY_BEFORE_DAWN = "凌晨";

    public static final String DAY_YESTERDAY = "昨天";

    public static final String DAY_THE_DAY_BEFORE_YESTERDAY = "前天";

    public static String formatFullDateTime(long timeStamp) {
	// 格式化时间正确的值
	return new SimpleDateFormat(FULL_DATE_TIEM_FORMAT).format(new Date(timeStamp));
    }

    /**
     * 根据时间戳返回相应的时间
     * 
     * @param timeStamp
     * @param showTime
     * @return
     */
    public static String formatShowTime(long timeStamp, boolean showTime) {

	Calendar now = Calendar.getInstance();
	Calendar time = Calendar.getInstance();
	Date date = new Date(timeStamp);
	time.setTime(date);
	String result;

	// Today is matched by year, month and day of month, yesterday and the day before by day of
	// the year, so they hold across a month's end; all in the default time zone.
	if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)// 同一年
		&& now.get(Calendar.MONTH) == time.get(Calendar.MONTH)// 同一个月
		&& now.get(Calendar.DATE) == time.get(Calendar.DATE)) {// 同一天

	    // Today always shows the period, whatever showTime is, e.g. "下午15:05".
	    result = formatTime(timeStamp, true);

	} else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)// 同一年
		&& now.get(Calendar.DAY_OF_YEAR) - 1 == time.get(Calendar.DAY_OF_YEAR)) {// 前一天

	    if (showTime) {// 是否显示时间

		result = DAY_YESTERDAY + " " + formatTime(timeStamp, false);

	    } else {

		result = DAY_YESTERDAY;
	    }

	} else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)// 同一年
		&& now.get(Calendar.DAY_OF_YEAR) - 2 == time.get(Calendar.DAY_OF_YEAR)) {// 前前天

	    if (showTime) {

		result = DAY_THE_DAY_BEFORE_YESTERDAY + " "
			+ formatTime(timeStamp, false);

	    } else {

		result = DAY_THE_DAY_BEFORE_YESTERDAY;
	    }

	} else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {// 同一年的时间

	    if (showTime) {

		String suffex = new SimpleDateFormat(DATE_FORMAT).format(date);

		// showTime is true here, so the period is included, e.g. "12月12日 下午13:22".
		suffex += " " + formatTime(timeStamp, showTime);

		result = suffex;

	    } else {

		result = new SimpleDateFormat(DATE_FORMAT).format(date);
	    }

	} else {

	    if (showTime) {

		result = formatFullDateTime(timeStamp);

	    } else {

		// Without showTime, older years show only the year, e.g. "2013".
		result = new SimpleDateFormat("yyyy").format(date);
	    }

	}
	return result;
    }

    /**
     * 格式化时间
     * 
     * @param timeStamp
     * @param showPeriod
     * @return
     */
    public static String formatTime(long timeStamp, boolean showPeriod) {
	// The clock part is always 24-hour HH:mm; the period word is only prefixed, never replacing
	// the hour.
	Date date = new Date(timeStamp);

	String result = new SimpleDateFormat(TIEM_FORMAT).format(date);

	if (showPeriod) {
	    Calendar time = Calendar.getInstance();
	    time.setTime(new Date(timeStamp));
	    int hour = time.get(Calendar.HOUR_OF_DAY);
	    // 凌晨 stays for hours 0 to 5. At 12:30 the result is "中午12:30", and at 18:00 it is
	    // "晚上18:00".
	    String period = DAY_BEFORE_DAWN;
	    if (hour >= 6 && hour <= 11) {
		period = DAY_AM;
	    } else if (hour == 12) {
		period = DAY_NOON;
	    } else if (hour >= 13 && hour <= 17) {
		period = DAY_PM;
	    } else if (hour >= 18 && hour <= 23) {
		period = DAY_NIGHT;
	    }

	    result = period + result;
	}
	return result;
    }
}
