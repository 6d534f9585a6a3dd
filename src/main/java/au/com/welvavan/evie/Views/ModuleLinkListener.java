/*
 * Click handler that tells its ModuleDialog to open the page it links to.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

class ModuleLinkListener implements View.OnClickListener {

    final ModuleDialog owner;

    ModuleLinkListener(ModuleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openLinkedPage();
    }
}
