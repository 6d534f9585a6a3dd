/*
 * Holds one set of stored sign-in values (profile key, token, user id, language override) for a
 * scope. They are kept in preferences as a JSON string under KEY_CREDENTIALS_ plus the scope id.
 * load sets the scope that save and clear later write to, so an instance must be loaded first,
 * either directly or through init or a static factory. The static getters each build a fresh
 * instance, so they read what is currently stored. getNetworkType reports the active connection
 * type or -1, which DeviceUtils.isConnected treats as offline.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityHelper {

    private static final String KEY_CREDENTIALS = "KEY_CREDENTIALS_";

    public String language = "";
    public String languageOverride = "";
    public String profileKey = "";
    public String token = "";
    public String userId = "";

    /**
     * Set only by load. save and clear use it as the key suffix, so before any load they write
     * under the bare prefix.
     */
    private String scope = "";

    public void load(Context context, String scopeId) {
        scope = scopeId == null ? "" : scopeId;
        JSONObject record;
        try {
            // A missing record defaults to {}, so a first run yields all-empty fields rather than
            // an error.
            record = new JSONObject(DeviceUtils.getString(context, KEY_CREDENTIALS + scope, "{}"));
        } catch (JSONException ex) {
            AppLog.error("Unreadable credentials for " + scope + ": " + ex.getMessage());
            record = new JSONObject();
        }
        // optString returns an empty string for any field absent from the record.
        profileKey = record.optString("profileKey");
        token = record.optString("token");
        userId = record.optString("userId");
        languageOverride = record.optString("languageOverride");
        // A usable override wins. Otherwise the device-wide KEY_LANGUAGE preference is used, which
        // is empty when unset.
        language = DeviceUtils.hasValue(languageOverride)
                ? languageOverride : DeviceUtils.getString(context, "KEY_LANGUAGE");
    }

    public void init(Context context, String scopeId) {
        // Falls back to the project scope when the given scope has no stored record, and hasValue
        // also rejects the literal text null. Example: a scope with nothing saved loads
        // DeviceUtils.getProjectId's record instead, and later saves go to that project scope.
        if (DeviceUtils.hasValue(DeviceUtils.getString(context, KEY_CREDENTIALS + scopeId))) {
            load(context, scopeId);
        } else {
            load(context, DeviceUtils.getProjectId(context));
        }
    }

    public boolean checkProject(Context context, String projectId) {
        load(context, projectId);
        return isLoggedIn();
    }

    public boolean isValid() {
        // Stricter than isLoggedIn: the key must also differ from DeviceUtils' EMPTY_ID.
        return DeviceUtils.isValidId(profileKey);
    }

    public boolean isLoggedIn() {
        return DeviceUtils.hasValue(profileKey);
    }

    // signed in: what both sign-out paths clear, the token (MenuPage.signOut) and the profile key (BaseFragment.logout)
    public boolean isSignedIn() {
        return DeviceUtils.hasValue(token) && isLoggedIn();
    }

    public void save(Context context) {
        // Empty fields are stored as empty strings, and the new record replaces the whole previous
        // one for this scope.
        JSONObject record = new JSONObject();
        try {
            record.put("profileKey", profileKey);
            record.put("token", token);
            record.put("userId", userId);
            record.put("languageOverride", languageOverride);
        } catch (JSONException ex) {
            AppLog.error("Unable to save credentials for " + scope + ": " + ex.getMessage());
            return;
        }
        DeviceUtils.setString(context, KEY_CREDENTIALS + scope, record.toString());
    }

    public void clear(Context context) {
        // Writing an empty string rather than removing the key makes the reload's JSON parse
        // throw. load logs that and ends with all fields empty. init will then also see no value
        // for this scope.
        DeviceUtils.setString(context, KEY_CREDENTIALS + scope, "");
        load(context, scope);
    }

    /**
     * Reads the project scope directly, without init's fallback.
     */
    public static String getLoginId(Context context) {
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.load(context, DeviceUtils.getProjectId(context));
        return credentials.profileKey;
    }

    public static String getAuthToken(Context context) {
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.load(context, DeviceUtils.getProjectId(context));
        return credentials.token;
    }

    /**
     * Uses init, unlike getLoginId, so a build id with no stored record falls back to the project
     * scope.
     */
    public static String getUserKey(Context context, String buildId) {
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.init(context, buildId);
        return credentials.profileKey;
    }

    public static ConnectivityHelper getInstance(Context context) {
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.init(context, DeviceUtils.getProjectId(context));
        return credentials;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives a ConnectivityManager TYPE_ constant, or -1 when there is no service, no active
        // network, or the network is not connected.
        return network != null && network.isConnected() ? network.getType() : -1;
    }
}
