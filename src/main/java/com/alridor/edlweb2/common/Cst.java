package com.alridor.edlweb2.common;

import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the whole app. Dates are stored in SQLite as SQLDatetime text, which
 * sorts like time, so the date-window bounds below use the same text form.
 */
public final class Cst {

    private static final String SQL_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String XSD_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String XSD_DATE = "yyyy-MM-dd";

    private Cst() {
    }

    /**
     * True for a text that holds something other than blanks. "0" is accepted.
     */
    public static boolean stringOk(String s) {
        return s != null && s.trim().length() > 0;
    }

    //DATES

    private static String format(String pattern, Date d) {
        if (d == null) return null;
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /**
     * Reads the leading part of s that the pattern covers, so fractions of a second or a time
     * zone after an XSD dateTime are ignored. null, blank or unparsable text gives null.
     */
    private static Date parse(String pattern, String s) {
        if (!stringOk(s)) return null;
        String text = s.trim();
        int length = pattern.replace("'", "").length();
        if (text.length() > length) text = text.substring(0, length);
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Database text of a date; null stays null. */
    public static String dateToString(Date d) {
        return format(SQL_DATETIME, d);
    }

    public static Date dateFromSQLDatetime(String s) {
        return parse(SQL_DATETIME, s);
    }

    public static Date dateFromXSDDateTime(String s) {
        return parse(XSD_DATETIME, s);
    }

    public static Date dateFromXSDDate(String s) {
        return parse(XSD_DATE, s);
    }

    public static String dateToXSDDateTime(Date d) {
        return format(XSD_DATETIME, d);
    }

    public static String dateToXSDDate(Date d) {
        return format(XSD_DATE, d);
    }

    //DATE WINDOWS (bounds of rdv BETWEEN ? AND ?)

    private static Calendar dayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar dayEnd(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Weeks run from Monday to Sunday. */
    private static Calendar week() {
        Calendar c = Calendar.getInstance(Locale.FRANCE);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c;
    }

    public static String currentDayStart() {
        return dateToString(dayStart(Calendar.getInstance()).getTime());
    }

    public static String currentDayEnd() {
        return dateToString(dayEnd(Calendar.getInstance()).getTime());
    }

    public static String firstDayOfWeek() {
        Calendar c = week();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return dateToString(dayStart(c).getTime());
    }

    public static String lastDayOfWeek() {
        Calendar c = week();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return dateToString(dayEnd(c).getTime());
    }

    public static String firstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return dateToString(dayStart(c).getTime());
    }

    public static String lastDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateToString(dayEnd(c).getTime());
    }

    //BASE64 (image data in the EDL XML)

    public static String byteArrayToBase64(byte[] bytes) {
        if (bytes == null) return null;
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] byteImageFromBase64(String s) {
        if (s == null) return null;
        return Base64.decode(s, Base64.DEFAULT);
    }
}
