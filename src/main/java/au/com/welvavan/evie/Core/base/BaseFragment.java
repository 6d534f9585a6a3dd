/*
 * Loads the menu entries and project id, routes page requests and numbered actions to the host
 * activity, and asks the updates API for changes. fetchUpdates builds a request from stored data
 * versions, language and per-user keys, then runs UpdateTask off the main thread.
 * handleUpdateResponse applies a reply to stored settings, the EULA prompt, badges and the user
 * profile, in a fixed order with early exits. Subclasses supply menu and badge behaviour through
 * the abstract methods. The host must be a BaseActivity that also implements ActivityCallbacks,
 * because both are reached by casting getActivity().
 */
package au.com.welvavan.evie.Core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Loader;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.CacheCleaner;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DataSync;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ErrorReporter;
import au.com.welvavan.evie.Models.ProjectStore;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.content.SessionEntry;
import au.com.welvavan.evie.Models.network.JsonRequestTask;
import au.com.welvavan.evie.Models.cache.CacheStore;
import au.com.welvavan.evie.Models.storage.ProfileStore;
import au.com.welvavan.evie.Core.ItemLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Filled by loadMenuItems. fetchUpdates iterates it, so the menu must be loaded before an
     * update request is built.
     */
    public ArrayList<SessionEntry> menuItems;
    /**
     * Set in loadMenuItems and used as the key for the stored start page in applyStoredRange. It
     * stays 0 until loadMenuItems has run.
     */
    protected int projectId;
    /**
     * Time of the last update request, used for the 60-second throttle. While it is null, every
     * fetchUpdates call queries the API.
     */
    protected Date lastSync;

    protected void loadMenuItems() {

        // Reassigns the field to the store's list on each call, and only then inserts the optional
        // extra entry.
        menuItems = DataStore.getMenuItems(getActivity());

        // Extra menu entry for build type 2
        if (DeviceUtils.getInt(getActivity(), "KEY_BUILD_TYPE") == 2) {
            // The extra entry also needs setting 9 to be enabled. Index 0 puts it at the head of
            // the menu.
            if (AppConfig.getInstance(getActivity()).isEnabled(9)) {
                menuItems.add(0, new SessionEntry(new Session(2, 9), new Session(2, 9)));
            }
        }

        projectId = ProjectStore.getId(getActivity(), 3, 1);
    }

    protected void refresh() {
        loadMenuItems();
    }

    public void onExit() {
        finishAndRestart();
    }

    protected void checkPendingAlert() {
        // An alert id of 0 means no alert is configured.
        int alertId = AppConfig.getInstance(getActivity()).getIntSetting(3, 1, 216);
        if (alertId == 0) {
            return;
        }
        SessionAttendance attendance = SessionAttendance.get(getActivity(), new Session(alertId, 216));
        if (attendance.acknowledged) {
            return;
        }

        // The alert page opens first and is then marked acknowledged. Each alert id is therefore
        // shown at most once, because later calls stop at the acknowledged check.
        showPage(216, alertId);
        SessionAttendance.acknowledge(getActivity(), new Session(alertId, 216));
    }

    public String getExitTerm() {
        // A build-specific term wins. TextUtils.isEmpty treats null and "" alike, so either one
        // falls back to config string 62.
        String term = DeviceUtils.getString(getActivity(), "KEY_BUILD_EXIT_TERM");
        if (TextUtils.isEmpty(term)) {
            term = AppConfig.getInstance(getActivity()).getString(62);
        }
        return term;
    }

    protected void finishAndRestart() {
        Activity activity = getActivity();
        // The host is finished first and Loader is then started from this fragment. The app
        // restarts through Loader, and the finished screen is not left to return to.
        activity.finish();
        startActivity(new Intent(getActivity(), Loader.class));
    }

    public ActivityCallbacks getMainActivity() {
        // Throws ClassCastException if the host does not implement ActivityCallbacks.
        return (ActivityCallbacks)getActivity();
    }

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Maps action numbers 1 to 4 onto host calls, and any other number does nothing.
     * dispatchAction sends template 9 here, with the module id as the action number.
     */
    public void handleAction(int whichAction) {
        switch (whichAction) {
            case 1:
                getHostActivity().requestCameraPermission();
                break;
            case 2:
                getHostActivity().openProject(getString(R.string.projectId));
                break;
            case 3:
                getHostActivity().restartLoader("KEY_SELECT_PROJECT");
                break;
            case 4:
                getHostActivity().showLargeMessage(
                    AppConfig.getInstance(getContext()).getString(AppLog.TITLE_STRING),
                    AppConfig.getInstance(getContext()).getString(AppLog.MESSAGE_STRING),
                    R.drawable.loader_icon_unavailable,
                    false
                );
                break;
        }
    }

    public void applyStoredRange() {
        AppConfig config = AppConfig.getInstance(getActivity());
        // Both ids are range settings 131 and 132 under group 6 for the current projectId.
        // loadMenuItems must have run first, or projectId is still 0.
        int startTemplateId = config.getRange(6, projectId, 131);
        int startModuleId = config.getRange(6, projectId, 132);
        // The report runs before the zero check, so it happens even when no start page is stored.
        ErrorReporter.report(getActivity(), 6, projectId);
        // A zero in either id means no start page is set.
        if (startTemplateId == 0 || startModuleId == 0) {
            return;
        }
        showPage(startTemplateId, startModuleId);
    }

    public void showPage(int templateId, int moduleId) {
        // Opens with nesting level 1000 and an empty Session(0, 0) as the related item.
        dispatchAction(templateId, moduleId, 1000, new Session(0, 0));
    }

    public void openModuleWithData(int templateId, int moduleId, int position, Object data) {
        dispatchAction(templateId, moduleId, position, data);
    }

    public abstract void setMenuState(boolean open, boolean animate);

    /**
     * Template 9 is not a page: its module id is an action number for handleAction. Templates 45
     * and 46 clear the notification badge, and template 70 clears the message badge, before the
     * page opens.
     */
    public void dispatchAction(int templateId, int moduleId, int nestingLevel, Object relatedItem) {
        // Handle required actions
        if (templateId == 9) {
            handleAction(moduleId);
            return;
        }
        if (templateId == 45 || templateId == 46) {
            updateNotificationBadge(false);
        }
        if (templateId == 70) {
            updateMessageBadge(false);
        }

        // Load item
        ItemLoader.openPage(getActivity(), getMainActivity(), templateId, moduleId, relatedItem, new Session(0, 0), nestingLevel, 0);
    }

    /**
     * Builds and sends the update request on AsyncTask's thread pool. Any exception while building
     * it is printed and swallowed, so the request is then not sent.
     */
    public void fetchUpdates(final boolean forceCacheClear, boolean showNagForUpdates) {
        try {

            // Query the API no sooner than once every 60 seconds
            boolean performUpdates = showNagForUpdates;
            // showNagForUpdates bypasses the throttle. Otherwise, with lastSync 45 seconds ago,
            // diffSeconds is 45 and the request is skipped; at 60 seconds or more, or with
            // lastSync null, it is sent.
            if (!performUpdates) {
                performUpdates = true;
                if (lastSync != null) {
                    Date now = new Date();
                    long diffSeconds = (now.getTime() - lastSync.getTime()) / 1000;
                    if (diffSeconds < 60) {
                        performUpdates = false;
                    }
                }
            }

            // Query the API for update status
            AppConfig config = AppConfig.getInstance(getActivity());
            JsonRequestTask updateTask = null;
            JSONObject requestParams = null;
            if (performUpdates) {
                requestParams = AppConfig.getRequestParams(getActivity());
                // versionInfo[0] goes out as the data version and versionInfo[2] as the language
                // version. Index 1 is not sent.
                int[] versionInfo = DataSync.getVersions(getActivity());
                ConnectivityHelper connectivityInfo = new ConnectivityHelper();
                connectivityInfo.init(getActivity(), DeviceUtils.getBuildId(getActivity()));
                requestParams.put("dataVersion", versionInfo[0]);
                requestParams.put("language", connectivityInfo.language);
                // profileLastUpdated is sent only when a profile key is set. It falls back to the
                // fixed default timestamp when no lastUpdated value is stored.
                if (DeviceUtils.hasValue(connectivityInfo.profileKey)) {
                    requestParams.put("profileLastUpdated", config.getValue("lastUpdated", "2000-01-01 00:00:00"));
                }
                boolean hasAlertSession = false;
                // latestAlertId is sent only if some menu entry has session type 45. The stored id
                // is kept per user id.
                for (SessionEntry pair : menuItems) {
                    if (pair.session.getType() == 45) {
                        hasAlertSession = true;
                        break;
                    }
                }
                if (hasAlertSession) {
                    requestParams.put("latestAlertId", DeviceUtils.getInt(getActivity(), "KEY_LATEST_ALERT" + connectivityInfo.userId));
                }
                requestParams.put("languageVersion", versionInfo[2]);
                // The latest notification time is also kept per user id, with the same default
                // timestamp when none is stored.
                requestParams.put("latestNotificationTime", DeviceUtils.getString(getActivity(), "KEY_LATEST_NOTIFICATION_" + connectivityInfo.userId, "2000-01-01 00:00:00"));
                updateTask = new UpdateTask(this, ApiEndpoints.getUpdatesUrl());
            }

            // Clear the app cache when requested
            if (forceCacheClear) {
                // The cache is cleared even when the throttle skipped the request.
                CacheCleaner.clean(getActivity());
            }

            // Perform the API query
            if (updateTask != null) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queueing behind them on the serial default executor.
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void updateNotificationBadge(boolean show);

    protected abstract void updateMessageBadge(boolean show);

    void clearSession() {
        CacheStore.clear(getContext());
    }

    private void showEula() {
        new EulaDialog(this, getContext());
    }

    void logout() {
        AppConfig config = AppConfig.getInstance(getActivity());
        // Sends the logout request with the standard request params. It then blanks the stored
        // profile key, clears the in-memory profile, count, login flag and profile cache, and
        // refreshes the host's menu state.
        LogoutTask logoutTask = new LogoutTask(this, ApiEndpoints.getLogoutUrl());
        JSONObject params = AppConfig.getRequestParams(getContext());
        logoutTask.execute(params);

        // Clear any user info
        ConnectivityHelper connectivity = new ConnectivityHelper();
        connectivity.init(getActivity(), config.token);
        connectivity.profileKey = "";
        connectivity.save(getActivity());

        config.setProfile(null);
        config.setCount(0);
        config.loggedIn = false;
        config.profileCache = null;

        returnToStart();
    }

    private void returnToStart() {
        ((BaseActivity)getActivity()).refreshMenuState();
    }

    /**
     * Applies an update reply, and ignores any reply whose response code is not 200. A forced
     * update, and then pending updates, each end processing early, so the sync mark, badges and
     * profile change only on a plain success. A missing required key such as newNotifications
     * makes getBoolean throw JSONException. The outer catch swallows it silently, and the
     * remaining steps are skipped.
     */
    void handleUpdateResponse(JSONObject info) {
        try {
            int response = info.getInt("response");
            if (response != 200) {
                return;
            }

            boolean forceUpdate = info.getBoolean("forceUpdate");
            // A forced update shows a short toast and restarts the app through Loader; nothing
            // else in the reply is applied.
            if (forceUpdate) {
                Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.FORCE_UPDATE_STRING), Toast.LENGTH_SHORT).show();
                finishAndRestart();
                return;
            }

            // Store project reference
            if (info.has("projectReference")) {
                DeviceUtils.setString(getActivity(), "KEY_PROJECT_REFERENCE", info.getString("projectReference"));
            }

            // Check for EULA acceptance
            if (info.has("requireEulaAcceptance") && info.getBoolean("requireEulaAcceptance")) {
                showEula();
            }

            // Store the regex rules for badge counters
            if (info.has("badgeRegexRules")) {
                DeviceUtils.setString(getActivity(), "KEY_BADGE_REGEX_RULES", info.getString("badgeRegexRules"));
            }

            // Check if an update is available
            if (info.getBoolean("updatesAvailable")) {
                DeviceUtils.setBoolean(getActivity(), "KEY_UPDATES_AVAILABLE", true);
                return;
            }

            // Update last sync date
            DataSync.markSynced(getActivity());

            // Update the notification count
            boolean notifications = info.getBoolean("newNotifications");
            updateNotificationBadge(notifications);

            // Update the messages count
            boolean messages = info.getBoolean("newMessages");
            updateMessageBadge(messages);

            // Update user profile data if a non-empty profile was sent
            if (info.has("profileObject") && !info.isNull("profileObject")) {
                // Errors here are logged and the profile points step still runs. The in-memory
                // profile is set only after the store write, so a failed save leaves memory
                // unchanged too.
                try {
                    JSONObject newProfile = info.getJSONObject("profileObject");
                    // A present but empty object, {}, fails this check and leaves the stored
                    // profile as it was.
                    if (newProfile.keys().hasNext()) {
                        String profileSerialised = newProfile.toString();
                        if (!TextUtils.isEmpty(profileSerialised)) {
                            // Update the local store of profile data
                            ProfileStore.saveProfile(
                                    getActivity(),
                                    ConnectivityHelper.getUserKey(getActivity(), DeviceUtils.getBuildId(getActivity())),
                                    profileSerialised
                            );

                            // Update in memory
                            AppConfig config = AppConfig.getInstance(getActivity());
                            config.setProfile(newProfile);
                        }
                    }
                } catch (Exception ex) {
                    AppLog.error("Profile not saved: " + ex.getMessage());
                }
            }

            if (info.has("profilePoints") && !info.isNull("profilePoints")) {
                try {
                    // A JSONException or NumberFormatException is logged at debug level and ends
                    // this step. Other exceptions fall to the outer silent catch.
                    String newPoints = info.getString("profilePoints");

                    // Update the local store and memory of profile points
                    ProfileStore.savePoints(
                            getActivity(),
                            ConnectivityHelper.getUserKey(getActivity(), DeviceUtils.getBuildId(getActivity())),
                            newPoints
                    );

                    AppConfig config = AppConfig.getInstance(getActivity());
                    config.setProfilePoints(newPoints);
                } catch (JSONException ex) {
                    // No profile points, leave as existing points
                    AppLog.debug(ex.getMessage());
                } catch (NumberFormatException ex) {
                    AppLog.debug(ex.getMessage());
                }
            }

        } catch (Exception ex) {
            // Update failure
        }
    }
}
