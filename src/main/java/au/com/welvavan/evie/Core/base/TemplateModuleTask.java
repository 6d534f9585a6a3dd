package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class TemplateModuleTask extends JsonRequestTask {

    final BaseActivity screen;

    TemplateModuleTask(BaseActivity screen, String url) {
        super(url);
        this.screen = screen;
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

        screen.refreshMenu();
        int templateId = result.optInt("templateId");
        int moduleId = result.optInt("moduleId");
        if (templateId != 0 && moduleId != 0) {
            screen.updateMenu(templateId, moduleId);
        } else {
            screen.showLargeMessage(config.getString(AppLog.SUCCESS_TITLE), result.optString("message"), R.drawable.loader_icon_tick, true);
        }
    }
}
