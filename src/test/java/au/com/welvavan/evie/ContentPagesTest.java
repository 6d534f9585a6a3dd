/*
 * Checks the content, web, about and full-screen pages by starting the app harness, opening each
 * page through open() and reading back the visible texts, loaded web addresses, dialogs, window
 * flags and orientation. The local helpers texts, find and tap walk the view tree depth first, and
 * settleOpened is overridden so every open() in this class waits longer before the top fragment is
 * read. Some tests write module_field rows or delete them before a page opens, and the sync tests
 * read files written under the app's files directory. Each test calls app.start itself, because
 * the class extends AppTestCase rather than Started.
 */
package au.com.welvavan.evie;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Core.Page.AboutFragment;
import au.com.welvavan.evie.Core.Page.FullScreenWebPage;
import au.com.welvavan.evie.Core.base.BaseWebPage;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.pages.SubpageFragment;
import au.com.welvavan.evie.Views.MessageDialog;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest extends AppTestCase {
    /**
     * Raises the wait after each open() from the base 600 ms to 800 ms, so these pages have
     * finished building their sections before their views are read.
     */
    @Override
    void settleOpened() throws InterruptedException {
        AppHarness.settle(800);
    }

    /** The texts the page shows, in order. */
    private static List<String> texts(View root) {
        // Only visible TextViews are collected, and each text is trimmed. Children are visited in
        // layout order, so list indexes follow the on-screen order, which the section-order check
        // relies on.
        List<String> found = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            found.add(((TextView) root).getText().toString().trim());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns the first TextView in depth-first order whose text matches exactly, without the
     * trimming texts() applies, or null when nothing matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(Fragment page, String text) throws InterruptedException {
        // The label found is often not clickable itself, so the loop climbs to the nearest
        // clickable ancestor (the row) before clicking, and then waits 600 ms for the page to
        // react.
        View view = find(page.getView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHarness.settle(600);
    }

    @Test
    public void contentPageListsItsItemsAndTheInlinePluginWhichStaysCachedOffline() throws Exception {
        main = app.start();
        List<String> shown = texts(open(401, 1).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Our School", "Since 1966", "Small classes of 20", "Aftercare until 17:30")));
        assertTrue(shown.contains("Lift club: 4 seats free this week (page 401/1)"));
        assertEquals("3", app.api.received.get("plugin").get(0).get("itemId").getAsString());

        app.stop();
        assertTrue(texts(open(401, 1).getView()).contains("Lift club: 4 seats free this week (page 401/1)"));
    }

    @Test
    public void pluginWithoutServerOrCacheShowsItsFallbackText() throws Exception {
        main = app.start();
        // Every plugin request is now answered with status 500, and a fresh test has nothing
        // stored, so the page can only show the plugin's own fallback text.
        app.api.on("plugin", request -> evie.api.ApiStub.status(500));
        List<String> shown = texts(open(401, 1).getView());
        assertTrue(shown.toString(), shown.contains("Lift club: ask at reception"));
    }

    @Test
    public void webContentPageLoadsHttpsAndRefusesOtherAddresses() throws Exception {
        main = app.start();
        BaseWebPage page = (BaseWebPage) open(401, 2);
        // Page 401/2 loads its address straight away. The test then reports a load error to the
        // page's WebViewClient, which must hide the web view (INVISIBLE) and show the connection
        // message instead.
        assertEquals("https://pridwin.example/visit", shadowOf(page.webView).getLastLoadedUrl());
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "offline", "https://pridwin.example/visit");
        assertEquals(View.INVISIBLE, page.webView.getVisibility());
        assertTrue(texts(page.getView()).contains("We could not reach the server. Please check your connection."));

        page = (BaseWebPage) open(401, 3);
        // Page 401/3 must load nothing at all (no last loaded URL) and raise a MessageDialog
        // titled Error with an OK button.
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("Error", "OK")));
    }

    @Test
    public void webPageActionButtonOpensTheActionSheetWhenWebHooksAreOn() throws Exception {
        main = app.start();
        // This module_field row is written before the page is opened, because the page reads its
        // options while it builds. INSERT OR REPLACE keeps the write valid whether or not the row
        // is already seeded.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT OR REPLACE INTO module_field VALUES (2, 1, 20, '1')");
        BaseWebPage page = (BaseWebPage) open(401, 2);
        // The action button has no id lookup here; it is recognised by the resource its background
        // drawable was created from, and clicking it must open a sheet whose first entry is
        // Refresh.
        for (ImageView icon : all(page.getView(), ImageView.class)) {
            if (icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.open_bottom_sheet) icon.performClick();
        }
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Refresh", sheet.getListView().getAdapter().getItem(0));
    }

    @Test
    public void detailAndSectionPagesBuildTheirTemplatesSections() throws Exception {
        main = app.start();
        List<String> shown = texts(open(402, 1).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Swimming gala", "Friday 10:00", "Bring a towel and a water bottle.", "Back")));
        assertTrue(shown.contains("Notes"));

        // Section page 403/1: the athletics text must come after the first entry and before the
        // running text, so sections appear in the order their template gives them.
        shown = texts(open(403, 1).getView());
        int athletics = shown.indexOf("Field events in the morning.");
        assertTrue(athletics > 0 && athletics < shown.indexOf("Five kilometres around the estate."));
    }

    @Test
    public void aboutPageShowsTheTextSubpagesBuildDebugPanelAndSocialRow() throws Exception {
        // Page 404/1 must show the about text, two subpage rows, the build line and the social
        // row, but no Edit profile row. Each tap below then goes through the local tap, which
        // climbs to the clickable row.
        main = app.start();
        Fragment about = open(404, 1);
        List<String> shown = texts(about.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("About this app", "The Pridwin app keeps parents up to date.",
                "Privacy policy", "Licence information", "Build v42", "Grant social permissions")));
        assertFalse(shown.contains("Edit profile"));

        tap(about, "Grant social permissions");
        assertTrue(texts(about.getView()).contains("Social permissions granted"));

        tap(about, "Privacy policy");
        Fragment top = top();
        assertTrue(top instanceof SubpageFragment);
        // The privacy row opens a SubpageFragment whose root view is itself a WebView, loading the
        // page bundled in the app's assets.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) top.getView()).getLastLoadedUrl());

        tap(about, "Build v42");
        // Tapping the build line opens the debug panel, whose text includes the project id.
        assertTrue(texts(about.getView()).stream().anyMatch(text -> text.contains("ProjectId:  pridwinprep")));
    }

    @Test
    public void aboutPageWithoutAboutTextFallsBackToTheBuiltInDescription() throws Exception {
        main = app.start();
        // Removing field 10 of template 1 leaves the about page without its text, so it must fall
        // back to R.string.about_welvavan together with the phone number and email shown below it.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("DELETE FROM module_field WHERE template_id = 1 AND field_id = 10");
        List<String> shown = texts(((AboutFragment) open(404, 1)).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of(main.getString(R.string.about_welvavan), "0400 000 000", "info@acme.example")));
    }

    @Test
    public void fullScreenWebPageLocksOrientationAndItsArrowGoesBack() throws Exception {
        main = app.start();
        // Opening page 405/1 must load its address, show the swipe hint as a toast, set
        // FLAG_FULLSCREEN on the activity window and lock the orientation to sensor landscape.
        FullScreenWebPage page = (FullScreenWebPage) open(405, 1);
        assertEquals("https://pridwin.example/live", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Swipe left to show the return button", ShadowToast.getTextOfLatestToast());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

        TextView back = (TextView) find(page.getView(), "Back");
        assertEquals(Color.RED, back.getCurrentTextColor());
        // The layout rule and the click listener sit on the arrow container, the Back label's
        // parent, which must be aligned to the parent's right edge.
        View arrow = (View) back.getParent();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) arrow.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // Clicking the arrow must undo both window changes: the fullscreen flag is cleared and the
        // orientation goes back to portrait.
        arrow.performClick();
        AppHarness.settle(600);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void fullScreenWebPageOpensWithWebActionOptionsOn() throws Exception {
        main = app.start();
        // Field 21 is switched on before opening; the only check is that the page still loads its
        // address with that option set.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT OR REPLACE INTO module_field VALUES (2, 1, 21, '1')");
        FullScreenWebPage page = (FullScreenWebPage) open(405, 1);
        assertEquals("https://pridwin.example/live", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void syncRendersTheWebBundlesTermsConstantsAndColours() throws Exception {
        // The colour template must exist before app.start, because the sync that runs on start
        // reads it. Its brace placeholders are then replaced by the configured colours in
        // welvavan.colours.css.
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pridwinprep/bundles/shared");
        shared.mkdirs();
        Files.writeString(new File(shared, "welvavan.colours-src.css").toPath(), ".bar{background:{DETAILS_BAR};color:{DETAILS_BAR_TEXT}}");
        main = app.start();

        assertTrue(read(shared, "welvavan.terms.js").contains("\"27\":\"About this app\""));
        String constants = read(shared, "welvavan.constants.js");
        assertTrue(constants.contains("\"projectId\":\"pridwinprep\"") && constants.contains("\"isNative\":true"));
        // The constants file is JSON with escaped slashes, so the expected apiRoot is built the
        // same way: the trailing slash is dropped and each slash is written as a backslash and a
        // slash.
        assertTrue(constants.contains("\"apiRoot\":\"" + app.api.root().replaceAll("/$", "").replace("/", "\\/") + "\""));
        assertEquals(".bar{background:#0B3D6B;color:#FFFFFF}", read(shared, "welvavan.colours.css"));
    }

    @Test
    public void missingColourTemplateStillWritesTermsAndConstants() throws Exception {
        // Here no colour template is written, so the sync must still produce the terms and
        // constants files but no colours.css.
        main = app.start();
        File shared = new File(main.getFilesDir(), "pridwinprep/bundles/shared");
        assertTrue(new File(shared, "welvavan.terms.js").exists() && new File(shared, "welvavan.constants.js").exists());
        assertFalse(new File(shared, "welvavan.colours.css").exists());
    }

    /**
     * Reads the whole file as UTF-8 so its text can be compared.
     */
    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
