package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Views.MessageDialog;

import org.json.JSONException;

/**
 * Confirm-button handler for a message dialog that loads one template module by its template and
 * module ids.
 */
class ConfirmClickListener implements View.OnClickListener {

    final BaseActivity screen;
    final MessageDialog dialog;
    final int templateId;
    final int moduleId;

    ConfirmClickListener(BaseActivity screen, MessageDialog dialog, int templateId, int moduleId) {
        this.screen = screen;
        this.dialog = dialog;
        this.templateId = templateId;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it closes even when the load throws.
        dialog.dismiss();
        try {
            screen.loadTemplateModule(templateId, moduleId);
        } catch (JSONException ex) {
            // A JSONException from loadTemplateModule is only logged. Nothing is opened and
            // nothing else tells the user.
            AppLog.error("Template module request failed: " + ex.getMessage());
        }
    }
}
