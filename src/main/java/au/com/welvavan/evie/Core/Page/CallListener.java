/*
 * Dials the contactNumber field of the shown profile. optString gives an empty string when the
 * field is missing.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.BrowserUtils;

class CallListener implements View.OnClickListener {

    final ProfilePage owner;

    CallListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        BrowserUtils.openPhone(owner.getActivity(), owner.profile.optString("contactNumber"));
    }
}
