/*
 * Formats calendar values as compact digit strings: time as HHmmss and date as yyMMdd, both built
 * by hand, and the current moment by any SimpleDateFormat pattern.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static String currentTime() {
        return formatTime(Calendar.getInstance());
    }

    public static String formatNow(String format) {

        // get current date
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        // The pattern follows SimpleDateFormat rules, and an invalid pattern throws
        // IllegalArgumentException; the default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(cal.getTime());
    }

    /**
     * Uses the 24-hour field and pads each part to two digits, so 21:05:07 becomes "210507".
     */
    public static String formatTime(Calendar cal) {

        // get format time
        String hr = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String min = String.valueOf(cal.get(Calendar.MINUTE));
        String sec = String.valueOf(cal.get(Calendar.SECOND));

        // pad hour
        if (hr.length() < 2) {
            hr = String.format("0%s", hr); // 0 + number
        }

        // pad minute
        if (min.length() < 2) {
            min = String.format("0%s", min); // 0 + number
        }

        // pad second
        if (sec.length() < 2) {
            sec = String.format("0%s", sec); // 0 + number
        }

        // No separators: the three padded parts are joined directly.
        return hr + min + sec;
    }

    public static String currentDate() {
        return formatDate(Calendar.getInstance());
    }

    /**
     * Returns the date as yyMMdd
     *
     * @return formatted yyMMdd
     */
    public static String formatDate(Calendar cal) {

        // get format date
        String year = String.valueOf(cal.get(Calendar.YEAR) - 2000);
        // The year is reduced by 2000 and padded, so the result fits yyMMdd only for years 2000 to
        // 2099; Calendar.MONTH counts from 0, hence the +1.
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

        // pad year
        if (year.length() < 2) {
            year = String.format("0%s", year); // 0 + number
        }

        // pad month
        if (month.length() < 2) {
            month = String.format("0%s", month); // 0 + number
        }

        // pad day
        if (day.length() < 2) {
            day = String.format("0%s", day); // 0 + number
        }

        return year + month + day;
    }

}
