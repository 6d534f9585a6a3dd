/*
 * Builds three files that a web bundle loads from the project's shared bundle folder: a terms
 * script from the local database, a constants script from app configuration and device details,
 * and a colour stylesheet filled in from a template. The folder path is fixed once per instance,
 * at construction, from the device storage directory and the current project id. renderBundles
 * runs the three generators one after another, and each can also be called on its own. Errors
 * raised inside each generator's try block are logged and swallowed rather than rethrown. Both
 * scripts assign frozen objects onto window.$welvavan.
 */
package au.com.welvavan.evie.Models.bundles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import au.com.welvavan.evie.Models.ProjectDatabase;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class BundleService {

    public BundleService(Context context) {
        this.context = context;
        // The directory is computed only here, so if the project id in AppConfig changes later,
        // this instance keeps writing to the old project's folder; create a new BundleService
        // after a switch.
        sharedBundleDir = resolveSharedDir();
    }

    private Context context;
    /**
     * Absolute path of <storage dir>/<projectId>/bundles/shared; the colour template and every
     * generated file sit directly in it.
     */
    private String sharedBundleDir;

    // Public methods --------------------------------------------------------------------------------------------------------

    public void renderBundles() {
        AppLog.info("Rendering Bundle Dependencies");
        // The generators share nothing but sharedBundleDir, so a single file can be regenerated on
        // its own, for example only the colours after a theme change.
        generateTermsDependency();
        generateConstantsDependency();
        generateColourDependency();
    }

    public void generateColourDependency() {
        try {
            // load the colour file template
            String colourTemplateFile = String.format("%s/welvavan.colours-src.css", sharedBundleDir);
            String colourTemplate = DeviceUtils.readFile(colourTemplateFile);

            // fill the template with colour values
            AppConfig appConfig = AppConfig.getInstance(context);
            // String.replace swaps every occurrence of a placeholder, and a placeholder missing
            // from the template is simply skipped. If getValue returns null, replace throws
            // NullPointerException, the catch below logs it, and no colour file is written that
            // time.
            colourTemplate = colourTemplate.replace("{TABLET_BACKGROUND}",      appConfig.getValue(3, 1, 1));
            colourTemplate = colourTemplate.replace("{DETAILS_BAR}",            appConfig.getValue(3, 1, 8));
            colourTemplate = colourTemplate.replace("{DETAILS_BAR_TEXT}",       appConfig.getValue(3, 1, 9));
            colourTemplate = colourTemplate.replace("{HEADER_TEXT}",            appConfig.getValue(3, 1, 10));
            colourTemplate = colourTemplate.replace("{HIGHLIGHT_TEXT}",         appConfig.getValue(3, 1, 11));
            colourTemplate = colourTemplate.replace("{TABLET_SELECTED_MENU}",   appConfig.getValue(3, 1, 13));
            colourTemplate = colourTemplate.replace("{TABLET_MENU_BACKGROUND}", appConfig.getValue(3, 1, 14));
            colourTemplate = colourTemplate.replace("{TABLET_MENU_ICON_TINT}",  appConfig.getValue(3, 1, 17));
            colourTemplate = colourTemplate.replace("{TABLET_MENU_TEXT}",       appConfig.getValue(3, 1, 15));
            colourTemplate = colourTemplate.replace("{LIST_MENU_SEPARATOR}",    appConfig.getValue(3, 1, 25));
            colourTemplate = colourTemplate.replace("{BUTTON_BACKGROUND}",     appConfig.getValue(3, 1, 29));
            colourTemplate = colourTemplate.replace("{BREAKOUT_BOX}",           appConfig.getValue(3, 1, 30));

            // write the output file
            String colourFile = String.format("%s/welvavan.colours.css", sharedBundleDir);
            DeviceUtils.writeFile(colourFile, colourTemplate);

        } catch (Exception ex) {
            // A failure before the write, such as an unreadable template, leaves any previously
            // generated colours file unchanged, and it is logged only at debug level.
            AppLog.debug("BundleService.generateColourDependency: " + ex.getMessage());
        }
    }
    public void generateConstantsDependency() {
        try {
            // load configuration details
            AppConfig appConfig = AppConfig.getInstance(context);

            // generate a key-value map for population
            JSONObject constantsMap = new JSONObject();
            String apiRoot = ApiEndpoints.getApiRoot();
            String assetsRoot = ApiEndpoints.assetsRoot;
            // substring drops the final character of each root, so a root ending in "/api/" is
            // published ending in "/api". An empty root makes substring(0, -1) throw; the catch
            // logs it and no constants file is written.
            constantsMap.put("apiRoot", apiRoot.substring(0, apiRoot.length() - 1));
            constantsMap.put("assetsRoot", assetsRoot.substring(0, assetsRoot.length() - 1));
            constantsMap.put("lang", appConfig.language.toLowerCase());
            constantsMap.put("deviceId", DeviceUtils.getDeviceId(context));
            constantsMap.put("projectId", appConfig.projectId);
            // org.json's put removes the key when the value is null, so this check keeps profileId
            // present as "" instead of missing from the object.
            constantsMap.put("profileId", (appConfig.profileId == null ? "" : appConfig.profileId));
            constantsMap.put("timezone", appConfig.getValue(1, 1, 12));
            constantsMap.put("platform", "Android");
            constantsMap.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            constantsMap.put("isNative", true);
            // Read from a boolean resource, so the value follows whichever resource qualifier the
            // system selects for this device.
            constantsMap.put("isTablet", this.context.getResources().getBoolean(R.bool.is_tablet));

            // create the output file
            String fileContent = String.format("window.$welvavan.CONSTANTS = Object.freeze(%s);", constantsMap.toString());
            String constantsFile = String.format("%s/welvavan.constants.js", sharedBundleDir);
            DeviceUtils.writeFile(constantsFile, fileContent);

        } catch (Exception ex) {
            AppLog.debug("BundleService.generateConstantsDependency: " + ex.getMessage());
        }
    }
    public void generateTermsDependency() {
        // Load the terms into a hash map via the database.
        HashMap<Integer, String> termsMap = this.getTermsMap();
        // pass the hash map through Gson to get a JSON object.
        Gson gson = new Gson();
        // Gson writes Integer keys as JSON string property names, so string id 12 with value
        // "Save" becomes {"12":"Save"}.
        String mapJson = gson.toJson(termsMap);
        try {
            mapJson = String.format("window.$welvavan.TERMS = Object.freeze(%s);", mapJson);
            String termsFile = String.format("%s/welvavan.terms.js", sharedBundleDir);
            DeviceUtils.writeFile(termsFile, mapJson);
        } catch (Exception ex) {
            AppLog.debug("BundleService.generateTermsDependency: " + ex.getMessage());
        }
    }


    // Private Methods -------------------------------------------------------------------------------------------------------

    private String resolveSharedDir() { return resolvePath("bundles/shared"); }
    /**
     * Joins the storage directory, project id and relative path with slashes; storage /files,
     * project 42 and bundles/shared give /files/42/bundles/shared.
     */
    private String resolvePath(String path) {
        // get the directory for the current context
        String dir = DeviceUtils.getStorageDir(context).getPath();
        return String.format("%s/%s/%s", dir, AppConfig.getInstance(context).projectId, path);
    }

    private HashMap<Integer, String> getTermsMap() {
        // open database
        DeviceUtils.prepareDatabase(context);
        SQLiteDatabase db = DeviceUtils.openDatabase(ProjectDatabase.get(context));
        HashMap<Integer, String> termsMap = new HashMap<>();

        try {
            // build the terms map from the base string table
            Cursor cursor = db.rawQuery("SELECT string_id, string_value FROM res_string WHERE module_template_id = 7",null);
            if (cursor.moveToFirst()) {
                do {
                    termsMap.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            AppLog.info("Term Count: " + termsMap.size());
            cursor.close();
            // Add the translated terms to the map
            cursor = db.rawQuery("SELECT string_id, string_value FROM res_string_translation WHERE module_template_id = 7",null);
            if (cursor.moveToFirst()) {
                do {
                    termsMap.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            // If a query fails, the map keeps the rows read so far (for example, all base terms
            // but no translations) and is still returned.
            AppLog.info(" BundleService.getTermsMap: " + ex.getMessage());
        } finally {
            // The database is closed on every path out of the try block, so each call opens it
            // afresh.
            if (db != null) db.close();
        }

        return termsMap;
    }
}
