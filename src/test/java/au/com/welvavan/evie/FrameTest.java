/*
 * Checks the frame shared by BaseLayoutFragment pages: header and subheader, the dialog shown
 * once, banner link, empty state, status badge, bookmarks with their calendar event and reminder
 * alarm, notes, comments, action rows and the ask-question page. settle here pairs
 * AppHarness.settle with advance, so background replies arrive and delayed main-looper work falls
 * due; settleOpened and tap both use it. The class extends Started, so main is running before each
 * test. Checks read the pages' public views, Robolectric shadows and the requests recorded in
 * app.api.received.
 */
package au.com.welvavan.evie;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import au.com.welvavan.evie.Core.Page.AskQuestionPage;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.comments.Comment;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.pages.CalendarPage;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameTest extends AppTestCase.Started {
    /** Lets background requests post back and the main looper's clock move on by the given time. */
    private static void settle(long millis) throws InterruptedException {
        // AppHarness.settle runs first for the background requests, and then the looper clock
        // moves by the same time so delayed work on the main thread also runs.
        AppHarness.settle(millis);
        advance(millis);
    }

    @Override
    void settleOpened() throws InterruptedException {
        // Every open() in this class waits 600 ms this way, which includes moving the clock.
        settle(600);
    }

    /** The views of the type under root, showing the text if one is given. */
    private static <T extends View> List<T> all(View root, Class<T> type, String text) {
        // A null text matches any view of the type. Otherwise only TextViews (including EditTexts)
        // whose text matches exactly are kept, so asking for a non-text type together with a text
        // finds nothing.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (text == null
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Gives the first match in depth-first order, or null when there is none.
        List<T> found = all(root, type, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the row showing the text, as a person would, and lets the app react. */
    private void tap(Fragment page, String text) throws InterruptedException {
        // Climbs from the matching label to the nearest clickable ancestor, as a finger on the row
        // would, and then lets background replies and delayed work run.
        View view = find(page.getView(), TextView.class, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle(600);
    }

    private static int drawableId(ImageView image) {
        // Gives the drawable resource the image was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pageFrameShowsHeaderSubheaderDialogOnceAndBannerLink() throws Exception {
        // Page 101/1 shows its message dialog, the header image description, a two-line subheader,
        // and must have requested the header image from the server.
        BaseLayoutFragment page = open(101, 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please sign in at reception.",
                ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        assertEquals("Header Image for Open Day", page.headerImage.getView().getContentDescription());
        assertEquals("Open Day", ((TextView) page.subheader.getChildAt(0)).getText().toString());
        assertEquals("Meet our teachers", ((TextView) page.subheader.getChildAt(1)).getText().toString());
        assertTrue(app.api.received.containsKey("images/openday.jpg"));

        // The count of dialogs shown is taken before the same page is opened again and must not
        // change, so the message is shown only once.
        int shown = ShadowDialog.getShownDialogs().size();
        open(101, 1);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The banner link must open template 10, module 2.
        page.rootView.findViewById(R.id.def_banner).performClick();
        settle(600);
        assertEquals(10, ((BaseLayoutFragment) top()).getTemplateId());
        assertEquals(2, ((BaseLayoutFragment) top()).getModuleId());
    }

    @Test
    public void emptyPageShowsNoDataAndThreeHeaderTapsHideThePage() throws Exception {
        // Page 10/3 has no items, so it shows the no-information text and its message image.
        BaseLayoutFragment page = open(10, 3);

        assertNotNull(find(page.getView(), TextView.class, "No information available"));
        ImageView image = page.rootView.findViewById(R.id.def_message_image);
        // A tap swaps the image to no_dataw straight away, and it returns to no_data once 400 ms
        // have passed.
        image.performClick();
        assertEquals(R.drawable.no_dataw, drawableId(image));
        settle(400);
        assertEquals(R.drawable.no_data, drawableId(image));

        // Three header taps hide the subheader (INVISIBLE, so its space is kept) and three more
        // bring it back.
        for (int i = 0; i < 3; i++) page.headerImage.getView().performClick();
        assertEquals(View.INVISIBLE, page.subheader.getVisibility());
        for (int i = 0; i < 3; i++) page.headerImage.getView().performClick();
        assertEquals(View.VISIBLE, page.subheader.getVisibility());
    }

    @Test
    public void statusTicksTheVisitedPageAndShowsNewCommentsInRed() throws Exception {
        BaseLayoutFragment page = open(101, 1);
        // The extra 900 ms lets the status request made on opening return and update the frame.
        settle(900);

        // The status request must ask for scans and comments. Its reply marks the page visited,
        // shows the tracking icon and sets the comment badge to 2.
        JsonObject sent = app.api.received.get("status").get(0);
        assertTrue(sent.get("checkScans").getAsBoolean());
        assertTrue(sent.get("checkComments").getAsBoolean());
        assertTrue(SessionAttendance.load(main, page).visited);
        assertNotNull(((ImageView) page.rootView.findViewById(R.id.action_bar_tracking_icon)).getDrawable());
        TextView badge = page.rootView.findViewById(R.id.action_bar_comments_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The badge background here must differ from the colour checked once the comments have
        // been read in the comments test below.
        assertEquals(-2930634, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void failedRequestsLeaveTheStatusAsItWasAndTheCommentsPageSaysSo() throws Exception {
        // Stopping the API before opening makes every request fail: the page stays unvisited, the
        // badge stays GONE, and the comments button toasts term 54.
        app.api.stop();
        BaseLayoutFragment page = open(101, 1);
        settle(900);

        assertFalse(SessionAttendance.load(main, page).visited);
        assertEquals(View.GONE, page.rootView.findViewById(R.id.action_bar_comments_badge).getVisibility());

        page.rootView.findViewById(R.id.action_bar_comments).performClick();
        settle(600);
        assertEquals(AppConfig.getInstance(main).getText(54), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkAddsTheEventToTheCalendarAndSchedulesTheReminder() throws Exception {
        // A bookmark is stored before the page opens, and calendar write access is granted so no
        // permission prompt appears.
        BookmarkManager.setBookmarked(main, new Session(401, 22), true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The cursor gives exactly one row (moveToNext is true once, then false), returning 7 for
        // every long column and 1 for every int column.
        BaseCursor calendars = new BaseCursor() { // one primary calendar, id 7
            boolean read;
            @Override public boolean moveToNext() { boolean first = !read; read = true; return first; }
            @Override public long getLong(int column) { return 7; }
            @Override public int getInt(int column) { return 1; }
            @Override public void close() { }
        };
        // Installed for the Calendars URI, so the app's calendar query finds this one row.
        shadowOf(main.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        BaseLayoutFragment page = open(101, 1);

        page.favouritesGroup.performClick();
        assertTrue(BookmarkManager.isBookmarked(main, page));
        // The positive button of the bookmark dialog adds the event, so the first insert must
        // carry the page title.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_positive).performClick();

        assertEquals("Open Day", shadowOf(main.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(CalendarContract.Events.TITLE));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Africa/Johannesburg"));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The expected trigger is the event start parsed in the Johannesburg zone, minus 15 ×
        // 60000 = 900000 ms for the reminder lead, plus 5000 ms.
        assertEquals(format.parse("2030-05-04 09:00").getTime() - 15 * 60000 + 5000, alarm.triggerAtTime);
        // The alarm's intent carries moduleId 401.
        assertEquals(401, shadowOf(alarm.operation).getSavedIntent().getIntExtra("moduleId", 0));
    }

    @Test
    public void calendarPermissionDeniedAfterItsRetryToastsAndKeepsTheBookmark() throws Exception {
        // With the rationale flag set, the app explains the calendar permission first; confirming
        // that explanation leads on to the request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        BaseLayoutFragment page = open(101, 1);
        page.favouritesGroup.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_positive).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(100);

        // The denial is delivered straight to the page's onRequestPermissionsResult with request
        // code 16. The page must toast that it cannot use the calendar and keep the bookmark.
        page.onRequestPermissionsResult(16, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(main.getString(R.string.permission_unable_calendar), ShadowToast.getTextOfLatestToast());
        assertTrue(BookmarkManager.isBookmarked(main, page));
    }

    @Test
    public void notesPageWritesTheNoteOfThePage() throws Exception {
        BaseLayoutFragment page = open(101, 1);
        // The notes button opens a CalendarPage that shows the page title.
        page.rootView.findViewById(R.id.action_bar_notes).performClick();
        settle(300);
        CalendarPage notes = top();
        assertNotNull(find(notes.getView(), TextView.class, "Open Day"));

        // Writing a note opens a dialog with one EditText; confirming it stores the text and adds
        // it to the notes list.
        tap(notes, main.getString(R.string.frame_write_note));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText("Bring a hat");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(100);

        // The note is read back from CacheStore under the page's key for kind 2.
        assertEquals("Bring a hat", new CacheStore(main).get(CacheStore.keyFor(page, 2), 2).value);
        assertNotNull(find(notes.getView(), TextView.class, "Bring a hat"));
    }

    @Test
    public void commentsPageListsTheCommentsPostsOneAndMarksThemRead() throws Exception {
        BaseLayoutFragment page = open(101, 1);
        // The comments button opens template 220, whose list starts with the comments the server
        // returned.
        page.rootView.findViewById(R.id.action_bar_comments).performClick();
        settle(600);
        BaseLayoutFragment comments = top();
        ListView list = find(comments.getView(), ListView.class, null);
        assertEquals(220, comments.getTemplateId());
        assertEquals("Ann Lee", ((Comment) list.getAdapter().getItem(0)).name);

        find(comments.getView(), EditText.class, null).setText("Can we bring siblings?");
        // Submitting posts the text together with the page's template id, and the list grows to
        // three entries, with the new comment last.
        tap(comments, "Submit");

        JsonObject posted = app.api.received.get("commentpost").get(0);
        assertEquals("Can we bring siblings?", posted.get("comment").getAsString());
        assertEquals(101, posted.get("templateId").getAsInt());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Can we bring siblings?", ((Comment) list.getAdapter().getItem(2)).subtitle);

        // Returning to the page and waiting 900 ms lets the status request run again; the badge
        // must then show 3 in its read colour.
        main.getSupportFragmentManager().popBackStackImmediate();
        settle(900);
        TextView badge = page.rootView.findViewById(R.id.action_bar_comments_badge);
        assertEquals("3", badge.getText().toString());
        assertEquals(-8487298, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void actionRowsOpenTheirTargets() throws Exception {
        BaseLayoutFragment page = open(101, 1);

        // Directions must start an intent whose address holds the latitude, and the email row a
        // mailto address.
        tap(page, "Directions");
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertTrue(directions.getDataString().contains("-26.1568"));
        tap(page, "office@pridwin.example");
        assertEquals("mailto:office@pridwin.example", shadowOf(main).getNextStartedActivity().getDataString());

        // Parking opens module 401 directly, while Admissions opens module 401 under
        // NEWS_TEMPLATE.
        tap(page, "Parking");
        assertEquals(401, ((BaseLayoutFragment) top()).getModuleId());
        tap(page, "Admissions");
        assertEquals(BaseLayoutFragment.NEWS_TEMPLATE, ((BaseLayoutFragment) top()).getTemplateId());
        assertEquals(401, ((BaseLayoutFragment) top()).getModuleId());

        tap(page, "Ask a question");
        assertTrue(top() instanceof AskQuestionPage);
    }

    @Test
    public void askQuestionSendsTheQuestionAboutThePageAndRefusesAnEmptyOne() throws Exception {
        BaseLayoutFragment page = open(101, 1);
        tap(page, "Ask a question");
        AskQuestionPage ask = top();

        // An empty question only toasts and sends nothing, so no askquestion entry is recorded.
        tap(ask, "Submit");
        assertEquals("Please enter a question.", ShadowToast.getTextOfLatestToast());
        assertNull(app.api.received.get("askquestion"));

        // The page's first EditText is the name and the second is the question, in layout order.
        List<EditText> fields = all(ask.getView(), EditText.class, null);
        fields.get(0).setText("Jo");
        EditText question = fields.get(1);
        question.setText("Why?");
        tap(ask, "Submit");

        // moduleid 1 comes from the page the question was asked from. After a successful send the
        // question field is cleared.
        JsonObject sent = app.api.received.get("askquestion").get(0);
        assertEquals(1, sent.get("moduleid").getAsInt());
        assertEquals("Jo", sent.get("name").getAsString());
        assertEquals("Why?", sent.get("question").getAsString());
        assertEquals("Thank you, your question was sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("", question.getText().toString());

        ask.subheader.performLongClick();
        // A long press on the subheader shares the page. The started intent wraps the real share
        // intent in EXTRA_INTENT, and its text is the page title and page name on two lines.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ask a question\nOpen Day", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
