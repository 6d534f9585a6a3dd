/*
 * Gives process-wide access to the synced project's configuration and the signed-in person's
 * state. getInstance keeps one object and replaces it when the application context or the stored
 * project id changes, loading credentials and any cached profile on creation. Configured values
 * are read from ProjectDatabase by template, module and field id through field, with terms checked
 * in a translation table first. The int, flag, float and colour readers parse those strings and
 * fall back instead of throwing. The static request builders reload credentials from storage each
 * time and put device, project and session details into a JSON envelope.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Color;

import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Models.storage.ProfileStore;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class AppConfig {

    /**
     * field sends template TERMS with module 1 to the term tables instead of module_field.
     */
    private static final int TERMS = 7;
    /**
     * SETTINGS backs isEnabled, and STYLE backs getColor and floatSetting, each with module 1.
     */
    private static final int SETTINGS = 2;
    private static final int STYLE = 3;
    /**
     * Field ids in the style module read by getHeaderRatio and getHeaderScale.
     */
    private static final int HEADER_RATIO = 200;
    private static final int HEADER_SCALE = 201;

    /**
     * getInstance replaces this object rather than changing it, so code that kept an older
     * reference does not see a new project's values.
     */
    private static AppConfig instance;

    private final Context context;

    public String projectId;
    public String accountId;
    public String profileId;
    public String token;
    public String language;
    public boolean loggedIn;
    public int loginState;
    public int count;
    public String profilePoints;
    public JSONObject profileData;
    public String profileCache;
    public String eventCode;
    public String socialData;
    public String appKey;

    private AppConfig(Context context) {
        this.context = context;
        projectId = DeviceUtils.getProjectId(context);
        // accountId starts as the project id and is the key passed to credentials.load, so
        // credentials are kept per project.
        accountId = projectId;
        eventCode = projectId;
        socialData = context.getString(R.string.social_config);
        appKey = DeviceUtils.getBuildId(context);
    }

    public static synchronized AppConfig getInstance(Context context) {
        // A null context returns the existing instance; the first call needs a real context,
        // because the next line dereferences it.
        if (context == null && instance != null) {
            return instance;
        }
        // Holding the application context lets the instance outlive the activity that asked for
        // it; a context with no application context is used as is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Example: after the stored project id changes, the next call sees the mismatch and builds
        // a fresh instance with that project's credentials.
        if (instance == null || instance.context != app || !instance.projectId.equals(DeviceUtils.getProjectId(app))) {
            instance = new AppConfig(app);
            instance.loadProfileState();
        }
        return instance;
    }

    private void loadProfileState() {
        ConnectivityHelper credentials = refreshCredentials();
        loggedIn = credentials.isLoggedIn();
        // loginState is 1 when logged in and 0 otherwise, matching what setLoginState does with
        // loggedIn.
        loginState = loggedIn ? 1 : 0;
        // The cached profile and points are read only when the credentials carried a usable
        // profile key.
        if (profileId != null) {
            profileCache = ProfileStore.getProfile(context, profileId);
            profilePoints = ProfileStore.getPoints(context, profileId);
        }
    }

    private ConnectivityHelper refreshCredentials() {
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.load(context, accountId);
        // A key that hasValue rejects leaves profileId null, and loadProfileState then skips the
        // profile cache.
        profileId = DeviceUtils.hasValue(credentials.profileKey) ? credentials.profileKey : null;
        token = credentials.token;
        language = credentials.language;
        return credentials;
    }

    private static JSONObject envelope(Context context) {
        AppConfig config = getInstance(context);
        // Credentials are reread so every request carries what is stored now, for example after
        // signOut has blanked the token.
        config.refreshCredentials();
        JSONObject json = new JSONObject();
        try {
            json.put("buildId", DeviceUtils.getBuildId(context));
            json.put("deviceId", DeviceUtils.getDeviceId(context));
            json.put("projectId", config.projectId);
            json.put("profileId", config.profileId);
            json.put("language", config.language);
            json.put("token", config.token);
            json.put("platform", DeviceUtils.getPlatform(context));
        } catch (JSONException ex) {
            AppLog.error("Unable to build the request: " + ex.getMessage());
        }
        return json;
    }

    public static JSONObject getRequestParams(Context context) {
        return envelope(context);
    }

    public static JSONObject buildRequest(Context context, int requestType) {
        JSONObject json = envelope(context);
        try {
            json.put("requestType", requestType);
        } catch (JSONException ex) {
            AppLog.error("Unable to build the request: " + ex.getMessage());
        }
        return json;
    }

    public static String getUserKey(Context context) {
        return ConnectivityHelper.getUserKey(context, DeviceUtils.getBuildId(context));
    }

    public static String getString(Context context, int templateId, int moduleId, int fieldId) {
        return getInstance(context).field(templateId, moduleId, fieldId);
    }

    private String term(int termId) {
        ProjectDatabase db = ProjectDatabase.get(context);
        // Both queries bind the same two arguments: template TERMS and the term id.
        String[] args = new String[]{String.valueOf(TERMS), String.valueOf(termId)};
        try {
            String value = db.queryString(
                    "SELECT string_value FROM res_string_translation WHERE module_template_id = ? AND string_id = ?", args);
            // A missing translation falls back to the base string table, and a term missing from
            // both gives an empty string.
            if (value == null) {
                value = db.queryString(
                        "SELECT string_value FROM res_string WHERE module_template_id = ? AND string_id = ?", args);
            }
            return value == null ? "" : value;
        } catch (RuntimeException ex) {
            AppLog.error("Term " + termId + " unreadable: " + ex.getMessage());
            return "";
        }
    }

    private String field(int templateId, int moduleId, int fieldId) {
        // Template TERMS with module 1 is routed to the term tables, so field(TERMS, 1, 5) returns
        // the same as term(5).
        if (templateId == TERMS && moduleId == 1) {
            return term(fieldId);
        }
        try {
            String value = ProjectDatabase.get(context).queryString(
                    "SELECT value FROM module_field WHERE template_id = ? AND module_id = ? AND field_id = ?",
                    String.valueOf(templateId), String.valueOf(moduleId), String.valueOf(fieldId));
            return value == null ? "" : value;
        } catch (RuntimeException ex) {
            AppLog.error("Field " + templateId + "/" + moduleId + "/" + fieldId + " unreadable: " + ex.getMessage());
            return "";
        }
    }

    private int intField(int templateId, int moduleId, int fieldId) {
        String value = field(templateId, moduleId, fieldId).trim();
        try {
            // The text is parsed as a double and truncated: "3.9" gives 3, "-2.5" gives -2,
            // anything above the int range gives Integer.MAX_VALUE, and empty or non-numeric text
            // gives 0.
            return value.length() == 0 ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private boolean flagField(int templateId, int moduleId, int fieldId) {
        // Only the exact text "1" after trimming counts as true, so "true" or "2" read as false.
        return "1".equals(field(templateId, moduleId, fieldId).trim());
    }

    private float floatSetting(int fieldId, float fallback) {
        String value = field(STYLE, 1, fieldId).trim();
        try {
            // Empty or non-numeric text gives the fallback; for example, getHeaderRatio returns
            // 0.5625 when its field is unset.
            return value.length() == 0 ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * getText, getString, getLabel and getTerm with a single int all return the same term lookup.
     */
    public String getText(int termId) {
        return term(termId);
    }

    public String getString(int termId) {
        return term(termId);
    }

    public String getLabel(int termId) {
        return term(termId);
    }

    public String getTerm(int termId) {
        return term(termId);
    }

    public int getColor(int colourId) {
        String value = field(STYLE, 1, colourId).trim();
        // A value without a leading # gets one, so "FF0000" parses as red.
        if (value.length() > 0 && value.charAt(0) != '#') {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
            return Color.BLACK;
        }
    }

    public boolean isEnabled(int optionId) {
        return flagField(SETTINGS, 1, optionId);
    }

    public boolean isConfirmed() {
        // The key includes the project id, so confirming in one project does not confirm another.
        return "1".equals(DeviceUtils.getString(context, "KEY_PROFILE_CONFIRMED_" + projectId));
    }

    public void setConfirmed(boolean confirmed) {
        DeviceUtils.setString(context, "KEY_PROFILE_CONFIRMED_" + projectId, confirmed ? "1" : "0");
    }

    /**
     * This and the other three-int string readers below are the same field lookup under different
     * names.
     */
    public String getString(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public String getValue(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public String getSetting(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public String getItemText(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    /**
     * Image names come from module_image rather than module_field; a missing row or a read error
     * gives an empty string.
     */
    public String getImageName(int templateId, int moduleId, int imageId) {
        try {
            String name = ProjectDatabase.get(context).queryString(
                    "SELECT name FROM module_image WHERE template_id = ? AND module_id = ? AND image_id = ?",
                    String.valueOf(templateId), String.valueOf(moduleId), String.valueOf(imageId));
            return name == null ? "" : name;
        } catch (RuntimeException ex) {
            AppLog.error("Image " + templateId + "/" + moduleId + "/" + imageId + " unreadable: " + ex.getMessage());
            return "";
        }
    }

    public String getText(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public String getField(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public String getItemString(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public boolean getModuleFlag(int templateId, int moduleId, int fieldId) {
        return flagField(templateId, moduleId, fieldId);
    }

    public String getImageBaseUrl() {
        return ApiEndpoints.imageBaseUrl;
    }

    public boolean getBoolean(int templateId, int moduleId, int fieldId) {
        return flagField(templateId, moduleId, fieldId);
    }

    public String getImagePath(int templateId, int moduleId, int imageId) {
        String name = getImageName(templateId, moduleId, imageId);
        // The empty result becomes null here, so callers can test for a missing image with null.
        return name.length() == 0 ? null : name;
    }

    public String getModuleString(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    /**
     * getModuleInt, getInt, getIntSetting, getRange and getLinkedId all share intField's
     * truncating parse.
     */
    public int getModuleInt(int templateId, int moduleId, int fieldId) {
        return intField(templateId, moduleId, fieldId);
    }

    public String getPath(int templateId, int moduleId, int fieldId) {
        return field(templateId, moduleId, fieldId);
    }

    public int getInt(int templateId, int moduleId, int fieldId) {
        return intField(templateId, moduleId, fieldId);
    }

    public int getIntSetting(int templateId, int moduleId, int fieldId) {
        return intField(templateId, moduleId, fieldId);
    }

    public int getRange(int templateId, int moduleId, int fieldId) {
        return intField(templateId, moduleId, fieldId);
    }

    public int getLinkedId(int templateId, int moduleId, int fieldId) {
        return intField(templateId, moduleId, fieldId);
    }

    public boolean getFlag(int templateId, int moduleId, int fieldId) {
        return flagField(templateId, moduleId, fieldId);
    }

    /**
     * The SubmitListener overloads take the template and module ids from the item, then read like
     * the three-int versions.
     */
    public String getString(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getItemString(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getStringFor(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getItemValue(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getItemField(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public int getItemInt(SubmitListener item, int fieldId) {
        return intField(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public boolean getItemFlag(SubmitListener item, int fieldId) {
        return flagField(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    private JSONObject profile() {
        // The cached string is parsed once and the result kept; unreadable text clears the cache
        // so it is not parsed again.
        if (profileData == null && profileCache != null) {
            try {
                profileData = new JSONObject(profileCache);
            } catch (JSONException ex) {
                AppLog.error("Stored profile unreadable: " + ex.getMessage());
                profileCache = null;
            }
        }
        return profileData;
    }

    public String getProfileValue(String key, String fallback) {
        JSONObject profile = profile();
        // No profile, a missing key, or a JSON null value all return the fallback.
        if (profile == null || !profile.has(key) || profile.isNull(key)) {
            return fallback;
        }
        return profile.optString(key, fallback);
    }

    public String getString(String key, String fallback) {
        return getProfileValue(key, fallback);
    }

    public String getValue(String key, String fallback) {
        return getProfileValue(key, fallback);
    }

    public float getHeaderRatio() {
        return floatSetting(HEADER_RATIO, 0.5625F);
    }

    public float getHeaderScale() {
        return floatSetting(HEADER_SCALE, 1.0F);
    }

    public String getMediaPath() {
        return ApiEndpoints.imageBaseUrl;
    }

    public void setProfile(JSONObject profile) {
        // The object and its string form are set together so profile() does not later parse older
        // text; null clears both.
        profileData = profile;
        profileCache = profile == null ? null : profile.toString();
    }

    public void setProfilePoints(String points) {
        profilePoints = points;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLoginState(int state) {
        loginState = state;
        // Any nonzero state counts as logged in.
        loggedIn = state != 0;
    }

    public static String getAuthToken(Context context) {
        return ConnectivityHelper.getAuthToken(context);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    // a linked item's id is stored in the field named after the linked template
    public int getLinkedItemId(SubmitListener item, int templateId) {
        // The template id is used as the field id, so linked template 12 reads field 12 of the
        // item's module through intField.
        return intField(item.getTemplateId(), item.getModuleId(), templateId);
    }

    public String getSetting(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getSessionText(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getSessionValue(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public String getPageValue(SubmitListener page, int fieldId) {
        return field(page.getTemplateId(), page.getModuleId(), fieldId);
    }

    public String getItemTitle(SubmitListener item, int fieldId) {
        return field(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    /**
     * This returns the field parsed as an int, not a flag test, so "2" gives 2.
     */
    public int getSessionFlag(SubmitListener item, int fieldId) {
        return intField(item.getTemplateId(), item.getModuleId(), fieldId);
    }

    public boolean hasFlag(SubmitListener item, int fieldId) {
        return flagField(item.getTemplateId(), item.getModuleId(), fieldId);
    }
}
