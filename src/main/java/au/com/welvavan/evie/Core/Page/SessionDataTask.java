/*
 * Loads a session page's data. The owner's showIfIdle runs before the request starts. When the
 * response arrives, hideIfIdle runs and then onDataLoaded.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class SessionDataTask extends JsonRequestTask {

    final SessionDetailPage owner;

    SessionDataTask(SessionDetailPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        owner.showIfIdle();
    }

    @Override
    public void onResponse(JSONObject result) {
        owner.hideIfIdle();
        owner.onDataLoaded(result);
    }
}
