/*
 * Fetches notifications with the owning page's page size added to the request body, then hides the
 * page's loading indicator and hands it the reply.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationsRequest extends JsonRequestTask {

    final NotificationsPage owner;

    NotificationsRequest(NotificationsPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        try {
            params[0].put("pageSize", owner.listOptions.pageSize);
        } catch (JSONException ex) {
            // If the page size can't be added, no request is sent and null is returned.
            return null;
        }
        return super.doInBackground(params);
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.hideLoading();
        owner.loadNotifications(result);
    }
}
