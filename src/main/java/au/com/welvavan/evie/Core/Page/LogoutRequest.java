/*
 * Sends the sign-out request. The reply is only checked for absence, which is logged as an
 * unconfirmed sign-out.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class LogoutRequest extends JsonRequestTask {

    final MenuPage owner;

    LogoutRequest(MenuPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        if (result == null) {
            AppLog.error("Sign out was not confirmed by the server");
        }
    }
}
