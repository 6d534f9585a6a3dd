/*
 * Posts a JSON body to the sessions address and passes the reply to the interactive sessions page.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class SessionsRequest extends JsonRequestTask {

    final InteractiveSessionsPage owner;
    private final String url;
    /**
     * Defaults to 15000 ms, which is 15 seconds, unless setTimeout changes it before the task
     * runs.
     */
    private int connectTimeout = 15000;

    SessionsRequest(InteractiveSessionsPage owner, String url) {
        super(url);
        this.owner = owner;
        this.url = url;
    }

    // how long to wait for the server to answer the connection, in milliseconds
    SessionsRequest setTimeout(int milliseconds) {
        // Returns this, so the call can be chained onto construction.
        connectTimeout = milliseconds;
        return this;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // Only the first parameter is sent, so the task must be executed with at least one body.
        return DeviceUtils.postJson(params[0], url, connectTimeout);
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.loadSessions(result);
    }
}
