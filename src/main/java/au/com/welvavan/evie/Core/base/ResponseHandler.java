/*
 * Base network task for JSON calls made from a BaseActivity. It hides the progress indicator, then
 * turns the reply into a large success or error message; onSuccess is the hook that subclasses in
 * this package can override.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class ResponseHandler extends JsonRequestTask {

    final BaseActivity screen;

    ResponseHandler(BaseActivity screen, String url) {
        super(url);
        this.screen = screen;
    }

    @Override
    public void onResponse(JSONObject result) {
        // Hidden first, so the spinner goes away on every outcome, including a null result.
        screen.hideProgress();

        if (result != null && result.has("response")) {
            try {
                // A non-integer response, a missing message or a JSONException from onSuccess is
                // swallowed by the empty catch, and the user sees nothing more.
                int response = result.getInt("response");
                // Only a response of exactly 200 counts as success; any other code shows the
                // server's message under an Error title.
                if (response == 200) {
                    onSuccess(result);
                } else {
                    screen.showLargeMessage("Error", result.getString("message"), R.drawable.loader_icon_cross, false);
                }
            } catch (Exception ignored) {
            }
        } else {
            screen.showLargeMessage(AppConfig.getInstance(screen).getString(AppLog.ERROR_TITLE), AppConfig.getInstance(screen).getString(AppLog.CONNECTION_ERROR), R.drawable.loader_icon_cross, false);
        }
    }

    void onSuccess(JSONObject result) throws JSONException {
        screen.showLargeMessage("Success", result.getString("message"), R.drawable.loader_icon_tick, false);
    }
}
