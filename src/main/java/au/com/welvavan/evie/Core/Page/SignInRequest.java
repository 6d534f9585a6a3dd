/*
 * Sends the sign-in request and returns the reply to the menu page, together with the account
 * loader dialog given at construction.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class SignInRequest extends JsonRequestTask {

    final MenuPage owner;
    final AccountLoader dialog;

    SignInRequest(MenuPage owner, AccountLoader dialog, String url) {
        super(url);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.onSignInResponse(dialog, result);
    }
}
