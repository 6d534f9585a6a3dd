/*
 * Serves as the shared base for the app's screens. Back presses go first to every visible
 * BackHandlingFragment, then pop pages while the fragment tagged "MenuFragment" is hidden, and
 * otherwise need a second press within two seconds to exit. Scanned payloads are split on "~" and
 * routed by prefix to menu navigation, access-code, kiosk, profile or badge flows. Intent extras
 * keyed by "Type" become dialogs, achievements or notification actions. Fields such as scanDialog,
 * messageDialog, pendingId and progressDialog hold state between these flows. onResume registers
 * the alert receiver and onPause unregisters it.
 */
package au.com.welvavan.evie.Core.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Core.CoreAchievementOverlay;
import au.com.welvavan.evie.Core.IdPair;
import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.Page.ProfilePage;
import au.com.welvavan.evie.Loader;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.LocationPermissions;
import au.com.welvavan.evie.Models.BackHandlingFragment;
import au.com.welvavan.evie.Models.CacheCleaner;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.HashUtil;
import au.com.welvavan.evie.Models.NotificationItem;
import au.com.welvavan.evie.Models.SettingsReset;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.picker.ImagePicker;
import au.com.welvavan.evie.Models.picker.PermissionRequest;
import au.com.welvavan.evie.SharedUI.FullImageActivity;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.NotificationActionDialog;
import au.com.welvavan.evie.Views.PopupDialog;
import au.com.welvavan.evie.Views.ScanDialogData;
import au.com.welvavan.evie.fragments.BadgeFragment;
import au.com.welvavan.evie.fragments.ProfileFragment;
import au.com.welvavan.evie.fragments.ProfileListFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Subclasses inherit the dialog, progress, permission and navigation helpers here. The
 * menu-related methods rely on a fragment tagged "MenuFragment" being a BaseFragment.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityCallbacks {

    /**
     * Holds the profile id from the latest prompt dialog, and showProfileFragment reads it when
     * building the profile page.
     */
    protected String pendingId;
    /**
     * At most one scan dialog is tracked at a time. handleScanPayload and onPause dismiss it and
     * set it back to null.
     */
    protected PopupDialog scanDialog;
    /**
     * A new receiver is created on every onResume, and onPause unregisters whichever one is
     * current.
     */
    protected BroadcastReceiver alertReceiver;

    /**
     * Each showProgress call replaces this reference with a new dialog. hideProgress dismisses the
     * current one and clears it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Keeps only the spinner most recently added by showProgressSpinner, and removeProgressSpinner
     * removes that one.
     */
    protected ProgressBar progressBar;
    /**
     * Nothing in this class assigns this, so setTitleText does nothing until a subclass sets it.
     */
    protected TextView titleView;

    /**
     * While this is non-null, showPromptDialog, showInfoDialog and showAlertDialog return without
     * showing anything, so only one of those dialogs is up at a time.
     */
    protected MessageDialog messageDialog;
    /**
     * When true, onBackPressed returns at once and ignores the press completely.
     */
    protected boolean backLocked = false;
    /**
     * Records when the "press back again" toast was last shown. A second press within 2000 ms of
     * it exits.
     */
    protected long lastBackTime = 0;
    /**
     * When false, back presses skip fragment popping and go straight to the double-press exit
     * check.
     */
    protected boolean menuBackEnabled = true;

    /**
     * Receives activity results (except request 8) and permission results. createResultHandler
     * replaces it.
     */
    public ImagePicker resultHandler = null;

    /**
     * Back presses within 500 ms of this time are dropped before any fragment is popped.
     */
    protected long lastPopTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passes the launching intent through the same handler as onNewIntent, so a notification
        // that started the activity is acted on. With refresh true, the menu fragment is never
        // touched.
        handleIntent(getIntent(), true);
    }

    @Override
    public void onBackPressed()
    {
        // A locked screen swallows the press, including the exit path.
        if (backLocked) return;

        // Every visible BackHandlingFragment is offered the press, not only the first one. If any
        // of them returns true, the press is consumed.
        boolean sublist = false;
        List<Fragment> fragments =  getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            if (frag != null && frag.isVisible()) {
                if (frag instanceof BackHandlingFragment) {
                    BackHandlingFragment bhf = (BackHandlingFragment) frag;
                    if (bhf.handleBackPressed()) {
                        sublist = true;
                    }
                }
            }
        }
        if (sublist) return;

        // Pages are popped only while a menu fragment exists and is hidden. If it is visible or
        // absent, control falls through to the double-press exit.
        if (menuBackEnabled)
        {
            Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
            if (menu != null && !menu.isVisible()) {
                // onExit runs before the 500 ms check, so it is called even on a press that is
                // then dropped without popping.
                Fragment top = getTopFragment();
                if (top != null && top instanceof BaseLayoutFragment) {
                    ((BaseLayoutFragment)top).onExit();
                }

                // ignore back presses that come too soon after the last pop
                if (System.currentTimeMillis() - lastPopTime < 500) {
                    return;
                }

                // A failed pop is logged instead of thrown, and the new top fragment still gets
                // onEnter.
                try {
                    popFragment(top);
                } catch (Exception ex) {
                    AppLog.log("BackStack Exception:" + ex.getMessage());
                }

                // The fragment list is read again after the pop so the newly exposed fragment is
                // the one told it is entering.
                top = getTopFragment();
                if (top != null && top instanceof BaseLayoutFragment) {
                    ((BaseLayoutFragment)top).onEnter();
                }

                return;
            }
        }

        // Example: with lastBackTime 0, the first press toasts and stores the current time. A
        // press 1500 ms later calls super and exits, while one 2500 ms later toasts again.
        if (System.currentTimeMillis() - lastBackTime > 2000)
        {
            Toast.makeText(this, AppConfig.getInstance(this).getText(AppLog.MSG_PRESS_BACK_AGAIN), Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible. The result is the list's first match rather than a lookup by visual stacking.
     */
    public Fragment getTopFragment() {
        Fragment top = null;
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment frag : list) {
                if (frag != null && frag.isVisible()) {
                    top = frag;
                    break;
                }
            }
        }
        return top;
    }

    /**
     * Replaces any earlier picker, so only the latest request receives the forwarded activity and
     * permission results.
     */
    public ImagePicker createResultHandler(PermissionRequest req) {
        resultHandler = new ImagePicker(this, req);
        return resultHandler;
    }

    /**
     * The full-image screen receives the image as the "imageUrl" extra.
     */
    public void showFullImage(String img) {
        Intent i = new Intent(this, FullImageActivity.class);
        i.putExtra("imageUrl", img);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped here, including ones meant for resultHandler.
        if (resultCode != RESULT_OK) return;

        // Request 8 returns a profile to open one level deeper. For example, a stackId of 2 opens
        // at 3, and a missing stackId opens at 1.
        if (requestCode == 8)
        {
            String profileId = data.getStringExtra("profileId");
            int stackId = data.getIntExtra("stackId", 0);

            openProfile(this, profileId, stackId+1);

        }
        else
        {
            if (resultHandler != null) resultHandler.onActivityResult(requestCode, resultCode, data);
        }

        // Request 9 also reached resultHandler above, because only request 8 bypasses it. The
        // template launch is posted 400 ms later and only when both ids are non-zero.
        if (requestCode == 9)
        {
            int templateId = data.getIntExtra("templateId", 0);
            int moduleId = data.getIntExtra("moduleId", 0);
            if (templateId != 0 && moduleId != 0)
            {
                Handler handler = new Handler();
                handler.postDelayed(new DelayedTemplateLaunch(this, templateId, moduleId), 400);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results go to the picker, then to LocationPermissions, then to every visible fragment,
        // so each listener must ignore request codes it did not issue.
        if (resultHandler != null) resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationPermissions.onRequestPermissionsResult(requestCode, grantResults);

        // Request code 5 is the camera request from requestCameraPermission. On grant, calling
        // that method again finds the permission held and opens the camera scan dialog.
        if (requestCode == 5) {
            // If request is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PERMISSIONS", "Camera permission granted");
                    requestCameraPermission();
            } else {
                Log.i("PERMISSIONS", "Camera permission denied");
                Toast.makeText(this, AppConfig.getInstance(this).getText(AppLog.MSG_CAMERA_PERMISSION_DENIED), Toast.LENGTH_LONG).show();
            }
        }

        List<Fragment> list =  getSupportFragmentManager().getFragments();
        for (Fragment frag : list) {
            if (frag != null && frag.isVisible()) {
                frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }


    }

    /**
     * Returns true only if the permission is already granted. Otherwise it returns false at once,
     * and the outcome arrives later in onRequestPermissionsResult under id. message is a text id
     * resolved through AppConfig.
     */
    public boolean ensurePermission(final String permission, final int id, int message) {

        final Activity activity = this;

        int permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            // When the system asks for a rationale, a Yes/No dialog is shown first. No dismisses
            // it without requesting anything.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                new AlertDialog.Builder(activity)
                        .setTitle(AppConfig.getInstance(getApplicationContext()).getText(AppLog.TITLE_PERMISSION))
                        .setMessage(AppConfig.getInstance(getApplicationContext()).getText(message))
                        .setPositiveButton(AppConfig.getInstance(getApplicationContext()).getText(AppLog.BTN_YES), new PermissionRationaleListener(activity, permission, id))
                        .setNegativeButton(AppConfig.getInstance(activity).getText(AppLog.BTN_NO), null)
                        .create()
                        .show();
            }
            else {
                ActivityCompat.requestPermissions(activity, new String[] {permission}, id);
            }
            return false;
        }
    }

    /**
     * Uses the same check, rationale and request pattern as ensurePermission but with fixed
     * request code 5. It shows the camera scanner directly when permission is already held.
     */
    public void requestCameraPermission()
    {
        final BaseActivity act = this;
        final AppConfig config = AppConfig.getInstance(getApplicationContext());

        int permissionCheck = ActivityCompat.checkSelfPermission(act, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.CAMERA))
            {
                new AlertDialog.Builder(act)
                        .setTitle(config.getText(AppLog.TITLE_PERMISSION))
                        .setMessage(config.getText(AppLog.MSG_CAMERA_PERMISSION_RATIONALE))
                        .setPositiveButton(config.getText(AppLog.BTN_YES), new CameraRationaleListener(act))
                        .setNegativeButton(config.getText(AppLog.BTN_NO), null)
                        .create()
                        .show();
            }
            else
            {
                ActivityCompat.requestPermissions(act, new String[] {Manifest.permission.CAMERA}, 5);
            }
        }
        else
        {
            // show camera
            scanDialog = new CameraScanDialog(act, this, getDialogHost());
            // The scanner is stored in scanDialog so that a scan result or onPause can dismiss it.
            scanDialog.setCanceledOnTouchOutside(true);
            scanDialog.setCancelable(true);
            scanDialog.show();
        }
    }

    /**
     * Replaces the tracked scanDialog without dismissing a previous one, and passes the caller's
     * data to the dialog.
     */
    public void showScanDialog(ScanDialogData data) {
        scanDialog = new ScanDialog(this, this, getDialogHost(), data);
        scanDialog.setCanceledOnTouchOutside(true);
        scanDialog.setCancelable(true);
        scanDialog.show();
    }

    public void handleScanPayload (Context context, String payload) {

        // The scan dialog is closed before the payload is parsed, so it goes away even for an
        // invalid code.
        if (scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }

        // Payloads are "~"-separated, with the first field as the prefix. For example,
        // "sa~ABC~3~12,34" opens template 12, module 34 when "ABC" matches projectId ignoring
        // case.
        String[] parts = payload.split("~");

        boolean handled = false;

        AppConfig config = AppConfig.getInstance(this);

        // Any exception in here, such as a missing field, a non-numeric id or a signature
        // mismatch, ends in the single invalid-code toast below.
        try {

            // The payload counts as handled whenever the project matches, even when the third
            // field is not 3 and nothing is opened.
            if (parts[0].equals("sa")) {
                if (parts[1].toLowerCase().equals(config.projectId.toLowerCase())) {
                    String res = parts[2];
                    if (Integer.parseInt(res) == 3) {
                        String data = parts[3];
                        String[] moduleIds = data.split(",");
                        updateMenu(Integer.parseInt(moduleIds[0]), Integer.parseInt(moduleIds[1]));
                    }

                    handled = true;
                }
            } else if (parts[0].toLowerCase().equals("sm")) {
                // The second field is looked up as a module reference. A result of 0 or less
                // leaves the code unhandled.
                int moduleId = DataStore.findModuleId(this, parts[1]);
                if (moduleId > 0) {
                    showBadgeFragment(moduleId, parts[2]);
                    handled = true;
                }
            } else if (parts[0].equals("sc")) {
                scanAccessCode(parts[1], true);
                handled = true;
            }else if (parts[0].equals("sk")) {
                // Exactly two fields are required. With two, the code counts as handled even when
                // the kiosk id is empty and nothing is sent.
                if (parts.length == 2) {
                    String kioskId = parts[1];
                    if (DeviceUtils.hasValue(kioskId)) {
                        String data = ConnectivityHelper.getLoginId(this);
                        if (DeviceUtils.hasValue(data)) {
                            checkInKiosk(kioskId);
                        }
                        else {
                            showMessage(config.getText(AppLog.ERROR_TITLE), config.getText(AppLog.MSG_LOGIN_REQUIRED));
                        }
                    }
                    handled = true;
                }
            }
            // Profile Scan
            else if (parts[0].equals("sp")) {

                // Setting 9004 equal to "1" means profile tags must be signed and carry a fourth
                // field. Unsigned tags have exactly three fields, and any other count leaves the
                // code unhandled.
                boolean signed = AppConfig.getInstance(context).getSetting(2, 1, 9004).equals("1");
                if ((!signed && parts.length == 3) || (signed && parts.length == 4)) {

                    if (signed) {
                        // signed tags end with the first 8 characters of a hash over the tag and this device's key
                        String hash = parts[3];
                        String deviceId = DeviceUtils.getDeviceId(context).toLowerCase();

                        // The signature input is rebuilt from the first three fields plus this
                        // device's lowercased id. A tag signed for another device therefore fails
                        // here.
                        String scantag = parts[0] + "~" + parts[1] + "~" + parts[2] + "~" + deviceId;
                        String guid = HashUtil.hash(scantag).toLowerCase();
                        // Both sides are lowercased, so the comparison ignores case. A hash
                        // shorter than 8 characters would throw and end as an invalid code.
                        String sig = guid.substring(0, 8);

                        if (!sig.equals(hash.toLowerCase())) {
                            throw new Exception();
                        }


                    }

                    // The payload stays an empty ActionPayload when the third field is empty or is
                    // not valid JSON. Bad JSON is only logged.
                    ActionPayload payload1 = new ActionPayload();
                    Gson gson = new Gson();
                    try {
                        if(!TextUtils.isEmpty(parts[2])) {
                            payload1 = gson.fromJson(parts[2], ActionPayload.class);
                        }
                    } catch (JsonSyntaxException e) {
                        AppLog.debug(e.getMessage());
                    }

                    String templateId = parts[1];
                    // The second field holds "templateId,moduleId". For example, "12,34" calls
                    // updateMenuWithData(12, 34, 1, payload), and any other number of parts leaves
                    // the code unhandled.
                    String[] actionIds = templateId.split(",");
                    if (actionIds.length == 2) {

                        updateMenuWithData(Integer.parseInt(actionIds[0]), Integer.parseInt(actionIds[1]), 1, payload1);

                        handled = true;
                    }
                }
            }
            // Scan into a team
            else if (parts[0].equals("sw"))
            {
                // This form needs exactly "sw~project~template,module", and the project id
                // comparison here is case-sensitive.
                if (parts.length == 3) {
                    if (parts[1].equals(AppConfig.getInstance(this).projectId)) {
                        String data = parts[2];
                        String[] moduleIds = data.split(",");
                        int templateId = Integer.parseInt(moduleIds[0]);
                        int moduleId = Integer.parseInt(moduleIds[1]);

                        if (templateId != 0 && moduleId != 0) {

                            ActionPayload payload1 = new ActionPayload();
                            // A template id of 713 is stored as a team link and any other id as a
                            // module link. Both cases then open template 710, module 1, carrying
                            // that link.
                            if (templateId == 713) {

                                payload1.links.teamLink = new IdPair(templateId,moduleId);

                            } else {

                                payload1.links.moduleLink = new IdPair(templateId,moduleId);

                            }

                            updateMenuWithData(710, 1, 1, payload1);

                            handled = true;
                        }
                    }
                }
            }
            else {
                // The fallback matches the whole payload against regex rules stored as a JSON
                // array string. Carriage returns are stripped first so the stored JSON parses.
                String rulesJson = DeviceUtils.getString(this, "KEY_BADGE_REGEX_RULES");
                rulesJson = rulesJson.replace("\r","");
                try {
                    JSONArray rules = new JSONArray(rulesJson);
                    for (int x=0; x<rules.length(); x++) {
                        Object rule = rules.get(x);
                        // String.matches needs the entire payload to match the pattern, and the
                        // first matching rule wins. A bad rule or bad JSON is logged and leaves
                        // the code unhandled.
                        if (payload.matches(rule.toString())) {
                            handleBadgeCode(payload);
                            handled = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLog.debug(e.getMessage());
                }
            }

            if (!handled) throw new Exception();

        } catch (Exception e) {
            Toast.makeText(this, AppConfig.getInstance(this).getText(AppLog.MSG_INVALID_CODE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the kiosk id, project, device and profile ids to the kiosk check-in endpoint behind a
     * cancelable progress dialog. A JSON build error shows a generic toast instead.
     */
    private void checkInKiosk(String kioskId) {
        AppConfig config = AppConfig.getInstance(this);
        showProgress(AppConfig.getInstance(this).getText(8), true);
        JSONObject data = new JSONObject();
        try {
            data.put("publicKioskId", kioskId);
            data.put("projectId", config.projectId);
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("profileId", config.profileId);
            new ResponseHandler(this, ApiEndpoints.kioskCheckIn()).execute(new JSONObject[]{ data });
        }
        catch (JSONException json) {
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A scanned code carries no template or module, so both are sent as 0.
     */
    public void scanAccessCode(String accessCode, boolean toast) throws JSONException {
        submitAccessCode(accessCode, 0, 0, toast);
    }

    /**
     * The login id must be present, or a login-required message is shown and nothing is sent.
     * Parameters start from AppConfig.getRequestParams, and the toast flag is passed to the
     * response handler.
     */
    public void submitAccessCode(String accessCode, int templateId, int moduleId, boolean toast) throws JSONException {
        String data = ConnectivityHelper.getLoginId(this);
        if(!DeviceUtils.hasValue(data))
        {
            showMessage(AppConfig.getInstance(this).getText(AppLog.ERROR_TITLE), AppConfig.getInstance(this).getText(AppLog.MSG_LOGIN_REQUIRED));
            return;
        }

        showProgress(AppConfig.getInstance(this).getText(8), true);
        JSONObject vars = AppConfig.getRequestParams(this);
        vars.put("accessCode", accessCode);
        vars.put("scannerId", DeviceUtils.getDeviceId(this));
        vars.put("templateId", templateId);
        vars.put("moduleId", moduleId);
        new ResponseHandlerWithToast(this, ApiEndpoints.accessCode(), toast).execute(new JSONObject[]{ vars });
    }

    /**
     * Requires login in the same way as submitAccessCode, but its message comes from a string
     * resource. It then requests the template module behind a cancelable progress dialog.
     */
    public void loadTemplateModule(int templateId, int moduleId) throws JSONException {

        String data = ConnectivityHelper.getLoginId(this);
        if(!DeviceUtils.hasValue(data))
        {
            showMessage(AppConfig.getInstance(this).getText(AppLog.ERROR_TITLE), getString(R.string.must_be_loggedin_use_feature));
            return;
        }

        showProgress(AppConfig.getInstance(this).getText(8), true);
        JSONObject vars = AppConfig.getRequestParams(this);
        vars.put("templateId", templateId);
        vars.put("moduleId", moduleId);
        new TemplateModuleTask(this, ApiEndpoints.templateModule()).execute(new JSONObject[]{ vars });
    }

    /**
     * Builds a full-screen overlay with a semi-transparent black background on top of the window
     * content. The fixed view id lets dismissLargeMessage find it again.
     */
    public void showLargeMessage(String title, String message, int image, boolean autoHide)
    {
        ViewGroup wrapper = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.portal_large_message_ui, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        wrapper.setLayoutParams(params);
        wrapper.setBackgroundColor(0xCC000000);
        wrapper.setId(136684);
        wrapper.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.table_layout));

        TextView titleView = (TextView)wrapper.findViewById(R.id.portal_large_msg_title);
        titleView.setText(title);

        TextView msgView = (TextView)wrapper.findViewById(R.id.portal_large_msg_message);
        msgView.setText(message);

        ImageView imgView = (ImageView)wrapper.findViewById(R.id.portal_large_msg_image);
        imgView.setImageResource(image);

        // An auto-hidden message is removed by a posted task after 3000 ms. Otherwise a tap on the
        // overlay dismisses it.
        if (autoHide) {
            Handler handler = new Handler();
            handler.postDelayed(new LargeMessageDismissTask(this, wrapper), 3000);
        } else {
            wrapper.setOnClickListener(new MessageDismissListener(this));
        }

        this.getWindow().addContentView(wrapper, params);
    }

    /**
     * Returns true when an overlay with the fixed id was found and its hide was started, and false
     * when there was nothing to dismiss.
     */
    protected boolean dismissLargeMessage()
    {
        boolean handled = false;
        View wrapper = this.getWindow().findViewById(136684);
        if (wrapper != null)
        {
            hideView(wrapper);
            handled = true;
        }
        return handled;
    }

    private void hideView(View wrapper) {
        // On API levels below 11 the overlay is removed at once. Later levels run a 300 ms
        // fade-and-shrink and hand the view to ViewHideListener when it ends.
        if (Build.VERSION.SDK_INT < 11) {
            removeView(wrapper);
        } else {
            // Clearing the click listener stops a tap during the animation from starting a second
            // hide.
            wrapper.setOnClickListener(null);
            wrapper.animate().alpha(0.0f).scaleX(0.75f).scaleY(0.75f).setDuration(300)
                    .setListener(new ViewHideListener(this, wrapper)).start();
        }
    }

    /**
     * A view that has already been detached has no parent and is ignored.
     */
    void removeView(View wrapper) {
        ViewGroup content = (ViewGroup) wrapper.getParent();
        if (content != null) {
            content.removeView(wrapper);
        }
    }

    /**
     * Unlike the prompt, info and alert dialogs, this does not use or check messageDialog, so
     * several can be open together.
     */
    @Override
    public void showMessage(String title, String message)
    {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setPositiveButton(AppConfig.getInstance(getApplicationContext()).getText(AppLog.BTN_OK), null);
        dialog.hideNegativeButton();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Clears the cache, blanks the push registration key for the current project, resets settings
     * and the language, and then restarts through Loader. The registration key is built from
     * projectId before SettingsReset runs.
     */
    public void restartLoader(String toast) {
        clearCache();
        // cleanup first
        DeviceUtils.setString(this, "KEY_GCM_REG_" + AppConfig.getInstance(this).projectId, "");
        Bugsnag.leaveBreadcrumb("Added KEY_GCM_REG_ app id to SharedPref. ");
        SettingsReset.reset(this);
        DeviceUtils.setString(this, "KEY_LANGUAGE", "");
        Bugsnag.leaveBreadcrumb("Added KEY_LANGUAGE to SharedPref. ");

        // reload the loader to ensure things get started in the correct way
        Intent intent = new Intent(this, Loader.class);
        // A non-empty toast string is used as an extra key with the value true, not as the message
        // text.
        if(!TextUtils.isEmpty(toast))
        {
            intent.putExtra(toast, true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Restarts through Loader with the "KEY_LANGUAGE" flag and finishes this activity, without
     * clearing cache or settings.
     */
    public void restartWithLanguage() {

        Intent intent = new Intent(this, Loader.class);
        intent.putExtra("KEY_LANGUAGE", true);
        startActivity(intent);
        finish();
    }

    /**
     * Both restartLoader and openProject clear the cache through this method, so a subclass
     * override changes both paths.
     */
    protected void clearCache() {
        CacheCleaner.clear(this);
    }

    private void showBadgeFragment(int moduleId, String passcode) {
        // bring up the badge fragment...
        BadgeFragment frag = new BadgeFragment();
        frag.setModuleId(moduleId);
        frag.setPasscode(passcode);

        // The badge fragment is shown at stack position 1000.
        showFragment(frag,1000, true);
    }

    /**
     * Does nothing when there is no menu fragment. A menu fragment that is not a BaseFragment
     * would throw on the cast.
     */
    public void updateMenu(int templateId, int moduleId) {
        Fragment menuFrag = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menuFrag != null) {
            ((BaseFragment) menuFrag).showPage(templateId, moduleId);
        }
    }

    public void updateMenuWithData(int templateId, int moduleId, int position, Object data) {
        Fragment menuFrag = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menuFrag != null) {
            ((BaseFragment) menuFrag).openModuleWithData(templateId, moduleId, position, data);
        }
    }

    /**
     * Intents delivered to a running instance go through the same handler as the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action is "<package>.ALERT" and the receiver is not exported, so only broadcasts
        // from this app reach it. Priority 1000 affects ordering only for ordered broadcasts.
        String intentFilterName = getPackageName() + ".ALERT";

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(intentFilterName);

        intentFilter.setPriority(1000);
        alertReceiver = new AlertReceiver(this);
        ContextCompat.registerReceiver(this, alertReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in every onResume. The scan dialog is
        // dismissed too, so it does not outlive the visible screen.
        if (alertReceiver != null) unregisterReceiver(alertReceiver);
        if (scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }
        super.onPause();
    }

    /**
     * Reads the "Type" extra. "default" or "0" shows an info dialog, and other numeric types pick
     * an action in the switch. Any failure, such as an intent with no extras, a non-numeric type
     * or bad Data JSON, is caught and logged as a notification error.
     */
    void handleIntent(Intent intent, boolean refresh) {
        try {
            BaseFragment menu = (BaseFragment)getSupportFragmentManager().findFragmentByTag("MenuFragment");
            // With refresh true, the menu fragment is never dereferenced, so a missing menu
            // matters only when refresh is false.
            if (!refresh && menu.isVisible()) {
                menu.setMenuState(false, true);
            }

            Bundle bundle = intent.getExtras();

            String type = bundle.getString("Type");
            if (TextUtils.isEmpty(type)) {
                AppLog.debug("No Intent");
                return;
            }

            AppLog.debug("Intent Type "+type);

            if (type.equals("default")) {
                String message = bundle.getString("Message");
                showInfoDialog(message);
                return;
            }

            int typeId = Integer.parseInt(type);
            if (typeId == 0) {
                String message = bundle.getString("Message");
                showInfoDialog(message);
                return;
            }

            // Type ids not listed here are ignored silently.
            switch (typeId) {
                case 5:
                    String id = bundle.getString("Data");
                    String message = bundle.getString("Message");
                    showPromptDialog(id, message);
                    break;
                // Types 6 and 7 share one builder, and showAlertDialog uses the id to pick OK only
                // or Yes/No.
                case 6:
                case 7:
                    String msg = bundle.getString("Message");
                    showAlertDialog(msg, typeId);
                    break;
                case 8:
                    String data = bundle.getString("Data");
                    showAchievement(data);
                    break;
                case 50:
                    String msg2 = bundle.getString("Message");
                    int templateId = bundle.getInt("TemplateId");
                    int moduleId = bundle.getInt("ModuleId");
                    showConfirmDialog(msg2, templateId, moduleId);
                    break;
                case 100:
                    String data1 = bundle.getString("Data");
                    markNotificationRead(data1);
                    break;
                // Data must be JSON with "payload" and "arguments" objects. Arguments that fail to
                // map to ActionPayload give a null payload, and the dialog shows only when
                // item.parse accepts the payload.
                case 102:
                    NotificationItem item = new NotificationItem();
                    JSONObject dataJson = new JSONObject(bundle.getString("Data"));
                    JSONObject payloadJson = dataJson.getJSONObject("payload");
                    JSONObject argsJson = dataJson.getJSONObject("arguments");

                    ActionPayload payload = null;
                    try {
                        Gson gson = new Gson();
                        payload = gson.fromJson(argsJson.toString(), ActionPayload.class);
                    } catch (Exception ex) {
                        payload = null;
                    }

                    if (item.parse(payloadJson)) {
                        NotificationActionDialog nav = new NotificationActionDialog(this, this, item);
                        nav.setPayload(payload);
                        nav.show();
                    }
                    break;
            }
        }
        catch (Exception ex) {
            AppLog.debug("Notification Error "+ex.getMessage());
        }
    }

    /**
     * Starts the overlay in a new task. When the data is not numeric, it still starts but without
     * a moduleId extra.
     */
    private void showAchievement(String data) {

        // launch new activity with the achievement
        Intent i = new Intent (this, CoreAchievementOverlay.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.putExtra("moduleId", Integer.parseInt(data));
        }
        catch (NumberFormatException ex) {
            AppLog.debug(ex.getMessage());
        }
        startActivity(i);
    }

    /**
     * Does nothing when a visible profile fragment already shows this id. Otherwise it stores the
     * id in pendingId and offers to view it.
     */
    private void showPromptDialog(String id, String message) {

        AppLog.debug("id " + id + " message "+ message);

        // check if user already viewing this profile
        try {

            List<Fragment> list = getSupportFragmentManager().getFragments();
            // Fragments with an empty profile id are skipped. The scan stops at the first visible
            // profile fragment that has an id, whether or not it matches, and any error here is
            // ignored.
            for (Fragment frag : list) {
                if (frag != null && frag.isVisible()) {
                    if (frag instanceof ProfileFragment) {
                        ProfileFragment profile = (ProfileFragment) frag;
                        String profileId = profile.getProfileId();
                        if (TextUtils.isEmpty(profileId)) continue;
                        if (profileId.equals(id)) {
                            return; // already viewing profile
                        }
                        break;
                    }
                    else if (frag instanceof ProfileListFragment) {
                        ProfileListFragment profile = (ProfileListFragment) frag;
                        String profileId = profile.getProfileId();
                        if (TextUtils.isEmpty(profileId)) continue;
                        if (profileId.equals(id)) {
                            return; // already viewing profile
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        if (messageDialog != null) return;

        pendingId = id;

        messageDialog = new MessageDialog(this);
        messageDialog.setTitle(AppConfig.getInstance(getApplicationContext()).getText(AppLog.TITLE_OPEN_PROFILE));
        messageDialog.setMessage(message);
        // This button label is a fixed string, unlike the other labels, which come from AppConfig.
        messageDialog.setPositiveButton("View", new ViewBadgeListener(this));
        messageDialog.setNegativeButton(AppConfig.getInstance(this).getText(AppLog.BTN_CANCEL), new CloseDialogListener(this));
        messageDialog.show();
        messageDialog.setOnDismissListener(new DismissListener(this));
    }

    /**
     * Both buttons use CloseDialogListener, so either one simply closes the info dialog.
     */
    private void showInfoDialog(String message) {
        if (messageDialog != null) return;

        messageDialog = new MessageDialog(this);
        messageDialog.setTitle(AppConfig.getInstance(this).getText(AppLog.TITLE_INFO));
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton(AppConfig.getInstance(this).getText(AppLog.BTN_OK), new CloseDialogListener(this));
        messageDialog.setNegativeButton(AppConfig.getInstance(this).getText(AppLog.BTN_CANCEL), new CloseDialogListener(this));
        messageDialog.show();
        messageDialog.setOnDismissListener(new DismissListener(this));
    }

    private void showAlertDialog(String message, int typeId) {
        if (messageDialog != null) return;

        messageDialog = new MessageDialog(this);
        // The title comes from setting (2, 1, 1) instead of a text id. Type 6 gets a single OK
        // button, and type 7 gets Yes/No, all wired to CloseDialogListener.
        messageDialog.setTitle(AppConfig.getInstance(this).getSetting(2, 1, 1));
        messageDialog.setMessage(message);
        if (typeId == 6) {
            messageDialog.setPositiveButton(AppConfig.getInstance(getApplicationContext()).getText(AppLog.BTN_OK), new CloseDialogListener(this));
            messageDialog.hideNegativeButton();
        } else {
            messageDialog.setPositiveButton(AppConfig.getInstance(this).getText(AppLog.BTN_YES), new CloseDialogListener(this));
            messageDialog.setNegativeButton(AppConfig.getInstance(this).getText(AppLog.BTN_NO), new CloseDialogListener(this));
        }
        messageDialog.show();
        messageDialog.setOnDismissListener(new DismissListener(this));
    }

    /**
     * Feature 4017 decides between the list view and the single profile view. Both use pendingId
     * and open at stack position 0.
     */
    void showProfileFragment() {

        boolean useList = AppConfig.getInstance(this).isEnabled(4017);
        Boolean breakdown = true;

        if (useList) {
            ProfileListFragment frag = new ProfileListFragment();
            frag.setProfileId(pendingId);

            showFragment(frag, 0, breakdown);
        } else {
            ProfileFragment frag = new ProfileFragment();
            frag.setProfileId(pendingId);

            showFragment(frag, 0, breakdown);
        }

    }

    /**
     * Sends the passcode as "badgeRefCode" behind a non-cancelable progress dialog. The module and
     * profile ids go to the task, not into the request body.
     */
    private void submitBadgeCode (String passcode, int moduleId, int profileId) {
        AppConfig config = AppConfig.getInstance(this);

        JSONObject vars = AppConfig.getRequestParams(this);
        try {
            vars.put("badgeRefCode", passcode);
        } catch (Exception ex) { }

        showProgress(config.getText(8), false);
        new BadgeSubmitTask (this, ApiEndpoints.badgeLookup(), passcode, moduleId, profileId).execute(new JSONObject[]{ vars });
    }

    /**
     * Settings 9000 and 9001 supply the module and profile ids, and missing or non-numeric values
     * become 0. For example, 9000 set to "45" with 9001 empty gives profileId 0, which takes the
     * local profile-page route.
     */
    private void handleBadgeCode(String passcode) {
        AppConfig config = AppConfig.getInstance(this);

        int moduleId = 0;
        try
        {
            moduleId = Integer.parseInt(config.getSetting(2, 1, 9000));
        }
        catch (Exception ex) {}

        int profileId = 0;
        try
        {
            profileId = Integer.parseInt(config.getSetting(2, 1, 9001));
        }
        catch (Exception ex) {}

        if (moduleId == 0 || profileId == 0)
        {
            // The local route needs a logged-in user. It then opens a profile page from template
            // 125 with the badge reference, at nesting 1001 and stack position 1000.
            ConnectivityHelper connectivityHelper = new ConnectivityHelper();
            connectivityHelper.load(this, AppConfig.getInstance(this).projectId);
            if (!connectivityHelper.isLoggedIn()) {
                Toast.makeText(this, AppConfig.getInstance(this).getText(AppLog.MSG_LOGIN_REQUIRED), Toast.LENGTH_LONG).show();
                return;
            }
            else {

                // open profile with badge..
                ProfilePage page = new ProfilePage();
                page.setup(ItemLoader.getTemplate(this, 125),0, null);
                page.setBadgeReference(passcode);
                page.setNestingLevel(1001);

                showFragment(page,1000, true);
            }
        }
        else {
            submitBadgeCode(passcode, moduleId, profileId);
        }
    }

    public void setTitleText(String text)
    {
        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    /**
     * An empty message falls back to AppConfig text 8. A dialog from an earlier call is replaced
     * here without being dismissed.
     */
    @Override
    public void showProgress(String message, boolean cancelable)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(AppConfig.getInstance(this).getText(8));
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Adds a centered spinner to v, and a null v is ignored. The RelativeLayout parameters assume
     * v lays out its children in that way.
     */
    public void showProgressSpinner (ViewGroup v)
    {
        if (v == null) return;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 0, 0);
        v.addView(progressBar,params);
    }

    @Override
    public void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Removes only the last spinner created. The field is not cleared afterwards.
     */
    public void removeProgressSpinner(ViewGroup v)
    {
        if (progressBar != null) {
            v.removeView(progressBar);
        }
    }

    /**
     * Opens with forceModule false, so the configured profile module is preferred when settings
     * 9002 and 9003 are set.
     */
    public void openProfile(Activity activity, String profileId, int stackId) {
        openProfile(activity, profileId, stackId, false);
    }

    public void openProfile(Activity activity, String profileId, int stackId, boolean forceModule) {
        final Activity act = activity;
        final String id = profileId;
        final int stack = stackId;
        final boolean force = forceModule;

        AppConfig config = AppConfig.getInstance(act);
        // An unconfirmed configuration builds a PermissionDialogListener with the same arguments
        // instead of opening the profile now.
        if (config.isConfirmed()) {
            openProfileNow(act, id, stack, force);
        } else  new PermissionDialogListener(this, this, act, id, stack, force);
    }

    /**
     * Settings 9002 and 9003 name a menu module that receives the profile as a "publicProfileId"
     * extra. If either is missing, or forceModule is true, a template-125 ProfilePage opens at
     * nesting stack+1 instead. For example, "12" and "34" with force false call
     * updateMenuWithData(12, 34, stack, payload).
     */
    final void openProfileNow(Activity activity, String profileId, int stackId, boolean forceModule) {
        final Activity act = activity;
        final String id = profileId;
        final int stack = stackId;
        final boolean force = forceModule;

        int templateId = 0;
        try
        {
            AppConfig config = AppConfig.getInstance(this);
            templateId = Integer.parseInt(config.getSetting(2, 1, 9002));
        }
        catch (Exception ex) {}

        int moduleId = 0;
        try
        {
            AppConfig config = AppConfig.getInstance(this);
            moduleId = Integer.parseInt(config.getSetting(2, 1, 9003));
        }
        catch (Exception ex) {}

        if (templateId != 0 && moduleId != 0 && !force)
        {
            ActionPayload payload = new ActionPayload();
            payload.extras.put("publicProfileId", id);

            updateMenuWithData(templateId, moduleId, stack, payload);
        }   else {

            // The passed activity is cast to BaseActivity to show the page, so callers must pass
            // one.
            ProfilePage page = new ProfilePage();
            page.setup(ItemLoader.getTemplate(act, 125),0, null);
            page.setPublicId(id);
            page.setNestingLevel(stack + 1);
            ((BaseActivity)activity).showFragment(page, stack, true);
        }
    }

    /**
     * Cancel closes the dialog with no listener. OK hands the dialog and both ids to
     * ConfirmClickListener.
     */
    protected void showConfirmDialog(String message, int templateId, int moduleId)
    {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(AppConfig.getInstance(this).getText(AppLog.CONFIRM_TITLE));
        dialog.setMessage(message);
        dialog.setNegativeButton(AppConfig.getInstance(this).getText(AppLog.BTN_CANCEL), null);
        dialog.setPositiveButton(AppConfig.getInstance(this).getText(AppLog.BTN_OK), new ConfirmClickListener(this, dialog, templateId, moduleId));
        dialog.show();
    }

    /**
     * Sends the read marker without a progress dialog, and any error is swallowed.
     */
    protected void markNotificationRead(String id)
    {
        JSONObject vars = AppConfig.getRequestParams(this);
        try
        {
            vars.put("notificationId", id);
            new NotificationReadTask(this, ApiEndpoints.notificationRead()).execute(new JSONObject[]{ vars });
        }
        catch (Exception ex) {}
    }

    @Override
    public void openProject(String projectId) {

        AppLog.log("GO TO!");

        // only switch when a project id was given
        if(DeviceUtils.hasValue(projectId))
        {
            clearCache();
            DeviceUtils.setString(this, "KEY_GCM_REG_" + AppConfig.getInstance(this).projectId, "");
            Bugsnag.leaveBreadcrumb("Added KEY_GCM_REG_ app id to SharedPref. ");
            SettingsReset.reset(this);
            DeviceUtils.setString(this, "KEY_LANGUAGE", "");
            Bugsnag.leaveBreadcrumb("Added KEY_LANGUAGE to SharedPref. ");

            // reload the loader to ensure things get started in the correct way
            Intent intent = new Intent(this, Loader.class);
            intent.putExtra("KEY_GO_TO_PROJECT", projectId);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void refreshMenu() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        // Unlike refreshMenuState, this checks the fragment's type before casting.
        if (menu != null && menu instanceof BaseFragment) {
            ((BaseFragment) menu).refresh();
        }
    }

    /**
     * Asks the menu fragment to finish and restart. A menu fragment that is not a BaseFragment
     * would throw on the cast.
     */
    public void refreshMenuState() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menu != null) {
            ((BaseFragment) menu).finishAndRestart();
        }
    }

    public void setStatusBarTransparent(boolean makeTransparent) {

        // Does nothing on devices that cannot colour the status bar.
        if (!DeviceUtils.supportsStatusBarColor()) {
            return;
        }

        // true draws an opaque bar in AppConfig colour 8 by dropping the translucent flag, and
        // false restores the translucent status bar.
        if (makeTransparent) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(AppConfig.getInstance(this).getColor(8));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

}
