package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class BadgeSubmitTask extends JsonRequestTask {

    final BaseActivity screen;
    final String passcode;
    final int moduleId;
    final int profileId;

    BadgeSubmitTask(BaseActivity screen, String url, String passcode, int moduleId, int profileId) {
        super(url);
        this.screen = screen;
        this.passcode = passcode;
        this.moduleId = moduleId;
        this.profileId = profileId;
    }

    @Override
    public void onResponse(JSONObject result) {
        screen.hideProgress();
        AppConfig config = AppConfig.getInstance(screen);
        if (result == null || !result.has("response")) {
            screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), config.getString(AppLog.CONNECTION_ERROR), R.drawable.loader_icon_cross, false);
            return;
        }

        if (result.optInt("response") != 200) {
            screen.showLargeMessage(config.getString(AppLog.ERROR_TITLE), result.optString("message"), R.drawable.loader_icon_cross, false);
            return;
        }

        ActionPayload payload = new ActionPayload();
        payload.extras.put("publicProfileId", result.optString("publicProfileId"));
        payload.extras.put("badgeRefCode", passcode);
        screen.updateMenuWithData(moduleId, profileId, 1, payload);
    }
}
