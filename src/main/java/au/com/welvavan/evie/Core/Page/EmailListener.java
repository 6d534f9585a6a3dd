/*
 * Starts a mail to the email field of the shown profile. optString gives an empty string if the
 * field is missing.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.BrowserUtils;

class EmailListener implements View.OnClickListener {

    final ProfilePage owner;

    EmailListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        BrowserUtils.openMail(owner.getActivity(), owner.profile.optString("email"));
    }
}
