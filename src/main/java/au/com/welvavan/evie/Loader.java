/*
 * Start-up activity that turns on error reporting, applies project choices carried by the
 * launching intent, then syncs before opening MainActivity. onCreate either asks for a project id
 * or starts LoaderSyncTask at once. The task reports back through onSyncResult, which opens the
 * main screen on success, follows a project redirect, or shows a message with a retry button.
 * Moving to a different project wipes the stored data first, and launch-only extras are removed
 * before the rest go to MainActivity.
 */
package au.com.welvavan.evie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.bundles.BundleService;

import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class Loader extends Activity {

    /**
     * Static, so reporting is set up once per process however many times this activity is created.
     */
    private static boolean reportingStarted = false;

    ProgressBar progressView;
    TextView statusView;
    Button retryButton;
    EditText projectInput;
    String lastRedirect;

    static void startErrorReporting(Context context) {
        if (reportingStarted) return;
        try {
            Configuration configuration = new Configuration(context.getString(R.string.bugsnag_api_key));
            configuration.setAutoCaptureSessions(false);
            configuration.setReleaseStage(context.getString(R.string.bugsnag_release_stage));
            // Reports are sent only when the release stage read from resources is "production".
            configuration.setNotifyReleaseStages(new String[]{"production"});
            Bugsnag.init(context.getApplicationContext(), configuration);
            reportingStarted = true;
        } catch (RuntimeException ex) {
            AppLog.error("Error reporting not started: " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startErrorReporting(this);
        setContentView(R.layout.activity_loader);

        progressView = (ProgressBar) findViewById(R.id.loader_progress);
        statusView = (TextView) findViewById(R.id.loader_status);
        retryButton = (Button) findViewById(R.id.loader_retry);
        retryButton.setOnClickListener(new LoaderRetryListener(this));

        Intent intent = getIntent();
        String goToProject = intent.getStringExtra("KEY_GO_TO_PROJECT");
        // The project switch happens before any sync, so the sync runs against the requested
        // project.
        if (DeviceUtils.hasValue(goToProject)) {
            switchProject(goToProject);
        }
        if (intent.getBooleanExtra("KEY_LANGUAGE", false)) {
            DeviceUtils.setString(this, "KEY_LANGUAGE", Locale.getDefault().getLanguage());
        }

        if (intent.getBooleanExtra("KEY_SELECT_PROJECT", false)) {
            showProjectSelection();
        } else {
            startSync();
        }
    }

    void showProjectSelection() {
        projectInput = new EditText(this);
        projectInput.setSingleLine(true);
        projectInput.setText(DeviceUtils.getProjectId(this));
        // The dialog cannot be cancelled, so OK is the only way on, and it leads to selectProject
        // and a sync.
        new AlertDialog.Builder(this)
                .setTitle(R.string.loader_select_project)
                .setView(projectInput)
                .setCancelable(false)
                .setPositiveButton(R.string.loader_select_project_ok, new ProjectSelectListener(this))
                .create()
                .show();
    }

    void selectProject(String projectId) {
        // A blank entry keeps the current project but still syncs.
        if (DeviceUtils.hasValue(projectId)) {
            switchProject(projectId.trim());
        }
        startSync();
    }

    void switchProject(String projectId) {
        // Checking against the stored id means choosing the same project again keeps its data.
        if (!projectId.equals(DeviceUtils.getProjectId(this))) {
            DeviceUtils.resetData(this);
        }
        DeviceUtils.setString(this, "KEY_PROJECT_ID", projectId);
    }

    void startSync() {
        progressView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusView.setText(R.string.loader_loading);
        new LoaderSyncTask(this).execute();
    }

    void onSyncResult(int result, String redirectTarget) {
        // The task can finish after the activity started closing; its result is then dropped.
        if (isFinishing()) return;

        // 200 and 201 both count as success, but only 200 renders bundles before MainActivity
        // opens.
        if (result == 200 || result == 201) {
            if (result == 200) new BundleService(this).renderBundles();
            openMain();
        } else if (result == 418) {
            showFailure(getString(R.string.loader_update_required));
            if (DeviceUtils.hasValue(redirectTarget)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectTarget)));
                } catch (ActivityNotFoundException ex) {
                    AppLog.error("No activity for store link " + redirectTarget);
                }
            }
        } else if ((result == 405 || result == 406) && DeviceUtils.hasValue(redirectTarget)
                && !redirectTarget.equals(lastRedirect)) {
            lastRedirect = redirectTarget;
            switchProject(redirectTarget);
            startSync();
        } else {
            // The configured connection text is preferred, and an empty one falls back to the
            // built-in string.
            String message = AppConfig.getInstance(this).getString(AppLog.CONNECTION_ERROR);
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.loader_connection_error);
            }
            showFailure(message);
        }
    }

    private void showFailure(String message) {
        progressView.setVisibility(View.GONE);
        statusView.setText(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void openMain() {
        Intent main = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.remove("KEY_GO_TO_PROJECT");
            extras.remove("KEY_SELECT_PROJECT");
            extras.remove("KEY_LANGUAGE");
            main.putExtras(extras);
        }
        startActivity(main);
        finish();
    }
}
