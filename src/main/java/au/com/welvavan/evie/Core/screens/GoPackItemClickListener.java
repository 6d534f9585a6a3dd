/*
 * Opens an edit dialog for one go-pack item when its row is clicked. The text box starts with the
 * item's current value. OK hands the item, box and row to GoPackSaveListener, and Cancel closes
 * without saving.
 */
package au.com.welvavan.evie.Core.screens;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.gopack.GoPackItem;

class GoPackItemClickListener implements View.OnClickListener {
    final GoPackScreen screen;
    final GoPackItem item;

    GoPackItemClickListener(GoPackScreen screen, GoPackItem item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public void onClick(View row) {
        // The button captions are read as AppConfig terms, so they come from the project's
        // configured text.
        AppConfig config = AppConfig.getInstance(screen.getActivity());
        EditText input = new EditText(screen.getActivity());
        input.setText(item.getValue());
        new AlertDialog.Builder(screen.getActivity())
                .setTitle(item.getTitle())
                .setView(input)
                .setPositiveButton(config.getText(AppLog.BTN_OK), new GoPackSaveListener(item, input, row))
                .setNegativeButton(config.getText(AppLog.BTN_CANCEL), null)
                .show();
    }
}
