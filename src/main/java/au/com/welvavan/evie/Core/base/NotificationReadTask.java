/*
 * Reports a notification as read, then refreshes the menu once the server confirms it.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

class NotificationReadTask extends JsonRequestTask {

    final BaseActivity screen;

    NotificationReadTask(BaseActivity screen, String url) {
        super(url);
        this.screen = screen;
    }

    @Override
    public void onResponse(JSONObject result) {
        // optInt yields 0 when the response field is missing, so only an explicit 200 counts.
        if (result == null || result.optInt("response") != 200) return;
        if (screen.isFinishing()) return;
        screen.refreshMenu();
    }
}
