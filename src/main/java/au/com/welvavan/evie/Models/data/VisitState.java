/*
 * A mutable visit record for one template/module pair, filled by SessionAttendance.load and
 * written back by save.
 */
package au.com.welvavan.evie.Models.data;

import android.content.Context;

import au.com.welvavan.evie.Models.ProjectDatabase;

public class VisitState {

    private final int templateId;
    private final int moduleId;

    public boolean loaded;
    public boolean visited;
    public String lastCommentTime;

    public VisitState(int templateId, int moduleId) {
        this.templateId = templateId;
        this.moduleId = moduleId;
    }

    public void save(Context context) {
        // Stores the booleans as 1 or 0, and lastCommentTime as given, null included, in the
        // item's user_state row.
        ProjectDatabase.get(context).setUserState(templateId, moduleId, "loaded = ?, visited = ?, last_comment_time = ?",
                loaded ? 1 : 0, visited ? 1 : 0, lastCommentTime);
    }
}
