/*
 * Opens the hashtag held as the clicked view's tag through BrowserUtils.openHashtag. A non-String
 * tag, or any exception from the call, is silently ignored.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.BrowserUtils;

class TagDetailClickListener implements View.OnClickListener {

    final BaseLayoutFragment owner;

    TagDetailClickListener(final BaseLayoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            BrowserUtils.openHashtag(owner.getActivity(), (String)v.getTag());
        } catch (Exception ex) {}
    }
}
