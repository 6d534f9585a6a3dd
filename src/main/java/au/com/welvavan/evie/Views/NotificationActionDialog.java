/*
 * Shows a notification's title and, when it has a date, that date formatted as the message. With a
 * nonzero module id and an activity context, an open button dismisses the dialog and has
 * ItemLoader open the notification's module and item. It passes along the payload from setPayload
 * and a Session whose ids are both 0. Otherwise only OK is offered.
 */
package au.com.welvavan.evie.Views;

import android.app.Activity;
import android.content.Context;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.NotificationItem;
import au.com.welvavan.evie.Models.content.Session;

import java.text.SimpleDateFormat;
import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class NotificationActionDialog extends MessageDialog {

    final Activity activity;
    final ActivityCallbacks callbacks;
    final NotificationItem item;
    /**
     * Stays null unless setPayload runs before the open button is pressed.
     */
    ActionPayload payload;

    public NotificationActionDialog(Context context, ActivityCallbacks callbacks, NotificationItem item) {
        super(context);
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.callbacks = callbacks;
        this.item = item;

        setTitle(item.title);
        if (item.date != null) {
            // Locale.ENGLISH keeps day and month names in English whatever the device language.
            setMessage(new SimpleDateFormat("EEE, d MMM yyyy h:mm a", Locale.ENGLISH).format(item.date));
        }

        AppConfig config = AppConfig.getInstance(context);
        if (item.moduleId != 0 && activity != null) {
            setPositiveButton(context.getString(R.string.dialog_open), new NotificationOpenListener(this));
            setNegativeButton(config.getText(AppLog.BTN_OK), null);
        } else {
            setPositiveButton(config.getText(AppLog.BTN_OK), null);
        }
    }

    public void setPayload(ActionPayload payload) {
        this.payload = payload;
    }

    void openNotification() {
        dismiss();
        ItemLoader.openPage(activity, callbacks, item.moduleId, item.itemId, payload, new Session(0, 0), 0, 0);
    }
}
