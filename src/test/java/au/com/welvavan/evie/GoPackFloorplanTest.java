/*
 * Drives the go-pack checklist, team-risk member list and floorplan location-search pages under
 * Robolectric by clicking and typing into real views, then reopens pages or reads stored JSON to
 * check what was kept. The private helpers share one model of the screen: find walks the view tree
 * for shown views of a type, text picks one by its exact label or fails the test, and rows lays
 * out the search RecyclerView so its bound titles can be read. leave pops the top fragment and
 * waits, and the tests call it before reading the team-risk JSON from storage. Several tests
 * insert rows with SQL before opening a page, so those inserts must come first.
 */
package au.com.welvavan.evie;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.VisitState;
import au.com.welvavan.evie.Models.floorplan.FloorplanBridge;
import au.com.welvavan.evie.Views.teamrisk.TeamMemberView;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoPackFloorplanTest extends AppTestCase.Started {
    /**
     * The team-risk assertions read storage straight after this call, so they rely on popping the
     * page to save its members.
     */
    private void leave() throws InterruptedException {
        main.popFragment(top());
        AppHarness.settle(200);
    }

    /**
     * Collects matches depth-first, parent before children, into the caller's list and returns
     * that same list. Views that are not shown, including those under a hidden parent, are
     * skipped. Because results are in tree order, callers pick fields by index, e.g. get(0) for a
     * member's first EditText.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // A ViewGroup that matches is added and its children are still searched.
        if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Matches the first shown TextView whose trimmed text equals the argument exactly, including
     * embedded newlines. CheckBox and Button are TextViews, which is why callers cast the result
     * to CheckBox. Throwing AssertionError lets a bare call act as an assertion that the text is
     * on screen.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            if (view.getText().toString().trim().equals(text)) return view;
        }
        throw new AssertionError("Not shown: " + text);
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so this forces a
     * 480 by 1600 pass first. Only rows the layout manager places inside that box become children
     * and are returned.
     */
    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.search_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> titles = new ArrayList<>();
        // Each row view must contain an R.id.title TextView, or this throws.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * The assertions after each call read rows with no settle, so they expect the list to refilter
     * during setText itself.
     */
    private static void search(View page, String text) {
        ((EditText) page.findViewById(R.id.search_edit_text)).setText(text);
    }

    @Test
    public void goPackShowsTheChecklistKeepsTicksAndTheLocation() throws Exception {
        // Ticks Torch and saves a location through the dialog, then reopens the page so the checks
        // read stored state, not the old views.
        View page = open(605, 1).getView();
        text(page, "Keep a Go Pack ready at home.");
        text(page, "Documents");
        text(page, "Water\nTwo litres a person");
        ((CheckBox) text(page, "Torch")).performClick();

        ((View) text(page, "Where my Go Pack is kept").getParent().getParent()).performClick();
        // The cast fails unless the row click opened an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Hall cupboard");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);

        // A fresh view is built here, so Torch staying ticked and ID copies staying unticked show
        // that the ticks were stored per item.
        page = open(605, 1).getView();
        assertTrue(((CheckBox) text(page, "Torch")).isChecked());
        assertFalse(((CheckBox) text(page, "ID copies")).isChecked());
        text(page, "Hall cupboard");
        assertTrue(SessionAttendance.isTracked(main, 602));
    }

    @Test
    public void teamRiskMembersAreAddedKeptAndRemoved() throws Exception {
        // Two members are added but only the first is filled in; after reopening, a count of one
        // shows the blank member was not kept.
        View page = open(610, 1).getView();
        text(page, "Add team member").performClick();
        text(page, "Add team member").performClick();
        TeamMemberView ann = find(page, TeamMemberView.class, new ArrayList<>()).get(0);
        // In tree order the fields are name, phone and email.
        List<EditText> fields = find(ann, EditText.class, new ArrayList<>());
        fields.get(0).setText("Ann");
        fields.get(1).setText("0400 000 000");
        fields.get(2).setText("ann@example.org");
        text(ann, "Asthma").performClick();

        leave();
        page = open(610, 1).getView();
        List<TeamMemberView> members = find(page, TeamMemberView.class, new ArrayList<>());
        assertEquals(1, members.size());
        assertEquals("Ann", members.get(0).getName());
        assertTrue(((CheckBox) text(members.get(0), "Asthma")).isChecked());
        assertFalse(((CheckBox) text(members.get(0), "Needs assistance")).isChecked());

        // The stored value is checked with no leave() in between, so removing a member is expected
        // to save at once.
        text(members.get(0), "Remove").performClick();
        assertTrue(find(page, TeamMemberView.class, new ArrayList<>()).isEmpty());
        assertEquals("[]", DeviceUtils.getString(main, "_TeamRiskJSONKey"));
    }

    @Test
    public void riskListIsSavedAsJsonAndAnEmptyMemberIsNot() throws Exception {
        View page = open(610, 1).getView();
        text(page, "Add team member").performClick();
        text(page, "Add team member").performClick();
        TeamMemberView bob = find(page, TeamMemberView.class, new ArrayList<>()).get(1);
        find(bob, EditText.class, new ArrayList<>()).get(0).setText("Bob");
        text(bob, "Needs assistance").performClick();
        leave();

        JSONArray saved = new JSONArray(DeviceUtils.getString(main, "_TeamRiskJSONKey"));
        assertEquals(1, saved.length());
        JSONObject member = saved.getJSONObject(0);
        assertEquals("Bob", member.getString("name"));
        // An email never typed is stored as an empty string, not left out.
        assertEquals("", member.getString("email"));
        assertEquals("[]", member.getJSONObject("options").getJSONArray("options0").toString());
        // Options are saved as one array of ticked indexes per group: ticking Needs assistance
        // gives options1 = [3], while group 0, with nothing ticked, stays [].
        assertEquals("[3]", member.getJSONObject("options").getJSONArray("options1").toString());

        page = open(610, 1).getView();
        text(page, "Add team member").performClick();
        // The new member is appended after the one already saved, so it is at index 1.
        find(find(page, TeamMemberView.class, new ArrayList<>()).get(1), EditText.class, new ArrayList<>()).get(0).setText("Cy");
        leave();
        page = open(610, 1).getView();
        // Clearing the saved first member's name must not remove or rename its stored entry: the
        // checks below still expect the old name at index 0.
        find(find(page, TeamMemberView.class, new ArrayList<>()).get(0), EditText.class, new ArrayList<>()).get(0).setText("");
        leave();
        saved = new JSONArray(DeviceUtils.getString(main, "_TeamRiskJSONKey"));
        assertEquals("Bob", saved.getJSONObject(0).getString("name"));
        assertEquals("Cy", saved.getJSONObject(1).getString("name"));
    }

    @Test
    public void floorplanOpensFromALocationSearchesAndStepsThroughDirections() throws Exception {
        // Bookmarks a session and inserts a template item, module and module field so that
        // location page 86 shows an item with a Map link. The inserts give no column names, so
        // they depend on each table's column order.
        BookmarkManager.setBookmarked(main, new Session(1, 86), true);
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO template_item VALUES (86, 1, 3, 110, 100, 23)");
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module VALUES (23, 901, 86, 2, 1)");
        ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module_field VALUES (23, 901, 1, 'Sports day briefing')");
        View location = open(86, 2).getView();
        text(location, "Sports day briefing");
        ((View) text(location, "Map").getParent().getParent()).performClick();
        // Waits longer here, for the floorplan page to open on top of the location page.
        AppHarness.settle(600);
        View page = top().getView();
        assertEquals("Hall B", ((TextView) page.findViewById(R.id.floorplan_selection)).getText().toString());
        assertEquals("First floor", ((Spinner) page.findViewById(R.id.floor_dropdown)).getSelectedItem());

        // The lower-case query still finds Hall A, so matching ignores case.
        page.findViewById(R.id.search).performClick();
        search(page, "hall a");
        assertEquals(List.of("Hall A"), rows(page));
        View row = ((RecyclerView) page.findViewById(R.id.search_list)).getChildAt(0);
        // PorterDuffColorFilter equality compares both colour and mode, so this checks the
        // bookmark tint exactly.
        assertEquals(new PorterDuffColorFilter(AppConfig.getInstance(main).getColor(8), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.bookmark)).getColorFilter());
        // Tapping a result selects it, switches the floor dropdown to its floor and hides the
        // search panel.
        row.performClick();
        assertEquals("Hall A", ((TextView) page.findViewById(R.id.floorplan_selection)).getText().toString());
        assertEquals("Ground floor", ((Spinner) page.findViewById(R.id.floor_dropdown)).getSelectedItem());
        assertFalse(page.findViewById(R.id.floorplan_search).isShown());

        WebView map = page.findViewById(R.id.floorplan_map);
        // Fetches the object the WebView exposes to script and calls its callbacks directly, as
        // the map page's script would. routesFound takes an array of routes, each an array of
        // steps with text and type.
        FloorplanBridge bridge = (FloorplanBridge) shadowOf(map).getJavascriptInterface("EvieFloorplan");
        bridge.routesFound("[[{\"text\":\"Take the stairs up\",\"type\":0},{\"text\":\"Hall A is on your left\",\"type\":4}]]");
        bridge.routeSelected(0, 120);
        AppHarness.settle(200);
        // The popup shows step 0 of the chosen route, and the counter counts from one over its two
        // steps.
        assertEquals("Take the stairs up", ((TextView) page.findViewById(R.id.directions_popup_text)).getText().toString());
        assertEquals("Step 1/2", ((TextView) page.findViewById(R.id.step_counter)).getText().toString());
        page.findViewById(R.id.step_next).performClick();
        AppHarness.settle(200);
        assertEquals("Step 2/2", ((TextView) page.findViewById(R.id.step_counter)).getText().toString());
        // The script is told the zero-based index 1 while the counter shows step 2.
        assertEquals("setStep(1)", shadowOf(map).getLastEvaluatedJavascript());

        page.findViewById(R.id.search).performClick();
        page.findViewById(R.id.qrLayout).performClick();
        // Tapping the QR area is expected to request the camera permission.
        assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void locationFilteringKeepsPlacedItemsAndShowsNoDataWhenNothingMatches() throws Exception {
        // Marks a session as visited before the list opens, so one row should show a tinted tick.
        VisitState visit = SessionAttendance.load(main, new Session(1, 86));
        visit.visited = true;
        visit.save(main);
        View page = open(96, 0).getView();
        page.findViewById(R.id.search).performClick();
        AppHarness.settle(200);
        assertEquals(List.of("Art Room", "Hall A", "Hall B"), rows(page));
        // Child 1 is Hall A, given the order asserted above.
        View hallA = ((RecyclerView) page.findViewById(R.id.search_list)).getChildAt(1);
        assertEquals(new PorterDuffColorFilter(AppConfig.getInstance(main).getColor(8), PorterDuff.Mode.SRC_ATOP), ((ImageView) hallA.findViewById(R.id.tick)).getColorFilter());

        search(page, "SPORTS");
        // SPORTS matches Hall B although its title lacks the word, so the filter looks beyond
        // titles.
        assertEquals(List.of("Hall B"), rows(page));
        search(page, "zzz");
        assertEquals(List.of(), rows(page));
        assertTrue(page.findViewById(R.id.no_data).isShown());
        // The search button inside the open panel resets the filter: all three rows return and the
        // empty message hides.
        page.findViewById(R.id.floorplan_search).findViewById(R.id.search).performClick();
        assertEquals(List.of("Art Room", "Hall A", "Hall B"), rows(page));
        assertFalse(page.findViewById(R.id.no_data).isShown());

        // With the template's module rows deleted, reopening the page shows the no-information
        // message.
        ProjectDatabase.get(main).getWritableDatabase().execSQL("DELETE FROM module WHERE template_id = 96");
        text(open(96, 0).getView(), "No information available");
    }

    @Test
    public void searchNarrowingSixPlacesToOneDropsMoreRowsThanTheListKeeps() throws Exception {
        // Adds three places, Room 4 to Room 6, with bound arguments, to the three the list already
        // shows, giving six rows.
        for (int id = 4; id <= 6; id++) {
            ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module VALUES (86, ?, 85, 1, ?)", new Object[]{id, id});
            ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module_field VALUES (86, ?, 1, ?)", new Object[]{id, "Room " + id});
            ProjectDatabase.get(main).getWritableDatabase().execSQL("INSERT INTO module_field VALUES (86, ?, 150, '1')", new Object[]{id});
        }
        View page = open(96, 0).getView();
        page.findViewById(R.id.search).performClick();
        AppHarness.settle(200);
        assertEquals(6, rows(page).size());
        // Narrowing from six rows to one drops five rows while the list keeps one, which the next
        // check must still see correctly.
        search(page, "room 5");
        assertEquals(List.of("Room 5"), rows(page));
    }
}
