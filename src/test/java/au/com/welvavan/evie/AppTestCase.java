package au.com.welvavan.evie;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import au.com.welvavan.evie.Core.ItemLoader;
import za.co.Pridwinprep.pridwinprep.R;

import static org.robolectric.Shadows.shadowOf;

/** A fresh API stand-in for every test, the main activity, and opening its pages. */
public abstract class AppTestCase {
    AppHarness app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new stub on a new port, so handlers set with on() and recorded requests
        // never carry over between tests.
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the stub's port is always released.
        app.stop();
    }

    /** For classes whose every test starts on the main screen. */
    public abstract static class Started extends AppTestCase {
        @Before
        public void startMain() throws Exception {
            main = app.start();
        }
    }

    /** What opening a page waits for before it is looked at. */
    void settleOpened() throws InterruptedException {
        AppHarness.settle(600);
    }

    /** Opens a page as the app's own links do and returns it once settled. */
    <T extends Fragment> T open(int templateId, int moduleId, Object extras) throws InterruptedException {
        // Pages open through ItemLoader.openPage, the same path the app's links use, not by
        // building the fragment directly.
        ItemLoader.openPage(main, main, templateId, moduleId, extras, null, 1000, 0);
        settleOpened();
        return top();
    }

    <T extends Fragment> T open(int templateId, int moduleId) throws InterruptedException {
        return open(templateId, moduleId, null);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T top() {
        // This returns null when main_content holds no fragment. The cast is unchecked, so a wrong
        // T fails at the caller with ClassCastException.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    static void advance(long millis) {
        // idleFor moves the looper clock on, so delayed posts run; AppHarness.settle only runs
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper with the clock moving (delayed page building, animations) while requests finish. */
    static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            // Each 50 ms of looper time is matched by 50 ms of real time, so delayed tasks and
            // background requests progress together.
            advance(50);
            Thread.sleep(50);
        }
    }

    void openAccountPage() throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.menu_list)).getChildAt(3).performClick();
        AppHarness.settle(400);
    }

    /** Clicks the row showing this text on the top page. */
    void tap(String label) throws InterruptedException {
        View row = null;
        for (TextView view : all(top().getView(), TextView.class)) {
            // Checking row == null keeps the first match in depth-first order.
            if (row == null && label.contentEquals(view.getText())) row = view;
        }
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppHarness.settle(400);
    }

    /** Signs in as a user does: the account menu's "Sign in", then the email and password. */
    void signIn(String email, String password) throws InterruptedException {
        // Replaces main with a freshly started activity, so sign-in always begins from the main
        // screen.
        main = app.start();
        openAccountPage();
        tap("Sign in");
        submitSignIn(email, password);
    }

    static void submitSignIn(String email, String password) throws InterruptedException {
        // The sign-in dialog must be the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.sign_in_password)).setText(password);
        dialog.findViewById(R.id.sign_in_submit).performClick();
        AppHarness.settle(400);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included, and matches come back in depth-first pre-order.
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
