/*
 * Robolectric tests for how the app starts: the Loader syncing and handing over to MainActivity,
 * an offline start, a failed first sync with retry, a project that has moved, new content found on
 * return, a start-up alert and switching projects. Tests start the app with app.start, or build
 * Loader directly and wait with AppHarness.awaitNextActivity. They then read the side menu through
 * menuEntries and the sync bodies recorded in app.api.received.
 */
package au.com.welvavan.evie;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Core.Page.MenuPage;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.DeviceUtils;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {
    /**
     * Returns the title of each menu row, top to bottom; every row must hold a menu_row_title
     * view. It is static and package-private so other tests can read the menu too.
     */
    static List<String> menuEntries(MainActivity main) {
        LinearLayout list = main.findViewById(R.id.menu_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_row_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void loaderSyncsAndTheMainScreenShowsTheProjectMenu() throws Exception {
        MainActivity main = app.start();

        List<String> menu = menuEntries(main);
        String title = ((TextView) main.findViewById(R.id.main_title)).getText().toString();
        // Boolean.getBoolean is true only when the system property evie.print is "true", so the
        // printout is opt-in.
        if (Boolean.getBoolean("evie.print")) {
            System.out.println("Main screen: " + title);
            for (String entry : menu) System.out.println("  " + entry);
        }
        // Only the first four entries are pinned; more may follow.
        assertEquals(List.of("Welcome", "Term Dates", "Sport", "My Account"), menu.subList(0, 4));
        assertEquals("pridwinprep", app.api.received.get("sync").get(0).get("projectId").getAsString());

        LinearLayout list = main.findViewById(R.id.menu_list);
        // Row index 3, My Account, must put a MenuPage into main_content.
        list.getChildAt(3).performClick();
        AppHarness.settle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MenuPage);
    }

    @Test
    public void offlineStartWithSyncedDataOpensTheMenu() throws Exception {
        // The first start syncs while the server is up; after app.stop the second start must show
        // the same menu from what was stored.
        app.start();
        app.stop();

        MainActivity main = app.start();

        assertEquals(List.of("Welcome", "Term Dates", "Sport", "My Account"), menuEntries(main).subList(0, 4));
    }

    @Test
    public void failedFirstSyncShowsTheFailureAndRetrySyncs() throws Exception {
        // The working root is kept for later, and the Loader is pointed at a local address the
        // test expects to refuse the connection.
        String root = app.api.root();
        ApiEndpoints.setRoot("http://127.0.0.1:9/");
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        AppHarness.settle(1500);

        // With a wait of 10, no next activity may start, because the sync failed.
        assertNull(AppHarness.awaitNextActivity(loader, 10));
        assertEquals(loader.getString(R.string.loader_connection_error),
                ((TextView) loader.findViewById(R.id.loader_status)).getText().toString());
        View retry = loader.findViewById(R.id.loader_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The root must be restored before Retry, or the second sync fails the same way.
        ApiEndpoints.setRoot(root);
        retry.performClick();
        Intent main = AppHarness.awaitNextActivity(loader, 400);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void movedProjectSwitchesToTheNewProjectAndSyncsAgain() throws Exception {
        // Starting with KEY_GO_TO_PROJECT oldschool, two syncs are expected, for oldschool and
        // then pridwinprep, and pridwinprep becomes the stored project id.
        Loader loader = Robolectric.buildActivity(Loader.class,
                new Intent().putExtra("KEY_GO_TO_PROJECT", "oldschool")).setup().get();

        Intent main = AppHarness.awaitNextActivity(loader, 400);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("oldschool", app.api.received.get("sync").get(0).get("projectId").getAsString());
        assertEquals("pridwinprep", app.api.received.get("sync").get(1).get("projectId").getAsString());
        assertEquals("pridwinprep", DeviceUtils.getProjectId(loader));
    }

    @Test
    public void newContentOnTheServerIsSyncedWhenTheUserComesBack() throws Exception {
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        Intent opened = AppHarness.awaitNextActivity(loader, 400);
        // publish raises the project's data version and adds the news rows after the Loader has
        // synced, so the app's copy is now behind the server's.
        app.api.publish("pridwinprep", "pridwinprep-news.sql");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        AppHarness.settle(500);

        // Back must announce the new version by toast, and after a restart the menu must hold
        // School News.
        main.onBackPressed();

        assertEquals("A new version of the app is available. Restarting.", ShadowToast.getTextOfLatestToast());
        assertTrue(menuEntries(app.restart(main)).contains("School News"));
    }

    @Test
    public void theStartUpAlertShowsOnceAboveTheStartPage() throws Exception {
        // With the alert rows published, the first start shows template 216 on top; the second
        // start, with no new data, shows template 10, so the alert appears once.
        app.api.publish("pridwinprep", "pridwinprep-alert.sql");
        main = app.start();
        assertEquals(216, ((BaseLayoutFragment) top()).getTemplateId());

        main = app.start();

        assertEquals(10, ((BaseLayoutFragment) top()).getTemplateId());
    }

    @Test
    public void switchingProjectShowsTheNewProjectsOwnContent() throws Exception {
        MainActivity main = app.start();

        // After each switch and restart, assertEquals on the whole list checks that only the new
        // project's rows remain.
        main.openProject("pridwinexpo");

        MainActivity expo = app.restart(main);
        assertEquals(List.of("Exit event", "Expo Programme"), menuEntries(expo));

        expo.openProject("pridwinclub");
        assertEquals(List.of("Club Fixtures"), menuEntries(app.restart(expo)));
    }

    @Test
    public void leavingAnEventBringsBackTheSchool() throws Exception {
        // Starting straight into pridwinexpo, the first row must be Exit event; clicking it and
        // restarting must bring back the school's Welcome row.
        MainActivity main = app.start(new Intent().putExtra("KEY_GO_TO_PROJECT", "pridwinexpo"));
        LinearLayout list = main.findViewById(R.id.menu_list);
        assertEquals("Exit event", menuEntries(main).get(0));

        list.getChildAt(0).performClick();

        assertEquals("Welcome", menuEntries(app.restart(main)).get(0));
    }
}
