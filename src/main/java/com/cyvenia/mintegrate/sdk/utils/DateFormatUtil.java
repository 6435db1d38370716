/*
 * Converts date strings between fixed and caller-given patterns using SimpleDateFormat, building a
 * new formatter on each call. The to*String helpers parse a 24-hour "dd/MM/yyyy HH:mm:ss" string
 * in the device's default zone and reformat it. The UTC variants read the input as UTC and render
 * it in the device zone. Only reformatDateSafe swallows ParseException; the rest propagate it.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {

    private static final String DAY_DATE_FORMAT = "EEE, dd/MM/yyyy";
    /**
     * The hh/a pair gives a 12-hour clock, so a parsed 14:05 renders as 02:05 with a PM marker.
     */
    private static final String DAY_SHORT_TIME_FORMAT = "EEE, dd/MM/yy hh:mm a";

    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String TIME_FORMAT = "hh:mm a";
    /**
     * HH expects 24-hour input, so the to*String helpers fail to parse strings carrying an AM/PM
     * suffix.
     */
    private static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    public static String toDayDateString(String dateString) throws ParseException {
        Date date = parseDate(dateString, DateFormatUtil.DATE_TIME_FORMAT);
        return formatDate(date, DateFormatUtil.DAY_DATE_FORMAT);
    }

    public static String reformatDate(String utcDate, String fromFormat, String toFormat) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // This is the device's default zone, so a 10:00 UTC input is shown as 12:00 on a UTC+2
        // device.
        TimeZone tz = calendar.getTimeZone();

        Date date = parseUtcDate(utcDate, fromFormat);
        SimpleDateFormat  utcFormat = new SimpleDateFormat(toFormat);
        utcFormat.setTimeZone(tz);
        return utcFormat.format(date);
    }

    public static String formatDate(Date date, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * No zone is set here, so the text is read as device-local time.
     */
    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.parse(date);
    }

    public static String toDateString(String dateString) throws ParseException {
        Date date = parseDate(dateString, DateFormatUtil.DATE_TIME_FORMAT);
        return formatDate(date, DateFormatUtil.DATE_FORMAT);
    }

    public static Date parseUtcDate(String date, String format) throws ParseException {
        SimpleDateFormat utcFormat = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        utcFormat.setTimeZone(tz);
        return utcFormat.parse(date);
    }

    public static String toTimeString(String dateString) throws ParseException {
        Date date = parseDate(dateString, DateFormatUtil.DATE_TIME_FORMAT);
        return formatDate(date, DateFormatUtil.TIME_FORMAT);
    }

    /**
     * On a parse failure this prints the stack trace and returns the empty string, so callers must
     * handle an empty result.
     */
    public static String reformatDateSafe(String utcDate, String format) {
        String result = "";
        final String dateFormat = DateFormatUtil.DAY_SHORT_TIME_FORMAT;

        SimpleDateFormat  utcFormat = new SimpleDateFormat(format);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // No zone is set on this formatter, so output is in the device zone while input is read as
        // UTC.
        SimpleDateFormat viewFormat = new SimpleDateFormat(dateFormat);

        try {
            Date utcTime = utcFormat.parse(utcDate);
            result = viewFormat.format(utcTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
