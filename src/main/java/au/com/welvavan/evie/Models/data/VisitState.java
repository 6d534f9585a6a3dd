package au.com.welvavan.evie.Models.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        SQLiteDatabase db = ProjectDatabase.get(context).getWritableDatabase();
        Object[] key = new Object[]{templateId, moduleId};
        db.execSQL("INSERT OR IGNORE INTO user_state (template_id, module_id) VALUES (?, ?)", key);
        db.execSQL("UPDATE user_state SET loaded = ?, visited = ?, last_comment_time = ? WHERE template_id = ? AND module_id = ?",
                new Object[]{loaded ? 1 : 0, visited ? 1 : 0, lastCommentTime, templateId, moduleId});
    }
}
