/*
 * Shows a module's title and message from the app configuration. When the module's configuration
 * gives a positive linked page id and the context is an activity, an open button dismisses the
 * dialog and opens that page through ItemLoader, next to an OK button. Otherwise OK alone closes
 * the dialog.
 */
package au.com.welvavan.evie.Views;

import android.app.Activity;
import android.content.Context;

import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.content.Session;

import za.co.Pridwinprep.pridwinprep.R;

public class ModuleDialog extends MessageDialog {

    final Activity activity;
    final ActivityCallbacks callbacks;
    final Session info;
    final int linkedPageId;

    public ModuleDialog(Context context, ActivityCallbacks callbacks, Session info) {
        super(context);
        // Any other kind of context leaves this null, which also leaves out the open button below.
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.callbacks = callbacks;
        this.info = info;

        AppConfig config = AppConfig.getInstance(context);
        setTitle(config.getString(info.getTemplateId(), info.getModuleId(), 1));
        // field 2 of a page's module dialog (template 900) is its show-once flag, so its text is field 3
        setMessage(config.getString(info.getTemplateId(), info.getModuleId(), info.getTemplateId() == 900 ? 3 : 2));

        // Read from field 201; a value of 0 or less means no linked page.
        linkedPageId = config.getInt(info.getTemplateId(), info.getModuleId(), 201);
        if (linkedPageId > 0 && activity != null) {
            setPositiveButton(context.getString(R.string.dialog_open), new ModuleLinkListener(this));
            setNegativeButton(config.getText(AppLog.BTN_OK), null);
        } else {
            setPositiveButton(config.getText(AppLog.BTN_OK), null);
        }
    }

    void openLinkedPage() {
        dismiss();
        ItemLoader.openPage(activity, callbacks, 201, linkedPageId, info, info, 0, 0);
    }
}
