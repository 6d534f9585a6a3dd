/*
 * Fetches a status reply and hands it to a layout fragment.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class StatusFetchTask extends JsonRequestTask {

    final BaseLayoutFragment screen;

    StatusFetchTask(BaseLayoutFragment screen, String url) {
        super(url);
        this.screen = screen;
    }

    @Override
    public void onResponse(JSONObject result) {
        // The reply is dropped if the fragment has left its activity or the request returned
        // nothing.
        if (screen.getActivity() == null || result == null) return;
        screen.handleStatusResponse(result);
    }
}
