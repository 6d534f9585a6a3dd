package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import au.com.welvavan.evie.Core.Page.AskQuestionPage;
import au.com.welvavan.evie.Core.Page.MenuPage;
import au.com.welvavan.evie.Core.Page.PageFragment;
import au.com.welvavan.evie.Core.Page.ProfilePage;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;

import java.util.ArrayList;

public final class ItemLoader {

    private static final int PUSH = 1;
    private static final int SHOW = 2;

    public static ItemRef getTemplate(Context context, int templateId) {
        if (templateId <= 0) {
            return null;
        }

        ItemRef template = new ItemRef();
        template.templateId = templateId;
        String[] args = new String[]{String.valueOf(templateId)};

        try {
            SQLiteDatabase db = DeviceUtils.openDatabase(ProjectDatabase.get(context));
            Cursor cursor = db.rawQuery(
                    "SELECT child_template_id, header_type, notes_flag, favourites_flag, show_banner"
                            + " FROM template WHERE template_id = ?", args
            );
            try {
                if (cursor.moveToFirst()) {
                    template.childTemplateId = cursor.getInt(0);
                    template.headerType = cursor.getInt(1);
                    template.notesFlag = cursor.getInt(2);
                    template.favouritesFlag = cursor.getInt(3);
                    template.showBanner = cursor.getInt(4) != 0;
                }
            } finally {
                cursor.close();
            }

            cursor = db.rawQuery(
                    "SELECT section, source_type, display_type, target_id FROM template_item"
                            + " WHERE template_id = ? ORDER BY section, position", args
            );
            try {
                ArrayList<ItemConfig> section = null;
                int sectionNumber = 0;
                while (cursor.moveToNext()) {
                    ItemConfig item = new ItemConfig();
                    item.sourceType = cursor.getInt(1);
                    item.displayType = cursor.getInt(2);
                    item.targetId = cursor.getInt(3);

                    int number = cursor.getInt(0);
                    if (number < 0) {
                        template.subheaderItems.add(item);
                        continue;
                    }
                    if (section == null || number != sectionNumber) {
                        section = new ArrayList<>();
                        template.sections.add(section);
                        sectionNumber = number;
                    }
                    section.add(item);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLiteException ex) {
            AppLog.error("Unable to read template " + templateId + ": " + ex.getMessage());
        }

        return template;
    }

    public static ItemRef getItem(Context context, int templateId) {
        return getTemplate(context, templateId);
    }

    public static ItemRef load(Context context, int templateId) {
        return getTemplate(context, templateId);
    }

    public static ItemRef getDefaultTemplate() {
        return new ItemRef();
    }

    public static void openPage(
            Activity activity, ActivityCallbacks callbacks, int templateId, int moduleId, Object extras,
            SubmitListener parent, int nestingLevel, int mode
    ) {
        if (activity == null || callbacks == null) {
            return;
        }

        ItemRef template = getTemplate(activity, templateId);
        if (template == null) {
            AppLog.error("No page for template " + templateId);
            return;
        }

        BaseLayoutFragment page = createPage(templateId);
        page.setup(template, moduleId, parent);
        page.setNestingLevel(nestingLevel + 1);
        if (extras != null) {
            page.applyArguments(extras);
        }

        switch (mode) {
            case PUSH:
                callbacks.pushPage(page, nestingLevel, true);
                break;
            case SHOW:
                callbacks.showPage(page, nestingLevel, true);
                break;
            default:
                callbacks.openPage(page, nestingLevel, true);
                break;
        }
    }

    public static void load(
            Activity activity, ActivityCallbacks callbacks, int templateId, int moduleId, Object relatedItem,
            SubmitListener parent, int nestingLevel, int mode
    ) {
        openPage(activity, callbacks, templateId, moduleId, relatedItem, parent, nestingLevel, mode);
    }

    public static void open(
            Activity activity, ActivityCallbacks callbacks, int templateId, int moduleId, Object extras,
            SubmitListener parent, int nestingLevel, int mode
    ) {
        openPage(activity, callbacks, templateId, moduleId, extras, parent, nestingLevel, mode);
    }

    private static BaseLayoutFragment createPage(int templateId) {
        switch (templateId) {
            case 2:
                return new MenuPage();
            case 102:
                return new AskQuestionPage();
            case 125:
                return new ProfilePage();
            case 220:
            default:
                return new PageFragment();
        }
    }
}
