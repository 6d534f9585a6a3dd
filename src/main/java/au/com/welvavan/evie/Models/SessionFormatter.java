/*
 * Text helpers for item times, dates and colours read from AppConfig. Times are read as 24-hour
 * "H:mm" and written as "h:mm a". Dates are read from their first ten characters as "yyyy-MM-dd".
 * Anything unparseable passes through unchanged instead of failing, and fields 100 and 101 supply
 * start and end times.
 */
package au.com.welvavan.evie.Models;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SessionFormatter {

    private SessionFormatter() {
    }

    public static String format(String start, String end) {
        String from = time(start);
        // Without a start time no range is shown, even when an end time exists.
        if (from.length() == 0) return "";
        String to = time(end);
        // "9:00" and "17:30" give "9:00 AM - 5:30 PM"; a blank end gives just "9:00 AM".
        return to.length() == 0 ? from : from + " - " + to;
    }

    public static String formatTime(int tpl, int mod, AppConfig config) {
        return format(config.getString(tpl, mod, 100), config.getString(tpl, mod, 101));
    }

    public static String formatDate(String ymd, boolean longForm) {
        return day(ymd, longForm ? "EEEE, d MMMM yyyy" : "EEE, d MMM yyyy");
    }

    public static String formatDay(String ymd, boolean withYear) {
        return day(ymd, withYear ? "EEEE d MMMM yyyy" : "EEEE d MMMM");
    }

    public static boolean hasLocation(AppConfig config, int tpl, int mod) {
        // A location counts only when both fields 120 and 121 are non-empty.
        return !TextUtils.isEmpty(config.getValue(tpl, mod, 120)) && !TextUtils.isEmpty(config.getValue(tpl, mod, 121));
    }

    static Date parseDay(String ymd) {
        // Inputs shorter than ten characters give null; longer ones keep only their leading date
        // part, dropping any time after it.
        if (ymd == null || ymd.trim().length() < 10) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(ymd.trim().substring(0, 10));
        } catch (ParseException ex) {
            return null;
        }
    }

    private static String day(String ymd, String pattern) {
        Date date = parseDay(ymd);
        // An unreadable date is returned as given, and null becomes "".
        if (date == null) return ymd == null ? "" : ymd;
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static String time(String hhmm) {
        if (hhmm == null || hhmm.trim().length() == 0) return "";
        String text = hhmm.trim();
        try {
            // Parsing reads only the leading match, so "09:30:00" still gives "9:30 AM"; text such
            // as "noon" is returned unchanged.
            Date date = new SimpleDateFormat("H:mm", Locale.ENGLISH).parse(text);
            return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(date);
        } catch (ParseException ex) {
            return text;
        }
    }

    /**
     * Gives exactly the same start–end range as formatTime, as does formatDetails.
     */
    public static String format(int tpl, int mod, AppConfig config) {
        return formatTime(tpl, mod, config);
    }

    public static String formatDetails(int tpl, int mod, AppConfig config) {
        return formatTime(tpl, mod, config);
    }

    // "FF0000" or "#FF0000" as Color.parseColor takes it
    public static String toColorString(String colour) {
        // Null or blank input gives just "#".
        String text = colour == null ? "" : colour.trim();
        return text.startsWith("#") ? text : "#" + text;
    }
}
