/*
 * Passes the reply to a question request on to VotingFragment: the spinner is stopped, then
 * handleQuestionResponse gets the reply, or an object with response 500 when it is null.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionLoadTask extends JsonRequestTask {

    final VotingFragment owner;

    QuestionLoadTask(VotingFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        // A reply arriving after the fragment has left its activity is dropped, spinner included.
        if (owner.getActivity() == null) return;
        owner.stopLoadingSpinner();
        try {
            owner.handleQuestionResponse(result != null ? result : new JSONObject("{\"response\":500}"));
        } catch (JSONException ex) {
            AppLog.error("Question reply unreadable: " + ex.getMessage());
        }
    }
}
