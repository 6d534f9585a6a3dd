/*
 * Opens the menu page's own template and module, passing the clicked view's tag as the third
 * openItem argument.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class ModuleClickListener implements View.OnClickListener {

    final MenuPage owner;

    ModuleClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(owner.getTemplateId(), owner.getModuleId(), view.getTag());
    }
}
