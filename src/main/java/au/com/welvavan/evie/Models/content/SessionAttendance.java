package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.data.VisitState;

public class SessionAttendance {

    public boolean acknowledged;

    public static SessionAttendance get(Context context, SubmitListener item) {
        SessionAttendance attendance = new SessionAttendance();
        attendance.acknowledged = ProjectDatabase.get(context).queryInt(
                "SELECT acknowledged FROM user_state WHERE template_id = ? AND module_id = ?",
                String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId())) == 1;
        return attendance;
    }

    public static VisitState load(Context context, SubmitListener item) {
        VisitState state = new VisitState(item.getTemplateId(), item.getModuleId());
        try {
            Cursor cursor = ProjectDatabase.get(context).getReadableDatabase().rawQuery(
                    "SELECT loaded, visited, last_comment_time FROM user_state WHERE template_id = ? AND module_id = ?",
                    new String[]{String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId())});
            try {
                if (cursor.moveToFirst()) {
                    state.loaded = cursor.getInt(0) == 1;
                    state.visited = cursor.getInt(1) == 1;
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
        return ProjectDatabase.get(context).queryInt(
                "SELECT COUNT(*) FROM tracked_template WHERE template_id = ?", String.valueOf(templateId)) > 0;
    }
}
