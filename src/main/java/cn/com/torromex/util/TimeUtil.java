package cn.com.torromex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns (e.g. "yyyy-MM-dd HH:mm:ss").
 */
public class TimeUtil {

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The time text parsed with pattern; text that does not parse gives the current time, so a
     * picker opened on it starts at now.
     */
    public static Calendar getCalendar(String pattern, String text) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * @throws IllegalArgumentException when text does not match pattern
     */
    public static Date getDataTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Now plus the given number of days, in epoch milliseconds.
     */
    public static long getAfterData(int days) {
        return System.currentTimeMillis() + days * 24L * 60 * 60 * 1000;
    }
}
