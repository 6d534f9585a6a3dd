/*
 * Marks one notification read on the server. On a 200 reply it records the notification as read in
 * device storage, under a key holding its id.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class NotificationReadRequest extends JsonRequestTask {

    final NotificationsPage owner;
    private String notificationId;

    NotificationReadRequest(NotificationsPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // The id is taken from the request body here, since onResponse receives only the reply.
        notificationId = params[0].optString("notificationId");
        return super.doInBackground(params);
    }

    // Once the server has it marked read, the list shows it without the new dot
    @Override
    public void onResponse(JSONObject result) {
        if (owner.context != null && result != null && result.optInt("response") == 200) {
            DeviceUtils.setBoolean(owner.context, "KEY_READ_NOTIFICATION_" + notificationId, true);
        }
    }
}
