/*
 * Turns a template id into a shown page. getTemplate reads the template row and its ordered items
 * from the project SQLite database into an ItemRef. openPage builds the matching fragment from
 * that data and passes it to ActivityCallbacks, where the mode picks push, show or open. Two
 * template ids skip createPage and open their own fragments; every other id goes through
 * createPage, whose fallback is PageFragment.
 */
package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import au.com.welvavan.evie.Core.Page.AboutFragment;
import au.com.welvavan.evie.Core.Page.AskQuestionPage;
import au.com.welvavan.evie.Core.Page.ContentHeaderPage;
import au.com.welvavan.evie.Core.Page.FullScreenWebPage;
import au.com.welvavan.evie.Core.Page.SectionListPage;
import au.com.welvavan.evie.Core.Page.SessionButtonPage;
import au.com.welvavan.evie.Core.Page.EntryPagerPage;
import au.com.welvavan.evie.Core.Page.EventsPage;
import au.com.welvavan.evie.Core.Page.InteractiveSessionsPage;
import au.com.welvavan.evie.Core.Page.SessionDetailPage;
import au.com.welvavan.evie.Core.Page.SessionListPage;
import au.com.welvavan.evie.Core.Page.SessionsPage;
import au.com.welvavan.evie.Core.Page.FeedListFragment;
import au.com.welvavan.evie.Core.Page.ItemListPage;
import au.com.welvavan.evie.Core.Page.NewsPage;
import au.com.welvavan.evie.Core.Page.NotificationsPage;
import au.com.welvavan.evie.Core.Page.RemoteListPage;
import au.com.welvavan.evie.Core.Page.SearchableListFragment;
import au.com.welvavan.evie.Core.Page.FeedbackFormPage;
import au.com.welvavan.evie.Core.Page.CorePageFloorplan;
import au.com.welvavan.evie.Core.Page.ImageHeaderFragment;
import au.com.welvavan.evie.Core.Page.MenuPage;
import au.com.welvavan.evie.Core.Page.PageFragment;
import au.com.welvavan.evie.Core.Page.ProfilePage;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Core.screens.GoPackScreen;
import au.com.welvavan.evie.Core.screens.TeamRiskScreen;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.fragments.SocialMediaFragment;
import au.com.welvavan.evie.fragments.VotingFragment;

import java.util.ArrayList;

public final class ItemLoader {

    /**
     * Mode values for openPage; any other mode, 0 included, opens the page through
     * callbacks.openPage.
     */
    private static final int PUSH = 1;
    private static final int SHOW = 2;

    /**
     * Returns null only for ids of 0 or below; any other id yields an ItemRef, even when rows are
     * missing or the read fails, and then fields keep their defaults of 0, false and empty lists.
     */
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
                    "SELECT child_template_id, header_type, notes_flag, favourites_flag, show_banner, kind, mode, style"
                            + " FROM template WHERE template_id = ?", args
            );
            try {
                // Only the first matching template row is read.
                if (cursor.moveToFirst()) {
                    template.childTemplateId = cursor.getInt(0);
                    template.headerType = cursor.getInt(1);
                    template.notesFlag = cursor.getInt(2);
                    template.favouritesFlag = cursor.getInt(3);
                    template.showBanner = cursor.getInt(4) != 0;
                    template.kind = cursor.getInt(5);
                    template.mode = cursor.getInt(6);
                    template.style = cursor.getInt(7);
                }
            } finally {
                cursor.close();
            }

            // Sorting by section then position lets one pass group the rows; for section numbers
            // -1, 0, 0, 2 the first item goes to subheaderItems and sections becomes [[b, c],
            // [d]].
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
                    // Negative section numbers never start a section list, wherever they fall in
                    // the order.
                    if (number < 0) {
                        template.subheaderItems.add(item);
                        continue;
                    }
                    // The null check makes the first non-negative row open a list even when its
                    // number equals the initial 0; gaps in numbering create no empty lists.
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

    /**
     * An ItemRef with templateId 0, no sections and all flags off.
     */
    public static ItemRef getDefaultTemplate() {
        return new ItemRef();
    }

    public static void openPage(
            Activity activity, ActivityCallbacks callbacks, int templateId, int moduleId, Object extras,
            SubmitListener parent, int nestingLevel, int mode
    ) {
        // Without an activity or callbacks nothing happens and nothing is logged.
        if (activity == null || callbacks == null) {
            return;
        }

        ItemRef template = getTemplate(activity, templateId);
        // Reached only for template ids of 0 or below, since getTemplate returns an object for all
        // others.
        if (template == null) {
            AppLog.error("No page for template " + templateId);
            return;
        }

        // Template 550 passes moduleId as a string plus a configured string, always uses
        // callbacks.openPage, and ignores mode, extras and parent.
        if (templateId == 550) {
            VotingFragment voting = new VotingFragment();
            voting.setSession(String.valueOf(moduleId), AppConfig.getInstance(activity).getString(550, moduleId, 1));
            callbacks.openPage(voting, nestingLevel, true);
            return;
        }

        // Template 135 likewise opens its own fragment with moduleId as the section, whatever the
        // mode.
        if (templateId == 135) {
            SocialMediaFragment social = new SocialMediaFragment();
            social.setSection(moduleId);
            callbacks.openPage(social, nestingLevel, true);
            return;
        }

        BaseLayoutFragment page = createPage(templateId);
        page.setup(template, moduleId, parent);
        // The page is placed one level deeper than the caller, while the callbacks receive the
        // caller's level.
        page.setNestingLevel(nestingLevel + 1);
        // Extras are applied after setup so they land on a page that already holds its template
        // and module.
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

    /**
     * Never returns null: 220 and any unknown id give PageFragment, and some ids share a class,
     * such as 45 and 46, 22 and 28, 301 and 303.
     */
    private static BaseLayoutFragment createPage(int templateId) {
        switch (templateId) {
            case 2:
                return new MenuPage();
            case 102:
                return new AskQuestionPage();
            case 125:
                return new ProfilePage();
            case 126:
                return new ImageHeaderFragment();
            case 96:
                return new CorePageFloorplan();
            case 605:
                return new GoPackScreen();
            case 610:
                return new TeamRiskScreen();
            case 201:
                return new FeedbackFormPage();
            case 30:
                return new NewsPage();
            case 31:
                return new FilterableListFragment();
            case 32:
                return new ItemListPage();
            case 33:
                return new SearchableListFragment();
            case 34:
                return new RemoteListPage();
            case 36:
                return new EventsPage();
            case 37:
                return new FeedListFragment();
            case 45:
            case 46:
                return new NotificationsPage();
            case 401:
                return new ContentHeaderPage();
            case 402:
                return new SessionButtonPage();
            case 403:
                return new SectionListPage();
            case 404:
                return new AboutFragment();
            case 405:
                return new FullScreenWebPage();
            case 22:
            case 28:
                return new SessionDetailPage();
            case 301:
            case 303:
                return new EntryPagerPage();
            case 551:
                return new SessionsPage();
            case 552:
                return new SessionListPage();
            case 553:
                return new InteractiveSessionsPage();
            case 220:
            default:
                return new PageFragment();
        }
    }
}
