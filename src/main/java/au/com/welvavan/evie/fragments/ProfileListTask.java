/*
 * Hands the JSON reply for the given URL to the owning fragment's showProfile as is, with no
 * attached check or null replacement.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class ProfileListTask extends JsonRequestTask {

    final ProfileListFragment owner;

    ProfileListTask(ProfileListFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject json) {
        owner.showProfile(json);
    }
}
