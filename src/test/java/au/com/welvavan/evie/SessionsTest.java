/*
 * Robolectric tests that drive the session screens: a session's detail page with its bookmark
 * slots and attendance, favourites with reminders, the my-sessions, live and interactive lists,
 * logout, and a day-by-day pager with a date picker. Each test calls start first, which stores the
 * running activity in main. It then opens a screen by two ids, reads its text with texts, clicks
 * into it and checks the result. Outgoing requests are checked through app.api.received, the
 * request bodies the ApiStub server recorded for each endpoint, using last and count.
 */
package au.com.welvavan.evie;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.fragments.VotingFragment;
import za.co.Pridwinprep.pridwinprep.R;

import static au.com.welvavan.evie.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest extends AppTestCase {
    /**
     * Must run before any other step of a test, since it sets main, which the bookmark, alarm and
     * database checks read; signIn is called before app.start.
     */
    private void start(boolean signedIn) throws InterruptedException {
        if (signedIn) signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();
    }

    /**
     * Overrides the base class's wait after a screen is opened, so AppHarness.settle gets 1200 in
     * these tests.
     */
    @Override
    void settleOpened() throws InterruptedException {
        AppHarness.settle(1200);
    }

    /**
     * Clicks the first TextView whose text equals the given text exactly, then settles for 600. A
     * label such as "Visited" may have no listener of its own, so the walk up the parents clicks
     * the nearest ancestor that has one. If nothing matches, the test fails with "no " plus the
     * text.
     */
    private static void tap(View root, String text) throws InterruptedException {
        for (TextView view : all(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                View target = view;
                while (!target.hasOnClickListeners()) target = (View) target.getParent();
                target.performClick();
                AppHarness.settle(600);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Finds the image whose view tag is the boxed slot number. A tag set as the String "712" would
     * not equal Integer 712, and no match fails the test.
     */
    private ImageView slotIcon(View page, int slot) {
        for (ImageView icon : all(page, ImageView.class)) {
            if (Integer.valueOf(slot).equals(icon.getTag())) return icon;
        }
        throw new AssertionError("no icon for slot " + slot);
    }

    /**
     * Reads only the most recently shown dialog, so each check must come right after the action
     * that opened its dialog.
     */
    private String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Gives the newest body recorded for the endpoint. The endpoint must have been called at least
     * once, since get gives null for a name never seen.
     */
    private JsonObject last(String endpoint) {
        List<JsonObject> sent = app.api.received.get(endpoint);
        return sent.get(sent.size() - 1);
    }

    /**
     * Unlike last, gives 0 for an endpoint never called, so a before/after comparison also works
     * before the first request.
     */
    private int count(String endpoint) {
        return app.api.received.containsKey(endpoint) ? app.api.received.get(endpoint).size() : 0;
    }

    /**
     * Opens screen 22, 701 signed in, checks the listed texts, then the slot bookmark, attendance
     * and room actions.
     */
    @Test
    public void sessionDetailShowsTheSessionAndBookmarksTheChosenSlot() throws Exception {
        start(true);
        View page = open(22, 701).getView();
        String shown = texts(page);
        for (String part : new String[]{"Careers expo", "Meet employers and universities", "Wednesday 1 May, 9:00 AM - 12:00 PM",
                "Main hall", "Careers\nSchool news", "Stalls from twenty employers.", "Pieter Botha", "Mock interviews",
                "Bring your CV", "Morning slot", "Late morning slot", "How was the session?", "Comments\n3", "Starts soon"}) {
            // A part holding \n expects two texts next to each other in the output of texts, so it
            // checks order as well as presence.
            assertTrue(part, shown.contains(part));
        }
        for (TextView track : all(page, TextView.class)) {
            if ("Careers".contentEquals(track.getText())) {
                // The label's parent must carry a GradientDrawable filled with the opaque ARGB
                // colour 0xFFFF8800; any other background type fails the cast.
                assertEquals(0xFFFF8800, ((GradientDrawable) ((View) track.getParent()).getBackground()).getColor().getDefaultColor());
            }
        }
        // The detail request must name the shown module, 701, and ask for the interactive-session
        // check.
        JsonObject status = last("sessiondetails");
        assertEquals(701, status.get("moduleId").getAsInt());
        assertTrue(status.get("checkInteractiveSession").getAsBoolean());

        // Choosing slot 712 bookmarks Session(712, 24) and leaves slot 711 unbookmarked; the icon
        // tagged 0 is then expected at 0.4 alpha, within 0.01.
        slotIcon(page, 712).performClick();
        assertTrue(BookmarkManager.isBookmarked(main, new Session(712, 24)));
        assertFalse(BookmarkManager.isBookmarked(main, new Session(711, 24)));
        assertEquals(0.4f, slotIcon(page, 0).getAlpha(), 0.01f);

        // Visited must post attendance with attended true and confirm in a dialog; Room must then
        // put a layout page with template 97 on top.
        tap(page, "Visited");
        assertTrue(last("attendance").get("attended").getAsBoolean());
        assertTrue(dialog().contains("Your attendance has been recorded."));
        tap(page, "Room");
        assertEquals(97, ((BaseLayoutFragment) top()).getTemplateId());
    }

    /**
     * Favourite bookmarks Session(401, 22) and schedules an alarm whose PendingIntent carries
     * moduleId 401; getIntExtra's default of 0 makes a missing extra fail.
     */
    @Test
    public void favouriteOnASessionWithoutSlotsBookmarksItAndSetsItsReminder() throws Exception {
        start(true);
        tap(open(22, 401).getView(), "Favourite");
        assertTrue(BookmarkManager.isBookmarked(main, new Session(401, 22)));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(401, shadowOf(alarm.operation).getSavedIntent().getIntExtra("moduleId", 0));
    }

    @Test
    public void lockedBookmarksRefusedAndFailedAttendance() throws Exception {
        start(true);
        // Adds a module_field row for 22 and 701 before the page opens; with it, clicking slot 711
        // bookmarks nothing and that icon stays at 0.4 alpha.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module_field VALUES (22, 701, 230, '1')");
        View page = open(22, 701).getView();
        slotIcon(page, 711).performClick();
        assertFalse(BookmarkManager.isBookmarked(main, new Session(711, 24)));
        assertEquals(0.4f, slotIcon(page, 711).getAlpha(), 0.01f);

        // A saved token of "expired" gives the generic failure dialog, while stopping the server
        // with app.stop gives the unreachable-server one, so the two failures must show different
        // messages.
        ConnectivityHelper expired = ConnectivityHelper.getInstance(main);
        expired.token = "expired";
        expired.save(main);
        tap(page, "Visited");
        assertTrue(dialog().contains("Your request could not be completed."));
        app.stop();
        tap(page, "Visited");
        assertTrue(dialog().contains("We could not reach the server."));
    }

    @Test
    public void mySessionsByStatusOpenAVoteOrAConfirmation() throws Exception {
        start(true);
        // Screen 551 groups entries under status headings; the index checks pin Open before
        // Completed before Upcoming, each heading directly followed by its entries.
        View page = open(551, 1).getView();
        String shown = texts(page);
        assertTrue(shown, shown.indexOf("Open\nOpen day poll") < shown.indexOf("Completed\nPrize giving poll"));
        assertTrue(shown.indexOf("Completed") < shown.indexOf("Upcoming\nCareers quiz\nCareers expo"));
        // A completed entry leaves the app: the started intent wraps the real one under
        // EXTRA_INTENT, whose data is the sessionconfirm link for session 603 with the signed-in
        // token. An open entry stays in the app as VotingFragment.
        tap(page, "Prize giving poll");
        Intent confirm = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(confirm.getDataString().contains("sessionconfirm?sessionId=603&token=tok-ann"));
        tap(page, "Open day poll");
        assertTrue(top() instanceof VotingFragment);
    }

    @Test
    public void mySessionsAndInteractiveSessionsSignedOut() throws Exception {
        start(false);
        // Signed out, the two lists differ: 551 reports a load failure, while 553 shows its empty
        // text.
        assertTrue(texts(open(551, 1).getView()).contains("Your sessions could not be loaded."));
        assertTrue(texts(open(553, 1).getView()).contains("There are no sessions."));
    }

    @Test
    public void liveSessionsRefreshWhileShownAndStopWhenLeft() throws Exception {
        start(true);
        // The list is looked up once and reused, so the later checks see the same adapter being
        // refreshed.
        ListView list = all(open(552, 1).getView(), ListView.class).get(0);
        advance(1000);
        AppHarness.settle(300);
        // Position getHeaderViewsCount skips the header rows and so names the first real entry.
        assertEquals("Open day poll", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getText());
        // Exactly one more sessions request must arrive across advance(5000) while the list is
        // shown.
        int before = count("sessions");
        advance(5000);
        AppHarness.settle(300);
        assertEquals(before + 1, count("sessions"));

        // After the list is left for VotingFragment, advance(11000) must bring no further sessions
        // request, so the refresh has to stop.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        AppHarness.settle(600);
        assertTrue(top() instanceof VotingFragment);
        before = count("sessions");
        advance(11000);
        AppHarness.settle(300);
        assertEquals(before, count("sessions"));
    }

    @Test
    public void interactiveSessionsBySectionResultsAndLogout() throws Exception {
        start(true);
        View page = open(553, 1).getView();
        String shown = texts(page);
        String[] order = {"Open\nOpen day poll", "Locked\nStaff meeting poll", "Completed\nPrize giving poll", "Upcoming\nCareers quiz",
                "Results pending\nOpen Day poll"};
        // Compares each neighbouring pair of headings, so five parts take four checks.
        for (int i = 1; i < order.length; i++) assertTrue(shown.indexOf(order[i - 1]) < shown.indexOf(order[i]));
        // A locked entry still opens VotingFragment, which replaces the list, so the page is
        // opened again before the next tap.
        tap(page, "Staff meeting poll");
        assertTrue(top() instanceof VotingFragment);

        page = open(553, 1).getView();
        // A completed entry here opens the sessionresults link rather than sessionconfirm as on
        // 551.
        tap(page, "Prize giving poll");
        Intent results = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(results.getDataString().contains("sessionresults?sessionId=603&token=tok-ann"));

        // Logout goes ahead only after the dialog's positive button; it must then post logout with
        // AccountTest.ANN as profileId and start Loader.
        tap(page, "Log out");
        assertTrue(dialog().contains("Do you want to log out?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_positive).performClick();
        AppHarness.settle(300);
        assertEquals(AccountTest.ANN, last("logout").get("profileId").getAsString());
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the account gone, 553 shows the same empty text as when signed out.
        assertTrue(texts(open(553, 1).getView()).contains("There are no sessions."));
    }

    @Test
    public void entriesByDayOpenOnTodayAndJumpToAPickedDay() throws Exception {
        start(true);
        // Stores today's date as yyyy-MM-dd in field 2 of module 806 under template 21, so the
        // pager is expected to open on page 5.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        ProjectDatabase.get(main).getWritableDatabase().execSQL(
                "UPDATE module_field SET value = ? WHERE template_id = 21 AND module_id = 806 AND field_id = 2", new Object[]{today});
        Fragment page = open(301, 1);
        ViewPager pager = all(page.getView(), ViewPager.class).get(0);
        assertEquals(5, pager.getCurrentItem());

        // The first floating action button must show the picker under the tag date_picker_dialog.
        all(page.getView(), FloatingActionButton.class).get(0).performClick();
        AppHarness.settle(300);
        // onDateSet is then called on the fragment itself with a zero-based month, so 2030, 4, 9
        // picks the fifth month and moves to page 8, while 2031, 0, 1 leaves the pager on page 8.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("date_picker_dialog"));
        ((DatePickerDialog.OnDateSetListener) page).onDateSet(null, 2030, 4, 9);
        assertEquals(8, pager.getCurrentItem());
        ((DatePickerDialog.OnDateSetListener) page).onDateSet(null, 2031, 0, 1);
        assertEquals(8, pager.getCurrentItem());

        // Leaving for page 0 and coming back makes page 8 shown again; its ListView is found by
        // tag 8, and its first row must open module 709.
        pager.setCurrentItem(0);
        AppHarness.settle(300);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(8);
        AppHarness.settle(300);
        ListView day = (ListView) pager.findViewWithTag(8);
        day.performItemClick(null, 0, 0);
        AppHarness.settle(600);
        assertEquals(709, ((BaseLayoutFragment) top()).getModuleId());

        assertTrue(texts(open(303, 1).getView()).contains("Sport"));
    }
}
