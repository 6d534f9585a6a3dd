/*
 * Robolectric tests that drive the main activity through push broadcasts, scanned codes, dialogs,
 * the account and profile pages, sign-in and restarts. They check both what the screen shows and
 * which request bodies reached the API server run by the harness. Most tests sign in, start the
 * app with app.start(), then act through small helpers. After each action they wait in
 * AppHarness.settle, which runs the main looper while background work posts back, before
 * asserting. The text helpers (dialog, overlay, texts, page) turn the latest dialog, overlay or
 * fragment into strings, and last() reads the newest request body sent to an endpoint.
 */
package au.com.welvavan.evie;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.HashUtil;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.fragments.BadgeFragment;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives real Android views, dialogs and toasts that the shadows
 * (ShadowDialog, ShadowToast, shadowOf) can inspect; the shared fields main and app come from
 * AppTestCase.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {
    /**
     * ANN and BEN are profile ids that the tests pass in push data and profile calls, and then
     * expect back in request fields such as profileId and publicId.
     */
    static final String ANN = "3f2b6c1e-0a4d-4c1b-9e7a-5d8f2a6b7c01";
    static final String BEN = "8c1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e04";
    /**
     * Toast text expected for every rejected scan; assertions compare it exactly, so it must match
     * the app's wording character for character.
     */
    static final String INVALID = "This code is not valid for this app.";

    /**
     * Writes a setting into the module_field table under the given field id. INSERT OR REPLACE
     * swaps out any row that clashes on a unique key, so a test can set the same field twice
     * without a constraint error.
     */
    void setting(int field, String value) {
        ProjectDatabase.get(main).getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO module_field VALUES (2, 1, ?, ?)", new Object[]{field, value});
    }

    /**
     * Feeds the code into the same handler the camera scan dialog uses, then settles 400 ms so
     * lookups and page changes finish before the caller asserts.
     */
    void scan(String code) throws InterruptedException {
        main.handleScanPayload(main, code);
        AppHarness.settle(400);
    }

    /**
     * Returns the newest body recorded for the endpoint, or null if that endpoint was never
     * called; callers that chain .get(...) on it fail with a NullPointerException when no request
     * was sent.
     */
    JsonObject last(String endpoint) {
        List<JsonObject> list = app.api.received.get(endpoint);
        return list == null ? null : list.get(list.size() - 1);
    }

    /**
     * Gives "template/module" for the top fragment; for example, template 10 and module 3 give
     * "10/3". The cast throws if the top fragment is not a layout page.
     */
    String page() {
        BaseLayoutFragment page = (BaseLayoutFragment) top();
        return page.getTemplateId() + "/" + page.getModuleId();
    }

    /** Title and text of the newest large message overlay. */
    String overlay() {
        // Walks the content children from last to first, so the overlay added most recently wins
        // when several are stacked; returns "title|message", or null when none matches.
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child.getId() == 136684) {
                return text(child, R.id.portal_large_msg_title) + "|" + text(child, R.id.portal_large_msg_message);
            }
        }
        return null;
    }

    /**
     * Joins title and message of the most recently created dialog as "title|message". It reads the
     * latest dialog even if it has already been dismissed, and fails with a NullPointerException
     * if no dialog was ever shown.
     */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text(dialog.getWindow().getDecorView(), R.id.dialog_message_title) + "|"
                + text(dialog.getWindow().getDecorView(), R.id.dialog_message_text);
    }

    /**
     * Clicks a button in the latest dialog; callers settle afterwards because the click can start
     * work that posts back later.
     */
    static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first collection of visible text. Buttons and EditTexts are TextViews, so button
     * labels such as "Sign out" are included. The visibility check applies only to TextViews, so
     * children of a hidden ViewGroup are still visited.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Sets the action on the caller's intent itself, using the package name plus ".ALERT" so the
     * app's alert receiver picks it up, then settles 300 ms for the dialog to appear.
     */
    void push(Intent extras) throws InterruptedException {
        main.sendBroadcast(extras.setAction(main.getPackageName() + ".ALERT"));
        AppHarness.settle(300);
    }

    /**
     * Each push Type gives a different dialog or action. After each dialog the test presses a
     * button and settles, so the next dialog() call reads the new dialog and not the old one.
     */
    @Test
    public void pushNotificationsShowTheirDialogsAndActOnTheButtons() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();

        push(new Intent().putExtra("Type", "default").putExtra("Message", "Welcome back"));
        assertEquals("Information|Welcome back", dialog());
        press(R.id.dialog_message_positive);
        AppHarness.settle(100);
        push(new Intent().putExtra("Type", "6").putExtra("Message", "Sports day moved"));
        assertEquals("Pridwin Alerts|Sports day moved", dialog());
        // Type 6 shows only the positive button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_negative).getVisibility());
        press(R.id.dialog_message_positive);
        AppHarness.settle(100);
        // Type 7 labels its positive button "Yes"; this test answers with the negative one.
        push(new Intent().putExtra("Type", "7").putExtra("Message", "Share your location?"));
        assertEquals("Yes", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_positive));
        press(R.id.dialog_message_negative);
        AppHarness.settle(100);

        // Type 5 carries a profile id in Data; the positive button opens that profile, so the top
        // fragment's id equals BEN.
        push(new Intent().putExtra("Type", "5").putExtra("Data", BEN).putExtra("Message", "Ben scanned your badge"));
        assertEquals("Open profile|Ben scanned your badge", dialog());
        press(R.id.dialog_message_positive);
        AppHarness.settle(600);
        assertEquals(BEN, ((au.com.welvavan.evie.fragments.ProfileFragment) top()).getProfileId());
        assertTrue(texts(top().getView()).contains("Ben Mokoena"));

        // Type 50 takes TemplateId 10 and ModuleId 3 from the extras, and confirming opens the
        // page "10/3".
        push(new Intent().putExtra("Type", "50").putExtra("Message", "Open the sport results?")
                .putExtra("TemplateId", 10).putExtra("ModuleId", 3));
        assertEquals("Please confirm|Open the sport results?", dialog());
        press(R.id.dialog_message_positive);
        AppHarness.settle(400);
        assertEquals("10/3", page());

        // Type 100 shows no dialog; it only reports the Data value as a read notification id.
        push(new Intent().putExtra("Type", "100").putExtra("Data", "n1"));
        assertEquals("n1", last("notificationread").get("notificationId").getAsString());

        // Type 102 carries JSON in Data: payload.title becomes the dialog title, and confirming
        // opens moduleId/itemId, here 10 and 2, giving "10/2".
        push(new Intent().putExtra("Type", "102").putExtra("Data", "{\"payload\":{\"id\":\"n2\",\"title\":\"New term dates\","
                + "\"date\":\"2027-01-10 09:30:00\",\"moduleId\":10,\"itemId\":2},\"arguments\":{\"extras\":{\"from\":\"push\"}}}"));
        assertEquals("New term dates", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_title));
        press(R.id.dialog_message_positive);
        AppHarness.settle(300);
        assertEquals("10/2", page());

        // Type 8 starts the achievement overlay activity, with Data "2" passed on as the int extra
        // moduleId.
        push(new Intent().putExtra("Type", "8").putExtra("Data", "2"));
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(au.com.welvavan.evie.Core.CoreAchievementOverlay.class.getName(), overlay.getComponent().getClassName());
        assertEquals(2, overlay.getIntExtra("moduleId", 0));
    }

    @Test
    public void unknownPushTypesShowNothing() throws Exception {
        main = app.start();
        // The dialog captured here must still be the latest at the end, which shows that a
        // non-numeric Type, a missing Type and non-JSON Data for Type 102 each create no dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        push(new Intent().putExtra("Type", "abc").putExtra("Message", "x"));
        push(new Intent().putExtra("Message", "no type"));
        push(new Intent().putExtra("Type", "102").putExtra("Data", "not json"));

        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Found by tag; returns null if the menu fragment was not added under that tag.
     */
    MenuFragment menu() {
        return (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFragment");
    }

    @Test
    public void updateCheckStoresRulesProfileAndPointsAndSetsTheBadges() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();

        // The stored rule is a JSON array holding the pattern B plus six digits, which the badge
        // scans later in this class rely on.
        assertEquals("[\"^B\\\\d{6}$\"]", DeviceUtils.getString(main, "KEY_BADGE_REGEX_RULES"));
        assertEquals("Ann", au.com.welvavan.evie.Models.AppConfig.getInstance(main).getProfileValue("firstName", ""));
        assertEquals("1250", au.com.welvavan.evie.Models.storage.ProfileStore.getPoints(main, ANN));
        assertTrue(menu().newNotifications);
        assertTrue(menu().newMessages);

        for (String id : new String[]{"n1", "n2"}) {
            push(new Intent().putExtra("Type", "100").putExtra("Data", id));
        }
        // Once n1 and n2 are reported read, an update check forced by the second argument clears
        // the new-notification flag.
        menu().fetchUpdates(false, true);
        AppHarness.settle(400);
        assertFalse(menu().newNotifications);
    }

    @Test
    public void updateCheckWaitsSixtySecondsUnlessForced() throws Exception {
        main = app.start();
        // The start itself made one updates request. An unforced check right after it sends
        // nothing (count stays at 1), while a forced check adds one (count becomes 2).
        assertEquals(1, app.api.received.get("updates").size());

        menu().fetchUpdates(false, false);
        AppHarness.settle(300);
        assertEquals(1, app.api.received.get("updates").size());

        menu().fetchUpdates(false, true);
        AppHarness.settle(300);
        assertEquals(2, app.api.received.get("updates").size());
    }

    @Test
    public void declinedEulaSignsOutAndAForcedUpdateRestarts() throws Exception {
        signIn("ben@pridwin.example", "parent-2027");
        main = app.start();

        // Signing in with the BEN account shows the EULA dialog at start. Declining sends logout
        // for BEN, clears the login id and restarts through Loader.
        assertEquals(main.getString(R.string.eula_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_title));
        press(R.id.dialog_message_negative);
        AppHarness.settle(300);
        assertEquals(BEN, last("logout").get("profileId").getAsString());
        assertEquals("", ConnectivityHelper.getLoginId(main));
        openAccountPage();
        assertTrue(texts(top().getView()).contains("Sign in"));
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the project id changed to "retired", the forced update check shows the restart
        // toast and starts Loader again.
        DeviceUtils.setString(main, "KEY_PROJECT_ID", "retired");
        menu().fetchUpdates(false, true);
        AppHarness.settle(300);
        assertEquals("A new version of the app is available. Restarting.", ShadowToast.getTextOfLatestToast());
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordThenShowsTheAccount() throws Exception {
        main = app.start();
        openAccountPage();
        tap("Sign in");
        // An empty password shows the required-fields toast, and the absence of any "login" entry
        // shows that no request was sent.
        submitSignIn("ann.lee@pridwin.example", "");
        assertEquals(main.getString(R.string.sign_in_required), ShadowToast.getTextOfLatestToast());
        assertNull(app.api.received.get("login"));
        // A wrong password leaves the login id empty and keeps the sign-in dialog open for another
        // try.
        submitSignIn("ann.lee@pridwin.example", "red-house");
        assertEquals("The email or password is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ConnectivityHelper.getLoginId(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        submitSignIn("ann.lee@pridwin.example", "blue-house");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(top().getView()).containsAll(List.of("Ann Lee", "Sign out")));
        ConnectivityHelper login = ConnectivityHelper.getInstance(main);
        // Comparing the three stored values as one list reports all of them at once when any
        // differs.
        assertEquals(List.of("tok-ann", ANN, "1001"), List.of(login.token, login.profileKey, login.userId));
        assertTrue(au.com.welvavan.evie.Models.AppConfig.getInstance(main).loggedIn);
    }

    @Test
    public void savedItemRowsListTheBookmarkedSessionsAndContacts() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        // Session(701, 22) opens as "22/701", so its first argument becomes the page's module id
        // and its second the template id.
        BookmarkManager.setBookmarked(main, new Session(701, 22), true);
        au.com.welvavan.evie.Models.BookmarkStore.setBookmarked(main, BEN, true);
        // Setting the confirmed flag lets the profile open directly; in the profile test below, an
        // unconfirmed open asks for consent first.
        au.com.welvavan.evie.Models.AppConfig.getInstance(main).setConfirmed(true);
        openAccountPage();

        tap("My schedule");
        tap("Careers expo");
        assertEquals("22/701", page());
        // Two back presses, each settled, leave the session page and then the schedule list to
        // return to the account page.
        main.onBackPressed();
        AppHarness.settle(600);
        main.onBackPressed();
        AppHarness.settle(600);
        tap("My contacts");
        tap("Ben Mokoena");
        AppHarness.settle(800);
        assertTrue(texts(top().getView()).containsAll(List.of("Ben Mokoena", "Parent")));
    }

    @Test
    public void accountPageSignsOutAfterConfirmingAndOpensItsEntries() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();
        openAccountPage();
        assertTrue(texts(top().getView()).containsAll(List.of("Ann Lee", "Messages", "Saved items", "Edit profile", "Sign out")));

        // Each entry is checked, then backed out of with a 600 ms settle, so the next tap finds
        // the account page on top.
        tap("Messages");
        assertEquals("70/1", page());
        main.onBackPressed();
        AppHarness.settle(600);

        tap("Saved items");
        assertTrue(top() instanceof au.com.welvavan.evie.pages.CalendarPage);
        main.onBackPressed();
        AppHarness.settle(600);
        tap("Edit profile");
        assertEquals("126/1", page());
        main.onBackPressed();
        AppHarness.settle(600);

        // Sign-out asks for confirmation first. The logout request carries the token stored at
        // sign-in, and afterwards the account page shows "Sign in" again.
        tap("Sign out");
        assertEquals("Please confirm|Do you want to sign out?", dialog());
        press(R.id.dialog_message_positive);
        AppHarness.settle(400);
        assertEquals("tok-ann", last("logout").get("token").getAsString());
        assertEquals("", ConnectivityHelper.getLoginId(main));
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(texts(top().getView()).contains("Sign in"));
        assertFalse(texts(top().getView()).contains("Sign out"));
    }

    Intent restartIntent() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each restart can
        // be read only once. The isFinishing check confirms the old activity closed itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Loader.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return next;
    }

    @Test
    public void restartSwitchProjectLanguageAndExitReturnToTheLoader() throws Exception {
        main = app.start();
        // Each restart finishes the activity, so every part of this test starts the app again
        // before acting.
        menu().dispatchAction(9, 2, 1000, null);
        assertEquals("pridwinprep", restartIntent().getStringExtra("KEY_GO_TO_PROJECT"));

        main = app.start();
        menu().dispatchAction(9, 3, 1000, null);
        assertTrue(restartIntent().getBooleanExtra("KEY_SELECT_PROJECT", false));

        main = app.start();
        // An empty project id starts nothing, while "oldschool" restarts with that id in
        // KEY_GO_TO_PROJECT.
        main.openProject("");
        assertNull(shadowOf(main).getNextStartedActivity());
        main.openProject("oldschool");
        Intent loader = restartIntent();
        assertEquals("oldschool", loader.getStringExtra("KEY_GO_TO_PROJECT"));
        // Starting Loader with the restart intent shows that it opens MainActivity and syncs with
        // the requested project id.
        Activity back = org.robolectric.Robolectric.buildActivity(Loader.class, loader).setup().get();
        assertEquals(MainActivity.class.getName(), AppHarness.awaitNextActivity(back, 400).getComponent().getClassName());
        List<JsonObject> syncs = app.api.received.get("sync");
        assertEquals("oldschool", syncs.get(syncs.size() - 2).get("projectId").getAsString());

        main = app.start();
        main.restartWithLanguage();
        back = org.robolectric.Robolectric.buildActivity(Loader.class, restartIntent()).setup().get();
        AppHarness.awaitNextActivity(back, 400);
        assertEquals(java.util.Locale.getDefault().getLanguage(), last("sync").get("language").getAsString());

        main = app.start();
        // Build type 2 turns the first menu entry into "Exit event" once the menu is refreshed,
        // and tapping it restarts the app.
        DeviceUtils.putInt(main, "KEY_BUILD_TYPE", 2);
        menu().refresh();
        assertEquals("Exit event", StartTest.menuEntries(main).get(0));
        ((ViewGroup) main.findViewById(R.id.menu_list)).getChildAt(0).performClick();
        restartIntent();
    }

    @Test
    public void profileOpensAfterConsentWithFieldsPointsAndAchievements() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();

        // Without the confirmed flag, opening a profile asks for consent; only after the positive
        // button is the profile request sent.
        main.openProfile(main, ANN, 1);
        assertEquals("Please confirm|Open profile", dialog());
        press(R.id.dialog_message_positive);
        AppHarness.settle(800);

        assertEquals(ANN, last("profile").get("publicId").getAsString());
        // The stored points 1250 are shown grouped as "1,250".
        assertTrue(texts(top().getView()).containsAll(List.of("Dr Ann Lee", "Head of Sport", "House", "Blue",
                "ann.lee@pridwin.example", "1,250", "2nd", "2/3", "First steps", "Team player")));
        tap("Favourite");
        assertEquals("126/1", page());
    }

    @Test
    public void anotherProfileCanBeBookmarkedAndNotedAndBadProfilesSayWhy() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();
        au.com.welvavan.evie.Models.AppConfig.getInstance(main).setConfirmed(true);

        main.openProfile(main, BEN, 1);
        AppHarness.settle(800);
        assertTrue(texts(top().getView()).containsAll(List.of("Ben Mokoena", "Parent", "Unranked")));
        // The favourites action bookmarks BEN. Pressing the Notes dialog's positive button with
        // nothing typed stores {"notes":""} under the cache key "prfn-" plus the profile id.
        top().getView().findViewById(R.id.action_bar_favourites).performClick();
        assertTrue(au.com.welvavan.evie.Models.BookmarkStore.isBookmarked(main, BEN));
        tap("Notes");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(50);
        assertEquals("{\"notes\":\"\"}", new au.com.welvavan.evie.Models.cache.CacheStore(main).get("prfn-" + BEN, 7).value);

        main.openProfile(main, "c7d8e9f0-1a2b-4c3d-9e4f-5a6b7c8d9e05", 1);
        AppHarness.settle(800);
        assertTrue(texts(top().getView()).containsAll(List.of("Ms Cara Naidoo", "This profile is private.")));

        // A private profile and an unknown id each show their own message on the profile page
        // instead of failing.
        main.openProfile(main, "00000000-0000-0000-0000-00000000beef", 1);
        AppHarness.settle(800);
        assertTrue(texts(top().getView()).containsAll(List.of("Profile not found", "Profile not found.")));

        // With the server stopped, the same profile open shows the connection error.
        app.stop();
        main.openProfile(main, BEN, 1);
        AppHarness.settle(800);
        assertTrue(texts(top().getView()).containsAll(List.of("Error", "We could not reach the server. Please check your connection.")));
    }

    /** Taps a link of the loaded web page: runs its onclick call to the app's bridge, as the page's script does. */
    static void tapWebLink(android.webkit.WebView web, String text) throws Exception {
        // Group 1 captures the bridge method name and group 2 its single quoted argument from the
        // anchor whose label is text. The label goes into the pattern unescaped, so any regex
        // characters in it change what matches.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("onclick=\"Evie\\.(\\w+)\\('([^']*)'\\)\">" + text + "<")
                .matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue("no link " + text, link.find());
        Object bridge = shadowOf(web).getJavascriptInterface("Evie");
        // getMethod finds only public methods taking one String; setAccessible allows the call
        // even when the bridge class itself is not public.
        java.lang.reflect.Method call = bridge.getClass().getMethod(link.group(1), String.class);
        call.setAccessible(true);
        call.invoke(bridge, link.group(2));
    }

    @Test
    public void profilePhotoIsPickedCroppedUploadedAndShown() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();
        openAccountPage();
        tap("Edit profile");
        au.com.welvavan.evie.Core.Page.ImageHeaderFragment page = (au.com.welvavan.evie.Core.Page.ImageHeaderFragment) top();
        assertTrue(texts(page.getView()).contains("Edit profile"));

        tapWebLink(page.webView, "Change photo");
        AppHarness.settle(100);
        assertEquals("Choose a photo", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_title));
        // The negative choice of the photo dialog opens the gallery picker, which is a GET_CONTENT
        // intent.
        press(R.id.dialog_message_negative);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // A real 40x40 JPEG in the cache directory gives the picker result a file the app can
        // read.
        java.io.File picked = new java.io.File(main.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        // The app asks the crop step for a 1024 by 1024 result.
        assertEquals(1024, crop.getIntExtra("outputX", 0));
        assertEquals(1024, crop.getIntExtra("outputY", 0));

        // Handing back the crop intent's own image-path makes the app read the file it asked the
        // crop to write; it then uploads the photo, shows it in the header and fetches an image
        // whose name holds the first part of ANN.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
        AppHarness.settle(600);
        assertEquals("tok-ann", last("imageupload").get("token").getAsString());
        assertFalse(last("imageupload").get("image").getAsString().isEmpty());
        assertTrue(((android.widget.ImageView) page.headerImage).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(app.api.received.containsKey("images/p3f2b6c1e-1.jpg"));
    }

    @Test
    public void cameraScanDialogHandsTheCodeToTheDispatch() throws Exception {
        main = app.start();

        main.requestCameraPermission();
        // The permission request uses code 5, so the results below must use the same code to reach
        // the handler.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The camera is needed to scan codes.", ShadowToast.getTextOfLatestToast());

        // When Android reports that a rationale should be shown, a second request shows the
        // explanation dialog first.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.requestCameraPermission();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Allow camera access to scan codes."));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog scanner = ShadowDialog.getLatestDialog();
        ((EditText) scanner.findViewById(R.id.scan_code_input)).setText("sa~PRIDWINPREP~3~10,2");
        scanner.findViewById(R.id.scan_submit).performClick();
        AppHarness.settle(300);

        assertFalse(scanner.isShowing());
        assertEquals("10/2", page());
    }

    @Test
    public void scannedCodesAreParsedAndSignedTagsChecked() throws Exception {
        main = app.start();

        // A code for another project is rejected, while sw, sp and sm codes open their pages; the
        // sm code opens the badge page with the code's passcode already filled in.
        scan("sa~otherschool~3~10,2");
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
        scan("sw~pridwinprep~713,4");
        assertEquals("710/1", page());
        scan("sp~10,3~{\"extras\":{\"publicProfileId\":\"" + BEN + "\"}}");
        assertEquals("10/3", page());
        scan("sm~teamplayer~4321");
        assertEquals("4321", ((EditText) top().getView().findViewById(R.id.badge_passcode)).getText().toString());
        assertTrue(top() instanceof BadgeFragment);

        // Once this setting is written, sp codes need a signature: the unsigned sp code in the
        // loop below is rejected, though unsigned ones worked above.
        setting(9004, "1");
        // The signature is the first 8 characters of the hash of the code, a "~" and the
        // lower-case device id. It is sent in capitals and accepted, so case does not matter in
        // the check.
        String signature = HashUtil.hash("sp~10,1~{}~" + DeviceUtils.getDeviceId(main).toLowerCase()).substring(0, 8);
        scan("sp~10,1~{}~" + signature.toUpperCase());
        assertEquals("10/1", page());
        // Reset so that the assertion sees only a toast raised by the next scan and not an older
        // one.
        ShadowToast.reset();
        scan("sp~10,2~{}~deadbeef");
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
        assertEquals("10/1", page());

        // Each bad code gets a fresh toast state, and the code itself is the assertion message, so
        // a failure names the code that passed.
        for (String bad : new String[]{"sp~10,2~{}", "sk~K12~x", "nonsense", "sm~nosuchbadge~1"}) {
            ShadowToast.reset();
            scan(bad);
            assertEquals(bad, INVALID, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void accessCodeKioskAndTemplateModuleRepliesAreShown() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();

        // The first use of an access code succeeds; scanning it again gets the already-used error
        // from the server.
        scan("sc~VIP2024");
        assertEquals("VIP2024", last("accesscode").get("accessCode").getAsString());
        assertEquals("Success|Access granted: VIP seating unlocked", overlay());
        scan("sc~VIP2024");
        assertEquals("Error|You have already used this access code.", overlay());

        // A kiosk check-in sends the signed-in profile id; an unknown kiosk returns an error
        // overlay.
        scan("sk~K12");
        assertEquals(ANN, last("kioskcheckin").get("profileId").getAsString());
        assertEquals("Success|Checked in at Main hall", overlay());
        scan("sk~K99");
        assertEquals("Error|This kiosk is not known.", overlay());

        main.loadTemplateModule(10, 3);
        AppHarness.settle(400);
        assertEquals("10/3", page());
        // A module the server refuses shows its message in the overlay instead of opening a page.
        main.loadTemplateModule(10, 1);
        AppHarness.settle(400);
        assertEquals("Error|This module is not available to you.", overlay());

        // With the server stopped, an access code submission shows the connection error overlay.
        app.stop();
        main.submitAccessCode("STAFF2027", 0, 0, true);
        AppHarness.settle(400);
        assertEquals("Error|We could not reach the server. Please check your connection.", overlay());
    }

    @Test
    public void signedOutCodesAskForALoginAndSendNothing() throws Exception {
        main = app.start();

        // While signed out, kiosk and access codes show a sign-in dialog, but a badge code shows
        // only a toast.
        scan("sk~K12");
        assertEquals("Error|Please sign in to use this feature.", dialog());
        scan("sc~VIP2024");
        assertEquals("Error|Please sign in to use this feature.", dialog());
        main.loadTemplateModule(10, 3);
        assertEquals("Error|" + main.getString(R.string.must_be_loggedin_use_feature), dialog());
        scan("B123456");
        assertEquals("Please sign in to use this feature.", ShadowToast.getTextOfLatestToast());

        // Null entries show that none of the signed-out attempts made a request.
        assertNull(app.api.received.get("kioskcheckin"));
        assertNull(app.api.received.get("accesscode"));
        assertNull(app.api.received.get("templatemodule"));
    }

    @Test
    public void badgeCodesAreLookedUpOrOpenTheProfile() throws Exception {
        signIn("ann.lee@pridwin.example", "blue-house");
        main = app.start();

        ShadowToast.reset();
        // "X1" does not match the stored badge rule, so it is rejected as invalid.
        scan("X1");
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());

        // A badge code without lookup settings is sent as badgeReference in a profile request and
        // opens that profile.
        scan("B654321");
        assertEquals("B654321", last("profile").get("badgeReference").getAsString());
        assertTrue(texts(top().getView()).containsAll(List.of("Ben Mokoena", "Connected")));

        // With these two fields set, a badge code goes to badgelookup instead, and the page opened
        // is "10/2", matching the two values written here.
        setting(9000, "10");
        setting(9001, "2");
        scan("B123456");
        assertEquals("B123456", last("badgelookup").get("badgeRefCode").getAsString());
        assertEquals("10/2", page());
        // A badge nobody wears returns the server's error in the overlay.
        scan("B000000");
        assertEquals("Error|No one wears this badge.", overlay());
    }
}
