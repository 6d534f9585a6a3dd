/*
 * Forwards a tap on its view to the owning about screen, which opens the privacy policy.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class PrivacyPolicyClickListener implements View.OnClickListener {

    final AboutFragment owner;

    PrivacyPolicyClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openPrivacyPolicy();
    }
}
