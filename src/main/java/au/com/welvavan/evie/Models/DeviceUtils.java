/*
 * Gathers static device helpers around one private SharedPreferences file named evie: typed
 * getters and setters, a persistent device id, the project id, and the session id backed by stored
 * credentials. It also wraps SDK version checks, view animations, a plain HTTP GET and a JSON POST
 * that return null on any failure, file reads and writes under the app's files directory, and
 * builders for web page and plugin addresses. The HTTP helpers block the calling thread. On
 * Android's main thread the network call throws, and they log that and return null.
 */
package au.com.welvavan.evie.Models;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.Gson;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Core.base.BaseWebPage;
import au.com.welvavan.evie.Core.base.PageArguments;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public final class DeviceUtils {

    private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Every preference helper here, and ConnectivityHelper's stored credentials, go through this
     * one file, so their keys share one namespace.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("evie", Context.MODE_PRIVATE);
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel. Example: 10dp at density 2.75 is 27.5, which gives 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; getIdentifier gives 0 when none exists,
        // and then the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isConnected(int networkType) {
        // -1 is what ConnectivityHelper.getNetworkType returns when offline, and any real type
        // counts as connected.
        return networkType != -1;
    }

    public static String getSessionId(Context context) {
        // Builds a fresh credential instance on each call, so the token reflects the latest saved
        // value, including init's fallback to the project scope.
        return ConnectivityHelper.getInstance(context).token;
    }

    public static boolean hasNavigationBar() {
        return hasTranslucentStatusBar();
    }

    public static int getNavigationBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static boolean isDark(int colour) {
        // Weighs the channels 299, 587 and 114, which sum to 1000, and compares the result with
        // 128 scaled by 1000. Example: pure red gives 255*299 = 76245, below 128000, so it counts
        // as dark; white gives 255000 and counts as light.
        return Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114 < 128000;
    }

    public static boolean isLightColour(int colour) {
        return !isDark(colour);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static boolean hasTransitionSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasAlphaSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean animationsEnabled() {
        // Before Android O the global animator setting cannot be queried, so animations are
        // assumed on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled();
    }

    public static void fadeIn(View view) {
        // Alpha is reset to 0 before showing so the view does not flash at full opacity, and a
        // repeated call restarts the fade.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).start();
    }

    public static void slideIn(View view) {
        // Starts one view-height above its place. A view not yet laid out has height 0 and simply
        // appears without sliding.
        view.setTranslationY(-view.getHeight());
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0f).setDuration(300).start();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * defaultValue is used only when the key is absent; a stored empty string is returned as is.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, while readers see the new value in memory at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, JSONArray value) {
        setString(context, key, value.toString());
    }

    public static File getImageDirectory(Context context) {
        return new File(context.getCacheDir(), "images");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getDeviceId(Context context) {
        String id = getString(context, "KEY_DEVICE_ID");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is on disk before it is returned, and
            // later runs get the same id.
            prefs(context).edit().putString("KEY_DEVICE_ID", id).commit();
        }
        return id;
    }

    public static String getProjectId(Context context) {
        // A saved KEY_PROJECT_ID overrides the id built into the app resources.
        return getString(context, "KEY_PROJECT_ID", context.getString(R.string.projectId));
    }

    public static String getBuildId(Context context) {
        return context.getString(R.string.buildId);
    }

    public static String getPlatform(Context context) {
        return "android";
    }

    public static boolean hasValue(String value) {
        // Blank text and the literal text null, in any case, count as no value. Example: " NULL "
        // gives false.
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    public static boolean isValidId(String id) {
        // The trimmed text must also differ from EMPTY_ID; the comparison is case-sensitive.
        return hasValue(id) && !EMPTY_ID.equals(id.trim());
    }

    public static String ordinalSuffix(int number) {
        // Last two digits of 11, 12 or 13 take th, so 111 gives th while 101 gives st; Math.abs
        // makes negative numbers use the same suffixes.
        int lastTwo = Math.abs(number) % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return "th";
        }
        switch (Math.abs(number) % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static void prepareDatabase(Context context) {
        // Opening for writing makes the helper create or upgrade the database now rather than on
        // the first query.
        ProjectDatabase.get(context).getWritableDatabase();
    }

    public static SQLiteDatabase openDatabase(SQLiteOpenHelper database) {
        return database.getWritableDatabase();
    }

    public static void resetData(Context context) {
        // The helper is closed first so no open connection holds the file while it is deleted.
        ProjectDatabase.get(context).close();
        context.deleteDatabase(ProjectDatabase.NAME);
    }

    public static String fetchText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Only 200 counts as success; every other status, including redirects the connection
            // does not follow, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.error("GET " + url + " failed with HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // server declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            // Malformed URLs, timeouts and I/O errors all end here, and each is logged and turned
            // into null.
            AppLog.error("GET " + url + " failed: " + ex.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }

    public static boolean hasStatusBar() {
        return hasTranslucentStatusBar();
    }

    // Honeycomb, the first release with the list header behaviour the pages rely on, was the tablet release
    public static boolean isTablet() {
        return hasAlphaSupport();
    }

    public static boolean usesHeaderLayout() {
        return hasAlphaSupport();
    }

    public static boolean supportsImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasSocialConfig(String socialData) {
        return !TextUtils.isEmpty(socialData);
    }

    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    public static String readFile(String path) throws IOException {
        // Throws IOException for a missing file, which is why getCachedHtml checks exists first.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void writeFile(String path, String content) throws IOException {
        File file = new File(path);
        // Creates missing parent folders first; Files.write then creates the file or truncates an
        // existing one.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    // a web page's address: its own https address, or a page of a web bundle stored on the device
    public static String resolveUrl(Context context, BaseWebPage page, int templateId, int moduleId, PageArguments args) {
        AppConfig config = AppConfig.getInstance(context);
        // Explicit page arguments win over the stored setting for this template and module.
        String target = args != null && args.bodyText != null ? args.bodyText : config.getSetting(templateId, moduleId, 6);
        // Empty targets and full addresses with a scheme are returned unchanged; only a bare name
        // is treated as a bundle file.
        if (TextUtils.isEmpty(target) || target.contains("://")) {
            return target;
        }
        File bundle = new File(getStorageDir(context), config.projectId + "/bundles/" + target);
        return "file://" + bundle.getPath() + "?templateId=" + templateId + "&moduleId=" + moduleId;
    }

    public static String buildPluginUrl(Context context, BaseLayoutFragment owner, int groupId, int itemId, ActionPayload payload) {
        try {
            // Each text value is URL-encoded, and the payload is turned into JSON by Gson first.
            // UTF-8 is always supported, so the catch only turns the checked exception into an
            // unchecked one.
            return ApiEndpoints.getPluginUrl() + "?projectId=" + URLEncoder.encode(AppConfig.getInstance(context).projectId, "UTF-8")
                    + "&deviceId=" + URLEncoder.encode(getDeviceId(context), "UTF-8")
                    + "&groupId=" + groupId + "&itemId=" + itemId
                    + "&payload=" + URLEncoder.encode(new Gson().toJson(payload), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static void cacheHtml(Context context, String inlineId, String html) {
        try {
            // Each inline id maps to one file under inline/, and a later call overwrites it. A
            // write failure is only logged.
            writeFile(new File(getStorageDir(context), "inline/" + inlineId + ".html").getPath(), html);
        } catch (IOException ex) {
            AppLog.error("Unable to cache " + inlineId + ": " + ex.getMessage());
        }
    }

    public static String getCachedHtml(Context context, String inlineId) {
        File file = new File(getStorageDir(context), "inline/" + inlineId + ".html");
        try {
            // null covers both a missing file and an unreadable one, so callers cannot tell the
            // two apart.
            return file.exists() ? readFile(file.getPath()) : null;
        } catch (IOException ex) {
            AppLog.error("Unable to read " + inlineId + ": " + ex.getMessage());
            return null;
        }
    }

    public static JSONObject postJson(JSONObject body, String url) {
        // Uses a 15-second connect timeout, the same value fetchText sets.
        return postJson(body, url, 15000);
    }

    public static JSONObject postJson(JSONObject body, String url, int connectTimeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // The body is encoded once so its exact byte count can be declared. Fixed-length
            // streaming then sends a Content-Length header instead of buffering the request inside
            // the connection.
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int status = connection.getResponseCode();
            // Any 2xx status is success here, unlike fetchText, which accepts only 200.
            if (status < 200 || status >= 300) {
                AppLog.error("POST " + url + " failed with HTTP " + status);
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
            }
            // A body that is not a JSON object, including the empty body of a 204 reply, throws
            // JSONException and ends up as null.
            return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            AppLog.error("POST " + url + " failed: " + ex.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // the height a page's top content must clear below a translucent status bar
    public static int getTopInset(Context context) {
        // Before KitKat the inset is 0; from KitKat on it is the platform's status bar height.
        return hasTranslucentStatusBar() ? getStatusBarHeight(context) : 0;
    }
}
