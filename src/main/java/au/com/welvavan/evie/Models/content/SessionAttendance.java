/*
 * Reads and writes per-item user state in the project database: the acknowledged flag, the
 * loaded/visited/last-comment visit state, and which templates are tracked. Values live in
 * user_state rows keyed by template and module id, and in tracked_template. Several lookups go
 * through getStateList, which returns each row's module id and visited flag for one template;
 * hasStates, getStates and loadEntries reshape that list. Cursor reads that fail are logged and
 * yield defaults or an empty list.
 */
package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.data.VisitState;
import au.com.welvavan.evie.Models.store.Entry;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionAttendance {

    public boolean acknowledged;

    public static SessionAttendance get(Context context, SubmitListener item) {
        SessionAttendance attendance = new SessionAttendance();
        // True only when the stored value is 1.
        attendance.acknowledged = ProjectDatabase.get(context).queryInt(
                "SELECT acknowledged FROM user_state WHERE template_id = ? AND module_id = ?",
                String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId())) == 1;
        return attendance;
    }

    public static void acknowledge(Context context, SubmitListener item) {
        // Sets the flag to 1; this class has no call that clears it again.
        ProjectDatabase.get(context).setUserState(item.getTemplateId(), item.getModuleId(), "acknowledged = 1");
    }

    public static VisitState load(Context context, SubmitListener item) {
        // The fields keep their defaults of false, false and null when no row exists or the read
        // fails.
        VisitState state = new VisitState(item.getTemplateId(), item.getModuleId());
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT loaded, visited, last_comment_time FROM user_state WHERE template_id = ? AND module_id = ?",
                    new String[]{String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId())});
            try {
                if (cursor.moveToFirst()) {
                    state.loaded = cursor.getInt(0) == 1;
                    state.visited = cursor.getInt(1) == 1;
                    // SQL NULL stays Java null rather than becoming an empty string.
                    state.lastCommentTime = cursor.isNull(2) ? null : cursor.getString(2);
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("Visit state unreadable: " + ex.getMessage());
        }
        return state;
    }

    public static boolean isTracked(Context context, int templateId) {
        // Counts matching rows; any count above zero means tracked.
        return ProjectDatabase.get(context).queryInt(
                "SELECT COUNT(*) FROM tracked_template WHERE template_id = ?", String.valueOf(templateId)) > 0;
    }

    public static void track(Context context, int templateId) {
        // INSERT OR IGNORE skips a row that would break a uniqueness constraint, so if template_id
        // is unique, repeated calls leave one row.
        ProjectDatabase.get(context).getWritableDatabase().execSQL(
                "INSERT OR IGNORE INTO tracked_template (template_id) VALUES (?)", new Object[]{templateId});
    }

    public static ArrayList<LocationState> getStateList(Context context, int templateId) {
        ArrayList<LocationState> states = new ArrayList<>();
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT module_id, visited FROM user_state WHERE template_id = ? ORDER BY module_id",
                    new String[]{String.valueOf(templateId)});
            try {
                while (cursor.moveToNext()) {
                    // selected takes its value from the visited column.
                    states.add(new LocationState(cursor.getInt(0), cursor.getInt(1) == 1));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ex) {
            AppLog.error("Visit states unreadable: " + ex.getMessage());
        }
        return states;
    }

    public static boolean hasStates(Context context, int templateId) {
        // True when the template has any user_state row, even rows with visited = 0.
        return !getStateList(context, templateId).isEmpty();
    }

    public static HashMap<Integer, LocationState> getStates(Context context, int templateId) {
        HashMap<Integer, LocationState> states = new HashMap<>();
        for (LocationState state : getStateList(context, templateId)) {
            // Rows come in module-id order, so if a module id repeats, the last row wins.
            states.put(state.itemId, state);
        }
        return states;
    }

    public static boolean isEnabled(Context context, int templateId) {
        return isTracked(context, templateId);
    }

    public static boolean hasEntries(Context context, int templateId) {
        return hasStates(context, templateId);
    }

    // the visited state of each item of a template, by module id
    public static HashMap<Integer, Entry> loadEntries(Context context, int templateId) {
        HashMap<Integer, Entry> entries = new HashMap<>();
        for (LocationState state : getStateList(context, templateId)) {
            entries.put(state.itemId, new Entry(state.itemId, state.selected));
        }
        return entries;
    }
}
