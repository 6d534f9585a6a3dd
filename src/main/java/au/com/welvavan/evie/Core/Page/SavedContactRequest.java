/*
 * Fetches JSON from the given address and hands the response to the owning menu page, which adds
 * it as a saved contact.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class SavedContactRequest extends JsonRequestTask {

    final MenuPage owner;

    SavedContactRequest(MenuPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.addSavedContact(result);
    }
}
