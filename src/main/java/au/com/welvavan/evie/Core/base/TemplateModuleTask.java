/*
 * Handles a template module reply: it refreshes the menu, then opens the returned module or falls
 * back to the base handling.
 */
package au.com.welvavan.evie.Core.base;

import org.json.JSONException;
import org.json.JSONObject;

class TemplateModuleTask extends ResponseHandler {

    TemplateModuleTask(BaseActivity screen, String url) {
        super(screen, url);
    }

    @Override
    void onSuccess(JSONObject result) throws JSONException {
        screen.refreshMenu();
        int templateId = result.optInt("templateId");
        int moduleId = result.optInt("moduleId");
        // optInt gives 0 for a missing key. A reply with templateId 12 and no moduleId therefore
        // goes to the base handler.
        if (templateId != 0 && moduleId != 0) {
            screen.updateMenu(templateId, moduleId);
        } else {
            super.onSuccess(result);
        }
    }
}
