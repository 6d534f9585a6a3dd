/*
 * Adds a configured item to the device calendar through CalendarContract. addToCalendar first has
 * setTimes fill start, end and zone; if that fails it shows a toast and stops. It then has
 * findCalendar choose a writable calendar and inserts an event with title and description from
 * config fields 1 and 2. Each outcome ends in a toast: no date, no calendar, added, or a failed
 * insert, which reuses the not-found text.
 */
package au.com.welvavan.evie.Models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import za.co.Pridwinprep.pridwinprep.R;

public final class CalendarHelper {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private CalendarHelper() {
    }

    public static void addToCalendar(Context ctx, int tpl, int mod) {
        AppConfig config = AppConfig.getInstance(ctx);
        ContentValues event = new ContentValues();
        if (!setTimes(ctx, config, tpl, mod, event)) {
            AppLog.error("CalendarHelper: no date for " + tpl + "/" + mod);
            Toast.makeText(ctx, R.string.calendar_no_date, Toast.LENGTH_SHORT).show();
            return;
        }

        long calendarId = findCalendar(ctx.getContentResolver());
        if (calendarId < 0) {
            Toast.makeText(ctx, R.string.calendar_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, config.getString(tpl, mod, 1));
        event.put(CalendarContract.Events.DESCRIPTION, config.getString(tpl, mod, 2));
        Uri created = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        AppLog.log("CalendarHelper.addToCalendar: " + created);
        Toast.makeText(ctx, created != null ? R.string.calendar_event_added : R.string.calendar_not_found,
                Toast.LENGTH_SHORT).show();
    }

    private static boolean setTimes(Context ctx, AppConfig config, int tpl, int mod, ContentValues event) {
        // Timed mode needs a start time in field 100 of the item and a date in field 2 of an
        // ancestor.
        String startTime = config.getString(tpl, mod, 100);
        Session day = DataStore.getParent(ctx, tpl, mod);
        int count = 0;
        // Starts at the parent and climbs at most three more levels looking for template 21. If
        // the walk stops on a page of another template, field 2 is still read from that page.
        while (day != null && day.getTemplateId() != 21 && count < 3) {
            day = DataStore.getParent(ctx, day.getTemplateId(), day.getModuleId());
            count++;
        }
        String date = day == null ? "" : config.getString(day.getTemplateId(), day.getModuleId(), 2);

        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(date)) {
            String zoneId = config.getString(1, 1, 12);
            // The zone comes from config field 12 of 1/1, or the device default when that is
            // empty.
            TimeZone zone = TextUtils.isEmpty(zoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneId);
            Date start = parse(date + " " + startTime, "yyyy-MM-dd HH:mm", zone);
            // When timed inputs exist but do not parse, this returns false without trying the
            // all-day fields.
            if (start == null) return false;
            String endTime = config.getString(tpl, mod, 101);
            Date end = TextUtils.isEmpty(endTime) ? null : parse(date + " " + endTime, "yyyy-MM-dd HH:mm", zone);
            // A missing, unparsable or earlier end becomes start plus one hour; for example, start
            // 09:30 with end 09:00 gives an end of 10:30.
            long endMillis = end != null && end.after(start) ? end.getTime() : start.getTime() + HOUR;
            event.put(CalendarContract.Events.DTSTART, start.getTime());
            event.put(CalendarContract.Events.DTEND, endMillis);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, zone.getID());
            return true;
        }

        // All-day mode reads the first and last day from fields 102 and 103 at UTC midnight, as
        // the calendar provider expects for all-day events.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date first = parse(config.getString(tpl, mod, 102), "yyyy-MM-dd", utc);
        if (first == null) return false;
        Date last = parse(config.getString(tpl, mod, 103), "yyyy-MM-dd", utc);
        long lastDay = last != null && last.after(first) ? last.getTime() : first.getTime();
        event.put(CalendarContract.Events.DTSTART, first.getTime());
        // The end is exclusive, so one day is added: a single-day event with no valid last day
        // ends 86,400,000 ms after its start.
        event.put(CalendarContract.Events.DTEND, lastDay + DAY);
        event.put(CalendarContract.Events.ALL_DAY, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        return true;
    }

    /**
     * Returns null for empty or unparsable text; surrounding whitespace is trimmed and the English
     * locale fixes how month and digit text are read.
     */
    private static Date parse(String text, String pattern, TimeZone zone) {
        if (TextUtils.isEmpty(text)) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone);
        try {
            return format.parse(text.trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Considers visible calendars whose access level allows at least contributor writes; it
     * returns -1 when there are none or the query returns null.
     */
    private static long findCalendar(ContentResolver resolver) {
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY};
        String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= "
                + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null);
        if (cursor == null) return -1;
        long found = -1;
        try {
            while (cursor.moveToNext()) {
                // Keeps the first row's id unless a primary calendar appears, which wins and ends
                // the scan. For example, rows (3, not primary) then (7, primary) give 7.
                if (found < 0 || cursor.getInt(1) == 1) {
                    found = cursor.getLong(0);
                }
                if (cursor.getInt(1) == 1) break;
            }
        } finally {
            cursor.close();
        }
        return found;
    }
}
