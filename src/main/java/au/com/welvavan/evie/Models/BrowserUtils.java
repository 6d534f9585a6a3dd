/*
 * Turns loose text from users or configuration (web addresses, handles, tags, e-mail, phone
 * numbers, coordinates) into VIEW, SENDTO or DIAL intents and starts them. toUrl normalises the
 * text first. start catches a missing handler, logs it and shows the LINK_OPEN_FAILED text. launch
 * adds NEW_TASK when the context is not an Activity. Empty text makes the mail, phone, tag and URL
 * openers return without doing anything.
 */
package au.com.welvavan.evie.Models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

public final class BrowserUtils {

    private BrowserUtils() {
    }

    public static void openUrl(Context ctx, String url) {
        view(ctx, toUrl(url, "http://"));
    }

    public static void openMail(Context ctx, String address) {
        if (TextUtils.isEmpty(address)) return;
        start(ctx, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    public static void openPhone(Context ctx, String number) {
        if (TextUtils.isEmpty(number)) return;
        // Uri.encode keeps characters such as + or # in the number from being read as URI syntax.
        start(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number.trim()))));
    }

    public static void openHashtag(Context ctx, String tag) {
        if (TextUtils.isEmpty(tag)) return;
        String value = tag.trim();
        if (value.startsWith("@")) {
            view(ctx, "https://twitter.com/" + Uri.encode(value.substring(1)));
        } else {
            view(ctx, toUrl(value, "https://twitter.com/hashtag/"));
        }
    }

    public static void openProfile(Context ctx, String profile) {
        view(ctx, toUrl(profile, "https://www.linkedin.com/in/"));
    }

    public static void openGroup(Context ctx, String group) {
        view(ctx, toUrl(group, "https://www.facebook.com/groups/"));
    }

    public static void openDirections(Context ctx, String lat, String lng) {
        String destination = coordinates(lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + destination));
        launch(ctx, intent);
    }

    public static void openMap(Context ctx, String lat, String lng, String title) {
        String position = coordinates(lat, lng);
        // The title is encoded and wrapped in parentheses, which map apps read as a label for the
        // queried point. With no title, only the coordinates are sent.
        String label = TextUtils.isEmpty(title) ? "" : "(" + Uri.encode(title) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + label));
        launch(ctx, intent);
    }

    public static void openWebPage(ActivityCallbacks host, String title, String url, int level) {
        // host must also be a Context, or this cast throws ClassCastException.
        Context ctx = (Context) host;
        String address = toUrl(url, "http://");
        if (address == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // The chooser, titled with title, lets the user pick the app each time.
        start(ctx, Intent.createChooser(intent, title));
    }

    static String toUrl(String value, String base) {
        if (value == null || value.trim().length() == 0) return null;
        String text = value.trim();
        if (text.contains("://")) return text;
        if (text.startsWith("www.")) return "http://" + text;
        if (base.equals("http://")) return base + text;
        // The loop also removes repeated markers, so ##tag becomes tag.
        while (text.startsWith("@") || text.startsWith("#")) {
            text = text.substring(1);
        }
        return base + Uri.encode(text);
    }

    private static String coordinates(String lat, String lng) {
        // Both values must parse as numbers. A NumberFormatException, or a failure on a null
        // argument, propagates to the caller.
        double latitude = Double.parseDouble(lat.trim());
        double longitude = Double.parseDouble(lng.trim());
        // Locale.ENGLISH forces a dot as the decimal separator, and %f gives six decimals.
        // Example: -33.8 and 151 become -33.800000,151.000000.
        return String.format(Locale.ENGLISH, "%f,%f", latitude, longitude);
    }

    private static void view(Context ctx, String url) {
        if (url == null) return;
        start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context ctx, Intent intent) {
        try {
            launch(ctx, intent);
        } catch (ActivityNotFoundException ex) {
            AppLog.error("BrowserUtils: no activity for " + intent.getData());
            Toast.makeText(ctx, AppConfig.getInstance(ctx).getText(AppLog.LINK_OPEN_FAILED), Toast.LENGTH_SHORT).show();
        }
    }

    private static void launch(Context ctx, Intent intent) {
        // A non-Activity context, such as the application context, has no task to start into, so
        // startActivity needs NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
