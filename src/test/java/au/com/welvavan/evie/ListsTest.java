/*
 * Opens list-style pages under Robolectric, including filterable and searchable lists,
 * server-backed lists, notifications, news, events, an article feed and a social media page, and
 * checks their rows, filters, navigation and empty or error messages. rows reads each non-header
 * item through the adapter, flattened by texts; type sets the filter text and waits; tapRow clicks
 * an item and waits for the next page. Some tests call app.stop() partway through and then expect
 * each page they reopen to show its error message.
 */
package au.com.welvavan.evie;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import au.com.welvavan.evie.Core.Page.ArticleFragment;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.fragments.SocialMediaFragment;
import za.co.Pridwinprep.pridwinprep.R;

import static au.com.welvavan.evie.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestCase.Started {
    /**
     * The assertions read list rows right after a page opens, so they rely on this wait.
     */
    @Override
    void settleOpened() throws InterruptedException {
        AppHarness.settle(800);
    }

    /** The rows of a list, each as the texts it shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts past the header views, so headers are not counted as rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each item, so rows off
            // screen are read too.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void type(Fragment page, String text) throws InterruptedException {
        ((EditText) page.getView().findViewById(R.id.filter_search_text)).setText(text);
        AppHarness.settle(100);
    }

    private void tapRow(ListView list, int row) throws InterruptedException {
        // performItemClick takes an adapter position, so the row index is shifted past the
        // headers.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHarness.settle(800);
    }

    private Intent nextStarted() {
        // Each call takes the intent off the queue of started activities, so successive calls
        // return successive activities.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void filterableListNarrowsBySearchAndCategory() throws Exception {
        FilterableListFragment page = open(31, 1);
        assertEquals(4, rows(page.listView).size());

        // text 1, 2 or 7 of an item, ignoring case
        type(page, "POOL");
        // POOL matches two of the four items.
        assertEquals(2, rows(page.listView).size());
        type(page, "board games");
        assertTrue(rows(page.listView).get(0).startsWith("Chess club"));
        type(page, "zzz");
        assertEquals(0, rows(page.listView).size());
        // With no match, the page shows its no-results text.
        assertTrue(texts(page.getView()).contains("No Search Results"));
        type(page, "");
        assertEquals(4, rows(page.listView).size());

        page.showCategoryPicker();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView categories = all(picker.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("Sport", categories.getItemAtPosition(0));
        // Checking items 0 and 1 picks Sport and Music; the label then joins them with a comma and
        // a space.
        categories.setItemChecked(0, true);
        categories.setItemChecked(1, true);
        all(picker.getWindow().getDecorView(), Button.class).get(0).performClick();
        AppHarness.settle(100);
        assertEquals("Sport, Music", ((TextView) page.getView().findViewById(R.id.filter_categories_text)).getText());
        List<String> rows = rows(page.listView);
        // Three of the four items fall in the chosen categories, and the chess club is filtered
        // out.
        assertEquals(3, rows.size());
        assertFalse(rows.toString().contains("Chess club"));

        tapRow(page.listView, 0);
        BaseLayoutFragment club = top();
        // Tapping the first row opens template 38.
        assertEquals(38, club.getTemplateId());

        // No assertion follows, so the last step passes as long as filtering a list whose child
        // template is 0 raises nothing.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("UPDATE template SET child_template_id = 0 WHERE template_id = 31");
        FilterableListFragment noItems = open(31, 1);
        type(noItems, "pool");
    }

    @Test
    public void searchableListFiltersServerRowsAndOpensOne() throws Exception {
        FilterableListFragment page = open(33, 1);
        // The three rows come from the server, and MUSIC narrows them to the one whose lines are
        // name, role and place.
        assertEquals(3, rows(page.listView).size());
        type(page, "MUSIC");
        assertEquals(1, rows(page.listView).size());
        assertTrue(rows(page.listView).get(0).startsWith("Lindiwe Dube\nMusic teacher\nAnnex hall"));
        type(page, "");
        assertEquals(3, rows(page.listView).size());

        tapRow(page.listView, 0);
        BaseLayoutFragment person = top();
        assertEquals(39, person.getTemplateId());
        // The opened page carries both the template id and the tapped row's module id.
        assertEquals(3, person.getModuleId());
    }

    @Test
    public void itemAndServerListsAndTheirMessages() throws Exception {
        FilterableListFragment faq = open(32, 76);
        // The FAQ row flattens to a Q label, the question, then an empty trailing text.
        assertEquals("Q\nWhen does school start?\n", rows(faq.listView).get(0));
        BaseLayoutFragment clubs = open(34, 1);
        assertTrue(texts(clubs.getView()).contains("Robotics\nWednesdays, lab 2\nDrama"));
        View robotics = all(clubs.getView(), TextView.class).stream()
                .filter(v -> "Robotics".contentEquals(v.getText())).findFirst().get();
        ((View) robotics.getParent().getParent()).performClick();
        AppHarness.settle(800);
        assertEquals(38, ((BaseLayoutFragment) top()).getTemplateId());

        assertTrue(texts(open(32, 2).getView()).contains("No information available"));
        // After app.stop() both server-backed lists are expected to show the unreachable-server
        // text.
        app.stop();
        assertTrue(texts(open(33, 1).getView()).contains("We could not reach the server."));
        assertTrue(texts(open(34, 1).getView()).contains("We could not reach the server."));
    }

    @Test
    public void notificationsShowUnreadDotsAndMarkOneRead() throws Exception {
        // The expected title comes from the API's account.json data, so it follows that data.
        String first = app.api.data("account.json").getAsJsonArray("notifications").get(0).getAsJsonObject().get("title").getAsString();
        FilterableListFragment page = open(45, 1);
        assertTrue(rows(page.listView).get(0).startsWith(first));
        // These dot checks use adapter positions 1 and 2 directly, without the header shift that
        // rows and tapRow apply.
        View dot = page.listView.getAdapter().getView(1, null, page.listView).findViewById(R.id.list_tracking);
        assertEquals(View.VISIBLE, dot.getVisibility());

        tapRow(page.listView, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(first));
        // Opening a notification shows it in a dialog and sends notificationread with its id.
        assertEquals("n1", app.api.received.get("notificationread").get(0).get("notificationId").getAsString());

        page = open(45, 1);
        dot = page.listView.getAdapter().getView(1, null, page.listView).findViewById(R.id.list_tracking);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // After reopening, only the opened notification has lost its dot; the next one still shows
        // it.
        dot = page.listView.getAdapter().getView(2, null, page.listView).findViewById(R.id.list_tracking);
        assertEquals(View.VISIBLE, dot.getVisibility());

        app.stop();
        assertTrue(texts(open(45, 1).getView()).contains("You have no notifications."));
    }

    @Test
    public void newsByTagAndEventsWithTheirWebsites() throws Exception {
        String news = texts(open(30, 500).getView());
        assertTrue(news.contains("Swimming gala results\nToday 09:00\nBlue house won the gala by four points."));
        assertTrue(news.contains("Library week"));
        // Module 501 shows the gala story but not Library week, so news is filtered per tag; 99
        // gives the empty-news text.
        news = texts(open(30, 501).getView());
        assertTrue(news.contains("Swimming gala results"));
        assertFalse(news.contains("Library week"));
        assertTrue(texts(open(30, 99).getView()).contains("There is no news at the moment."));

        BaseLayoutFragment events = open(36, 1);
        String shown = texts(events.getView());
        assertTrue(shown.contains("Open Day\nSat Mar 6, 2027\nWebsite"));
        // A one-day event shows a single date, and a two-day event shows both dates joined by " -
        // ".
        assertTrue(shown.contains("Sports Festival\nSat May 1, 2027 - Sun May 2, 2027\nWebsite"));
        View website = all(events.getView(), TextView.class).stream()
                .filter(v -> "Website".contentEquals(v.getText())).findFirst().get();
        while (!website.isClickable()) website = (View) website.getParent();
        website.performClick();
        assertEquals("https://pridwin.example/openday", nextStarted().getDataString());

        app.stop();
        assertTrue(texts(open(36, 1).getView()).contains("The events could not be loaded."));
        assertTrue(texts(open(30, 500).getView()).contains("The news could not be loaded."));
    }

    @Test
    public void feedListsArticlesAndOpensOneWithItsBody() throws Exception {
        FilterableListFragment feed = open(37, 1);
        List<String> rows = rows(feed.listView);
        assertEquals(2, rows.size());
        assertEquals("Grade 7 camp\nBy Ann Lee\nPhotos from the camp.\n1 Feb 2027\n", rows.get(0));

        tapRow(feed.listView, 0);
        ArticleFragment article = top();
        // The expected text is formatted in the default time zone from a GMT time, so it matches
        // however the machine's zone is set.
        String date = new SimpleDateFormat("d MMMM yyyy h:mmaaa", Locale.ENGLISH).format(new Date(Date.parse("Mon, 01 Feb 2027 10:00:00 GMT")));
        assertTrue(texts(article.subheader).contains("Grade 7 camp\nBy Ann Lee\n" + date));
        // The article body is loaded with loadDataWithBaseURL, wrapped in a main-wrapper div.
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("<div class='main-wrapper'><p>The camp was a great week."));
        // Calling the client's shouldOverrideUrlLoading stands for a tap on a link in the body,
        // which is expected to open as an external activity.
        shadowOf(article.webView).getWebViewClient().shouldOverrideUrlLoading(article.webView, "https://pridwin.example/camp");
        assertEquals("https://pridwin.example/camp", nextStarted().getDataString());

        assertTrue(texts(open(37, 2).getView()).contains("There are no articles in this feed."));
    }

    @Test
    public void socialMediaShowsTheConfiguredTabsTimelineAndPages() throws Exception {
        // Registers a package with the PackageManager shadow before the page opens.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).installPackage(twitter);
        SocialMediaFragment page = open(135, 1);
        ViewGroup tabs = page.getView().findViewById(R.id.social_media_button_holder);
        // The holder has five tab buttons, and the first is described as Tweets.
        assertEquals(5, tabs.getChildCount());
        assertEquals("Tweets", tabs.getChildAt(0).getContentDescription());

        ListView timeline = all(page.getView(), ListView.class).get(0);
        assertEquals(1, timeline.getCount());
        assertTrue(texts(timeline.getAdapter().getView(0, null, timeline)).contains("A great gala today"));
        // Clicking the one timeline item starts an activity for that post's page.
        timeline.performItemClick(null, 0, 0);
        assertEquals("https://twitter.com/pridwinprep/status/1001", nextStarted().getDataString());

        page.getView().findViewById(R.id.social_media_compose_tweet).performClick();
        // The compose button shows a toast instead of opening an app.
        assertEquals("The Twitter app is not installed.", ShadowToast.getTextOfLatestToast());

        // Tab 2 loads its page in a WebView and shows the back button.
        tabs.getChildAt(2).performClick();
        AppHarness.settle(100);
        android.webkit.WebView web = all(page.getView(), android.webkit.WebView.class).get(0);
        assertEquals("https://m.facebook.com/pridwinprep", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.social_media_back).getVisibility());

        // The arrays are paired by index: each tab in webTabs must load the address at the same
        // index in pages.
        int[] webTabs = {1, 3, 4};
        String[] pages = {"https://mobile.twitter.com/pridwinprep", "https://www.instagram.com/pridwinprep",
                "https://m.youtube.com/channel/UCpridwinprep"};
        for (int i = 0; i < webTabs.length; i++) {
            tabs.getChildAt(webTabs[i]).performClick();
            web = all(page.getView(), android.webkit.WebView.class).get(0);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }
}
