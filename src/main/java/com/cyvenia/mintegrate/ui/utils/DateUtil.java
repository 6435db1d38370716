/*
 * Parses and reformats date text with SimpleDateFormat. Each call builds its own formatter, so no
 * formatter state is shared between threads. Most helpers read the dateTimeFormat pattern and
 * write one of the fixed patterns above, using the device's default time zone and locale; only the
 * UTC methods set a zone. The methods declared with ParseException pass it on, while the two that
 * take a source format and return text catch it and return "".
 */
package com.cyvenia.mintegrate.ui.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	private static final String weekdayDateFormat = "EEE, dd/MM/yyyy";
	private static final String dateTimeFormat = "dd/MM/yyyy HH:mm:ss";
	private static final String dateTime12HourFormat = "dd/MM/yyyy hh:mm:ss a";
	private static final String dateFormat = "dd/MM/yyyy";
	private static final String monthNameDateFormat = "dd MMM yyyy";
	private static final String weekdayShortYearTimeFormat = "EEE, dd/MM/yy HH:mm";
	private static final String weekdayShortYear12HourFormat = "EEE, dd/MM/yy hh:mm aa";
	private static final String time24HourFormat = "HH:mm";
	private static final String time12HourFormat = "hh:mm a";

	/**
	 * Parses with sourceFormat in the default zone, then formats with destinationFormat, e.g.
	 * "13:05" read as "HH:mm" and written as "hh:mm a" gives "01:05 PM" in an English locale.
	 */
	public static String convertDate(
			String sourceDate, 
			String sourceFormat, 
			String destinationFormat) throws ParseException {
		Date date = getDateFromFormattedString(sourceDate, sourceFormat);
		String formattedDate = getStringFromDate(date, destinationFormat);
		return formattedDate;
	}

	/**
	 * Same parse-then-format steps as convertDate.
	 */
	public static String convertDateToFormat(
			String date, 
			String sourceFormat, 
			String destinationFormat) throws ParseException {
		Date formattedDate = getDateFromFormattedString(date, sourceFormat);
		return getStringFromDate(formattedDate, destinationFormat);
	}

	/**
	 * The input is read as UTC and written in the device zone taken from Calendar, so "12:00"
	 * shows as "13:00" where the zone is one hour ahead of UTC.
	 */
	public static String convertUTCTimeToPhoneTime(
			String date, 
			String sourceFormat, 
			String destinationFormat) throws ParseException {
		Calendar mCal = Calendar.getInstance();
		TimeZone mTimeZone = mCal.getTimeZone();

		Date formattedDate = getDateFromUTCFormattedString(date, sourceFormat);
		SimpleDateFormat dateFormat = new SimpleDateFormat(destinationFormat);
		dateFormat.setTimeZone(mTimeZone);
		return dateFormat.format(formattedDate);
	}

	/**
	 * Parsing is lenient by default, so out-of-range fields roll over instead of failing, and
	 * trailing text after a match is ignored.
	 */
	public static Date getDateFromFormattedString(
			String date, 
			String format) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.parse(date);
	}

	/**
	 * Same as getDateFromFormattedString, but fields are read as UTC.
	 */
	public static Date getDateFromUTCFormattedString(
			String date, 
			String format) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormat.parse(date);
	}

	/**
	 * Output follows weekdayShortYearTimeFormat, a 24-hour clock; a parse failure prints the stack
	 * trace and returns "".
	 */
	public static String getEEEddMMyyhhmmFromString(
			String date, 
			String format) {
		String dateString = "";
		SimpleDateFormat inSDF = new SimpleDateFormat(format);
		SimpleDateFormat outSDF = new SimpleDateFormat(weekdayShortYearTimeFormat);
		Date d;
		try {
			d = inSDF.parse(date);
			dateString = outSDF.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateString;
	}

	/**
	 * Input must match dateTimeFormat; output adds the weekday abbreviation in the default locale.
	 */
	public static String getEEEddMMyyyyFromString(
			String date) throws ParseException {
		String formattedString = "";
		Date dateObject = getDateFromFormattedString(date, dateTimeFormat);
		formattedString = getStringFromDate(dateObject, weekdayDateFormat);
		return formattedString;
	}

	/**
	 * Input must match dateTimeFormat; e.g. a time part "13:05:00" gives "13:05".
	 */
	public static String getHHmmFromString(
			String date) throws ParseException {
		String formattedString = "";
		Date dateObject = getDateFromFormattedString(date, dateTimeFormat);
		formattedString = getStringFromDate(dateObject, time24HourFormat);
		return formattedString;
	}

	/**
	 * Formats in the default zone and locale.
	 */
	public static String getStringFromDate(
			Date date, 
			String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String formattedDate = dateFormat.format(date);
		return formattedDate;
	}

	/**
	 * Input must match dateTimeFormat; the time part is dropped.
	 */
	public static String getddMMyyyyFromString(
			String date) throws ParseException {
		String formattedString = "";
		Date dateObject = getDateFromFormattedString(date, dateTimeFormat);
		formattedString = getStringFromDate(dateObject, dateFormat);
		return formattedString;
	}

	/**
	 * Writes monthNameDateFormat, with the month name in the default locale; a parse failure
	 * returns "".
	 */
	public static String getddMMyyyyFromString(
			String date, 
			String format) {
		String dateString = "";
		SimpleDateFormat inSDF = new SimpleDateFormat(format);
		SimpleDateFormat outSDF = new SimpleDateFormat(monthNameDateFormat);
		Date d;
		try {
			d = inSDF.parse(date);
			dateString = outSDF.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateString;
	}

	/**
	 * It formats with time24HourFormat, so its output matches getHHmmFromString.
	 */
	public static String gethhmmaFromString(
			String date) throws ParseException {
		String formattedString = "";
		Date dateObject = getDateFromFormattedString(date, dateTimeFormat);
		formattedString = getStringFromDate(dateObject, time24HourFormat);
		return formattedString;
	}
}
