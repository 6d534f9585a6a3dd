/*
 * Opens the profile activity module named by settings 9002 and 9003, passing the profile's public
 * id as the publicProfileId extra.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Models.AppLog;

class OpenActivityListener implements View.OnClickListener {

    final ProfilePage owner;

    OpenActivityListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            int templateId = Integer.parseInt(owner.settings.getSetting(2, 1, 9002));
            int moduleId = Integer.parseInt(owner.settings.getSetting(2, 1, 9003));
            ActionPayload payload = new ActionPayload();
            payload.extras.put("publicProfileId", owner.publicId);
            owner.openItem(templateId, moduleId, payload);
        } catch (NumberFormatException e) {
            AppLog.error("No profile activity module is set: " + e.getMessage());
        }
    }
}
