/*
 * Replaces the parent's date-only message with the formatted date, a blank line and the
 * notification text, or with the text alone when there is no date; an empty text leaves the
 * parent's message in place.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotificationDialog extends NotificationActionDialog {

    public NotificationDialog(Context context, ActivityCallbacks callbacks, NotificationItem item) {
        super(context, callbacks, item);
        if (!TextUtils.isEmpty(item.message)) {
            setMessage((item.date == null ? "" : new SimpleDateFormat("EEE, d MMM yyyy h:mm a", Locale.ENGLISH).format(item.date)
                    + "\n\n") + item.message);
        }
    }
}
