/*
 * After a badge submission succeeds, passes the returned public profile id and the passcode to the
 * activity's menu update for this module and profile.
 */
package au.com.welvavan.evie.Core.base;

import au.com.welvavan.evie.Core.ActionPayload;

import org.json.JSONObject;

class BadgeSubmitTask extends ResponseHandler {

    final String passcode;
    final int moduleId;
    final int profileId;

    BadgeSubmitTask(BaseActivity screen, String url, String passcode, int moduleId, int profileId) {
        super(screen, url);
        this.passcode = passcode;
        this.moduleId = moduleId;
        this.profileId = profileId;
    }

    @Override
    void onSuccess(JSONObject result) {
        ActionPayload payload = new ActionPayload();
        // optString gives an empty string when the reply lacks this key.
        payload.extras.put("publicProfileId", result.optString("publicProfileId"));
        payload.extras.put("badgeRefCode", passcode);
        screen.updateMenuWithData(moduleId, profileId, 1, payload);
    }
}
