package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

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
        screen.hideProgress();
        AppConfig config = AppConfig.getInstance(screen);
        if (result == null || !result.has("response")) {
            screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), config.getString(AppLog.CONNECTION_ERROR), R.drawable.loader_icon_cross, false);
        } else if (result.optInt("response") != 200) {
            screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), result.optString("message"), R.drawable.loader_icon_cross, false);
        } else {
            onSuccess(result);
        }
    }

    void onSuccess(JSONObject result) {
        screen.showLargeMessage(AppConfig.getInstance(screen).getString(AppLog.SUCCESS_TITLE), result.optString("message"), R.drawable.loader_icon_tick, false);
    }
}
