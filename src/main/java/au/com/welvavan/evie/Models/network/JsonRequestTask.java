/*
 * Routes the result passed to onPostExecute straight to the abstract onResponse, so subclasses
 * implement only that one callback.
 */
package au.com.welvavan.evie.Models.network;

import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONObject;

public abstract class JsonRequestTask extends JsonPostTask {

    public JsonRequestTask(String url) {
        super(url);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        onResponse(result);
    }

    public abstract void onResponse(JSONObject result);
}
