/*
 * Delivers a session list reply to SessionListPage while the page is attached. A non-null reply
 * hides loading and is parsed. Whenever the page is resumed, the next refresh is scheduled, even
 * after a failed request.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class SessionFetchTask extends JsonRequestTask {

    final SessionListPage owner;

    SessionFetchTask(SessionListPage owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        if (owner.getActivity() == null) {
            return;
        }
        if (result != null) {
            owner.hideLoading();
            owner.parseSessions(result);
        }
        if (owner.isResumed()) {
            owner.scheduleRefresh();
        }
    }
}
