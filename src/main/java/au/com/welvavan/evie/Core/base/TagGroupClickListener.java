/*
 * Opens the profile held as the clicked view's tag through BrowserUtils.openProfile. A non-String
 * tag, or any exception from the call, is silently ignored.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.BrowserUtils;

class TagGroupClickListener implements View.OnClickListener {

    final BaseLayoutFragment owner;

    TagGroupClickListener(final BaseLayoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            BrowserUtils.openProfile(owner.getActivity(), (String)v.getTag());
        } catch (Exception ex) {}
    }
}
