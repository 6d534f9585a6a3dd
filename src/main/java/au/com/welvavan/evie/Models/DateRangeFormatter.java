/*
 * Formats a start and end day as a readable range, dropping repeated month and year parts.
 */
package au.com.welvavan.evie.Models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateRangeFormatter {

    private DateRangeFormatter() {
    }

    public static String format(String start, String end) {
        Date from = SessionFormatter.parseDay(start);
        // When the start does not parse, the trimmed texts are joined with " - " only if both are
        // non-empty; otherwise whichever is non-empty is returned.
        if (from == null) {
            String first = start == null ? "" : start.trim();
            String last = end == null ? "" : end.trim();
            return last.length() == 0 || first.length() == 0 ? first + last : first + " - " + last;
        }
        Date to = SessionFormatter.parseDay(end);
        // A missing end, an unparsable end, or an end not after the start gives the single start
        // day.
        if (to == null || !to.after(from)) {
            return pattern("d MMMM yyyy", from);
        }
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        boolean sameYear = a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
        // The same month and year give the pattern "d - d MMMM yyyy", the same year alone gives "d
        // MMMM - d MMMM yyyy", and otherwise both days are written in full.
        if (sameYear && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)) {
            return pattern("d", from) + " - " + pattern("d MMMM yyyy", to);
        }
        if (sameYear) {
            return pattern("d MMMM", from) + " - " + pattern("d MMMM yyyy", to);
        }
        return pattern("d MMMM yyyy", from) + " - " + pattern("d MMMM yyyy", to);
    }

    private static String pattern(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
