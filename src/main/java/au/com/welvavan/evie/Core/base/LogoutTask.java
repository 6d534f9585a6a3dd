/*
 * Sends the logout request and clears the fragment's session once it answers.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class LogoutTask extends JsonRequestTask {

    final BaseFragment owner;

    LogoutTask(BaseFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        // If the fragment is no longer attached, the reply is dropped.
        if (owner.getContext() == null) return;
        owner.clearSession();
    }
}
