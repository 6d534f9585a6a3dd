/*
 * A network request task that hands the JSON response of a form post to the given FormSubmitter
 * callback.
 */
package au.com.welvavan.evie.Models.api;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class FormSubmitTask extends JsonRequestTask {

    final FormSubmitter.FormResponseCallback owner;

    FormSubmitTask(String url, FormSubmitter.FormResponseCallback owner) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.handleFormResponse(result);
    }
}
