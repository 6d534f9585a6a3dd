package au.com.welvavan.evie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import au.com.welvavan.evie.Models.ApiEndpoints;
import evie.api.ApiStub;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in on a free loopback port and runs the app's own start against it. */
public class AppHarness {
    public final ApiStub api;

    public AppHarness() throws Exception {
        // Port 0 lets the stub bind any free port, and root() reports the one actually bound, so
        // the endpoints can only be set after start().
        api = new ApiStub(0);
        api.start();
        // This must come before any activity is built, because the Loader syncs against whatever
        // root is set when it starts.
        ApiEndpoints.setRoot(api.root());
        try {
            // Picasso allows one singleton per class loader, so later harnesses in the same run
            // keep the first instance.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per class loader
        }
    }

    public void stop() {
        api.stop();
    }

    /** Runs the main looper until the activity starts another one (or the rounds of 50 ms pass), and returns that intent. */
    public static Intent awaitNextActivity(Activity activity, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Idling before each check catches intents posted by queued main-thread work. The
            // sleep gives background threads time to post back. 400 rounds is about 20 seconds at
            // most.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper, giving background tasks time to post back, for the given milliseconds. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // This final idle runs whatever the last sleep let background work post, so even settle(0)
        // idles once.
        ShadowLooper.idleMainLooper();
    }

    /** Every text the view shows, one per line. */
    public static String texts(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : AppTestCase.all(root, TextView.class)) {
            // Hidden and gone views are skipped. Every text ends with '\n', and the result is
            // empty when nothing is visible.
            if (view.getVisibility() == View.VISIBLE) text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    /** Loader, sync against the stand-in, then the main activity it opens. */
    public MainActivity start() throws InterruptedException {
        return start(new Intent());
    }

    /** The same for a Loader started with the given extras (another project, a restart). */
    public MainActivity start(Intent intent) throws InterruptedException {
        Loader loader = Robolectric.buildActivity(Loader.class, intent).setup().get();
        Intent main = awaitNextActivity(loader, 400);
        if (main == null) throw new AssertionError("Loader did not open the main activity");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // This lets the main activity's own startup requests finish before a test inspects it.
        settle(500);
        return activity;
    }

    /** Follows the restart the activity has started: its Loader, then the main activity. */
    public MainActivity restart(Activity activity) throws InterruptedException {
        Intent loader = awaitNextActivity(activity, 20);
        // Only a Loader counts as a restart; any other next activity fails the test.
        if (loader == null || !Loader.class.getName().equals(loader.getComponent().getClassName())) {
            throw new AssertionError("The app did not restart");
        }
        return start(loader);
    }
}
