/*
 * Fills in and submits the feedback and suggestion forms, and steps through the live poll, by
 * clicking their views and then checking the toasts, question colours and poll messages they show.
 * Requests are checked through app.api.received, keyed by endpoint name. The class extends
 * Started, so main is already running. settleOpened uses run(), which moves the main looper's
 * clock while background requests finish, because these pages build and answer on delayed work.
 * term(id) reads texts from AppConfig, so the checks follow the configured wording rather than
 * fixed strings.
 */
package au.com.welvavan.evie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Views.CheckableFieldView;
import au.com.welvavan.evie.Views.EvieDialog;
import au.com.welvavan.evie.Views.FeedbackEditText;
import au.com.welvavan.evie.Views.FeedbackImage;
import au.com.welvavan.evie.Views.FeedbackMultiSelect;
import au.com.welvavan.evie.Views.SegmentedRadioGroup;
import au.com.welvavan.evie.Views.StarRatingBar;
import za.co.Pridwinprep.pridwinprep.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTestCase.Started {
    /**
     * Looks up configured text by its number. Most labels, toasts and poll messages below are
     * compared through it.
     */
    private String term(int id) {
        return AppConfig.getInstance(main).getString(id);
    }

    @Override
    void settleOpened() throws InterruptedException {
        // run(600) is used instead of a plain settle because the form and poll pages post delayed
        // work that only runs when the looper clock moves.
        run(600);
    }

    private static List<String> texts(View root) {
        // Unlike ContentPagesTest's texts(), hidden TextViews are included and nothing is trimmed.
        List<String> texts = new ArrayList<>();
        for (TextView text : all(root, TextView.class)) texts.add(text.getText().toString());
        return texts;
    }

    /**
     * Clicks the first TextView whose text matches exactly, without climbing to a parent, and
     * fails with an AssertionError naming the label when nothing matches.
     */
    private static void tap(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("Nothing to tap labelled " + text);
    }

    private static String message(View poll) {
        // A TextSwitcher holds two children and shows one at a time; getCurrentView returns the
        // one on screen, so this gives the latest message shown.
        TextSwitcher switcher = poll.findViewById(R.id.vote_message);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void feedbackFormSendsEveryAnswerKeepsItAndThanks() throws Exception {
        // The permission and a last known GPS fix are set up before the form opens, so the
        // submission must carry latitude -26.15 and longitude 28.03.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.15);
        here.setLongitude(28.03);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The Session extra describes the page the feedback is about: it comes back as
        // referenceModuleId 1 and referenceTemplateId 10, while formModuleId 51 comes from the
        // open() arguments.
        View form = open(201, 51, new Session(1, 10)).getView();
        ((StarRatingBar) form.findViewById(R.id.core_feedback_stars)).getChildAt(3).performClick();
        ((SegmentedRadioGroup) form.findViewById(R.id.core_feedback_yes_no)).getChildAt(0).performClick();
        ((FeedbackEditText) form.findViewById(R.id.core_feedback_text)).setText("The choir");
        // The form's two multi-select questions are found in layout order. The first gets
        // Classrooms and Library, which are sent together as q-516, and the second gets Drama.
        List<FeedbackMultiSelect> multi = all(form, FeedbackMultiSelect.class);
        tap(multi.get(0), "Classrooms");
        tap(multi.get(0), "Library");
        tap(multi.get(1), "Drama");
        ((FeedbackEditText) form.findViewById(R.id.core_feedback_text_short)).setText("Grade 3");

        // Tapping the image question shows a dialog whose negative button leads to the picker. The
        // picker's result is answered with a real 40x30 JPEG written to the cache, so the app has
        // an image it can decode and upload.
        form.findViewById(R.id.core_feedback_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_negative).performClick();
        File photo = new File(main.getCacheDir(), "open-day.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(500);
        // After the image is sent, the control labelled term(115) is tapped and then term(9),
        // which is the submit label here and in the other form test.
        tap(form, term(115));
        tap(form, term(9));
        run(500);

        JsonObject sent = app.api.received.get("formsubmission").get(0);
        assertEquals(51, sent.get("formModuleId").getAsInt());
        assertEquals(10, sent.get("referenceTemplateId").getAsInt());
        assertEquals(1, sent.get("referenceModuleId").getAsInt());
        // The fourth star (child index 3) is sent as "4", and the first yes/no segment is sent as
        // the text of term 5001.
        assertEquals("4", sent.get("q-512").getAsString());
        assertEquals(term(5001), sent.get("q-513").getAsString());
        assertEquals("The choir", sent.get("q-514").getAsString());
        assertEquals("5161,5163", sent.get("q-516").getAsString());
        assertEquals("2", sent.get("q-517").getAsString());
        assertEquals("Grade 3", sent.get("q-519").getAsString());
        // The image answer is the uploaded location, which must end in /images/form-1.jpg.
        assertTrue(sent.get("q-520").getAsString().endsWith("/images/form-1.jpg"));
        assertEquals("-26.15", sent.get("latitude").getAsString());
        assertEquals("28.03", sent.get("longitude").getAsString());
        assertEquals("1", sent.get("anonymous").getAsString());
        assertTrue(texts(form).contains(term(120)));

        // Opening the same form for the same session again must show term(119) and no star bar,
        // because the earlier submission is kept.
        View again = open(201, 51, new Session(1, 10)).getView();
        assertTrue(texts(again).contains(term(119)));
        assertTrue(all(again, StarRatingBar.class).isEmpty());
    }

    @Test
    public void requiredQuestionsLocationAndFailedRequestsStopTheForm() throws Exception {
        View form = open(201, 51, new Session(1, 10)).getView();
        // Submitting an empty form toasts term(6003) and recolours each question label. In the
        // expected list of seven labels only the third stays plain, so every other question is
        // treated as required.
        tap(form, term(9));
        assertEquals(term(6003), ShadowToast.getTextOfLatestToast());
        List<Integer> colours = new ArrayList<>();
        for (TextView question : all(form, TextView.class)) {
            if (question.getId() == R.id.core_feedback_question) colours.add(question.getCurrentTextColor());
        }
        // ARGB values that this test names red (required but unanswered) and plain.
        int red = 0xFFD34836, plain = 0xFF333333;
        assertEquals(List.of(red, red, plain, red, red, red, red), colours);

        View suggestion = open(201, 52).getView();
        assertTrue(texts(suggestion).contains(term(116)));
        FeedbackEditText text = suggestion.findViewById(R.id.core_feedback_text_short);
        text.setText("More shade");
        // The clear control empties the field, so the next submit fails the required check again
        // with the same toast.
        suggestion.findViewById(R.id.core_feedback_clear).performClick();
        tap(suggestion, term(9));
        assertEquals("", text.getText().toString());
        assertEquals(term(6003), ShadowToast.getTextOfLatestToast());
        text.setText("More shade");
        tap(suggestion, term(9));
        // With the answer filled in, submitting asks for fine location first. The test replies
        // "denied" itself, using the request code that was recorded.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        run(200);
        EvieDialog denied = null;
        // The denial message is an EvieDialog fragment; the last one found is kept. Its positive
        // button lets the form go out without coordinates.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof EvieDialog) denied = (EvieDialog) shown;
        }
        assertEquals(term(6004), ((TextView) denied.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) denied.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        JsonObject sent = app.api.received.get("formsubmission").get(0);
        assertEquals("More shade", sent.get("q-521").getAsString());
        assertFalse(sent.has("latitude"));

        suggestion = open(201, 52).getView();
        ((FeedbackEditText) suggestion.findViewById(R.id.core_feedback_text_short)).setText("More shade");
        // A checkable field is ticked and the harness is stopped, so the submit fails: a term(54)
        // toast appears and the count of received submissions stays at 1.
        all(suggestion, CheckableFieldView.class).get(0).performClick();
        app.stop();
        tap(suggestion, term(9));
        run(500);
        assertEquals(term(54), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.api.received.get("formsubmission").size());
    }

    @Test
    public void livePollShowsEachQuestionCountsTheVotesAndEnds() throws Exception {
        // Session 601 starts on the term(3008) message. Each later step clicks the continue button
        // and runs the looper for 800 ms.
        View poll = open(550, 601).getView();
        assertTrue(texts(poll).contains("Open day poll"));
        assertEquals(term(3008), message(poll));
        View next = poll.findViewById(R.id.vote_continue);

        // Each pass: continue shows the question's scroll area, the fourth star is picked, and
        // continue sends the vote and shows term(3003). After two passes, index 1 is the second
        // vote: session "601", question 2, answer "4".
        for (int question = 1; question <= 2; question++) {
            next.performClick();
            run(800);
            assertEquals(View.VISIBLE, poll.findViewById(R.id.vote_scroll).getVisibility());
            all(poll.findViewById(R.id.vote_scroll_content), StarRatingBar.class).get(0).getChildAt(3).performClick();
            next.performClick();
            run(800);
            assertEquals(term(3003), message(poll));
        }
        JsonObject vote = app.api.received.get("votesubmit").get(1);
        assertEquals("601", vote.get("sessionId").getAsString());
        assertEquals(2, vote.get("questionId").getAsInt());
        assertEquals("4", vote.get("answer").getAsString());

        // A third continue after both questions must end the poll with term(3010).
        next.performClick();
        run(500);
        assertEquals(term(3010), message(poll));
    }

    @Test
    public void pollNeedsAnAnswerAnOpenQuestionAndTheServer() throws Exception {
        // Session 603 shows term(3000) on the first continue, and session 604 keeps showing it on
        // two continues in a row.
        View none = open(550, 603).getView();
        none.findViewById(R.id.vote_continue).performClick();
        run(500);
        assertEquals(term(3000), message(none));
        View unknown = open(550, 604).getView();
        for (int tap = 0; tap < 2; tap++) {
            unknown.findViewById(R.id.vote_continue).performClick();
            run(800);
            assertEquals(term(3000), message(unknown));
        }

        // Session 602: two continues lead to term(3001). A third shows a question, the third star
        // (index 2) is picked, and continue then shows term(3004).
        View locked = open(550, 602).getView();
        View next = locked.findViewById(R.id.vote_continue);
        next.performClick();
        run(800);
        next.performClick();
        run(800);
        assertEquals(term(3001), message(locked));
        next.performClick();
        run(800);
        all(locked.findViewById(R.id.vote_scroll_content), StarRatingBar.class).get(0).getChildAt(2).performClick();
        next.performClick();
        run(800);
        assertEquals(term(3004), message(locked));

        View open = open(550, 601).getView();
        next = open.findViewById(R.id.vote_continue);
        next.performClick();
        run(800);
        all(open.findViewById(R.id.vote_scroll_content), StarRatingBar.class).get(0).getChildAt(0).performClick();
        // The harness is stopped after the answer is picked, so sending the vote fails and the
        // poll shows term(3006).
        app.stop();
        next.performClick();
        run(800);
        assertEquals(term(3006), message(open));
    }
}
