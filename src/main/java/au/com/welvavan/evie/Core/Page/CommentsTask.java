/*
 * Loads a page's comments from a URL.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class CommentsTask extends JsonRequestTask {

    final PageFragment owner;

    CommentsTask(PageFragment owner, String url) {
        super(url);
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result) {
        // If the page has left its activity by the time the reply arrives, the result is dropped.
        if (owner.getActivity() == null) return;
        owner.showComments(result);
    }
}
