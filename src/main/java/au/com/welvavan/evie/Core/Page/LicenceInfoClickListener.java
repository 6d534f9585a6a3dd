/*
 * Opens the licences document as a subpage one nesting level deeper than the about page, through
 * the page model.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.pages.SubpageFragment;

class LicenceInfoClickListener implements View.OnClickListener {

    final AboutFragment owner;

    LicenceInfoClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        SubpageFragment page = SubpageFragment.forDocument(SubpageFragment.LICENCES);
        owner.getPageModel().showPage(page, owner.nestingLevel + 1, true);
    }
}
