/*
 * Passes the reply to a vote submission on to VotingFragment: the spinner is stopped, then
 * handleVoteResponse gets the reply, or an object with response 500 when it is null.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

class VoteSubmitTask extends JsonRequestTask {

    final VotingFragment owner;

    VoteSubmitTask(VotingFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        // A reply arriving after the fragment has left its activity is dropped, spinner included.
        if (owner.getActivity() == null) return;
        owner.stopLoadingSpinner();
        try {
            owner.handleVoteResponse(result != null ? result : new JSONObject("{\"response\":500}"));
        } catch (JSONException ex) {
            AppLog.error("Vote reply unreadable: " + ex.getMessage());
        }
    }
}
