/*
 * JSON request task that hides the progress indicator and reads an integer response code and a
 * message from the result. With notify set, it shows a large success or error message. Without it,
 * the code goes to onTabSelected of each visible BaseLayoutFragment. A null result or any read
 * failure counts as code 0.
 */
package au.com.welvavan.evie.Core.base;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import java.util.List;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class ResponseHandlerWithToast extends JsonRequestTask {

    final BaseActivity screen;
    final boolean notify;

    ResponseHandlerWithToast(BaseActivity screen, String url, boolean notify) {
        super(url);
        this.screen = screen;
        this.notify = notify;
    }

    @Override
    public void onResponse(JSONObject result) {
        screen.hideProgress();

        // Code 0 stands for a connection failure and stays 0 when result is null or a field is
        // missing.
        int response = 0;
        String message = "";

        try {
            if (result != null) {
                response = result.getInt("response");
                message = result.getString("message");
            } else {
                throw new Exception();
            }
        } catch (Exception ignored) {
            // A code that parsed is also reset here if the message failed, so {"response":200}
            // with no message ends in the connection error branch.
            response = 0;
        }

        AppConfig config = AppConfig.getInstance(screen);

        if (notify) {
            if (response == 200) {
                screen.showLargeMessage(config.getString(AppLog.SUCCESS_TITLE), message, R.drawable.loader_icon_tick, false);
            } else if (response == 0) {
                screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), config.getString(AppLog.CONNECTION_ERROR), R.drawable.loader_icon_cross, false);
            } else {
                screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), message, R.drawable.loader_icon_cross, false);
            }
        } else {
            // Several visible layout fragments can each receive the code.
            List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null && f.isVisible() && f instanceof BaseLayoutFragment) {
                    BaseLayoutFragment pl = (BaseLayoutFragment) f;
                    pl.onTabSelected(response);
                }
            }
        }
    }
}
