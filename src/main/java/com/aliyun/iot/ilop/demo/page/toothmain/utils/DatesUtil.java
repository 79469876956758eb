/*
 * Builds dates from a default-zone Calendar, starting from getDayBegin and shifting by whole
 * calendar days. It converts between formatted text and second time stamps with SimpleDateFormat
 * in the default locale.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Time stamps passed as strings are in seconds; weeks run Monday to Sunday.
 */
public class DatesUtil {

    /** Today at 00:00:00. */
    public static Date getDayBegin() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getBeginDayOfYesterday() {
        return getFrontDay(getDayBegin(), 1);
    }

    /** The given date moved the given number of days on. */
    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding calendar days rather than a fixed number of milliseconds keeps midnight at
        // midnight across a daylight-saving change; negative days move back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The given date moved the given number of days back. */
    public static Date getFrontDay(Date date, int days) {
        return getNextDay(date, -days);
    }

    /** Monday of this week at 00:00:00. */
    public static Date getBeginDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDayBegin());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2, so on Wednesday (4) this adds 2 - 4 = -2. Sunday
        // is treated as the last day of the week and goes back 6.
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        return calendar.getTime();
    }

    /** Sunday of this week at 23:59:59. */
    public static Date getEndDayOfWeek() {
        // Next Monday 00:00:00 minus one second, so a range check with <= covers all of Sunday.
        return new Date(getNextDay(getBeginDayOfWeek(), 7).getTime() - 1000);
    }

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The date written in the given format, as a time stamp in seconds; empty if it does not parse. */
    public static String date2TimeStamp(String date, String format) {
        try {
            // Integer division drops the milliseconds, so a time 1500 ms past a second gives that
            // second.
            return String.valueOf(new SimpleDateFormat(format).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    /** A time stamp in seconds written in the given format (yyyy-MM-dd HH:mm:ss when none is given). */
    public static String timeStamp2Date(String seconds, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // Long.valueOf throws NumberFormatException for text that is not a whole number, including
        // the empty stamp date2TimeStamp returns on a parse failure.
        return new SimpleDateFormat(format).format(new Date(Long.valueOf(seconds) * 1000));
    }
}
