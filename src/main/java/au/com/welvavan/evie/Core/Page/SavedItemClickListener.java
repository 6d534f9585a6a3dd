/*
 * Opens a saved item on the menu page, using the template id fixed at construction and the clicked
 * view's tag as the item.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class SavedItemClickListener implements View.OnClickListener {

    final MenuPage owner;
    final int templateId;

    SavedItemClickListener(MenuPage owner, int templateId) {
        this.owner = owner;
        this.templateId = templateId;
    }

    @Override
    public void onClick(View view) {
        owner.openSavedItem(templateId, view.getTag());
    }
}
