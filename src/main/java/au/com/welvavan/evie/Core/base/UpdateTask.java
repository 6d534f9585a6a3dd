/*
 * Requests updates for a fragment and hands the reply on to it.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import java.util.Date;

import org.json.JSONObject;

class UpdateTask extends JsonRequestTask {

    final BaseFragment owner;

    UpdateTask(BaseFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        // The sync time is stamped before the checks, so a null or discarded reply still counts as
        // a sync.
        owner.lastSync = new Date();
        if (result == null || owner.getActivity() == null) return;
        owner.handleUpdateResponse(result);
    }
}
