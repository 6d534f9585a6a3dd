/*
 * Builds a JSON request from the page's context parameters plus the template id, module id and
 * attended flag, posts it to the attendance URL through the inherited execute, and routes the
 * reply's response code back to the owning page. The constructor only fixes the URL, so nothing is
 * sent until send is called.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

// marks the session shown as attended, or clears that; the reply code goes back to the page
class AttendanceTask extends JsonRequestTask {

    final SessionDetailPage owner;
    final boolean attended;

    AttendanceTask(SessionDetailPage owner, boolean attended) {
        super(ApiEndpoints.getAttendanceUrl());
        this.owner = owner;
        this.attended = attended;
    }

    void send() {
        JSONObject params = AppConfig.getRequestParams(owner.getContext());
        try {
            params.put("templateId", owner.getTemplateId());
            params.put("moduleId", owner.getModuleId());
            params.put("attended", attended);
        } catch (JSONException ex) {
            // If a field cannot be added, code 0 is reported at once and no request is made.
            owner.showSubmitResult(0);
            return;
        }
        execute(params);
    }

    @Override
    public void onResponse(JSONObject result) {
        // A null reply counts as code 0; the attended flag picks the callback, showSubmitResult
        // when marking and onSubmitResult when clearing.
        int code = result == null ? 0 : result.optInt("response");
        if (attended) {
            owner.showSubmitResult(code);
        } else {
            owner.onSubmitResult(code);
        }
    }
}
