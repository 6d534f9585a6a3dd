/*
 * Sends a list request for RemoteListPage and passes the JSON reply to its onListLoaded, but only
 * while the page is still attached to an activity.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class RemoteListRequest extends JsonRequestTask {

    final RemoteListPage owner;

    RemoteListRequest(RemoteListPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        if (owner.getActivity() != null) {
            owner.onListLoaded(result);
        }
    }
}
