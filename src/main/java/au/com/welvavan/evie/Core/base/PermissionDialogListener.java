/*
 * Shows a yes/no confirmation as soon as it is constructed, with itself as the yes handler. Yes
 * dismisses the dialog, records the confirmation in AppConfig for the current project, then asks
 * the screen to open the profile with the saved arguments; no only closes the dialog.
 */
package au.com.welvavan.evie.Core.base;

import android.app.Activity;
import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Views.MessageDialog;

class PermissionDialogListener implements View.OnClickListener {

    final BaseActivity screen;
    final Activity activity;
    final String profileId;
    final int stackId;
    final boolean forceModule;
    final MessageDialog dialog;

    PermissionDialogListener(BaseActivity screen, BaseActivity host, Activity activity, String profileId, int stackId, boolean forceModule) {
        this.screen = screen;
        this.activity = activity;
        this.profileId = profileId;
        this.stackId = stackId;
        this.forceModule = forceModule;

        // The dialog and its texts are built from host, while the later confirmation and profile
        // opening use activity.
        AppConfig config = AppConfig.getInstance(host);
        dialog = new MessageDialog(host);
        dialog.setTitle(config.getText(AppLog.CONFIRM_TITLE));
        dialog.setMessage(config.getText(AppLog.TITLE_OPEN_PROFILE));
        dialog.setPositiveButton(config.getText(AppLog.BTN_YES), this);
        dialog.setNegativeButton(config.getText(AppLog.BTN_NO), null);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AppConfig.getInstance(activity).setConfirmed(true);
        screen.openProfileNow(activity, profileId, stackId, forceModule);
    }
}
