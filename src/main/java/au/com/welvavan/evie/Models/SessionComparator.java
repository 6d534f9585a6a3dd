/*
 * Orders items alphabetically by one configured text field or, by default, chronologically with
 * the title as tie-break. The chronological key is the date from field 2 of the nearest
 * template-21 ancestor plus the start time from field 100, converted to zero-padded minutes. Keys
 * are cached for each template:module pair for the comparator's lifetime, so changes in
 * configuration or hierarchy made meanwhile are not seen.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.data.SubmitListener;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class SessionComparator implements Comparator<SubmitListener> {

    private final Context context;
    private final AppConfig config;
    /**
     * The sort-key cache, keyed "templateId:moduleId"; use a new comparator to pick up changed
     * data.
     */
    private final HashMap<String, String> keys = new HashMap<>();
    private int sortField;
    private SortType sortType;

    /**
     * With this constructor sortType is null, so compare always uses the chronological order.
     */
    public SessionComparator(Context context) {
        this.context = context;
        this.config = AppConfig.getInstance(context);
    }

    public SessionComparator(Context context, int sortField, SortType sortType) {
        this(context);
        this.sortField = sortField;
        this.sortType = sortType;
    }

    @Override
    public int compare(SubmitListener a, SubmitListener b) {
        if (sortType == SortType.Alphabetical) {
            return text(config.getString(a.getTemplateId(), a.getModuleId(), sortField))
                    .compareToIgnoreCase(text(config.getString(b.getTemplateId(), b.getModuleId(), sortField)));
        }
        // Keys compare as plain strings; the padded minutes make times sort numerically, e.g. 9:00
        // → "00540" before 13:30 → "00810".
        int order = sortKey(a).compareTo(sortKey(b));
        if (order != 0) return order;
        return title(a).compareToIgnoreCase(title(b));
    }

    private String title(SubmitListener item) {
        // Field 1 serves as the title; a missing title counts as "" and sorts first.
        String title = config.getString(item.getTemplateId(), item.getModuleId(), 1);
        return title == null ? "" : title;
    }

    private String sortKey(SubmitListener item) {
        String id = item.getTemplateId() + ":" + item.getModuleId();
        String key = keys.get(id);
        if (key == null) {
            key = date(item) + " " + minutes(config.getString(item.getTemplateId(), item.getModuleId(), 100));
            keys.put(id, key);
        }
        return key;
    }

    private String date(SubmitListener item) {
        // A template-21 item uses its own field 2 as its date.
        if (item.getTemplateId() == 21) {
            return text(config.getString(21, item.getModuleId(), 2));
        }
        Session day = DataStore.getParent(context, item.getTemplateId(), item.getModuleId());
        int count = 0;
        // Climbs up to three more parents after the first in search of a template-21 ancestor. If
        // the limit stops the climb, field 2 of whatever ancestor was reached is used instead.
        while (day != null && day.getTemplateId() != 21 && count < 3) {
            day = DataStore.getParent(context, day.getTemplateId(), day.getModuleId());
            count++;
        }
        return day == null ? "" : text(config.getString(day.getTemplateId(), day.getModuleId(), 2));
    }

    private static String minutes(String time) {
        if (TextUtils.isEmpty(time)) return "";
        String[] parts = time.trim().split(":");
        try {
            // "9:05" gives 545 → "00545", and "14" alone gives 840. Text such as "9am" fails to
            // parse and falls back to the trimmed raw string.
            int total = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            return String.format(Locale.ENGLISH, "%05d", total);
        } catch (NumberFormatException ex) {
            return time.trim();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
