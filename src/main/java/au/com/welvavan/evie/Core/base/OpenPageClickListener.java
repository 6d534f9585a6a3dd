/*
 * Click handler that opens a new PageFragment for template 220, set up with the owning fragment
 * and one nesting level deeper. It hands the fragment to the host's ActivityCallbacks.openPage,
 * passing the owner's current nesting level.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.Page.PageFragment;
import au.com.welvavan.evie.Models.ActivityCallbacks;

class OpenPageClickListener implements View.OnClickListener {

    final BaseLayoutFragment owner;

    OpenPageClickListener(final BaseLayoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PageFragment fragment = new PageFragment();
        fragment.setup(
            ItemLoader.getTemplate(owner.getContext(), 220),
            1,
            owner
        );
        fragment.setNestingLevel(owner.nestingLevel + 1);
        ((ActivityCallbacks)owner.getActivity()).openPage(fragment, owner.nestingLevel, true);
    }
}
